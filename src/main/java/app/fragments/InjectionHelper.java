/*
 * Static setter that assigns an AesCryptography instance to a BiometricFragment's cryptography
 * field.
 */
package app.fragments;

import com.velrelin.carlo.views.Fragments.BiometricFragment;

import cryptography.AesCryptography;

public final class InjectionHelper {
    public static void injectDependency(BiometricFragment fragment, AesCryptography cryptography) {
        fragment.cryptography = cryptography;
    }
}
