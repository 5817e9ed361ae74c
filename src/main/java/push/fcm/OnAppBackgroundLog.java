package push.fcm;

import app.util.k_2;

/**
 * A single shared instance supplies the log line written when the app goes to background.
 */
final class OnAppBackgroundLog extends k_2<String> implements ui.a_2<String> {
    public static final OnAppBackgroundLog instance = new OnAppBackgroundLog();

    OnAppBackgroundLog() {
        super(0);
    }

    @Override
    public final String invoke() {
        return "FCM_6.2.0_FcmModuleManager onAppBackground() : ";
    }
}
