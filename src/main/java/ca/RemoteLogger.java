/*
 * Process-wide singleton: getInstance returns the one eagerly created instance. log writes each
 * message under the RemoteLogger tag at the priority's logcat level, then adds it to the
 * Crashlytics log with the priority name in front.
 */
package ca;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Writes a message to logcat and to the Crashlytics log, which is uploaded with the next crash
 * report of the session.
 */
public final class RemoteLogger {
    private static final String TAG = "RemoteLogger";
    private static final RemoteLogger INSTANCE = new RemoteLogger();

    private RemoteLogger() {
    }

    public static RemoteLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message, Priority priority) {
        Log.println(priority.logLevel, TAG, message);
        try {
            // Example: priority LOW with "sync done" is recorded as "LOW: sync done".
            FirebaseCrashlytics.getInstance().log(priority.name() + ": " + message);
        } catch (IllegalStateException noFirebaseApp) {
            // No default FirebaseApp in this process: the message stays in logcat only.
        }
    }
}
