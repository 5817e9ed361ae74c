// Stand-in for the app's backend, which can't be had: the referral program, computed from which account named which as
// its referrer (Account.referrer holds the referrer's code, a customer's or a shop's, from register or set_my_referrer),
// and the referral cashback a customer earns when an invitee pays at a shop, kept in the referrer's ledger.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Each method serves one path of api.customer.CustomerApi or PaymentRequests; the comment names the app's parser. */
final class ReferralEndpoints {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static final int PAGE_SIZE = 20;

    private ReferralEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "get_referrer", ReferralEndpoints::referrer);
        s.route("PUT", "set_my_referrer", ReferralEndpoints::setMyReferrer);
        s.route("GET", "my_referrer", ReferralEndpoints::myReferrer);
        s.route("DELETE", "delete_referrer", ReferralEndpoints::deleteReferrer);
        s.route("GET", "referral_program_dates", ReferralEndpoints::programDates);
        s.route("GET", "referral_program", ReferralEndpoints::program);
        s.route("GET", "referral_messages", ReferralEndpoints::messages);
    }

    /** The time as the app's parsers read it, "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The referral code of the customer (by code or e-mail) or shop (by code) that the customer typed, or null. */
    static String codeFor(Store store, String typed) {
        Account a = store.byReferralCode(typed);
        if (a == null) a = store.byEmail(typed);
        if (a != null) return a.referralCode;
        JsonObject shop = store.find("shops", "referral_code", typed);
        return shop == null ? null : shop.get("referral_code").getAsString();
    }

    /** codeFor, refusing a code that names nobody or the customer. */
    private static String referrerCode(Req r, Account me, String typed) throws Fail {
        String code = codeFor(r.store, typed);
        if (code == null) throw new Fail("There is no Carlo customer with this e-mail or referral code");
        if (code.equals(me.referralCode)) throw new Fail("You can't be your own referrer");
        return code;
    }

    /** {name, image_url} of the customer or shop whose referral code this is. */
    private static JsonObject whoHas(Store store, String code) {
        JsonObject out = new JsonObject();
        Account a = store.byReferralCode(code);
        JsonObject shop = a == null ? store.find("shops", "referral_code", code) : null;
        out.addProperty("name", a != null ? a.fullName() : shop.get("name").getAsString());
        out.addProperty("image_url", a != null ? a.picture : "");
        return out;
    }

    /**
     * The accounts that named this one as referrer, of one month (year and month 0: all), newest first by the time they
     * named it (then by their invitation, the later first).
     */
    private static List<Account> invitees(Store store, Account me, int year, int month) {
        List<Account> out = new ArrayList<>();
        for (Account a : store.accounts) {
            if (!a.referrer.equalsIgnoreCase(me.referralCode)) continue;
            LocalDate day = LocalDate.parse(a.referredAt, TIME);
            if (year == 0 || (day.getYear() == year && day.getMonthValue() == month)) out.add(a);
        }
        out.sort(Comparator.comparing((Account a) -> a.referredAt).thenComparingInt(a -> a.invitationId).reversed());
        return out;
    }

    /**
     * The referral cashback of the payment t that the invitee just made at a shop: data.json's referral_cashback_rate
     * (a percentage of the amount paid) goes to the first wallet of the customer who referred them (a shop that referred
     * them earns none), recorded in that customer's ledger with cashback_earned_referral and the invitee's id (referral_of).
     */
    static void credit(Store store, Account invitee, JsonObject t) {
        Account referrer = invitee.referrer.isEmpty() ? null : store.byReferralCode(invitee.referrer);
        BigDecimal earned = t.get("amount").getAsBigDecimal().multiply(store.data.get("referral_cashback_rate").getAsBigDecimal())
                .movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
        if (referrer == null || earned.signum() == 0) return;
        JsonObject details = new JsonObject();
        details.addProperty("name", "Referral cashback from " + invitee.fullName());
        details.addProperty("cashback_used", "0.00");
        details.addProperty("cashback_earned_referral", earned.toPlainString());
        details.addProperty("referral_of", invitee.id);
        referrer.record(++store.lastTransactionId, referrer.wallets.get(0).getAsJsonObject().get("id").getAsInt(), earned, null,
                "referral cashback", LocalDateTime.now(), details);
    }

    /** The referral cashback in my ledger earned through this invitee (null: through any). */
    static BigDecimal earned(Account me, Account invitee) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject t : me.ledger)
            if (t.has("cashback_earned_referral") && (invitee == null || t.get("referral_of").getAsInt() == invitee.id))
                sum = sum.add(t.get("cashback_earned_referral").getAsBigDecimal());
        return sum.setScale(2, RoundingMode.HALF_UP);
    }

    /** An invitee as InvitedUserParser and ProfileParser read it. */
    private static JsonObject inviteeJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.invitationId);
        o.addProperty("customer_id", a.id);
        o.addProperty("first_name", a.firstName);
        o.addProperty("last_name", a.lastName);
        o.addProperty("email", a.email);
        o.addProperty("profile_picture_url", a.picture);
        o.addProperty("created_at", a.referredAt);
        return o;
    }

    // StringParser (FriendInvitation JSON): {name, image_url} of the customer (referral code or e-mail) or shop (referral
    // code) that referral_code names, for the customer to confirm.
    private static Object referrer(Req r) throws Fail {
        Account me = r.me();
        return whoHas(r.store, referrerCode(r, me, r.need("referral_code", "Please enter an e-mail or referral code")));
    }

    // EmptyParser: true. Names the customer or shop of referral_code (a code or a customer's e-mail) as this account's
    // referrer, with a new invitation; naming the referrer it has again keeps that invitation, naming another is refused.
    // "-1" is the customer's answer that nobody referred them, which changes nothing.
    private static Object setMyReferrer(Req r) throws Fail {
        Account me = r.me();
        String typed = r.need("referral_code", "Please enter an e-mail or referral code");
        if (typed.equals("-1")) return true;
        String code = referrerCode(r, me, typed);
        if (!me.referrer.isEmpty() && !me.referrer.equals(code)) throw new Fail("You already have a referrer");
        if (me.referrer.isEmpty()) {
            me.referrer = code;
            me.invitationId = ++r.store.lastInvitationId;
            me.referredAt = now();
            NotificationEndpoints.referrerNamed(r.store, me);
        }
        r.message = whoHas(r.store, code).get("name").getAsString() + " is now your referrer";
        return true;
    }

    // StringParser (FriendInvitation JSON): {name, image_url, invitation_id, since, removable} of this account's referrer,
    // or null (the app reads "null") when it has none.
    private static Object myReferrer(Req r) throws Fail {
        Account me = r.me();
        if (me.referrer.isEmpty()) return JsonNull.INSTANCE;
        JsonObject out = whoHas(r.store, me.referrer);
        out.addProperty("invitation_id", String.valueOf(me.invitationId));
        out.addProperty("since", me.referredAt);
        out.addProperty("removable", true);
        return out;
    }

    // StringParser: true. Ends the invitation whose id is the path argument, which must be this account's.
    private static Object deleteReferrer(Req r) throws Fail {
        Account me = r.me();
        if (me.referrer.isEmpty() || !r.arg.equals(String.valueOf(me.invitationId)))
            throw new Fail("This invitation doesn't exist");
        me.referrer = "";
        me.invitationId = 0;
        me.referredAt = "";
        r.message = "Your referrer has been removed";
        return true;
    }

    // SettingsParser (DailySummary2): {"transactions_today": invitees who joined today, "dates": [{month, year, title, total}]}:
    // none without invitees, else "All" (no month: the whole program) and each month with invitees, newest first. The totals
    // are the referral cashback earned through the period's invitees.
    private static Object programDates(Req r) throws Fail {
        Account me = r.me();
        JsonArray dates = new JsonArray();
        int today = 0;
        for (Account a : invitees(r.store, me, 0, 0)) {
            LocalDate day = LocalDate.parse(a.referredAt, TIME);
            if (day.equals(LocalDate.now())) today++;
            if (dates.size() == 0) dates.add(month("", "", "All"));
            JsonObject last = dates.get(dates.size() - 1).getAsJsonObject();
            if (!last.get("year").getAsString().equals(String.valueOf(day.getYear()))
                    || !last.get("month").getAsString().equals(String.valueOf(day.getMonthValue())))
                dates.add(month(String.valueOf(day.getMonthValue()), String.valueOf(day.getYear()),
                        day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + day.getYear()));
            // What this invitee earned me counts in "All" and in their month.
            BigDecimal through = earned(me, a);
            for (JsonObject period : new JsonObject[]{dates.get(0).getAsJsonObject(), dates.get(dates.size() - 1).getAsJsonObject()})
                period.addProperty("total", period.get("total").getAsBigDecimal().add(through).toPlainString());
        }
        JsonObject out = new JsonObject();
        out.addProperty("transactions_today", today);
        out.add("dates", dates);
        return out;
    }

    private static JsonObject month(String month, String year, String title) {
        JsonObject o = new JsonObject();
        o.addProperty("month", month);
        o.addProperty("year", year);
        o.addProperty("title", title);
        o.addProperty("total", "0.00");
        return o;
    }

    // ReservationParser (FriendsLists): {"details": [{amount, created_at, title}], "invited_list": [invitee]} of the month
    // and year sent (neither: the whole program). invited_list holds every invitee of the period; details one row per
    // invitee, paged by 20 from page 1 (page 0: all), with the referral cashback earned through them and an empty title
    // (the app then shows the date).
    private static Object program(Req r) throws Fail {
        Account me = r.me();
        List<Account> invitees = invitees(r.store, me, r.number("year", 0), r.number("month", 0));
        JsonArray details = new JsonArray(), invited = new JsonArray();
        int page = r.number("page", 0);
        for (int i = 0; i < invitees.size(); i++) {
            invited.add(inviteeJson(invitees.get(i)));
            if (page > 0 && (i < (page - 1) * PAGE_SIZE || i >= page * PAGE_SIZE)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("amount", earned(me, invitees.get(i)).toPlainString());
            row.addProperty("created_at", invitees.get(i).referredAt);
            row.addProperty("title", "");
            details.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("details", details);
        out.add("invited_list", invited);
        return out;
    }

    // InvitedMessagesParser (ReferralMessages): {"invited_list": [invitee], "messages": [{"message"}]}: every invitee,
    // newest first, and the program's steps of data.json ("referral_messages"), "%code%" there being my referral code.
    private static Object messages(Req r) throws Fail {
        Account me = r.me();
        JsonArray invited = new JsonArray(), messages = new JsonArray();
        for (Account a : invitees(r.store, me, 0, 0)) invited.add(inviteeJson(a));
        for (JsonElement step : r.store.list("referral_messages")) {
            JsonObject m = new JsonObject();
            m.addProperty("message", step.getAsString().replace("%code%", me.referralCode));
            messages.add(m);
        }
        JsonObject out = new JsonObject();
        out.add("invited_list", invited);
        out.add("messages", messages);
        return out;
    }
}
