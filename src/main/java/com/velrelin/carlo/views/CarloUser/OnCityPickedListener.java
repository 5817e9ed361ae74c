/*
 * One-method callback whose PaymentProvider argument is the picked row, so a lambda can serve as
 * the tap handler.
 */
package com.velrelin.carlo.views.CarloUser;

import app.model.PaymentProvider;

/**
 * Told which city a row of the city list was tapped for.
 */
public interface OnCityPickedListener {
    void onCityPicked(PaymentProvider city);
}
