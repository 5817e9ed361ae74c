// Stand-in for the app's backend, which can't be had: paying a shop (its QR code, the customer's wallets, the means of
// payment and the shop's cashback) and topping up one's own wallet. The card issuer's 3-D Secure page is outside: a card
// payment waits (status pending, the page's url) until the app confirms it, which it does on the page's success redirect.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import stubs.backend.BackendServer.Fail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;

/** Each method serves one path of api.customer.PaymentRequests or CustomerApi; the comment names the app's parser. */
final class PaymentEndpoints {
    private static final String ISSUER = "https://payments.example/";
    private static final String RECEIPTS = "https://receipts.example/";
    /** payment_method's types: what is paid. */
    private static final int SHOP = 1, FRIEND = 4, TOP_UP = 5;

    private PaymentEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "get_qr_code_details", PaymentEndpoints::qrCodeDetails);
        s.route("GET", "wallet_type", PaymentEndpoints::walletTypes);
        s.route("GET", "payment_method", PaymentEndpoints::paymentMethods);
        s.route("GET", "wallet_type_prepay", PaymentEndpoints::prepay);
        s.route("POST", "generate_transaction", PaymentEndpoints::generateTransaction);
        s.route("POST", "confirm_transaction_payment", PaymentEndpoints::confirm);
        s.route("GET", "get_howdy_link", PaymentEndpoints::receiptLink);
        s.route("POST", "generate_friend_transaction", PaymentEndpoints::generateFriendTransaction);
        s.route("POST", "confirm_friend_transaction", PaymentEndpoints::confirm);
    }

    /** A payment waiting on the issuer's page: what the ledger records once it is confirmed. */
    static final class Pending {
        final int id, walletId;
        final BigDecimal change, fromWallet;
        final Object party;
        final String type, issuerId = Store.randomHex(8);
        /** Its fields beyond those Account.record writes. */
        final JsonObject fields;

        Pending(int id, int walletId, BigDecimal change, BigDecimal fromWallet, Object party, String type, JsonObject fields) {
            this.id = id;
            this.walletId = walletId;
            this.change = change;
            this.fromWallet = fromWallet;
            this.party = party;
            this.type = type;
            this.fields = fields;
        }
    }

    // GsonParser2 (ShopSummary): the shop whose QR code ("code") the customer scanned.
    private static Object qrCodeDetails(Req r) throws Fail {
        r.me();
        JsonObject shop = shopOfCode(r);
        JsonObject page = MerchantEndpoints.shopJson(r.store, shop);
        JsonObject o = new JsonObject();
        o.add("shop_id", shop.get("id"));
        o.add("qr_code", shop.get("qr_code"));
        o.add("business_name", page.get("business_name"));
        o.add("cover_image_url", page.get("cover_image_url"));
        o.add("category_name", page.getAsJsonArray("shop_categories").get(0));
        o.addProperty("cashback_percentage", rate(shop).toPlainString());
        return o;
    }

    // ResultParser (ResultObject): the customer's wallets, what they can spend (amount: the active, enabled wallets) and
    // their whole balance (cashback, which the app keeps as the customer's balance); shop_id, when sent, must be a shop.
    private static Object walletTypes(Req r) throws Fail {
        Account me = r.me();
        if (r.has("shop_id") && r.store.find("shops", "id", r.get("shop_id")) == null) throw new Fail("Shop not found");
        BigDecimal spendable = BigDecimal.ZERO;
        for (JsonElement w : me.wallets)
            if (usable(w.getAsJsonObject())) spendable = spendable.add(w.getAsJsonObject().get("numeric_amount").getAsBigDecimal());
        JsonObject o = new JsonObject();
        o.add("wallets", me.wallets);
        o.addProperty("amount", spendable);
        o.addProperty("cashback", me.balance());
        return o;
    }

    // PaymentMethodListParser: the means of data.json's payment_methods that pay this type of payment (1 a shop, 4 a
    // friend, 5 a top-up or a split bill); the first is the default.
    private static Object paymentMethods(Req r) throws Fail {
        r.me();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.list("payment_methods")) {
            if (!e.getAsJsonObject().getAsJsonArray("pays").contains(new JsonPrimitive(r.number("type", 0)))) continue;
            JsonObject method = e.getAsJsonObject().deepCopy();
            method.remove("pays");
            method.addProperty("is_default", out.size() == 0);
            out.add(method);
        }
        return out;
    }

    // TransactionListResponseParser: the rows [{label, value}] of what a payment of total_amount takes: cash_back_amount
    // from the wallet of priority_wallet_id, the rest by card or bank and, at the shop of shop_id, the cashback it gives.
    private static Object prepay(Req r) throws Fail {
        Account me = r.me();
        BigDecimal total = amount(r.get("total_amount"));
        BigDecimal fromWallet = walletPart(r.get("cash_back_amount"), total);
        JsonObject shop = r.has("shop_id") ? r.store.find("shops", "id", r.get("shop_id")) : null;
        return rows(total, fromWallet, wallet(me, r.get("priority_wallet_id"), fromWallet), shop);
    }

    // TransactionParser: pays the shop whose QR code is "code" the amount, after the PIN: cashback_amount from the wallet
    // of priority_wallet_id, the rest by the means of payment_type_id. Paid at once when the wallet or the signed bank
    // account pays; a card (lw_card_id, else the default one) waits on the issuer's page (url) for
    // confirm_transaction_payment. The shop's cashback, its rate of the amount, goes to the same wallet. With
    // payment_request_id in place of the code it pays the customer's pending payment request: its shop and its amount.
    // With participants (a split bill) the amount is the customer's share, and each friend is asked to pay theirs.
    private static Object generateTransaction(Req r) throws Fail {
        Account me = r.me();
        PinEndpoints.checkPin(me, r.get("pin_code"));
        JsonObject request = r.has("payment_request_id") ? PaymentRequestEndpoints.pending(me, r.number("payment_request_id", -1)) : null;
        JsonObject shop = request == null ? shopOfCode(r) : r.store.find("shops", "id", request.get("shop_id").getAsString());
        BigDecimal amount = amount(request == null ? r.get("amount") : request.get("amount").getAsString());
        BigDecimal fromWallet = walletPart(r.get("cashback_amount"), amount);
        JsonObject wallet = wallet(me, r.get("priority_wallet_id"), fromWallet);
        BigDecimal cashback = amount.multiply(rate(shop)).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
        JsonObject fields = paidBy(r, me, SHOP, amount.subtract(fromWallet));
        fields.addProperty("amount", money(amount));
        fields.addProperty("cashback_used", money(fromWallet));
        fields.addProperty("cashback_earned", money(cashback));
        fields.addProperty("image_url", MerchantEndpoints.shopJson(r.store, shop).get("cover_image_url").getAsString());
        fields.add("payment_details", rows(amount, fromWallet, wallet, shop));
        if (request != null) fields.add("payment_request_id", request.get("id"));
        PaymentRequestEndpoints.split(r, me, fields);
        return pay(r, me, new Pending(++r.store.lastTransactionId, wallet.get("id").getAsInt(), cashback.subtract(fromWallet),
                fromWallet, shop, "shop", fields));
    }

    // TransactionParser: the top-up of the customer's own wallet (my_self=1, target_wallet_id) by the amount, after the
    // PIN, paid by the means of payment_type_id as in generate_transaction; a card's waits for confirm_friend_transaction.
    // Else the transfer of the amount to the friend of user_id: cashback_used from the wallet of wallet_type_id, the rest
    // by the means of payment_type_id; the friend's wallet gets it all once paid (FriendEndpoints.credit).
    private static Object generateFriendTransaction(Req r) throws Fail {
        Account me = r.me();
        Account friend = r.get("my_self").equals("1") ? null : r.store.byId(r.get("user_id"));
        FriendEndpoints.Friendship friendship = friend == null ? null : FriendEndpoints.between(me, friend);
        if (!r.get("my_self").equals("1") && (friendship == null || !friendship.accepted)) throw new Fail("Please choose whom to send the money to");
        PinEndpoints.checkPin(me, r.get("pin_code"));
        BigDecimal amount = amount(r.get("amount"));
        if (friend != null) {
            BigDecimal fromWallet = walletPart(r.get("cashback_used"), amount);
            JsonObject wallet = wallet(me, r.get("wallet_type_id"), fromWallet);
            JsonObject fields = paidBy(r, me, FRIEND, amount.subtract(fromWallet));
            fields.addProperty("amount", money(amount));
            fields.addProperty("cashback_used", money(fromWallet));
            fields.addProperty("cashback_earned", money(BigDecimal.ZERO));
            fields.addProperty("able_to_cancel", 1);
            return pay(r, me, new Pending(++r.store.lastTransactionId, wallet.get("id").getAsInt(), fromWallet.negate(), fromWallet,
                    friend, "friend", fields));
        }
        JsonObject wallet = wallet(me, r.get("target_wallet_id"), BigDecimal.ZERO);
        JsonObject fields = paidBy(r, me, TOP_UP, amount);
        fields.addProperty("name", "Top-up of your " + wallet.get("name").getAsString() + " wallet");
        fields.addProperty("amount", money(amount));
        fields.addProperty("cashback_used", money(BigDecimal.ZERO));
        return pay(r, me, new Pending(++r.store.lastTransactionId, wallet.get("id").getAsInt(), amount, BigDecimal.ZERO,
                null, "top up", fields));
    }

    // TransactionParser: the card payment or top-up of transaction_id, paid now that the issuer's page has confirmed it
    // (lw_transaction_id: the issuer's id the generate call handed out). A top-up or a transfer to a friend is confirmed
    // by confirm_friend_transaction.
    private static Object confirm(Req r) throws Fail {
        Account me = r.me();
        Pending p = me.pendingPayments.get(r.number("transaction_id", -1));
        if (p == null || !p.issuerId.equals(r.get("lw_transaction_id")) || p.type.equals("shop") == r.path.equals("confirm_friend_transaction"))
            throw new Fail("This payment is unknown or already done");
        wallet(me, String.valueOf(p.walletId), p.fromWallet);
        me.pendingPayments.remove(p.id);
        return complete(r, me, p);
    }

    // HowdyLinkParser {howdy_link}: the page of the customer's transaction_id: its receipt once paid, else the issuer's
    // page where it can still be paid.
    private static Object receiptLink(Req r) throws Fail {
        Account me = r.me();
        int id = r.number("transaction_id", -1);
        JsonObject o = new JsonObject();
        if (me.pendingPayments.containsKey(id)) o.add("howdy_link", me.pendingPayments.get(id).fields.get("url"));
        for (JsonObject t : me.ledger) if (t.get("id").getAsInt() == id) o.addProperty("howdy_link", RECEIPTS + id + "?customer=" + me.id);
        if (o.size() == 0) throw new Fail("This transaction is not on your account");
        return o;
    }

    /** Completes the payment now, or, for a card, hands out the issuer's page and keeps it pending. */
    private static JsonObject pay(Req r, Account me, Pending p) {
        if (!p.fields.has("url")) return complete(r, me, p);
        r.message = "Please confirm the payment on your card issuer's page";
        me.pendingPayments.put(p.id, p);
        JsonObject out = p.fields.deepCopy();
        out.addProperty("id", p.id);
        out.addProperty("type", p.type);
        if (p.party instanceof JsonObject) {
            out.add("shop_id", ((JsonObject) p.party).get("id"));
            out.add("name", ((JsonObject) p.party).get("name"));
        }
        out.addProperty("status", "pending");
        out.addProperty("lw_transaction_id", p.issuerId);
        out.addProperty("created_at", ReferralEndpoints.now());
        return out;
    }

    /**
     * Records the payment in the ledger (moving its wallet) with its own fields, and tells the customer; a payment at a
     * shop earns the customer's referrer their referral cashback.
     */
    private static JsonObject complete(Req r, Account me, Pending p) {
        r.message = p.party == null ? "Your wallet has been topped up" : p.party instanceof Account ? "Your money was sent" : "Your payment went through";
        boolean first = true;
        for (JsonObject t : me.ledger) first &= !t.get("type").getAsString().equals(p.type);
        PaymentRequestEndpoints.settle(r.store, me, p);
        JsonObject t = me.record(p.id, p.walletId, p.change, p.party, p.type, LocalDateTime.now());
        for (String key : p.fields.keySet()) if (!key.equals("url")) t.add(key, p.fields.get(key));
        t.addProperty("is_first_transaction", first);
        if (p.party instanceof Account) FriendEndpoints.credit(r.store, me, t);
        else if (p.party != null) {
            me.addNotification(22, "Payment succeeded", "You paid \u20ac" + t.get("amount").getAsString() + " at "
                    + t.get("name").getAsString() + " and earned \u20ac" + t.get("cashback_earned").getAsString(), p.id, 0);
            ReferralEndpoints.credit(r.store, me, t);
        }
        return t;
    }

    /**
     * The fields of how `due` is paid, by the means of payment_type_id for this type of payment (nothing when due is 0):
     * the method's name, buy_throw as TransactionParser reads it, cash_paid, and for a card its issuer's page (url).
     */
    private static JsonObject paidBy(Req r, Account me, int type, BigDecimal due) throws Fail {
        JsonObject fields = new JsonObject();
        fields.addProperty("cash_paid", money(due));
        if (due.signum() == 0) {
            fields.addProperty("method", "Wallet");
            return fields;
        }
        JsonObject method = null;
        for (JsonElement e : r.store.list("payment_methods"))
            if (e.getAsJsonObject().get("id").getAsString().equals(r.get("payment_type_id"))
                    && e.getAsJsonObject().getAsJsonArray("pays").contains(new JsonPrimitive(type))) method = e.getAsJsonObject().deepCopy();
        if (method == null) throw new Fail("Please choose how to pay");
        method.remove("pays");
        JsonObject buyThrow = new JsonObject();
        buyThrow.add("payment_method", method);
        if (method.get("type").getAsString().equals("credit_card")) {
            JsonObject card = null;
            for (JsonElement c : me.cards)
                if (card == null && (!r.has("lw_card_id") || c.getAsJsonObject().get("lw_card_id").getAsString().equals(r.get("lw_card_id"))))
                    card = c.getAsJsonObject();
            if (card == null) throw new Fail(me.cards.size() == 0 ? "Please add a bank card first" : "This card is not on your account");
            if (card.get("is_expire").getAsBoolean()) throw new Fail("This card has expired");
            buyThrow.add("masked_number", card.get("maskedNumber"));
            fields.addProperty("url", ISSUER + "3ds?card=" + card.get("lw_card_id").getAsString() + "&amount=" + money(due));
        } else {
            if (me.sdd == null || !me.sdd.get("is_valid").getAsBoolean()) throw new Fail("Please sign your bank account's mandate first");
            buyThrow.add("account_number", me.sdd.get("account_number"));
        }
        fields.addProperty("method", method.get("name").getAsString());
        fields.add("buy_throw", buyThrow);
        return fields;
    }

    /** The rows of a payment: the total, the part from the wallet, the rest and the shop's cashback (shop may be null). */
    static JsonArray rows(BigDecimal total, BigDecimal fromWallet, JsonObject wallet, JsonObject shop) {
        JsonArray rows = new JsonArray();
        row(rows, "Total", "\u20ac" + money(total));
        if (fromWallet.signum() > 0) row(rows, "From your " + wallet.get("name").getAsString() + " wallet", "-\u20ac" + money(fromWallet));
        row(rows, "To pay by card or bank", "\u20ac" + money(total.subtract(fromWallet)));
        if (shop != null)
            row(rows, "Cashback (" + rate(shop).toPlainString() + "%)",
                    "+\u20ac" + money(total.multiply(rate(shop)).movePointLeft(2).setScale(2, RoundingMode.HALF_UP)));
        return rows;
    }

    private static void row(JsonArray rows, String label, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("label", label);
        row.addProperty("value", value);
        rows.add(row);
    }

    private static JsonObject shopOfCode(Req r) throws Fail {
        JsonObject shop = r.has("code") ? r.store.find("shops", "qr_code", r.get("code")) : null;
        if (shop == null) throw new Fail("This QR code does not belong to a Carlo shop");
        return shop;
    }

    private static BigDecimal rate(JsonObject shop) {
        return shop.has("cashback") ? shop.get("cashback").getAsBigDecimal() : BigDecimal.ZERO;
    }

    /** An amount of money above zero with at most two decimals. */
    static BigDecimal amount(String text) throws Fail {
        if (!text.matches("\\d{1,7}(\\.\\d{0,2})?") || new BigDecimal(text).signum() == 0) throw new Fail("Please enter a valid amount");
        return new BigDecimal(text);
    }

    /** The part of total paid from a wallet ("" for none), at most the total. */
    static BigDecimal walletPart(String text, BigDecimal total) throws Fail {
        BigDecimal part = text.isEmpty() || text.matches("0*(\\.0*)?") ? BigDecimal.ZERO : amount(text);
        if (part.compareTo(total) > 0) throw new Fail("You can't use more of your balance than the amount");
        return part;
    }

    /** The customer's wallet of this id, active and enabled and holding at least `taken`. */
    static JsonObject wallet(Account me, String id, BigDecimal taken) throws Fail {
        for (JsonElement w : me.wallets) {
            JsonObject wallet = w.getAsJsonObject();
            if (!wallet.get("id").getAsString().equals(id)) continue;
            if (!usable(wallet)) throw new Fail("Your " + wallet.get("name").getAsString() + " wallet can't be used");
            if (wallet.get("numeric_amount").getAsBigDecimal().compareTo(taken) < 0)
                throw new Fail("Your " + wallet.get("name").getAsString() + " wallet holds only " + wallet.get("amount").getAsString());
            return wallet;
        }
        throw new Fail("Please choose a wallet");
    }

    private static boolean usable(JsonObject wallet) {
        return wallet.get("active").getAsBoolean() && !wallet.get("is_disabled").getAsString().equals("true");
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
