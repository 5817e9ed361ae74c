/*
 * Runs one-time module setup that registers a listener forwarding app-background callbacks to
 * FcmBackgroundHandler. initialise checks a static flag, locks, then rechecks, so repeated or
 * concurrent calls register at most one listener.
 */
package push.fcm;

import android.content.Context;

import ki.t_2;

import lifecycle.LifecycleManager;

import logging.ToastHelper;

import app.util.j_2;

public final class FcmModuleManager {

    public static final FcmModuleManager instance;

    private static final Object lock;

    private static boolean isInitialised;

    private FcmModuleManager() {
    }

    /**
     * Logs, then delegates with the context supplied by LifecycleManager's callback.
     */
    private static final void onAppBackground(Context context) {
        j_2.f(context, "context");
        ToastHelper.Companion.log$default(ToastHelper.companion, 0, null, OnAppBackgroundLog.instance, 3, null);
        FcmBackgroundHandler.instance.onAppBackground(context);
    }

    public final void initialise() {
        if (isInitialised) {
            return;
        }

        synchronized (lock) {
            if (!isInitialised) {
                ToastHelper.Companion.log$default(ToastHelper.companion, 0, null, InitialiseModuleLog.instance, 3, null);
                // Register once for app background callbacks
                LifecycleManager.instance.addBackgroundListener(context -> onAppBackground(context));
                // Set only after registration and inside the lock, so a caller waiting on the lock
                // sees it and skips.
                isInitialised = true;
                t_2 unit = t_2.a;
                return;
            }
        }

    }

    static {
        FcmModuleManager manager = new FcmModuleManager();
        instance = manager;
        lock = new Object();
    }
}
