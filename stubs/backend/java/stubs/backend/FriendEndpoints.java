// Stand-in for the app's backend, which can't be had: friendships between the stand-in's customers (a request sent by one,
// accepted, declined or taken back, and the unfriending), finding a customer by their referral code, and sending money to a
// friend (the friend branch of generate_friend_transaction in PaymentEndpoints) and cancelling such a transfer.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Each method serves one path of api.customer.CustomerApi or PaymentRequests; the comment names the app's parser. */
final class FriendEndpoints {
    /** Friends per page of friends (FriendsListFragment's page size). */
    private static final int PAGE_SIZE = 20;
    /** friends' list types (FriendListType) and friends/{id}'s actions (FriendAction). */
    private static final int ACCEPTED = 1, PENDING = 2, SENT = 3, ACCEPT = 1, DECLINE = 2, UNSEND = 3, UNFRIEND = 4;

    private FriendEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "friends", FriendEndpoints::friends);
        s.route("POST", "friends", FriendEndpoints::addFriend);
        s.route("PUT", "friends", FriendEndpoints::updateFriend);
        s.route("GET", "customer_info", FriendEndpoints::customerInfo);
        s.route("GET", "friend_transaction/prepay", FriendEndpoints::prepay);
        s.route("DELETE", "cancel_friend_transaction", FriendEndpoints::cancelTransfer);
    }

    /** A friend request from one customer to another; once accepted, their friendship. Both accounts hold it. */
    static final class Friendship {
        final int id;
        final Account from, to;
        boolean accepted;
        /** When it was sent, then when it was accepted, "yyyy-MM-dd HH:mm:ss". */
        String since = ReferralEndpoints.now();

        Friendship(int id, Account from, Account to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }

        Account other(Account me) {
            return me == from ? to : from;
        }
    }

    // FriendsResponseParser: {data: [friend], friends_count, pending_requests_count, sent_requests_count}, one page of 20
    // (from page 1), newest first, of the list of type 1 (friends), 2 (requests received) or 3 (requests sent), whose names
    // or e-mail hold the keyword. A friend (FriendParser): the friendship's id, the other customer's customer_id,
    // user_name, email, profile_picture_url and friend_created_at (when the request was sent or accepted).
    private static Object friends(Req r) throws Fail {
        Account me = r.me();
        int type = r.number("type", ACCEPTED);
        String keyword = r.get("keyword").toLowerCase(Locale.ROOT);
        List<Friendship> list = new ArrayList<>();
        int[] counts = new int[4];
        for (Friendship f : me.friendships) {
            int of = f.accepted ? ACCEPTED : f.to == me ? PENDING : SENT;
            counts[of]++;
            Account other = f.other(me);
            if (of == type && (other.firstName + " " + other.lastName + " " + other.email).toLowerCase(Locale.ROOT).contains(keyword))
                list.add(0, f);
        }
        int page = Math.max(1, r.number("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            Account other = list.get(i).other(me);
            JsonObject friend = other.basicJson();
            friend.addProperty("id", list.get(i).id);
            friend.addProperty("customer_id", other.id);
            friend.addProperty("friend_created_at", list.get(i).since);
            data.add(friend);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("friends_count", counts[ACCEPTED]);
        out.addProperty("pending_requests_count", counts[PENDING]);
        out.addProperty("sent_requests_count", counts[SENT]);
        return out;
    }

    // StringParser: sends the customer of customer_id a friend request, which they are told of (notification 17).
    private static Object addFriend(Req r) throws Fail {
        Account me = r.me();
        Account other = r.store.byId(r.get("customer_id"));
        if (other == null) throw new Fail("Customer not found");
        if (other == me) throw new Fail("You can't add yourself as a friend");
        Friendship known = between(me, other);
        if (known != null) throw new Fail(known.accepted ? "You are already friends" : "A friend request between you is already waiting");
        Friendship f = new Friendship(++r.store.lastFriendshipId, me, other);
        me.friendships.add(f);
        other.friendships.add(f);
        other.addNotification(17, "Friend request", me.fullName() + " wants to be your friend", 0, 0);
        r.message = "Your friend request was sent to " + other.fullName();
        return "";
    }

    // StringParser: the action of type on the friendship of the path's id: 1 accept or 2 decline a request received, 3
    // take back a request sent, 4 unfriend. The sender of an accepted request is told (notification 18).
    private static Object updateFriend(Req r) throws Fail {
        Account me = r.me();
        Friendship f = null;
        for (Friendship mine : me.friendships) if (String.valueOf(mine.id).equals(r.arg)) f = mine;
        int action = r.number("type", 0);
        if (f == null || (action == ACCEPT || action == DECLINE) && (f.accepted || f.to != me)
                || action == UNSEND && (f.accepted || f.from != me) || action == UNFRIEND && !f.accepted || action < ACCEPT || action > UNFRIEND)
            throw new Fail("This friend request is no longer there");
        if (action == ACCEPT) {
            f.accepted = true;
            f.since = ReferralEndpoints.now();
            f.from.addNotification(18, "New friend", me.fullName() + " accepted your friend request", 0, 0);
            r.message = "You and " + f.from.fullName() + " are now friends";
        } else {
            f.from.friendships.remove(f);
            f.to.friendships.remove(f);
            r.message = "Done";
        }
        return "";
    }

    // CustomerParser: the public fields of the customer whose referral code is referral_code (whom to send a request).
    private static Object customerInfo(Req r) throws Fail {
        Account me = r.me();
        Account other = r.store.byReferralCode(r.need("referral_code", "Please enter your friend's code"));
        if (other == null) throw new Fail("No customer has this code");
        if (other == me) throw new Fail("This is your own code");
        return other.publicJson();
    }

    // TransactionListResponseParser: the rows [{label, value}] of a transfer of total_amount to a friend: cash_back_amount
    // from the wallet of wallet_type_id and the rest by card.
    private static Object prepay(Req r) throws Fail {
        Account me = r.me();
        BigDecimal total = PaymentEndpoints.amount(r.get("total_amount"));
        BigDecimal fromWallet = PaymentEndpoints.walletPart(r.get("cash_back_amount"), total);
        return PaymentEndpoints.rows(total, fromWallet, PaymentEndpoints.wallet(me, r.get("wallet_type_id"), fromWallet), null);
    }

    // EmptyParser: takes back the customer's transfer of the path's id while the friend's wallet still holds it: the wallets
    // get back what it moved (cashback_earned less cashback_used), both records are canceled, and the friend is told (notification 3, opening their record).
    private static Object cancelTransfer(Req r) throws Fail {
        Account me = r.me();
        JsonObject sent = null, received = null;
        for (JsonObject t : me.ledger) if (t.get("id").getAsString().equals(r.arg)) sent = t;
        Account friend = sent == null ? null : r.store.byId(sent.get("customer_id").getAsString());
        if (friend != null) for (JsonObject t : friend.ledger) if (t.has("transfer_id") && t.get("transfer_id").equals(sent.get("id"))) received = t;
        if (received == null || !sent.get("type").getAsString().equals("friend") || !sent.get("status").getAsString().equals("paid"))
            throw new Fail("This transfer can't be cancelled");
        BigDecimal amount = received.get("cashback_earned").getAsBigDecimal();
        if (wallet(friend, received).get("numeric_amount").getAsBigDecimal().compareTo(amount) < 0)
            throw new Fail(friend.fullName() + " has already spent this money");
        for (JsonObject t : new JsonObject[]{sent, received}) {
            JsonObject wallet = wallet(t == sent ? me : friend, t);
            BigDecimal moved = t.get("cashback_earned").getAsBigDecimal().subtract(t.has("cashback_used") ? t.get("cashback_used").getAsBigDecimal() : BigDecimal.ZERO);
            BigDecimal balance = wallet.get("numeric_amount").getAsBigDecimal().subtract(moved);
            wallet.addProperty("numeric_amount", balance);
            wallet.addProperty("amount", "\u20ac" + balance.toPlainString());
            t.addProperty("status", "canceled");
            t.addProperty("able_to_cancel", 0);
            t.addProperty("canceled_at", ReferralEndpoints.now());
        }
        friend.addNotification(3, "Transfer cancelled", me.fullName() + " cancelled the transfer of \u20ac" + received.get("amount").getAsString(),
                received.get("id").getAsInt(), 0);
        r.message = "The transfer to " + friend.fullName() + " was cancelled";
        return true;
    }

    /** Pays the friend of the transfer t, just paid by me, its amount into their wallet for friends (else their first). */
    static void credit(Store store, Account me, JsonObject t) {
        Account friend = store.byId(t.get("customer_id").getAsString());
        JsonObject wallet = friend.wallets.get(0).getAsJsonObject();
        for (JsonElement w : friend.wallets) if (w.getAsJsonObject().get("default_for_friends").getAsBoolean()) wallet = w.getAsJsonObject();
        JsonObject link = new JsonObject();
        link.add("transfer_id", t.get("id"));
        friend.record(++store.lastTransactionId, wallet.get("id").getAsInt(), t.get("amount").getAsBigDecimal(), me, "friend received",
                LocalDateTime.now(), link);
    }

    /** The wallet of the account that a transaction moved. */
    private static JsonObject wallet(Account a, JsonObject t) {
        for (JsonElement w : a.wallets) if (w.getAsJsonObject().get("id").equals(t.get("wallet_id"))) return w.getAsJsonObject();
        throw new IllegalStateException("no wallet " + t.get("wallet_id"));
    }

    /** The request or friendship between the two customers, or null. */
    static Friendship between(Account a, Account b) {
        for (Friendship f : a.friendships) if (f.other(a) == b) return f;
        return null;
    }

    /** How many friends the customer has (profile's friends_number). */
    static int count(Account a) {
        int n = 0;
        for (Friendship f : a.friendships) if (f.accepted) n++;
        return n;
    }
}
