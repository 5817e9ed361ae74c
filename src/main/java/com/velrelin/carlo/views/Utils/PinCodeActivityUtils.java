/*
 * Sets the AES cryptography helper directly on a PinCodeActivity field.
 */
package com.velrelin.carlo.views.Utils;

public final class PinCodeActivityUtils {
    public static void setPinCodeHelper(PinCodeActivity activity, cryptography.AesCryptography pinCodeHelper) {
        activity.cryptography = pinCodeHelper;
    }
}
