/*
 * Reports screen views and named events to analytics services. trackScreen picks a fixed title for
 * known activity types, and building the helper sends a screen-view hit with that title through
 * the application's default tracker. The static event methods log to Firebase Analytics and,
 * except for events named "payment", to the Facebook app-events logger. Some event names get the
 * city code from CarloPreferences appended.
 */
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
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends screen views to the app tracker and events to Firebase and to the Facebook logger.
 */
public class AnalyticsHelper {

    /**
     * Shared by all instances; each constructor call reassigns it to the application's default
     * tracker.
     */
    private static Tracker tracker;

    /**
     * The activity's application must be a CarloApplication or the cast fails. The title is
     * prefixed, e.g. "Settings" is sent as "Customer-Screen~Settings", and the hit goes out at
     * once.
     */
    public AnalyticsHelper(Activity activity, String title) {
        tracker = ((CarloApplication) activity.getApplication()).getDefaultTracker();
        tracker.setScreenName("Customer-Screen~" + title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * The first matching instanceof check wins, so a subclass of a listed activity also gets that
     * activity's title. Any other activity keeps the caller's screenName, while a SettingsActivity
     * passed with "foo" is reported as "Settings".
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

    // Names other callers use for trackScreen.
    public static AnalyticsHelper logScreen(Activity activity, String screenName) {
        return trackScreen(activity, screenName);
    }

    /**
     * Another alias of trackScreen: despite its name, it sends a screen-view hit and returns a new
     * helper on every call.
     */
    public static AnalyticsHelper getInstance(Activity activity, String screenName) {
        return trackScreen(activity, screenName);
    }


    /**
     * name must not be null, since equals is called on it. Firebase gets the bare name with no
     * parameters, while Facebook gets the city-suffixed name.
     */
    public static void logEvent(Context context, String name) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null);
        Log.d("Carlo Events Google", name);
        if (!name.equals("payment")) {
            // The Facebook event name gets the city code appended, e.g. "signup_es".
            AppEventsLogger.newLogger(context).logEvent(name + "_" + CarloPreferences.getInstance(context).getCityCode());
            Log.d("Carlo Events Facebook", name);
        }
    }

    /**
     * Unlike logEvent, both services receive the same bare name here, with the bundle as
     * parameters; only "payment" skips Facebook.
     */
    public static void logEventWithBundle(Context context, String name, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        Log.d("Carlo Events Google", name + ": " + bundle);
        if (!name.equals("payment")) {
            AppEventsLogger.newLogger(context).logEvent(name, bundle);
            Log.d("Carlo Events Facebook", name + ": " + bundle);
        }
    }

    /**
     * Both services receive name plus "_" plus the city code, e.g. "fuel" in city "es" becomes
     * "fuel_es", with location_id and quantity parameters. There is no "payment" exclusion here.
     * value must be non-null because putDouble takes a primitive.
     */
    public static void logQuantityEvent(Context context, String name, Double value) {
        Bundle b = new Bundle();
        b.putString("location_id", CarloPreferences.getInstance(context).getCityCode());
        b.putDouble("quantity", value);

        FirebaseAnalytics.getInstance(context).logEvent(name + "_" + CarloPreferences.getInstance(context).getCityCode(), b);
        AppEventsLogger.newLogger(context).logEvent(name + "_" + CarloPreferences.getInstance(context).getCityCode(), b);
    }

}
