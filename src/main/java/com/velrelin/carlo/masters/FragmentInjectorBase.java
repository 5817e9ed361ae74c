/*
 * Fragment-level component type that joins the app's fragment injector with Hilt's fragment
 * component and view-model factory entry point; FragmentCImpl extends it.
 */
package com.velrelin.carlo.masters;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import app.fragments.FragmentInjector;

public abstract class FragmentInjectorBase implements
        FragmentInjector,
        FragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint,
        GeneratedComponent {
}
