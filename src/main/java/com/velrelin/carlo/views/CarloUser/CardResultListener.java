/*
 * Declares a single callback that receives a PaymentProvider as its only argument.
 */
package com.velrelin.carlo.views.CarloUser;

import app.model.PaymentProvider;

public interface CardResultListener {
    void onCardResult(PaymentProvider provider);
}
