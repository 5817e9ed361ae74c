/*
 * Base activity that wires Hilt dependency injection by hand. The constructor registers a listener
 * that injects once a context is available. Injection goes through a lazily built
 * ActivityComponentManager whose component is used as a PinCodeInjector, and view models get
 * Hilt's activity factory.
 */
package com.velrelin.carlo.views.Utils;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.masters.BaseActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableActivity extends BaseActivity implements GeneratedComponentManager<Object> {
    private final Object componentLock = new Object();
    private volatile ActivityComponentManager componentManager;
    private boolean injected = false;

    /**
     * Package-private, so only subclasses in this package can extend it.
     */
    InjectableActivity() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        // inject dependencies as soon as a context is available
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    /**
     * Runs at most once per instance. The component must implement PinCodeInjector and this object
     * must be a PinCodeActivity, or a ClassCastException is thrown.
     */
    protected void inject() {
        if (injected)
            return;

        injected = true;
        ((PinCodeInjector) generatedComponent()).inject(UnsafeCasts.<PinCodeActivity>unsafeCast(this));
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
     * Double-checked locking on a volatile field, so the manager is created once even if threads
     * race.
     */
    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }
}
