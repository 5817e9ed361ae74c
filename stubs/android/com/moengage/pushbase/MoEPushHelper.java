// Stand-in for the MoEngage SDK, which no registry here serves: it accepts the calls and keeps nothing.
package com.moengage.pushbase;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

public final class MoEPushHelper {
    private static final MoEPushHelper INSTANCE = new MoEPushHelper();

    public static MoEPushHelper getInstance() { return INSTANCE; }

    /** Asks for the notification permission, which exists from Android 13. */
    public void requestPushPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33)
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
    }
}
