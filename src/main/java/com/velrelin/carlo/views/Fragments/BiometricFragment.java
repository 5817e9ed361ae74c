/*
 * Lets the user turn biometric unlock on or off. Enabling launches VerifyPinActivity for a result,
 * and on RESULT_OK the returned PIN goes to promptBiometric. After a successful biometric prompt,
 * the PIN is encrypted with the injected AesCryptography, Base64-encoded and stored in
 * CarloPreferences together with the enabled flag, and then the success screen opens. Disabling
 * clears the flag and leaves through navigateFromIntent, whose target depends on the host
 * activity's "navigate_to" extra. The cryptography field must be set before a prompt succeeds,
 * since getCryptography throws when it is null.
 */
package com.velrelin.carlo.views.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.VerifyPinActivity;
import com.velrelin.carlo.views.Utils.ActivityResultObserver;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import analytics.AnalyticsEvents;

import cryptography.AesCryptography;

import app.fragments.InjectableFragment;

import app.ids.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class BiometricFragment extends InjectableFragment {

	public AesCryptography cryptography;

	public Map<Integer, View> viewCache = new LinkedHashMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_biometric, container, false);
		((Button) view.findViewById(ViewIds.btnPrimary)).setOnClickListener((click) -> onEnableClicked(this,
			click));
		((Button) view.findViewById(ViewIds.btnSecondary)).setOnClickListener((click) -> onDisableClicked(this,
			click));
		Context requireContext = requireContext();
		new AnalyticsEvents(requireContext).logScreenView("BiometricFragment");
		return view;
	}

	@Override
	public void clearViewCache() { viewCache.clear(); }

	@Override public void onDestroyView() {
		super.onDestroyView();
		this.clearViewCache();
	}

	private void promptBiometric(String code) {
		Executor executor = ContextCompat.getMainExecutor(this.requireContext());

		// Callbacks run on the main executor, so navigation and preference writes happen on the UI
		// thread. Only success is overridden; errors, cancels and failed attempts use the default
		// callbacks, which leave the screen as it is.
		final BiometricPrompt biometricPrompt = new BiometricPrompt(this.requireActivity(), executor, new BiometricPrompt.AuthenticationCallback() {

			@Override public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);
				AesCryptography crypto = BiometricFragment.this.getCryptography();
				// A null PIN (no extra in the result) is encrypted as an empty byte array rather
				// than skipped; "1234" becomes its 4 UTF-8 bytes.
				byte[] plainBytes = code == null ? null : code.getBytes(Charsets.UTF_8);
				byte[] cipherText = crypto.encrypt(plainBytes == null ? new byte[0] : plainBytes);
				if (cipherText != null) {
					String encodePin = Base64.encodeToString(cipherText, Base64.DEFAULT);
					CarloPreferences.getInstance(BiometricFragment.this.getContext()).savePinCode(encodePin);
					CarloPreferences.getInstance(BiometricFragment.this.getContext()).setBiometricEnabled(true);
					try {
						// Throws IllegalArgumentException when the destination is not on the back stack.
						NavHostFragment.findNavController(BiometricFragment.this).getBackStackEntry(R.id.pinSplashFragment);
						// Reached only when pinSplashFragment is on the back stack; the success
						// screen then replaces everything up to and including it.
						NavOptions options = new NavOptions.Builder().setPopUpTo(
							R.id.pinSplashFragment, true
						).build();
						NavHostFragment.findNavController(BiometricFragment.this).navigate(R.id.action_pinFingerprintFragment_to_fingerprintSuccessFragment,
							null, options);
					}
					catch (IllegalArgumentException ignored) {
						// pinSplashFragment is not on the stack here, so the success screen is
						// pushed without popping anything.
						NavHostFragment.findNavController(BiometricFragment.this).navigate(R.id.action_pinFingerprintFragment_to_fingerprintSuccessFragment);
					}

				} else {
					// Encryption returning null ends the whole host activity, not just this
					// fragment.
					showMessage(BiometricFragment.this, R.string.msg_biometric_failed);
					BiometricFragment.this.requireActivity().finish();
				}
			}
		});

		final BiometricPrompt.PromptInfo promptInfo =
			new BiometricPrompt.PromptInfo.Builder()
				.setTitle(" ")
				.setSubtitle(this.getString(R.string.biometric_enable))
				.setDescription(" ")
				.setNegativeButtonText(this.getString(R.string.cancel))
				.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
				.build();

		BiometricManager biometricManager = BiometricManager.from(this.requireContext());

		// When biometrics are unavailable or not enrolled, no prompt is shown and the PIN is not
		// stored; the user stays on this screen with no feedback.
		if (biometricManager.canAuthenticate(
			BiometricManager.Authenticators.BIOMETRIC_WEAK
		) == BiometricManager.BIOMETRIC_SUCCESS) {
			biometricPrompt.authenticate(promptInfo);
		}
	}

	private final void navigateFromIntent() {
		String navigateTo = null;
		Activity activity = this.getActivity();
		if (activity != null) {
			Intent intent1 = activity.getIntent();
			if (intent1 != null) {
				navigateTo = intent1.getStringExtra("navigate_to");
			}
		}

		if (navigateTo != null) {
			// The switch is on the hash first and each case then confirms with equals, so an
			// unrelated string with the same hash falls through to the default finish below.
			switch (navigateTo.hashCode()) {
				case 80474324:
					if (navigateTo.equals("from_menu")) {
						try {
                            // Throws IllegalArgumentException when the destination is not on the back stack.
                            NavHostFragment.findNavController(this).getBackStackEntry(R.id.pinMyFragment);
                            // Popping is applied only when pinMyFragment was found; the pop goes
                            // up to and including pinSplashFragment.
                            NavOptions.Builder builder = new NavOptions.Builder();
                            NavOptions options = builder.setPopUpTo(R.id.pinSplashFragment, true).build();
                            NavHostFragment.findNavController(this).navigate(R.id.action_pinFingerprintFragment_to_pinSplashFragment, null, options);
						}
						catch (IllegalArgumentException ignored) {
							NavHostFragment.findNavController(this).navigate(R.id.action_pinFingerprintFragment_to_pinSplashFragment);
						}
						return;
					}
					break;
				case 1956837744:
					if (navigateTo.equals("from_signing")) {
						// Coming from sign-in, the flow ends by opening HomeActivity and closing
						// the host; no result is set.
						Intent intent = new Intent(this.getContext(), HomeActivity.class);
						this.startActivity(intent);
						Activity hostActivity = this.getActivity();
						if (hostActivity != null) {
							hostActivity.finish();
						}
						return;
					}
			}
		}

		// Any other value, or no extra at all, ends here: the host is finished with RESULT_OK
		// (-1).
		Activity activity2 = this.getActivity();
		if (activity2 != null) {
			activity2.setResult(-1);
		}

		Activity currentActivity = this.getActivity();
		if (currentActivity != null) {
			currentActivity.finish();
		}
	}

	private static final void onEnableClicked(BiometricFragment this$0, View it) {
		// If the fragment has no result observer, the click does nothing.
		final ActivityResultObserver<Intent, ActivityResult> observer = this$0.getActivityResultObserver();
		if (observer != null) {
			observer.launch(new Intent(this$0.requireContext(), VerifyPinActivity.class), (result) -> {
				onPinResult(this$0, result);
			});
		}
	}

	private static final void onPinResult(final BiometricFragment this$0, final ActivityResult result) {
		// Canceling the PIN screen, or any code other than RESULT_OK, does nothing.
		if (result.getResultCode() == -1) {
			Intent intent = result.getData();
			this$0.promptBiometric(intent == null ? null : intent.getStringExtra("pin_code"));
		}
	}

	private static final void onDisableClicked(BiometricFragment this$0, View it) {
		// The flag is cleared before navigating; the stored PIN code is left in preferences.
		CarloPreferences.getInstance(this$0.getContext()).setBiometricEnabled(false);
		this$0.navigateFromIntent();
	}

	public static final void showMessage(BiometricFragment this$0, int resId) {
		this$0.showToast(resId);
	}

    public final AesCryptography getCryptography() {
        AesCryptography aesCryptography = this.cryptography;
        if (aesCryptography != null) {
            return aesCryptography;
        }
        // The Kotlin intrinsic throws, so the null return is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("cryptography");
        return null;
    }
}
