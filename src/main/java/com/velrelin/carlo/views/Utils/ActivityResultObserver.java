/*
 * Wraps an activity-result registration in a lifecycle observer, so a screen can start another
 * activity and get its result through a per-call callback. The observer must be added to a
 * lifecycle so that onCreate registers the launcher under the key. launch then records the
 * callback and starts the contract, and the registry hands the result back through deliverResult.
 */
package com.velrelin.carlo.views.Utils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ActivityResultObserver<Input, Result> implements DefaultLifecycleObserver {
    private final ActivityResultRegistry activityResultRegistry;
    private final ActivityResultContract<Input, Result> activityResultContract;
    private ActivityResultLauncher<Input> activityResultLauncher;
    private final String key;
    private ResultCallback<Result> resultCallback;

    public interface ResultCallback<O> {
        void onActivityResult(O result);
    }

    public ActivityResultObserver(ActivityResultRegistry activityResultRegistry,
                                  ActivityResultContract<Input, Result> activityResultContract,
                                  String key) {
        this.activityResultRegistry = activityResultRegistry;
        this.activityResultContract = activityResultContract;
        this.key = key;
    }

    /**
     * A result that arrives while no callback is set, such as before any launch, is dropped.
     */
    private void deliverResult(Result result) {
        ActivityResultObserver.ResultCallback<Result> callback = this.resultCallback;
        if (callback != null) {
            callback.onActivityResult(result);
        }

    }

    // Registers the launcher with the registry for the given owner
    @Override
    public void onCreate(LifecycleOwner lifecycleOwner) {
        ActivityResultLauncher<Input> launcher = this.activityResultRegistry.register(this.key, lifecycleOwner, this.activityResultContract, (rs) -> this.deliverResult(rs));
        this.activityResultLauncher = launcher;
    }

    /**
     * Must run after onCreate, because the launcher field stays null until then. Each call
     * replaces the previous callback, so only the latest one sees a result.
     */
    public final void launch(Input input, ResultCallback<Result> onActivityResult) {
        this.resultCallback = onActivityResult;
        ActivityResultLauncher<Input> launcher = this.activityResultLauncher;
        launcher.launch(input);
    }
}
