/*
 * Single-method contract that the generated Hilt component is cast to, so it can inject a
 * BiometricFragment.
 */
package app.fragments;

import com.velrelin.carlo.views.Fragments.BiometricFragment;

public interface FragmentInjector {
    void inject(BiometricFragment fragment);
}
