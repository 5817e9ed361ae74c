/*
 * Application class. It applies the locale chosen by LocaleManager when the base context is
 * attached and again on every configuration change. It also holds process-wide values: the running
 * instance, a lazily built AvatarPlaceholder component, a GoogleAnalytics tracker and a one-shot
 * splash flag. onCreate records the instance, sets up analytics and AppSignatureHelper, sends a
 * log line, and may relaunch the splash screen in a cleared task.
 */
package com.velrelin.carlo.masters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import ca.Priority;

import ch.AppApi;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;

import app.drawable.AvatarPlaceholder;

import z9.AppSignatureHelper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import app.locale.LocaleManager;

public class CarloApplication extends BaseApplication {
    public LocaleManager languageManager;

    private static Tracker defaultTracker;

    /**
     * Built on first use by getCachedComponent without locking, so two threads racing on the first
     * call could each build one.
     */
    private static AvatarPlaceholder.Component cachedComponent;
    private static CarloApplication instance;
    /**
     * Starts true. consumeSplashPending returns it and sets it to false, so it answers true once
     * until markSplashPending is called again.
     */
    private Boolean splashPending = true;

    public static AvatarPlaceholder.Component getCachedComponent() {
        if (cachedComponent == null) {
            cachedComponent = AvatarPlaceholder.create();
        }
        return cachedComponent;
    }

    /** The running application; set at the start of onCreate. */
    public static CarloApplication getInstance() {
        return instance;
    }

    public static AvatarPlaceholder.Component getComponent() {
        return getCachedComponent();
    }

    public static AvatarPlaceholder.Builder avatarBuilder() {
        return getCachedComponent().builder();
    }

    // Each of these hands out a fresh placeholder builder from the shared component.
    public AvatarPlaceholder.Component getAvatarFactory() {
        return getCachedComponent();
    }

    public AvatarPlaceholder.Builder getAvatarBuilder() {
        return getCachedComponent().builder();
    }

    public AvatarPlaceholder.Builder beginConfig() {
        return getCachedComponent().builder().beginConfig();
    }

    public AvatarPlaceholder.Builder getPlaceholderFactory() {
        return getCachedComponent().builder();
    }

    public AvatarPlaceholder.Builder getDrawableBuilder() {
        return getCachedComponent().builder();
    }

    public AvatarPlaceholder.Builder getTextDrawableBuilder() {
        return getCachedComponent().builder();
    }

    @Override
    protected void attachBaseContext(Context base) {
        languageManager = LocaleManager.getInstance(base);
        // The base context is localized before super.attachBaseContext, so resources fetched
        // through the application use the chosen locale.
        super.attachBaseContext(languageManager.localize(base));
    }

    /**
     * Synchronized so that two threads cannot both build a tracker. analytics is set in onCreate,
     * so calling this earlier would throw NullPointerException.
     */
    synchronized public Tracker getDefaultTracker() {
        if (defaultTracker == null) {
            defaultTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return defaultTracker;
    }

    public void markSplashPending() {
        splashPending = true;
    }

    public Boolean consumeSplashPending() {
        Boolean pending = splashPending;
        splashPending = false;
        return pending;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can bring back the system locale, so the app locale is applied
        // again.
        languageManager.localize(this);
    }

    private static GoogleAnalytics analytics;

    @Override
    public void onCreate() {
        // The instance is set before super.onCreate so that getInstance() already works in
        // anything super.onCreate runs.
        instance = this;
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        AppSignatureHelper.initialize(this);
        ca.RemoteLogger logglyLogger = ca.RemoteLogger.getInstance();
        logglyLogger.log("Feedback on fly", Priority.LOW);

        AppApi appApi = new AppApi(getApplicationContext());
        // The new-task and clear flags are needed to start an activity from the application
        // context, and they throw away any existing back stack.
        if (appApi.shouldRestartToSplash()){
            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getApplicationContext().startActivity(intent);
        }
    }
}
