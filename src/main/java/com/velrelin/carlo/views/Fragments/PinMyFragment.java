/*
 * Shows the PIN and security settings screen: a fingerprint unlock switch, a PIN change link, and
 * buttons to change email, phone and password. Email and phone changes are gated behind a PIN
 * check. The click handler stores the target screen as a pending action in the fragment and
 * launches the PIN activity through a result launcher. The result callback runs that stored action
 * only on a successful result. Turning fingerprint on is handed to a separate fingerprint setup
 * screen, while turning it off is saved directly to preferences.
 */
package com.velrelin.carlo.views.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import analytics.AnalyticsEvents;

import app.ids.ViewIds;

import kotlin.jvm.internal.Intrinsics;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.ChangeEmailActivity;
import com.velrelin.carlo.views.CarloUser.ChangePasswordActivity;
import com.velrelin.carlo.views.CarloUser.ChangePhoneActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.PinCodeActivity;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import kotlin.jvm.functions.Function0;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

public final class PinMyFragment extends Fragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Action waiting on a successful PIN check; each protected click overwrites it, so only the
     * most recent request runs.
     */
    private Function0<Unit> pendingAction;
    /**
     * Set in onCreateView; it stays null until then, and the click handlers skip launching while
     * it is null.
     */
    private ActivityResultLauncher<Intent> pinCodeLauncher;

    /**
     * Handle toggling of fingerprint pin
     */
    private static final void onFingerprintToggled(SwitchCompat view, final PinMyFragment this$0, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Turning the switch on does not enable fingerprint here; the switch is reset and the user
        // is sent to the fingerprint setup screen.
        if (isChecked) {
            // Detaching the listener first stops setChecked(false) from calling this method again
            // and saving false.
            view.setOnCheckedChangeListener(null);
            view.setChecked(false);
            NavHostFragment.findNavController(this$0).navigate(R.id.action_pinMyFragment_to_pinFingerprintFragment);
            return;
        }
        // Only the off path reaches here, so this always stores false.
        CarloPreferences.getInstance(this$0.getContext()).setFingerprintEnabled(isChecked);
    }

    /**
     * Handle result of user's pin authentication for protected actions
     */
    private static final void onPinResult(final PinMyFragment this$0, ActivityResult result) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        // -1 is Activity.RESULT_OK; a cancelled PIN screen or any other code leaves the pending
        // action stored but unrun.
        if (result.getResultCode() == -1) {
            Function0<Unit> pendingAction = this$0.pendingAction;
            Function0<Unit> action = null;
            if (pendingAction == null) {
                // Reached if a PIN result arrives with no stored action, such as after the fragment
                // is recreated; nothing is run instead of invoking null.
                return;
            }
            else {
                action = pendingAction;
            }
            action.invoke();
        }
    }

    /**
     * Handle change email button click
     */
    private static final void onChangeEmailClicked(final PinMyFragment this$0, final View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The action is stored before the PIN screen opens, so the email screen only starts from
        // onPinResult after a successful PIN.
        this$0.pendingAction = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                openChangeEmail();
                return Unit.INSTANCE;
            }

            public final void openChangeEmail() {
                this$0.startActivity(new Intent(this$0.getContext(), ChangeEmailActivity.class));
            }
        };
        ActivityResultLauncher<Intent> launcher = this$0.pinCodeLauncher;
        if (launcher != null) {
            launcher.launch(new Intent(this$0.requireContext(), PinCodeActivity.class));
        }
    }

    /**
     * Handle change phone button click
     */
    private static final void onChangePhoneClicked(final PinMyFragment this$0, final View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Same gate as email: the phone screen opens only after the PIN activity returns
        // RESULT_OK.
        this$0.pendingAction = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                openChangePhone();
                return Unit.INSTANCE;
            }

            public final void openChangePhone() {
                this$0.startActivity(new Intent(this$0.getContext(), ChangePhoneActivity.class));
            }
        };
        ActivityResultLauncher<Intent> launcher = this$0.pinCodeLauncher;
        if (launcher != null) {
            launcher.launch(new Intent(this$0.requireContext(), PinCodeActivity.class));
        }
    }

    /**
     * Handle change password button click
     */
    private static final void onChangePasswordClicked(PinMyFragment this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Unlike email and phone, the password screen opens directly with no PIN check.
        this$0.startActivity(new Intent(this$0.getContext(), ChangePasswordActivity.class));
    }

    /**
     * Remove all views from the cache
     */
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        /*
         * Inflate the layout
         */
        final View view = inflater.inflate(R.layout.fragment_pin_my, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026pin_my, container, false)");
        /*
         * Bind fingerprint toggle view state
         */
        final SwitchCompat fingerPrintSwitch = (SwitchCompat) view.findViewById(R.id.switch_fingerprint);
        BiometricManager biometricManager = BiometricManager.from(requireContext());
        Intrinsics.checkNotNullExpressionValue(biometricManager, "from(requireContext())");
        // The codes are the BiometricManager constants: 0 is success, 1 hardware unavailable, 11
        // none enrolled, 12 no hardware.
        int canAuthenticate = biometricManager.canAuthenticate();
        // Any other non-zero code keeps the switch visible, but its state is not loaded from
        // preferences.
        if (canAuthenticate != 0) {
            /*
             * Hide the fingerprint option when biometrics can't be used
             */
            if (canAuthenticate == 1 || canAuthenticate == 11 || canAuthenticate == 12) {
                // The stored flag is forced off so fingerprint unlock is not used on a device that
                // can't authenticate.
                CarloPreferences.getInstance(getContext()).setFingerprintEnabled(false);

                ((TextView) view.findViewById(ViewIds.fingerprintLabel)).setVisibility(View.GONE);
                fingerPrintSwitch.setVisibility(View.GONE);
            }
        }
        else {
            // Setting the checked state before the listener is attached keeps this restore from
            // triggering onFingerprintToggled.
            fingerPrintSwitch.setChecked(CarloPreferences.getInstance(getContext()).isFingerprintEnabled());
        }
        /*
         * Handle toggle
         */
        fingerPrintSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    onFingerprintToggled(fingerPrintSwitch, this, buttonView, isChecked);
                });
        /*
         * Register the launcher for the pin code check
         */
        this.pinCodeLauncher = registerForActivityResult(new StartActivityForResult(), result -> onPinResult(this, result));
        /*
         * Bind pin change button
         */
        ((TextView) view.findViewById(ViewIds.changePinButton))
                .setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_pinMyFragment_to_pinChangeFragment));
        /*
         * Bind user sensitive data changing methods
         * Email change
         */
        ((TextView) view.findViewById(ViewIds.changeEmailButton))
                .setOnClickListener(v -> {
                    onChangeEmailClicked(this, v);
                });
        /*
         * Bind user phone changing
         */
        ((TextView) view.findViewById(ViewIds.changePhoneButton))
                .setOnClickListener(v -> {
                    onChangePhoneClicked(this, v);
                });
        /*
         * Bind user password changing
         */
        ((TextView) view.findViewById(ViewIds.changePasswordButton))
                .setOnClickListener(v -> {
                    onChangePasswordClicked(this, v);
                });
        /*
         * Log the screen view
         */
        new AnalyticsEvents(requireContext()).logScreenView("PinMyFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
