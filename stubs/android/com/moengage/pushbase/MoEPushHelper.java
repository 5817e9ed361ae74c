// Stand-in for the MoEngage SDK, which no registry here serves: it accepts the calls and keeps nothing.
package com.moengage.pushbase;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import java.util.Map;

public final class MoEPushHelper {
    private static final MoEPushHelper INSTANCE = new MoEPushHelper();

    public static MoEPushHelper getInstance() { return INSTANCE; }

    /** Asks for the notification permission, which exists from Android 13. */
    public void requestPushPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33)
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
    }

    /** A push that the MoEngage platform sent carries its marker key. */
    public boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return "moengage".equals(payload.get("push_from"));
    }
}
