// Stand-in for the app's backend, which can't be had: one customer account of the stand-in.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
    // referral (13): when this account named its referrer (register or set_my_referrer), "yyyy-MM-dd HH:mm:ss".
    String referredAt = "";
    /** PIN (15): the payment PIN as "salt:sha256(salt + PIN)" (see hash), "" while none is set. */
    String pinHash = "";
    // Home (8): the day the account was made, the app version its device last reported, and its transaction ledger.
    final LocalDate joined = LocalDate.now();
    String appVersion = "";
    /** Oldest first, each as TransactionParser reads it; payments, friends, transactions and top-up codes add to it. */
    final List<JsonObject> ledger = new ArrayList<>();
    // notifications (17): the account's notifications, newest first, as NotificationParser reads them, and how many came
    // since the customer last read the list (notification_counter, the dot on the home screen's bell).
    final List<JsonObject> notificationList = new ArrayList<>();
    int unseenNotifications;
    // Profile and settings: the signed bank account (SddModel's keys, null when none), the language of messages and
    // the uploaded picture.
    JsonObject sdd;
    String language = "en";
    byte[] pictureBytes;
    // Verification, cards and SDD (VerificationEndpoints): the code otp/send sent and the wrong tries at it, the card
    // registrations confirm_card has not completed, the bank account (SddModel's fields) and its signing page's token.
    String otpCode = "", sddSignToken = "";
    int otpWrongTries;
    final Set<Integer> pendingCards = new HashSet<>();
    // transactions (12): the issues this customer reported (report_an_issue), oldest first: {transaction_id, issue, created_at}.
    final List<JsonObject> issueReports = new ArrayList<>();
    // payment requests (11b): the requests to this customer to pay a share of a bill a friend split, oldest first:
    // {id, shop_id, amount, status (pending, approved, declined), split_by (the friend's id), created_at}.
    final List<JsonObject> paymentRequests = new ArrayList<>();
    // Payment (10): the card payments and top-ups waiting on the issuer's 3-D Secure page, by transaction id.
    final Map<Integer, PaymentEndpoints.Pending> pendingPayments = new HashMap<>();
    // friends (11): the friend requests this customer sent or received and the friendships, oldest first (shared with the other account).
    final List<FriendEndpoints.Friendship> friendships = new ArrayList<>();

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

    /** Whether secret is the one hashed into stored (a value made by hash). */
    static boolean matches(String stored, String secret) {
        int colon = stored.indexOf(':');
        return colon > 0 && hash(stored.substring(0, colon), secret).equals(stored);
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

    /**
     * Records one transaction (type as in app.model.Transaction: "shop", "friend", "friend received", "top up" ...)
     * and moves the wallet's balance by change (negative: paid out of it); the record's amount is the change's size,
     * which a caller may overwrite with the price paid, and its cashback_earned is the change itself (as the app shows
     * it: negative when money left the wallet). party is a shop of data.json, another Account, or null. details holds
     * more of the keys TransactionParser reads (cash_paid, cashback_used, cashback_earned, method, status ...), which
     * go into the record as given.
     */
    JsonObject record(int id, int walletId, BigDecimal change, Object party, String type, LocalDateTime date, JsonObject... details) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("type", type);
        t.addProperty("wallet_id", walletId);
        t.addProperty("amount", change.abs().setScale(2, RoundingMode.HALF_UP).toPlainString());
        if (party instanceof Account) {
            Account friend = (Account) party;
            t.addProperty("customer_id", friend.id);
            t.addProperty("name", friend.fullName());
            t.addProperty("image_url", friend.picture);
        } else if (party != null) {
            JsonObject shop = (JsonObject) party;
            t.addProperty("shop_id", shop.get("id").getAsInt());
            t.addProperty("name", shop.get("name").getAsString());
        }
        t.addProperty("cashback_earned", change.setScale(2, RoundingMode.HALF_UP).toPlainString());
        t.addProperty("status", "paid");
        t.addProperty("created_at", date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        for (JsonObject more : details) for (Map.Entry<String, JsonElement> e : more.entrySet()) t.add(e.getKey(), e.getValue());
        for (JsonElement w : wallets) {
            JsonObject wallet = w.getAsJsonObject();
            if (wallet.get("id").getAsInt() != walletId) continue;
            BigDecimal balance = wallet.get("numeric_amount").getAsBigDecimal().add(change).setScale(2, RoundingMode.HALF_UP);
            wallet.addProperty("numeric_amount", balance);
            wallet.addProperty("amount", "\u20ac" + balance.toPlainString());
        }
        ledger.add(t);
        return t;
    }

    /**
     * Records a notification for this customer. type is the app's NotificationType code (2 cashback, 3 request cancelled,
     * 7 news, 16 payment request, 17 friend request, 18 friend request accepted, 22 payment succeeded, 23 a friend's
     * cashback); transactionId and friendTransactionId (0: none) are the transactions a tap on it opens.
     */
    void addNotification(int type, String title, String body, int transactionId, int friendTransactionId) {
        JsonObject n = new JsonObject();
        n.addProperty("id", notificationList.size() + 1);
        n.addProperty("type_id", type);
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.addProperty("transaction_id", transactionId);
        n.addProperty("friend_transaction_id", friendTransactionId);
        n.addProperty("created_at", ReferralEndpoints.now());
        notificationList.add(0, n);
        unseenNotifications++;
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

    /** The first and last name, as the app shows a customer. */
    String fullName() {
        return (firstName + " " + lastName).trim();
    }

    /** The short form (CustomerParser.parseBasicCustomer, chosen by the "user_name" key). */
    JsonObject basicJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("user_name", fullName());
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
        o.addProperty("friends_number", FriendEndpoints.count(this));
        o.addProperty("notification_counter", unseenNotifications);
        o.addProperty("cashback_earned_referral", ReferralEndpoints.earned(this, null).toPlainString());
        o.addProperty("referral_text", "");
        o.addProperty("invitation_id", invitationId);
        o.addProperty("promotions", promotions);
        o.addProperty("notifications", notifications ? "on" : "off");
        o.addProperty("email_receipt", emailReceipt ? "1" : "0");
        o.addProperty("sumCashback", balance().toPlainString());
        o.addProperty("priority_wallet_id", wallets.size() > 0 ? wallets.get(0).getAsJsonObject().get("id").getAsInt() : 0);
        o.add("wallets", wallets);
        o.add("cards", cards);
        // CustomerParser only asks whether a PIN is set; the PIN itself never leaves the stand-in.
        o.addProperty("pin_code", pinHash.isEmpty() ? null : "****");
        o.add("sdd", sdd);
        return o;
    }
}
