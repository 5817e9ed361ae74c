/*
 * Supplies the fixed log message for app-background events, with nothing after the prefix; one
 * shared instance is passed to the logger on every callback.
 */
package push.fcm;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class OnAppBackgroundLog extends Lambda<String> implements Function0<String> {
    public static final OnAppBackgroundLog instance = new OnAppBackgroundLog();

    OnAppBackgroundLog() {
        super(0);
    }

    @Override
    public final String invoke() {
        return "FCM_6.2.0_FcmModuleManager onAppBackground() : ";
    }
}
