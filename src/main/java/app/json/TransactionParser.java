/*
 * Turns one transaction JSON object into a Transaction. It requires id, type and created_at, and
 * reads optional identity and display fields, an optional payment method with card or account
 * details, two optional lists of line items, money fields as BigDecimal, and a formatted date and
 * time. The payment method text goes through PaymentMethodParser, and the kind of result decides
 * which extra number is read. Missing optional values leave fields null or unset rather than
 * failing the parse.
 */
package app.json;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.CreditCardPayment;
import app.details.LineItem;
import app.model.PaymentInfo;
import app.model.PaymentMethod;
import app.model.SddPayment;
import app.model.Transaction;
import app.model.TransactionStatus;

public class TransactionParser implements ResponseParser<Transaction> {

    private final PaymentMethodParser paymentMethodParser = new PaymentMethodParser();

    @Override
    public Transaction parse(String text) throws JSONException {
        Transaction transaction = new Transaction();

        JSONObject jsonObject = new JSONObject(text);
        transaction.setTransactionId(jsonObject.getInt("id"));
        transaction.setType(jsonObject.getString("type"));

        // -1 marks an absent key, so a shop_id or customer_id of -1 in the data is also treated as
        // absent and its setter is skipped.
        final int shopId = jsonObject.optInt("shop_id", -1);
        final int customerId = jsonObject.optInt("customer_id", -1);

        if (shopId != -1) {
            transaction.setShopId(shopId);
        }

        if (customerId != -1) {
            transaction.setCustomerId(customerId);
        }

        final String name = jsonObject.optString("name", "");

        String imageUrl = jsonObject.optString("image_url", "");
        // An empty string and the text "null" are both stored as a null image URL.
        if (imageUrl.equals("") || imageUrl.equals("null")) {
            imageUrl = null;
        }

        transaction.setName(name);
        transaction.setImageUrl(imageUrl);
        transaction.setFirstTransaction(jsonObject.optBoolean("is_first_transaction", false));

        transaction.setMethod(jsonObject.optString("method"));

        PaymentMethod paymentMethod = null;
        String maskedNumber = null;
        String accountNumber = null;

        String buyThrow = jsonObject.optString("buy_throw");
        // buy_throw is parsed only when it is present and not the text "null". Its payment_method
        // entry is then required and is parsed from its own JSON text.
        if (!buyThrow.isEmpty() && !buyThrow.equals("null")) {
            JSONObject buyThrowHelper = new JSONObject(buyThrow);
            paymentMethod = paymentMethodParser.parse(buyThrowHelper.getString("payment_method"));
            // The masked card number is read only for a CreditCardPayment, and the account number
            // only for an SddPayment; a missing key leaves the value null.
            if (paymentMethod instanceof CreditCardPayment) {
                try {
                    maskedNumber = buyThrowHelper.getString("masked_number");
                } catch (Exception ignored) { }
            }
            if (paymentMethod instanceof SddPayment) {
                try {
                    accountNumber = buyThrowHelper.getString("account_number");
                } catch (Exception ignored) { }
            }
        }

        String paymentDetails = jsonObject.optString("payment_details");
        if (!paymentDetails.isEmpty() && !paymentDetails.equals("null")) {
            // Any failure while parsing the list is swallowed. Because setPaymentDetails runs
            // after the loop, one bad item leaves the whole list unset rather than partly filled.
            try {
                JSONArray jsonArray = new JSONArray(paymentDetails);
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
                ArrayList<LineItem> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    LineItem lineItem = gson.fromJson(jsonArray.getString(i), LineItem.class);
                    list.add(lineItem);
                }
                transaction.setPaymentDetails(list);
            } catch (Exception ignored) { }
        }

        String receivedDetails = jsonObject.optString("received_details");
        if (!receivedDetails.isEmpty() && !receivedDetails.equals("null")) {
            // The same all-or-nothing rule as for payment_details applies here.
            try {
                JSONArray jsonArray = new JSONArray(receivedDetails);
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
                ArrayList<LineItem> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    LineItem lineItem = gson.fromJson(jsonArray.getString(i), LineItem.class);
                    list.add(lineItem);
                }
                transaction.setReceivedDetails(list);
            } catch (Exception ignored) { }
        }

        // buyThrow is set only when buy_throw supplied a payment method; otherwise it is left
        // unset.
        if (paymentMethod != null) {
            PaymentInfo paymentInfo = new PaymentInfo(paymentMethod, maskedNumber, accountNumber);
            transaction.setBuyThrow(paymentInfo);
        }

        String amount = jsonObject.optString("amount", "");
        // An empty or "null" amount is stored as null. Any other text must be a valid decimal, for
        // example "12.50" becomes 12.50, or BigDecimal throws NumberFormatException out of parse.
        if (amount.equals("") || amount.equals("null")) {
            transaction.setAmount(null);
        } else {
            transaction.setAmount(new BigDecimal(jsonObject.optString("amount")));
        }

        String cashPaid = jsonObject.optString("cash_paid", "");
        if (cashPaid.equals("") || cashPaid.equals("null")) {
            transaction.setCashPaid(null);
        } else {
            transaction.setCashPaid(new BigDecimal(cashPaid));
        }

        String cashbackUsed = jsonObject.optString("cashback_used", "");
        if (cashbackUsed.equals("") || cashbackUsed.equals("null")) {
            transaction.setCashbackUsed(null);
        } else {
            transaction.setCashbackUsed(new BigDecimal(cashbackUsed));
        }

        String cashbackEarned = jsonObject.optString("cashback_earned", "");
        // Unlike the fields above, the two earned-cashback values are set only when present, so
        // absent ones keep the Transaction's own default.
        if (!cashbackEarned.equals("") && !cashbackEarned.equals("null")) {
            transaction.setCashbackEarned(new BigDecimal(cashbackEarned));
        }

        String cashbackEarnedReferral = jsonObject.optString("cashback_earned_referral", "");
        if (!cashbackEarnedReferral.equals("") && !cashbackEarnedReferral.equals("null")) {
            transaction.setCashbackEarnedReferral(new BigDecimal(cashbackEarnedReferral));
        }

        // status falls back to "paid" when absent, before TransactionStatus maps it.
        transaction.setStatus(TransactionStatus.fromValue(jsonObject.optString("status", "paid")));
        // Any non-zero able_to_cancel, such as 1 or 2, counts as true; an absent value or 0 is
        // false.
        transaction.setAbleToCancel(jsonObject.optInt("able_to_cancel", 0) != 0);
        transaction.setCategoryName(jsonObject.optString("category_name"));
        transaction.setUrl(jsonObject.optString("url"));
        transaction.setLwTransactionId(jsonObject.optString("lw_transaction_id"));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat formatter3 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        // created_at is required and throws JSONException when missing; canceled_at is optional.
        String dateString = jsonObject.getString("created_at");
        String canceledAt = jsonObject.optString("canceled_at", "");

        try {
            // created_at yields a day/month/year date and a separate 12-hour time, so 14:30:00
            // becomes 02:30 PM. If created_at fails to parse, date, time and canceledAt all stay
            // unset. If only canceled_at fails, date and time are already stored.
            Date date = formatter.parse(dateString);
            transaction.setDate(formatter2.format(date));
            transaction.setTime(formatter3.format(date));
            if (canceledAt != null && !canceledAt.equals("")) {
                date = formatter.parse(canceledAt);
                transaction.setCanceledAt(formatter2.format(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return transaction;
    }
}
