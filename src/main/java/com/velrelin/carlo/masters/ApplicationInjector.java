/*
 * Injection contract for the application object, called from BaseApplication.onCreate.
 */
package com.velrelin.carlo.masters;

public interface ApplicationInjector {
    void inject(CarloApplication app);
}
