/*
 * The component contract PaymentBaseActivity casts to when injecting a PaymentProcessActivity.
 */
package com.velrelin.carlo.views.payment;

public interface PaymentProcessInjector {
    void inject(PaymentProcessActivity activity);
}
