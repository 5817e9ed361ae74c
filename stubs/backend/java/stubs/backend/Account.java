// Stand-in for the app's backend, which can't be had: one customer account of the stand-in.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Field names in the JSON methods are the keys app.json.CustomerParser reads. */
final class Account {
    final int id;
    final String referralCode;
    final Map<String, String> socialIds = new HashMap<>();
    /** Ids of the ads already shown to this customer (get_ad shows each once). */
    final Set<String> adsSeen = new HashSet<>();
    final JsonArray wallets, cards = new JsonArray();
    String email, phone = "", passwordHash = "", firstName = "", lastName = "", birthday = "", cityId = "0",
            picture = "", deviceToken = "", verifyAction = "", referrer = "", passwordToken = "";
    /** A sign-in from another device waiting on 2fa/check: the code sent, by PHONE_VERIFY or EMAIL_VERIFY. */
    String twoFactorCode = "", twoFactorMethod = "", twoFactorDevice = "";
    int gender, invitationId, newsletter, promotions = -1;
    boolean emailVerified, phoneVerified, blocked, signUp = true, notifications = true, emailReceipt = true;
    // Verification, cards and SDD (VerificationEndpoints): the code otp/send sent and the wrong tries at it, the card
    // registrations confirm_card has not completed, the bank account (SddModel's fields) and its signing page's token.
    String otpCode = "", sddSignToken = "";
    int otpWrongTries;
    final Set<Integer> pendingCards = new HashSet<>();
    JsonObject sdd;

    Account(int id, String email, String referralCode, JsonArray wallets) {
        this.id = id;
        this.email = email;
        this.referralCode = referralCode;
        this.wallets = wallets;
    }

    /** "salt:sha256(salt + password)". */
    static String hash(String password) {
        return hash(Store.randomHex(8), password);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(salt).append(':');
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean passwordMatches(String password) {
        int colon = passwordHash.indexOf(':');
        return colon > 0 && hash(passwordHash.substring(0, colon), password).equals(passwordHash);
    }

    BigDecimal balance() {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement w : wallets) sum = sum.add(w.getAsJsonObject().get("numeric_amount").getAsBigDecimal());
        return sum;
    }

    /** What anyone signed in may see of this customer (get_customer_by_id). */
    JsonObject publicJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("first_name", firstName);
        o.addProperty("last_name", lastName);
        o.addProperty("profile_picture", picture);
        o.addProperty("referral_code", referralCode);
        return o;
    }

    /** The short form (CustomerParser.parseBasicCustomer, chosen by the "user_name" key). */
    JsonObject basicJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("user_name", (firstName + " " + lastName).trim());
        o.addProperty("email", email);
        o.addProperty("profile_picture_url", picture);
        return o;
    }

    /** The whole account for its owner, with the session token the app stores. */
    JsonObject toJson(String token) {
        JsonObject o = publicJson();
        o.addProperty("token", token);
        o.addProperty("email", email);
        o.addProperty("phone", phone);
        o.addProperty("birthday", birthday.isEmpty() ? "0000-00-00" : birthday);
        o.addProperty("gender", gender);
        o.addProperty("city_id", cityId);
        o.addProperty("address", "");
        o.addProperty("user_verify_action", verifyAction);
        o.addProperty("sign_up", signUp);
        o.addProperty("is_email_verified", emailVerified ? 1 : 0);
        o.addProperty("is_phone_verified", phoneVerified ? 1 : 0);
        o.addProperty("verified", emailVerified ? 1 : 0);
        o.addProperty("friends_number", 0);
        o.addProperty("notification_counter", 0);
        o.addProperty("cashback_earned_referral", "0");
        o.addProperty("referral_text", "");
        o.addProperty("invitation_id", invitationId);
        o.addProperty("promotions", promotions);
        o.addProperty("notifications", notifications ? "on" : "off");
        o.addProperty("email_receipt", emailReceipt ? "1" : "0");
        o.addProperty("sumCashback", balance().toPlainString());
        o.addProperty("priority_wallet_id", wallets.size() > 0 ? wallets.get(0).getAsJsonObject().get("id").getAsInt() : 0);
        o.add("wallets", wallets);
        o.add("cards", cards);
        o.add("sdd", sdd);
        return o;
    }
}
