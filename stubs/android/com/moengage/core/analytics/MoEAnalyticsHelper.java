// Stand-in for the MoEngage SDK, which no registry here serves: it accepts the calls and keeps nothing.
package com.moengage.core.analytics;

import android.content.Context;

import com.moengage.core.model.AppStatus;

public final class MoEAnalyticsHelper {
    public static final MoEAnalyticsHelper INSTANCE = new MoEAnalyticsHelper();

    public void setUniqueId(Context context, String uniqueId, String appId) { }

    public void setAppStatus(Context context, AppStatus status) { }
}
