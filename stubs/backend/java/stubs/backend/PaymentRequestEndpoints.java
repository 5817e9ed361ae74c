// Stand-in for the app's backend, which can't be had: payment requests (a friend's share of a bill that the customer
// split at a shop, which the friend pays there or declines) and the shops a customer paid lately, to pay again.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubs.backend.BackendServer.Fail;

import java.util.LinkedHashSet;
import java.util.Set;

/** Each method serves one path of api.customer.PaymentRequests or CustomerApi; the comment names the app's parser. */
final class PaymentRequestEndpoints {
    /** Requests a page of payment_requests holds (PaymentRequestFragment takes a shorter page as the last one). */
    private static final int PAGE_SIZE = 20;

    private PaymentRequestEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "latest_shops", PaymentRequestEndpoints::latestShops);
        s.route("GET", "payment_requests", PaymentRequestEndpoints::paymentRequests);
        s.route("PUT", "decline_payment_requests", PaymentRequestEndpoints::decline);
    }

    // ShopListParser: the shops the customer paid, the latest first, each once.
    private static Object latestShops(Req r) throws Fail {
        Account me = r.me();
        Set<String> ids = new LinkedHashSet<>();
        for (int i = me.ledger.size() - 1; i >= 0; i--)
            if (me.ledger.get(i).has("shop_id")) ids.add(me.ledger.get(i).get("shop_id").getAsString());
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject shop = r.store.find("shops", "id", id);
            if (shop != null) out.add(MerchantEndpoints.shopJson(r.store, shop));
        }
        return out;
    }

    // SplitBillListParser: the requests to the customer, the newest first, PAGE_SIZE a page from page 1: the shop, the
    // share (amount), status pending, approved (paid) or declined, and who split the bill (split_by_name).
    private static Object paymentRequests(Req r) throws Fail {
        Account me = r.me();
        int page = Math.max(1, r.number("page", 1));
        JsonArray out = new JsonArray();
        for (int i = me.paymentRequests.size() - 1 - (page - 1) * PAGE_SIZE; i >= 0 && out.size() < PAGE_SIZE; i--) {
            JsonObject request = me.paymentRequests.get(i);
            JsonObject shop = MerchantEndpoints.shopJson(r.store, r.store.find("shops", "id", request.get("shop_id").getAsString()));
            Account splitter = r.store.byId(request.get("split_by").getAsString());
            JsonObject o = new JsonObject();
            o.add("id", request.get("id"));
            o.add("shop_id", shop.get("id"));
            o.add("business_name", shop.get("business_name"));
            o.add("cover_image_url", shop.get("cover_image_url"));
            o.addProperty("is_payment_only", 0);
            o.add("amount", request.get("amount"));
            o.add("status", request.get("status"));
            o.addProperty("split_by_name", splitter == null ? null : splitter.fullName());
            o.add("created_at", request.get("created_at"));
            out.add(o);
        }
        return out;
    }

    // EmptyParser: the customer declines the pending request payment_request_id, which stays in the list as declined.
    private static Object decline(Req r) throws Fail {
        pending(r.me(), r.number("payment_request_id", -1)).addProperty("status", "declined");
        r.message = "The payment request was declined";
        return true;
    }

    /** Asks `to` to pay amount (its share of a bill that `by` split) at the shop, and tells `to`. */
    static void ask(Store store, Account by, Account to, JsonObject shop, String amount) {
        JsonObject request = new JsonObject();
        request.addProperty("id", ++store.lastPaymentRequestId);
        request.add("shop_id", shop.get("id"));
        request.addProperty("amount", amount);
        request.addProperty("status", "pending");
        request.addProperty("split_by", by.id);
        request.addProperty("created_at", ReferralEndpoints.now());
        to.paymentRequests.add(request);
        to.addNotification(16, "Payment request", by.fullName() + " asks you to pay \u20ac" + amount
                + " of the bill at " + shop.get("name").getAsString(), 0, 0);
    }

    /**
     * The friends a bill is split with: participants, [{customer_id, amount}] as the app sends them, each an accepted
     * friend of the customer with a share above zero, go into the payment's fields; nothing without participants.
     */
    static void split(Req r, Account me, JsonObject fields) throws Fail {
        if (!r.has("participants")) return;
        JsonArray shares = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(r.get("participants")).getAsJsonArray()) {
                Account friend = r.store.byId(e.getAsJsonObject().get("customer_id").getAsString());
                FriendEndpoints.Friendship friendship = friend == null ? null : FriendEndpoints.between(me, friend);
                if (friendship == null || !friendship.accepted) throw new Fail("You can split a bill only with your friends");
                JsonObject share = new JsonObject();
                share.addProperty("customer_id", friend.id);
                share.addProperty("amount", PaymentEndpoints.amount(e.getAsJsonObject().get("amount").getAsString()).setScale(2).toPlainString());
                shares.add(share);
            }
        } catch (RuntimeException e) {
            throw new Fail("Please choose whom to split the bill with");
        }
        fields.add("participants", shares);
    }

    /**
     * What a payment does for payment requests once it is paid, out of its fields: the request it paid
     * (payment_request_id) is approved, and each friend it was split with (participants) is asked to pay their share.
     */
    static void settle(Store store, Account me, PaymentEndpoints.Pending p) {
        if (p.fields.has("payment_request_id")) {
            int id = p.fields.remove("payment_request_id").getAsInt();
            for (JsonObject request : me.paymentRequests) if (request.get("id").getAsInt() == id) request.addProperty("status", "approved");
        }
        if (p.fields.has("participants"))
            for (JsonElement e : p.fields.remove("participants").getAsJsonArray())
                ask(store, me, store.byId(e.getAsJsonObject().get("customer_id").getAsString()), (JsonObject) p.party,
                        e.getAsJsonObject().get("amount").getAsString());
    }

    /** The customer's request of this id that is still to be paid or declined. */
    static JsonObject pending(Account me, int id) throws Fail {
        for (JsonObject request : me.paymentRequests)
            if (request.get("id").getAsInt() == id) {
                if (!request.get("status").getAsString().equals("pending")) throw new Fail("This payment request is already closed");
                return request;
            }
        throw new Fail("This payment request is not yours");
    }
}
