package com.velrelin.carlo.views.payment;

import l3.b_2;

public final class PaymentProcessHelper {

    /**
     * Sets the activity's cryptography field directly, used by the injector.
     */
    public static void setProcessListener(PaymentProcessActivity flatActivity, b_2 cryptography) {
        flatActivity.cryptography = cryptography;
    }
}
