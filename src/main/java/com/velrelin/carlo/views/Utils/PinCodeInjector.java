/*
 * Injection entry point that fills a PinCodeActivity's dependencies, used by InjectableActivity.
 */
package com.velrelin.carlo.views.Utils;

public interface PinCodeInjector {
    void inject(PinCodeActivity activity);
}
