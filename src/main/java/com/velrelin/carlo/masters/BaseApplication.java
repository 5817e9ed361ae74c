/*
 * Application base that owns the application component. Its component manager builds
 * DaggerAppComponent through the supplier, passing this application as the context module, and
 * onCreate uses the result to inject the CarloApplication subclass.
 */
package com.velrelin.carlo.masters;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class BaseApplication extends Application implements GeneratedComponentManager {

    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return DaggerAppComponent.builder().applicationContextModule(new ApplicationContextModule(BaseApplication.this)).build();
        }
    });

    public final ApplicationComponentManager getComponentManager() {
        return this.componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so injected fields are set before
        // Application.onCreate runs; the unchecked cast assumes the running instance is a
        // CarloApplication.
        ApplicationInjector injector = ((ApplicationInjector) this.generatedComponent());
        injector.inject(UnsafeCasts.<CarloApplication>unsafeCast(this));
        super.onCreate();
    }
}
