// Test side of the backend stand-in: state that a test arranges or reads there where the app has no screen for it.
package stubs.backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class StandIn {
    private StandIn() {
    }

    /**
     * Every method goes through the store of the server running on the default port and holds the
     * store's lock while it reads or writes, so a change made here is seen whole by any code that
     * locks the store too.
     */
    private static Store store() {
        try {
            return BackendServer.start(BackendServer.DEFAULT_PORT).store;
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Records a transaction of the first wallet of the account with this e-mail, with the shop of shopId (0: none) or
     * the customer of friendEmail (null: none), as a payment, transfer or top-up would.
     */
    public static void record(String email, String change, int shopId, String friendEmail, String type) {
        record(email, change, shopId, friendEmail, type, LocalDateTime.now());
    }

    /** As record above, made at this date and time; returns the transaction's id. */
    public static int record(String email, String change, int shopId, String friendEmail, String type, LocalDateTime date) {
        Store store = store();
        synchronized (store) {
            Account a = store.byEmail(email);
            // A friend wins over a shop: when both are given, only the friend becomes the party,
            // and shopId 0 with no friend records no party.
            Object party = friendEmail != null ? store.byEmail(friendEmail)
                    : shopId != 0 ? store.find("shops", "id", String.valueOf(shopId)) : null;
            // The pre-increment gives each transaction a new id, for example 41 after 40. The
            // amount is charged to the id of the account's first wallet, and change is parsed as a
            // BigDecimal, so "0.75" keeps its scale while a malformed string throws
            // NumberFormatException.
            return a.record(++store.lastTransactionId, a.wallets.get(0).getAsJsonObject().get("id").getAsInt(),
                    new BigDecimal(change), party, type, date).get("id").getAsInt();
        }
    }

    /** The issues the account with this e-mail reported (report_an_issue), oldest first, as "transaction id: issue". */
    public static List<String> issueReports(String email) {
        Store store = store();
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (JsonObject report : store.byEmail(email).issueReports)
                out.add(report.get("transaction_id").getAsInt() + ": " + report.get("issue").getAsString());
            return out;
        }
    }

    /** The device token the stand-in holds for the account with this e-mail (save_token). */
    public static String deviceToken(String email) {
        Store store = store();
        synchronized (store) {
            return store.byEmail(email).deviceToken;
        }
    }

    /** The language of messages the stand-in holds for the account with this e-mail (change_lang). */
    public static String language(String email) {
        Store store = store();
        synchronized (store) {
            return store.byEmail(email).language;
        }
    }

    /** Makes the account with this e-mail one that named its referrer at this date and time. */
    public static void namedReferrerAt(String email, LocalDateTime at) {
        Store store = store();
        synchronized (store) {
            // The date is kept as formatted text, not as a LocalDateTime.
            store.byEmail(email).referredAt = at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /** The account's answer to the merchants' promotions question: 1, 0, or -1 while not asked. */
    public static int promotions(String email) {
        Store store = store();
        synchronized (store) {
            return store.byEmail(email).promotions;
        }
    }

    /** Makes the account one that has never answered the promotions question, as accounts older than it are. */
    public static void forgetPromotionsAnswer(String email) {
        Store store = store();
        synchronized (store) {
            // -1 is the value that promotions reports as never asked.
            store.byEmail(email).promotions = -1;
        }
    }

    /** Sets the oldest app version the stand-in serves, as its operators do when an update is due; returns the old one. */
    public static String requireAppVersion(String version) {
        Store store = store();
        synchronized (store) {
            // The previous value is returned so a caller can restore it afterwards, as the
            // update-screen test does in its finally block.
            String old = store.minAppVersion;
            store.minAppVersion = version;
            return old;
        }
    }

    /** The account of byEmail asks the one of toEmail to pay amount at the shop of shopId, as splitting a bill there does. */
    public static void requestPayment(String byEmail, String toEmail, int shopId, String amount) {
        Store store = store();
        synchronized (store) {
            PaymentRequestEndpoints.ask(store, store.byEmail(byEmail), store.byEmail(toEmail), store.find("shops", "id", String.valueOf(shopId)), amount);
        }
    }

    /** The accounts of these e-mails become friends, as a request sent by the first and accepted by the second does. */
    public static void befriend(String email, String friendEmail) {
        Store store = store();
        synchronized (store) {
            // The friendship is marked accepted directly, skipping the pending step, and is added
            // to both accounts' lists, so each side sees the other.
            FriendEndpoints.Friendship f = new FriendEndpoints.Friendship(++store.lastFriendshipId, store.byEmail(email), store.byEmail(friendEmail));
            f.accepted = true;
            f.from.friendships.add(f);
            f.to.friendships.add(f);
        }
    }

    /** The payment requests to the account with this e-mail, oldest first, as "amount at shop id by customer id: status". */
    public static List<String> paymentRequests(String email) {
        Store store = store();
        synchronized (store) {
            List<String> out = new ArrayList<>();
            // Each request is written as amount, shop id and the asker's customer id, followed by
            // its status.
            for (JsonObject request : store.byEmail(email).paymentRequests)
                out.add(request.get("amount").getAsString() + " at " + request.get("shop_id").getAsString() + " by "
                        + request.get("split_by").getAsString() + ": " + request.get("status").getAsString());
            return out;
        }
    }
}
