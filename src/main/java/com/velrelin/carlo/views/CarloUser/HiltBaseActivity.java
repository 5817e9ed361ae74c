/*
 * Lazily builds a Hilt ActivityComponentManager for the activity and uses its component to inject
 * a PinActivity the first time a context becomes available. The constructor registers a context
 * listener, and that listener calls inject. inject reaches the component through
 * generatedComponent and getComponentManager, which creates the manager at most once under a lock.
 * Default ViewModel factories are also routed through Hilt.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.masters.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltBaseActivity extends BaseActivity implements GeneratedComponentManager<Object> {

	private volatile ActivityComponentManager componentManager;

	private final Object lock = new Object();

	/**
	 * Guards inject so that a second context callback does not inject again.
	 */
	private boolean injected = false;

	HiltBaseActivity() {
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

	/** Injects the dependencies of the PinActivity once, when a context becomes available. */
	protected void inject() {
		if (!injected) {
			injected = true;
			// The component is expected to implement PinActivityInjector, and this instance is
			// expected to be a PinActivity.
			PinActivityInjector injector = ((PinActivityInjector) generatedComponent());
			injector.injectPinActivity(UnsafeCasts.<PinActivity>unsafeCast(this));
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
	 * Double-checked locking: the volatile field lets later calls skip the lock, and the second
	 * null check inside the lock stops two racing threads from each creating a manager.
	 */
	public final ActivityComponentManager getComponentManager() {
		if (componentManager == null) {
			synchronized (lock) {
				if (componentManager == null) {
					componentManager = createComponentManager();
				}
			}
		}
		return componentManager;
	}

	/**
	 * Creates the component manager.
	 */
	protected ActivityComponentManager createComponentManager() {
		return new ActivityComponentManager(this);
	}

}
