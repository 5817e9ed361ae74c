/*
 * Builds a PaymentTransaction and its Shop from one flat split-bill JSON object, then formats the
 * creation time for display.
 */
package app.json;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.PaymentTransaction;
import app.model.Shop;

public class SplitBillParser implements ResponseParser<PaymentTransaction> {

    @Override
    public PaymentTransaction parse(String s) throws JSONException {
        PaymentTransaction paymentTransaction = new PaymentTransaction();

        JSONObject jsonObject = new JSONObject(s);
        // id, cover_image_url, business_name, shop_id, is_payment_only, amount, status and
        // split_by_name are all required; any missing key throws JSONException.
        paymentTransaction.setId(jsonObject.getInt("id"));
        Shop shop = new Shop();
        shop.setCategory(jsonObject.getString("cover_image_url"));
        shop.setBusinessName(jsonObject.getString("business_name"));
        shop.setId(jsonObject.getInt("shop_id"));
        // is_payment_only is read twice: once for the shop's active value and once for the
        // transaction's payment-only flag.
        shop.setActive(jsonObject.getInt("is_payment_only"));
        paymentTransaction.setPaymentOnly(jsonObject.getInt("is_payment_only"));
        paymentTransaction.setShop(shop);
        paymentTransaction.setAmount(jsonObject.getString("amount"));
        paymentTransaction.setStatus(jsonObject.getString("status"));
        paymentTransaction.setSplitByName(jsonObject.getString("split_by_name"));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy   hh:mm aa", Locale.ENGLISH);

        // The catch takes any Exception, so a missing created_at and an unparseable stamp both
        // leave createdAt unset instead of failing the parse. The output is day/month/year, three
        // spaces, then a 12-hour time.
        try {
            Date date = formatter.parse(jsonObject.getString("created_at"));
            paymentTransaction.setCreatedAt(formatter2.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paymentTransaction;
    }
}
