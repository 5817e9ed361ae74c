/*
 * Turns a customer JSON response into a FriendsViewModel. A response carrying "user_name" is
 * treated as a short profile with only id, picture, name and email. Otherwise every field is read
 * with optX defaults, so missing keys do not throw. Birthdays are reformatted from yyyy-MM-dd to
 * dd/MM/yyyy, and cards, wallets and the bank account are deserialized with Gson.
 */
package app.json;

import android.util.Log;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;
import app.model.CashbackWallet;
import app.model.FriendsViewModel;
import app.model.Gender;
import app.model.SavedCard;
import app.model.SddModel;
import com.google.gson.reflect.TypeToken;

public class CustomerParser implements ResponseParser<FriendsViewModel> {
    /**
     * Reformats yyyy-MM-dd into dd/MM/yyyy. Input that does not parse is logged and returned
     * unchanged rather than failing the whole customer.
     */
    private String formatBirthday(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        try {
            Date date = inputFormat.parse(inputDate);
            return outputFormat.format(date);
        } catch (ParseException e) {
            Log.e("CustomerParser", "Date parsing error", e);
            return inputDate;
        }
    }

    @Override
    public FriendsViewModel parse(String text) throws JSONException {
        JSONObject customerJson = new JSONObject(text);
        Log.d("CustomerParser", "Parsing Customer Data");

        // The presence of "user_name" alone selects the short form, so keys such as token or cards
        // are not read for it.
        if (customerJson.has("user_name")) {
            return parseBasicCustomer(customerJson);
        }

        FriendsViewModel customer = new FriendsViewModel();
        customer.setId(customerJson.optInt("id", -1));
        customer.setToken(customerJson.optString("token", ""));
        customer.setProfilePicture(customerJson.optString("profile_picture", ""));
        customer.setFirstName(customerJson.optString("first_name", ""));
        customer.setLastName(customerJson.optString("last_name", ""));
        customer.setCityId(customerJson.optString("city_id", "0"));
        customer.setFriendsNumber(customerJson.optInt("friends_number", 0));
        customer.setVerifyAction(customerJson.optString("user_verify_action", ""));
        customer.setSignedUp(customerJson.optBoolean("sign_up", false));
        // A missing birthday or the all-zero placeholder becomes an empty string; any other value
        // goes through formatBirthday.
        customer.setBirthday(customerJson.optString("birthday", "0000-00-00")
                .equals("0000-00-00") ? "" : formatBirthday(customerJson.optString("birthday", "0000-00-00")));
        customer.setAddress(customerJson.optString("address", ""));
        customer.setChangePasswordToken(customerJson.optString("change_password_token", ""));
        // These flags arrive as integers, and only exactly 1 counts as true.
        customer.setEmailVerified(customerJson.optInt("is_email_verified", 0) == 1);
        customer.setPhoneVerified(customerJson.optInt("is_phone_verified", 0) == 1);
        customer.setPhone(customerJson.optString("phone", ""));
        customer.setEmail(customerJson.optString("email", ""));
        customer.setNotificationCounter(customerJson.optInt("notification_counter", 0));
        customer.setCashbackEarnedReferral(customerJson.optString("cashback_earned_referral", "0"));
        customer.setReferralText(customerJson.optString("referral_text", ""));
        customer.setReferralCode(customerJson.optString("referral_code", ""));
        customer.setPriorityWalletId(customerJson.optInt("priority_wallet_id", 0));
        customer.setGender(Gender.fromValue(customerJson.optInt("gender", Gender.None.getValue())));

        try {
            // The cashback sum is read as text into BigDecimal to keep exact decimals. Text that
            // is not a number falls back to zero instead of aborting the parse.
            customer.setBalance(new BigDecimal(customerJson.optString("sumCashback", "0")));
        } catch (NumberFormatException e) {
            Log.e("CustomerParser", "Invalid cashback format", e);
            customer.setBalance(BigDecimal.ZERO);
        }

        // Only the exact strings "on" and "1" enable these flags; any other value, or a missing
        // key, gives false.
        customer.setNotificationsOn(customerJson.optString("notifications", "off").equals("on"));
        customer.setEmailReceiptOn(customerJson.optString("email_receipt", "0").equals("1"));
        customer.setInvitationId(customerJson.optInt("invitation_id", 0));
        // Only -1 marks promotions as disabled; other values leave the model's default untouched.
        if (customerJson.optInt("promotions", 0) == -1)
            customer.setPromotionsDisabled(true);

        Gson gson = new GsonBuilder().create();
        Type typeCard = new TypeToken<ArrayList<SavedCard>>() {}.getType();
        Type typeWallet = new TypeToken<ArrayList<CashbackWallet>>() {}.getType();

        // Absent keys give empty lists rather than null, which the isEmpty check on cards below
        // relies on.
        customer.setCards(customerJson.has("cards")
                ? gson.fromJson(customerJson.optJSONArray("cards").toString(), typeCard)
                : new ArrayList<>());

        customer.setWalletsLive(customerJson.has("wallets")
                ? gson.fromJson(customerJson.optJSONArray("wallets").toString(), typeWallet)
                : new ArrayList<>());

        // "sdd" is the signed bank account (SEPA mandate), null when there is none.
        customer.setBankAccount(customerJson.optJSONObject("sdd") == null ? null
                : gson.fromJson(customerJson.optJSONObject("sdd").toString(), SddModel.class));

        // The first card in server order is marked as the default card.
        if (!customer.getCards().isEmpty()) {
            ((SavedCard) customer.getCards().get(0)).setDefaultCard(true);
        }

        customer.setVerified(customerJson.optInt("verified", -1));
        // A JSON null reads back from optString as the text "null". So the PIN counts as set only
        // when the key exists and holds a real value.
        customer.setPinCodeSet(customerJson.has("pin_code") && !customerJson.optString("pin_code", "null").equals("null"));

        return customer;
    }

    /**
     * Builds the short profile: "profile_picture_url" rather than "profile_picture" supplies the
     * picture, and "user_name" fills the first name.
     */
    public FriendsViewModel parseBasicCustomer(JSONObject customerJson) {
        FriendsViewModel customer = new FriendsViewModel();
        customer.setId(customerJson.optInt("id", -1));
        customer.setProfilePicture(customerJson.optString("profile_picture_url", ""));
        customer.setFirstName(customerJson.optString("user_name", ""));
        customer.setEmail(customerJson.optString("email", ""));
        return customer;
    }
}
