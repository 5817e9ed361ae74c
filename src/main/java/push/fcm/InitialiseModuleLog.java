/*
 * Supplies the fixed log message for module initialisation as a zero-argument function, kept as
 * one shared instance that each log call reuses.
 */
package push.fcm;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InitialiseModuleLog extends Lambda<String> implements Function0<String> {
    public static final InitialiseModuleLog instance = new InitialiseModuleLog();

    InitialiseModuleLog() {
        super(0);
    }

    @Override
    public final String invoke() {
        return "FCM_6.2.0_FcmModuleManager initialiseModule() : Initialising FCM module";
    }
}
