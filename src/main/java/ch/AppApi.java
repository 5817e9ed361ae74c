/*
 * Keeps a context and answers one question from the system services: whether a task of the app
 * starts at a screen other than the launch activity while the process is in the foreground.
 */
package ch;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Decides at process start whether the app has to go back through its launcher (splash) screen.
 */
public final class AppApi {
    private final Context context;

    public AppApi(Context context) {
        this.context = context;
    }

    /**
     * True when the process starts in the foreground under one of the app's tasks whose first
     * screen is not the launcher activity, i.e. the system brings back a task after the process
     * was killed: the screen on top would run without what the splash screen sets up first.
     */
    public boolean shouldRestartToSplash() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without an activity manager or a resolvable launch component there is nothing to compare
        // against, so no restart is asked for.
        if (activityManager == null || launchIntent == null || launchIntent.getComponent() == null) {
            return false;
        }
        ComponentName launcher = launchIntent.getComponent();
        // Only the first task whose base is not the launcher decides. Its answer is the process's
        // foreground state, which getMyMemoryState reads into a fresh RunningAppProcessInfo.
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            ComponentName base = task.getTaskInfo().baseActivity;
            if (base != null && !base.equals(launcher)) {
                ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(processInfo);
                return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // Reached when there are no tasks or every task starts at the launcher. That is the normal
        // launch path, so the answer is false.
        return false;
    }
}
