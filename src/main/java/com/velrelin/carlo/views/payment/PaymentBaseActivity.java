package com.velrelin.carlo.views.payment;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.masters.BaseActivity;

import mh.b_2;

public abstract class PaymentBaseActivity extends BaseActivity implements b_2 {

    /**
     * Volatile so the double-checked creation below publishes a fully built manager to other
     * threads.
     */
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    PaymentBaseActivity() {
        // Registered in the constructor so injection runs as soon as a context is available,
        // before any use of injected fields.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new c.b_2() {
            @Override
            public void a(Context context) {
                inject();
            }
        });
    }

    protected void inject() {
        if (!injected) {
            // The flag is set before injecting, so repeated context callbacks inject only once.
            injected = true;
            ((PaymentProcessInjector) e())
                    .inject((PaymentProcessActivity) mh.d_2.a(this));
        }
    }

    @Override
    public final Object e() {
        return getComponentManager().e();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return kh.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking: the unlocked check skips the lock once created; the second check
        // stops two threads both creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

}
