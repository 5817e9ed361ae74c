/*
 * The phone change form. onCreate reads the sign-in marker and links the country picker to the
 * number field. onSubmit validates the number, locks the button, shows progress and sends the
 * request. The callback moves to the phone verification step and closes this screen, so
 * isFromSignIn, set in onCreate, decides both the request flag and the extras of the next screen.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import analytics.AnalyticsEvents;

import api.customer.VerificationRequests;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AuthFormActivity;
import com.velrelin.carlo.views.verifyflow.VerifyAccountActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import app.ids.ViewIds;
import app.model.FriendsViewModel;
import app.model.VerifyStep;

/**
 * Phone number change, the counterpart of ChangeEmailActivity: the new number, with its country code, goes to
 * v2/change_phone, then the code sent to it is checked in VerifyAccountActivity. "fromSignIn" (its presence only)
 * marks the sign-in path and is sent as is_force_update.
 */
public final class ChangePhoneActivity extends AuthFormActivity {

    /**
     * Set once in onCreate; it is read both when sending and when building the verify intent.
     */
    private boolean isFromSignIn;

    @Override
    public void onInitComplete() {

    }

    @Override
    public void onSubmit() {
        CountryCodePicker picker = findViewById(ViewIds.ccp);
        // The check uses the carrier EditText registered in onCreate, so that registration must
        // happen before any submit.
        if (!picker.isValidFullNumber()) {
            ((TextInputLayout) findViewById(ViewIds.phone_input_layout)).setError(getString(R.string.invalid_phone_format));
            return;
        }
        // The button is disabled and progress is shown so that a second tap cannot send the
        // request again while it is running.
        findViewById(R.id.button_submit).setEnabled(false);
        findViewById(ViewIds.progressBar).setVisibility(View.VISIBLE);
        // getFullNumber() gives the number together with its country code.
        new VerificationRequests(getActivity()).changePhoneForced(picker.getFullNumber(), isFromSignIn, (user, message) -> {
            onPhoneChanged(ChangePhoneActivity.this, user, message);
        });
    }

    /** As ChangeEmailActivity.onEmailChanged: the verify screen gets the new number (getPhone) in "phone". */
    private static void onPhoneChanged(ChangePhoneActivity activity, FriendsViewModel user, String message) {
        // The server message is optional; an empty one shows no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(activity, VerifyAccountActivity.class);
        // CLEAR_TOP reuses a VerifyAccountActivity already in the task instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("navigate_to", VerifyStep.PHONE_VERIFY.toString());
        intent.putExtra("email", user.getEmail());
        intent.putExtra("phone", user.getPhone());
        // The two flags are always opposite: sign-in gives from_menu=false and from_signing=true,
        // and the menu path gives the reverse.
        intent.putExtra("from_menu", !activity.isFromSignIn);
        intent.putExtra("from_signing", activity.isFromSignIn);
        activity.startActivity(intent);
        // This screen is finished, so going back from verification does not return to the form.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_phone);
        super.onCreate(savedInstanceState);
        // Only the key's presence counts: an extra "fromSignIn"=false still makes isFromSignIn
        // true.
        isFromSignIn = getIntent().hasExtra("fromSignIn");
        ((CountryCodePicker) findViewById(ViewIds.ccp)).registerCarrierNumberEditText((EditText) findViewById(ViewIds.phone_editText));
        setTitle(getString(R.string.change_number));
        new AnalyticsEvents(this).logScreenView("ChangePhoneActivity");
    }
}
