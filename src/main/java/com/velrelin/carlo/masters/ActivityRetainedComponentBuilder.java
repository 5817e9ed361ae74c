/*
 * Narrows Hilt's builder interface so that build returns ViewModelComponentBase, letting callers
 * use the built component as that type without a cast.
 */
package com.velrelin.carlo.masters;

/**
 * Builds the activity-retained component (DaggerAppComponent.ActivityRetainedCBuilder); this is
 * the builder type Hilt's ActivityRetainedComponentManager asks the application component for.
 */
public interface ActivityRetainedComponentBuilder
        extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    @Override
    ViewModelComponentBase build();
}
