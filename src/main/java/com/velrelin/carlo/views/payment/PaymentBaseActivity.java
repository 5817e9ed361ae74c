/*
 * Supplies Hilt-style dependency injection for the payment activity. The constructor registers a
 * listener that injects once the activity's context becomes available. The component comes from a
 * lazily built ActivityComponentManager, and view models get Hilt's activity factory wrapped
 * around the default one.
 */
package com.velrelin.carlo.views.payment;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.masters.BaseActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class PaymentBaseActivity extends BaseActivity implements GeneratedComponentManager<Object> {

    /**
     * volatile makes the double-checked creation in getComponentManager publish a fully built
     * manager to other threads.
     */
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    /**
     * Guards inject so dependencies are set only once even if the context callback fires again.
     */
    private boolean injected = false;

    PaymentBaseActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    /**
     * Assumes this instance is a PaymentProcessActivity and that the generated component
     * implements PaymentProcessInjector; otherwise the casts fail at runtime.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((PaymentProcessInjector) generatedComponent())
                    .inject(UnsafeCasts.<PaymentProcessActivity>unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Double-checked locking: the unlocked null check avoids taking componentLock after creation,
     * and the locked recheck stops two threads from each building a manager.
     */
    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Subclasses may override this to supply a different manager; it runs at most once per
     * instance.
     */
    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

}
