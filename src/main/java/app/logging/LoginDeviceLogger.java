/*
 * Records a "Login" analytics event through one shared instance, with a "Device model" property
 * made of the build manufacturer and model joined by a single space.
 */
package app.logging;

import android.content.Context;
import android.os.Build;

import app.analytics.EventTracker;
import app.events.EventProperties;
import app.util.Intrinsics;

public final class LoginDeviceLogger {
   public static final LoginDeviceLogger INSTANCE = new LoginDeviceLogger();

   private LoginDeviceLogger() {
   }

   public final void logDeviceInfo(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // The context is only passed on to the tracker; the property value reads from static build
      // fields, so it is the same on every call.
      EventTracker.Companion.logEvent(context, "Login", (new EventProperties()).put("Device model", Build.MANUFACTURER + ' ' + Build.MODEL));
   }
}
