package com.velrelin.carlo.views.CarloUser;

/**
 * HiltBaseActivity casts its generated component to this type to inject.
 */
public interface PinActivityInjector {
    void injectPinActivity(PinActivity activity); // Method to inject the PinActivity instance.
}
