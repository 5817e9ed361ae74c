package com.velrelin.carlo.masters;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Application-scope component type: it injects the application and builds activity-retained
 * components.
 */
public abstract class ApplicationComponentBase implements
        ApplicationInjector,
        ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint,
        GeneratedComponent {
}
