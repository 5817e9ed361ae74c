package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.verifyflow.VerifyAccountActivity;

import analytics.AnalyticsEvents;
import app.model.VerifyStep;

/**
 * Phone number change: the verification flow started at phone entry (UpdatePhoneFragment), then
 * the code sent to the new number. "fromSignIn" (its presence only, as in ChangeEmailActivity)
 * marks the sign-in path.
 */
public final class ChangePhoneActivity extends VerifyAccountActivity {

    @Override
    protected VerifyStep getStartStep() {
        return VerifyStep.UPDATED_PHONE_NUMBER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getViewModel().setFromSigning(getIntent().hasExtra("fromSignIn"));
        getViewModel().setVerifyFlow(getIntent().hasExtra("fromSignIn"));
        setTitle(getString(R.string.change_number));
        new AnalyticsEvents(this).logScreenView("ChangePhoneActivity");
    }
}
