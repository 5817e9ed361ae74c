/*
 * The two outcomes of a PIN check: confirmed or failed.
 */
package com.velrelin.carlo.views.payment;

public enum PinResult {
    PIN_CONFIRMED,
    PIN_FAILED;
}
