// Stand-in for the MoEngage SDK, which no registry here serves: it accepts the calls and keeps nothing.
package com.moengage.inapp;

import android.content.Context;

public final class MoEInAppHelper {
    private static final MoEInAppHelper INSTANCE = new MoEInAppHelper();

    public static MoEInAppHelper getInstance() { return INSTANCE; }

    /** There are no in-app campaigns without the MoEngage service, so nothing is shown. */
    public void showInApp(Context context) { }
}
