/*
 * Abstract activity-level component type that joins the injectors for the pin, pin code and
 * payment activities with the Hilt activity component contracts, a view-model factory entry point
 * and a fragment component builder. DaggerAppComponent's activity component extends it, and
 * ActivityCBuilder.build returns it.
 */
package com.velrelin.carlo.masters;

import com.velrelin.carlo.views.CarloUser.PinActivityInjector;
import com.velrelin.carlo.views.Utils.PinCodeInjector;
import com.velrelin.carlo.views.payment.PaymentProcessInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityInjectorBase implements
        PinActivityInjector,
        PinCodeInjector,
        PaymentProcessInjector,
        ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        GeneratedComponent {
}
