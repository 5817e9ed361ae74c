// Stand-in for the app's backend, which can't be had: the customer's transactions (the transactions tab by month and
// type, a transaction's details, the purchases chart), the issues customers report and the notifications counter, all
// computed from the account's ledger (Account.ledger, which payments, transfers and top-ups fill through Account.record).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Each method serves one path of api.customer.PaymentRequests or CustomerApi; the comment names the app's parser. */
final class TransactionEndpoints {
    /** Transactions per page of customer_transactions (PurchaseListFragment's page size). */
    private static final int PAGE_SIZE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private TransactionEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "my_purchases_dates", TransactionEndpoints::dates);
        s.route("GET", "customer_transactions", TransactionEndpoints::transactions);
        s.route("GET", "my_purchases", TransactionEndpoints::groups);
        s.route("GET", "transaction", TransactionEndpoints::transaction);
        s.route("POST", "report_an_issue", TransactionEndpoints::reportIssue);
        s.route("GET", "my_purchase_graph", TransactionEndpoints::graph);
        s.route("PUT", "reset_notification_counter", TransactionEndpoints::resetNotificationCounter);
    }

    // SettingsParser (DailySummary2): {"transactions_today", "dates": [{month, year, title, total}]} of the transactions
    // of the type filter (none: all; 4 with friends, 5 top-ups, 6 all, by wallet): none without any, else "All" (month
    // and year "0") and each month with one, newest first. A total is what the period's transactions moved in the
    // wallets (see moved; a cancelled one moved nothing).
    private static Object dates(Req r) throws Fail {
        Account me = r.me();
        Map<YearMonth, BigDecimal> months = new LinkedHashMap<>();
        BigDecimal all = BigDecimal.ZERO;
        int today = 0;
        for (JsonObject t : records(r, me, 0, 0, r.get("filter"), "")) {
            if (time(t).toLocalDate().equals(LocalDate.now())) today++;
            months.merge(YearMonth.from(time(t)), moved(t), BigDecimal::add);
            all = all.add(moved(t));
        }
        JsonArray dates = new JsonArray();
        if (!months.isEmpty()) dates.add(month(0, 0, "All", all));
        for (Map.Entry<YearMonth, BigDecimal> m : months.entrySet())
            dates.add(month(m.getKey().getMonthValue(), m.getKey().getYear(),
                    m.getKey().getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + m.getKey().getYear(), m.getValue()));
        JsonObject out = new JsonObject();
        out.addProperty("transactions_today", today);
        out.add("dates", dates);
        return out;
    }

    // TransactionListParser: {"data": [transaction]}, one page of 20 (from page 1), newest first, of the transactions of
    // the month and year sent (both "0": all) and the type filter: none all, 2 at shops of category_id, 3 at merchant_id,
    // 4 with friends, 5 top-ups, 6 in wallet_id.
    private static Object transactions(Req r) throws Fail {
        Account me = r.me();
        String filter = r.get("filter");
        String id = r.get(filter.equals("2") ? "category_id" : filter.equals("3") ? "merchant_id" : "wallet_id");
        List<JsonObject> list = records(r, me, r.number("month", 0), r.number("year", 0), filter, id);
        int page = Math.max(1, r.number("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) data.add(list.get(i));
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    // StringParser, read as {"data": [CategoryStats {id, name, icon_url, count, total, percentage}]}: the transactions of
    // the month and year sent grouped by filter 2 (category of their shop: every category of data.json, with or without
    // purchases), 3 (merchant: those bought at) or 6 (wallet: each of the account's), cancelled ones left out. total sums their amounts and
    // percentage is its share of all groups' total; largest first.
    private static Object groups(Req r) throws Fail {
        Account me = r.me();
        String filter = r.get("filter");
        if (!filter.matches("[236]")) throw new Fail("Transactions are grouped by category, merchant or wallet");
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        if (filter.equals("2"))
            for (JsonElement c : r.store.list("categories"))
                if (c.getAsJsonObject().get("id").getAsInt() != 0) groups.put(c.getAsJsonObject().get("id").getAsString(), group(c.getAsJsonObject(), ""));
        if (filter.equals("6"))
            for (JsonElement w : me.wallets) groups.put(w.getAsJsonObject().get("id").getAsString(), group(w.getAsJsonObject(), ""));
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject t : records(r, me, r.number("month", 0), r.number("year", 0), filter, "")) {
            if (canceled(t)) continue;
            String key = filter.equals("2") ? categoryOf(r.store, t) : t.get(filter.equals("3") ? "shop_id" : "wallet_id").getAsString();
            JsonObject shop = r.store.find("shops", "id", key);
            if (filter.equals("3") && shop != null)
                groups.computeIfAbsent(key, k -> group(shop, shop.has("logo_url") ? shop.get("logo_url").getAsString() : ""));
            JsonObject g = groups.get(key);
            if (g == null) continue;
            g.addProperty("count", g.get("count").getAsInt() + 1);
            g.addProperty("total", g.get("total").getAsBigDecimal().add(money(t, "amount")));
            sum = sum.add(money(t, "amount"));
        }
        List<JsonObject> sorted = new ArrayList<>(groups.values());
        sorted.sort(Comparator.comparing((JsonObject g) -> g.get("total").getAsBigDecimal()).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject g : sorted) {
            BigDecimal total = g.get("total").getAsBigDecimal();
            g.addProperty("total", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
            g.addProperty("percentage", sum.signum() == 0 ? "0" : total.multiply(BigDecimal.valueOf(100)).divide(sum, 1, RoundingMode.HALF_UP).toPlainString());
            data.add(g);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    // TransactionParser: the transaction of the account's ledger with the id sent, with what
    // its details screen adds unless the record has its own: the payment method (its wallet's name) and the wallet rows
    // [{label: wallet name, value: "€x.xx"}], received_details for the cashback earned or money received, payment_details
    // for the cashback used or money sent. The app also sends the type, which a backend that keeps each type apart
    // needs; the stand-in's ids are unique across types (and its type, unencoded, is cut at its space by the JDK's
    // HTTP client that the app's Volley runs on in the tests).
    private static Object transaction(Req r) throws Fail {
        Account me = r.me();
        JsonObject t = find(me, r.number("id", 0));
        if (t == null) throw new Fail("This transaction doesn't exist");
        JsonObject out = t.deepCopy();
        String wallet = "";
        for (JsonElement w : me.wallets)
            if (w.getAsJsonObject().get("id").getAsString().equals(t.get("wallet_id").getAsString()))
                wallet = w.getAsJsonObject().get("name").getAsString();
        if (!out.has("method")) out.addProperty("method", wallet);
        BigDecimal earned = money(t, "cashback_earned");
        if (!out.has("received_details") && !out.has("payment_details")) {
            out.add("received_details", walletRow(wallet, earned.max(BigDecimal.ZERO)));
            out.add("payment_details", walletRow(wallet, money(t, "cashback_used").subtract(earned.min(BigDecimal.ZERO))));
        }
        return out;
    }

    // EmptyParser: keeps the customer's report (issue, and transaction_id when it is about one of the account's
    // transactions) for the support team; the message thanks the customer.
    private static Object reportIssue(Req r) throws Fail {
        Account me = r.me();
        String issue = r.need("issue", "Please describe the issue");
        int id = r.number("transaction_id", 0);
        if (r.has("transaction_id") && find(me, id) == null) throw new Fail("This transaction doesn't exist");
        JsonObject report = new JsonObject();
        report.addProperty("transaction_id", id);
        report.addProperty("issue", issue);
        report.addProperty("created_at", LocalDateTime.now().format(TIME));
        me.issueReports.add(report);
        r.message = id == 0 ? "Thank you, our team will get back to you soon" : "Thank you, our team will look into transaction #" + id;
        return true;
    }

    // Raw JSON read by Gson as DailySummary[]: [{date, count, total}], the purchases at shops of the month and year sent,
    // one point a day ("dd-MM") with their number and the sum of their amounts, oldest first; month and year "0": one
    // point a month ("MM-yyyy").
    private static Object graph(Req r) throws Fail {
        Account me = r.me();
        int month = r.number("month", 0), year = r.number("year", 0);
        boolean byMonth = month == 0 && year == 0;
        TreeMap<LocalDate, JsonObject> points = new TreeMap<>();
        for (JsonObject t : records(r, me, month, year, "3", "")) {
            LocalDate day = byMonth ? time(t).toLocalDate().withDayOfMonth(1) : time(t).toLocalDate();
            JsonObject p = points.computeIfAbsent(day, d -> {
                JsonObject o = new JsonObject();
                o.addProperty("date", d.format(DateTimeFormatter.ofPattern(byMonth ? "MM-yyyy" : "dd-MM")));
                o.addProperty("count", 0);
                o.addProperty("total", BigDecimal.ZERO);
                return o;
            });
            p.addProperty("count", p.get("count").getAsInt() + 1);
            p.addProperty("total", p.get("total").getAsBigDecimal().add(money(t, "amount")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : points.values()) {
            p.addProperty("total", p.get("total").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString());
            out.add(p);
        }
        return out;
    }

    // EmptyParser: the customer has seen the notifications (opened from one): the profile's notification_counter is 0.
    private static Object resetNotificationCounter(Req r) throws Fail {
        r.me().unseenNotifications = 0;
        return true;
    }

    /**
     * The account's transactions of the month and year (0: any) that are of the type filter ("" all; 2 at shops of the
     * category id, 3 at the shop id, 4 with friends, 5 top-ups, 6 in the wallet id; id "" any), newest first.
     */
    private static List<JsonObject> records(Req r, Account me, int month, int year, String filter, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : me.ledger) {
            LocalDateTime at = time(t);
            if (month != 0 && at.getMonthValue() != month || year != 0 && at.getYear() != year) continue;
            String type = t.get("type").getAsString();
            boolean match;
            switch (filter) {
                case "2": match = t.has("shop_id") && (id.isEmpty() || id.equals(categoryOf(r.store, t))); break;
                case "3": match = t.has("shop_id") && (id.isEmpty() || id.equals(t.get("shop_id").getAsString())); break;
                case "4": match = t.has("customer_id"); break;
                case "5": match = type.startsWith("top up"); break;
                case "6": match = id.isEmpty() || id.equals(t.get("wallet_id").getAsString()); break;
                default: match = true;
            }
            if (match) out.add(t);
        }
        out.sort(Comparator.comparing((JsonObject t) -> t.get("created_at").getAsString())
                .thenComparing(t -> t.get("id").getAsInt()).reversed());
        return out;
    }

    /** The account's transaction with this id, or null. */
    private static JsonObject find(Account me, int id) {
        for (JsonObject t : me.ledger)
            if (t.get("id").getAsInt() == id) return t;
        return null;
    }

    /** The category id (data.json) of the shop of a transaction at a shop, or null. */
    private static String categoryOf(Store store, JsonObject t) {
        JsonObject shop = t.has("shop_id") ? store.find("shops", "id", t.get("shop_id").getAsString()) : null;
        return shop == null ? null : shop.get("category_id").getAsString();
    }

    private static LocalDateTime time(JsonObject t) {
        return LocalDateTime.parse(t.get("created_at").getAsString(), TIME);
    }

    /** A money field of a transaction, 0 when absent or null. */
    private static BigDecimal money(JsonObject t, String key) {
        return t.has(key) && !t.get(key).isJsonNull() ? t.get(key).getAsBigDecimal() : BigDecimal.ZERO;
    }

    private static JsonObject month(int month, int year, String title, BigDecimal total) {
        JsonObject o = new JsonObject();
        o.addProperty("month", String.valueOf(month));
        o.addProperty("year", String.valueOf(year));
        o.addProperty("title", title);
        o.addProperty("total", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return o;
    }

    /** [{label: wallet, value: "€amount"}], or [] for no amount. */
    private static JsonArray walletRow(String wallet, BigDecimal amount) {
        JsonArray rows = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("label", wallet);
        row.addProperty("value", "\u20ac" + amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        if (amount.signum() != 0) rows.add(row);
        return rows;
    }

    /**
     * What a transaction moved in its wallet: the cashback earned (negative: money sent) less the cashback used; nothing
     * once it was cancelled, which took the money back.
     */
    private static BigDecimal moved(JsonObject t) {
        return canceled(t) ? BigDecimal.ZERO : money(t, "cashback_earned").subtract(money(t, "cashback_used"));
    }

    /** Whether the transaction was cancelled (a transfer taken back): the list shows it, totals and counts leave it out. */
    private static boolean canceled(JsonObject t) {
        return t.get("status").getAsString().equals("canceled");
    }

    /** A group of my_purchases for a category, wallet or shop of data.json (its id and name), still empty. */
    private static JsonObject group(JsonObject of, String iconUrl) {
        JsonObject g = new JsonObject();
        g.addProperty("id", of.get("id").getAsString());
        g.addProperty("name", of.get("name").getAsString());
        g.addProperty("icon_url", iconUrl);
        g.addProperty("count", 0);
        g.addProperty("total", BigDecimal.ZERO);
        return g;
    }
}
