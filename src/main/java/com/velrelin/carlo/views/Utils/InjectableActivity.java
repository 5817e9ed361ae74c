package com.velrelin.carlo.views.Utils;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.masters.BaseActivity;

/**
 * Base activity that builds its Hilt component manager lazily and injects once a context is
 * available.
 */
public abstract class InjectableActivity extends BaseActivity implements mh.b_2 {
    private final Object componentLock = new Object();
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private boolean injected = false;

    InjectableActivity() {
        super();
        // The listener has to be added in the constructor so injection runs before onCreate uses
        // the injected fields.
        registerContextListener();
    }

    private void registerContextListener() {
        // inject dependencies as soon as a context is available
        addOnContextAvailableListener(new c.b_2() {
            @Override
            public void a(Context context) {
                inject();
            }
        });
    }

    protected void inject() {
        // The flag keeps a second context callback from injecting again.
        if (injected)
            return;

        injected = true;
        ((PinCodeInjector) e()).inject((PinCodeActivity) mh.d_2.a(this));
    }

    @Override
    public final Object e() {
        return getComponentManager().e();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return kh.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Double-checked locking; the volatile field makes the published manager visible to other
     * threads.
     */
    public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }
}
