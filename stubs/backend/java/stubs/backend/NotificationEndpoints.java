// Stand-in for the app's backend, which can't be had: the customer's notifications. The stand-in records one
// (Account.addNotification) for each event it creates that the app's NotificationType names; sending it as a push
// message (Firebase Cloud Messaging) is outside, so nothing here sends one.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

/** Each method serves one path of api.customer.CustomerApi; the comment names the app's parser. */
final class NotificationEndpoints {
    private static final int PAGE_SIZE = 20;

    private NotificationEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "get_notifications_list", NotificationEndpoints::list);
    }

    // NotificationListParser: {"data": [{id, type_id, title, body, transaction_id, friend_transaction_id, created_at}]},
    // one page of 20 of the account's notifications, newest first, from page 1. Reading the first page marks them all
    // seen (the profile's notification_counter drops to 0).
    private static Object list(Req r) throws Fail {
        Account me = r.me();
        int page = Math.max(1, r.number("page", 1));
        if (page == 1) me.unseenNotifications = 0;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(me.notificationList.size(), page * PAGE_SIZE); i++)
            data.add(me.notificationList.get(i));
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    /** The invitee has just named its referrer: a referring customer (not a shop) is told, as news (type 7). */
    static void referrerNamed(Store store, Account invitee) {
        Account referrer = store.byReferralCode(invitee.referrer);
        if (referrer != null)
            referrer.addNotification(7, "New invitee", invitee.fullName()
                    + " joined Carlo with your referral code", 0, 0);
    }
}
