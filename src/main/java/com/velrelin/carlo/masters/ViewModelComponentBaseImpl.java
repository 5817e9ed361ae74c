/*
 * View-model component type joining Hilt's ViewModelComponent with the view-model factories entry
 * point; ViewModelCImpl extends it.
 */
package com.velrelin.carlo.masters;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewModelComponentBaseImpl implements
        ViewModelComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        GeneratedComponent {
}
