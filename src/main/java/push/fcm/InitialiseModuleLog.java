package push.fcm;

import app.util.k_2;

/**
 * A single shared instance supplies the initialise log text, so no message is built per call.
 */
final class InitialiseModuleLog extends k_2<String> implements ui.a_2<String> {
    public static final InitialiseModuleLog instance = new InitialiseModuleLog();

    InitialiseModuleLog() {
        super(0);
    }

    @Override
    public final String invoke() {
        return "FCM_6.2.0_FcmModuleManager initialiseModule() : Initialising FCM module";
    }
}
