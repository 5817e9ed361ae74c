/*
 * Assigns the given AesCryptography to the activity's cryptography field and does nothing else.
 */
package com.velrelin.carlo.views.payment;

import cryptography.AesCryptography;

public final class PaymentProcessHelper {

    public static void setProcessListener(PaymentProcessActivity flatActivity, AesCryptography cryptography) {
        flatActivity.cryptography = cryptography;
    }
}
