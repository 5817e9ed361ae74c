/*
 * Base fragment that wires up Hilt field injection. On attach it wraps the host context in a
 * component-aware ContextWrapper. It then asks the lazily created FragmentComponentManager for the
 * generated component, casts it to FragmentInjector and injects this fragment as a
 * BiometricFragment. getContext, the layout inflater and the default ViewModel factory also route
 * through Hilt's managers, so views and view models resolve dependencies from this fragment's
 * component. Injection runs at most once per instance.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.Fragments.BiometricFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * volatile so the double-checked locking in getComponentManager publishes a fully built
     * manager to other threads.
     */
    private volatile FragmentComponentManager componentManager;

    private final Object componentLock = new Object();
    /**
     * Built once from the base context and then reused; getContext hands out this wrapper rather
     * than the raw context.
     */
    private ContextWrapper contextWrapper;

    /**
     * Set before the inject call, so both onAttach overloads together inject only once.
     */
    private boolean injected = false;

    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    public final FragmentComponentManager getComponentManager() {
        // Double-checked lock: the unsynchronized read covers the common case, and the second
        // check stops two threads from each creating a manager.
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
     * Creates the component manager that holds the generated Hilt component that will inject the fragment
     *
     * @return The generated component holder
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Injects the fragment's dependencies only once.
     */
    protected void injectFragment() {
        if (!injected) {
            injected = true;

            // The cast assumes the concrete subclass is a BiometricFragment, the only type
            // FragmentInjector accepts.
            BiometricFragment fragment = UnsafeCasts.unsafeCast(this);
            ((FragmentInjector) generatedComponent()).inject(fragment);
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Returns null only before the first attach. Once the wrapper exists, it keeps being
        // returned even after the base context goes away.
        if (super.getContext() == null && contextWrapper == null) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrapper = this.contextWrapper;

        // On a repeat attach, the existing wrapper must belong to the same activity; a different
        // one means the fragment was retained across activities.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple "
                + "times with different Context! Hilt Fragments should not be retained.");

        ensureContextWrapper();

        injectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The wrapper must exist before injection so the component manager can reach the Hilt
        // context.
        ensureContextWrapper();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Inflating through a Hilt-aware wrapper lets views in this fragment's layout receive
        // injection from its component.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }
}
