// Stand-in for Google Analytics (play-services-analytics), which no registry here serves.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource (a tracker XML) is not read: the stand-in sends nothing. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
