/*
 * Message priorities, each carrying the android.util.Log level that is passed to Log.println.
 */
package ca;

import android.util.Log;

/**
 * Weight of a RemoteLogger message, with the logcat level it is written at.
 */
public enum Priority {
    LOW(Log.INFO);

    final int logLevel;

    Priority(int logLevel) {
        this.logLevel = logLevel;
    }
}
