package com.velrelin.carlo.views.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.CarloUser.AboutActivity;
import com.velrelin.carlo.views.CarloUser.EditProfileActivity;
import com.velrelin.carlo.views.CarloUser.InviteFriendsActivity;
import com.velrelin.carlo.views.CarloUser.InviteesListActivity;
import com.velrelin.carlo.views.CarloUser.MapActivity;
import com.velrelin.carlo.views.CarloUser.MapMerchantsActivity;
import com.velrelin.carlo.views.CarloUser.ReferralActivity;
import com.velrelin.carlo.views.CarloUser.ResetPasswordActivity;
import com.velrelin.carlo.views.CarloUser.ShopDetailsActivity;
import com.velrelin.carlo.views.CarloUser.SignInActivity;
import com.velrelin.carlo.views.CarloUser.TransactionDetailsActivity;
import com.velrelin.carlo.views.Other.NotificationActivity;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.velrelin.carlo.views.settings.SettingsActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import e5.o_2;

/**
 * Sends screen views to the app tracker and events to Firebase and to the o_2 logger.
 */
public class AnalyticsHelper {

    /**
     * Static, so every new instance overwrites the tracker shared by all.
     */
    private static l7.j_2 tracker;

    public AnalyticsHelper(Activity activity, String title) {
        tracker = ((CarloApplication) activity.getApplication()).getTracker();
        // Screen names get the "Customer-Screen~" prefix.
        tracker.F("Customer-Screen~" + title);
        tracker.s(new l7.g_2().a());
    }


    /**
     * Known activity types get a fixed title; any other activity keeps the given name.
     */
    public static AnalyticsHelper trackScreen(Activity activity, String screenName) {
        String screenTitle = screenName;
        if (activity instanceof AboutActivity)
            screenTitle = "Contact us";
        else if (activity instanceof ReferralActivity)
            screenTitle = "Who referred you?";
        else if (activity instanceof InviteesListActivity)
            screenTitle = "Invitees List";
        else if (activity instanceof InviteFriendsActivity)
            screenTitle = "Invite Friends";
        else if (activity instanceof MapActivity)
            screenTitle = "Map";
        else if (activity instanceof MapMerchantsActivity)
            screenTitle = "Merchants on map";
        else if (activity instanceof EditProfileActivity)
            screenTitle = "Edit Profile";
        else if (activity instanceof ResetPasswordActivity)
            screenTitle = "Reset Password";
        else if (activity instanceof PaymentProcessActivity)
            screenTitle = "Scan QRCode";
        else if (activity instanceof ShopDetailsActivity)
            screenTitle = "Merchant Details";
        else if (activity instanceof SignInActivity)
            screenTitle = "Sign in";
        else if (activity instanceof TransactionDetailsActivity)
            screenTitle = "Transaction Details";
        else if (activity instanceof SettingsActivity)
            screenTitle = "Settings";
        else if (activity instanceof NotificationActivity)
            screenTitle = "Notification";

        return new AnalyticsHelper(activity, screenTitle);
    }


    public static void logEvent(Context context, String name) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null);
        Log.d("Carlo Events Google", name);
        // Events named "payment" go only to Firebase.
        if (!name.equals("payment")) {
            // The o_2 event name gets the city code appended, e.g. "signup_es".
            e5.o_2.f(context).b(name + "_" + CarloPreferences.getInstance(context).getCityCode());
            Log.d("Carlo Events Facebook", name);
        }
    }

    public static void logEventWithBundle(Context context, String name, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        Log.d("Carlo Events Google", name + ": " + bundle);
        if (!name.equals("payment")) {
            // Unlike logEvent, the name here is sent without the city code.
            o_2.f(context).d(name, bundle);
            Log.d("Carlo Events Facebook", name + ": " + bundle);
        }
    }

    /**
     * Unboxes value, so a null value throws.
     */
    public static void logQuantityEvent(Context context, String name, Double value) {
        Bundle b = new Bundle();
        b.putString("location_id", CarloPreferences.getInstance(context).getCityCode());
        b.putDouble("quantity", value);

        // Both services get the name with the city code appended, and the code is also sent as
        // location_id.
        FirebaseAnalytics.getInstance(context).logEvent(name + "_" + CarloPreferences.getInstance(context).getCityCode(), b);
        o_2.f(context).d(name + "_" + CarloPreferences.getInstance(context).getCityCode(), b);
    }

}
