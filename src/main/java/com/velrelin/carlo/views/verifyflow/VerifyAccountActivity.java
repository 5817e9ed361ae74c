/*
 * Starts the verification graph at a destination chosen from the start step and shares one
 * ResendGate between this activity and its fragments. It reacts to that view model's LiveData: a
 * true field-error flag moves to a final screen, a non-empty message is a password token handed to
 * ChangePasswordActivity, and errors and alerts become toasts.
 */
package com.velrelin.carlo.views.verifyflow;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AccountViewModelFactory;
import com.velrelin.carlo.masters.ViewModelActivity;
import com.velrelin.carlo.views.CarloUser.ChangePasswordActivity;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;

import app.model.VerifyStep;
import events.LambdaObserver;
import verification.ResendGate;

/**
 * Hosts the verification screens (nav_verify). Extras: "navigate_to" (the VerifyStep to start
 * with), "email", "phone", "from_signing" and "from_menu". The shared ResendGate is built for the
 * starting step; a successful code check moves on to the done screen, or to the fully verified
 * screen when no step is left.
 */
public class VerifyAccountActivity extends ViewModelActivity<ResendGate> {
    NavController navController;

    /** Every fragment's ViewModelProvider(requireActivity()) gets the ResendGate of this step. */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return new AccountViewModelFactory(getApplication(), getStartStep());
    }

    protected VerifyStep getStartStep() {
        String step = getIntent().getStringExtra("navigate_to");
        // Example: a missing extra or "" starts at EMAIL_VERIFY; "UPDATED_PHONE_NUMBER" maps to
        // that constant; an unknown name makes valueOf throw.
        return step == null || step.length() == 0 ? VerifyStep.EMAIL_VERIFY : VerifyStep.valueOf(step);
    }

    /** A new phone number starts at phone entry; every other step starts at code entry. */
    protected int getStartDestination(VerifyStep step) {
        return step == VerifyStep.UPDATED_PHONE_NUMBER ? R.id.updatePhoneFragment : R.id.verificationCodeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verify_account);
        super.onCreate(savedInstanceState);
        // new ViewModelProvider(this) takes its factory from getDefaultViewModelProviderFactory,
        // so this is the same ResendGate the fragments get, built for the start step.
        setViewModel(new ViewModelProvider(this).get(ResendGate.class));
        ResendGate viewModel = getViewModel();
        viewModel.setFromSigning(getIntent().getBooleanExtra("from_signing", false));
        // Inverted: opened from the menu means not the verify flow, and an absent extra means
        // true.
        viewModel.setVerifyFlow(!getIntent().getBooleanExtra("from_menu", false));
        // Only on a first start: after recreation the view model keeps its own field values, which
        // the intent would otherwise overwrite.
        if (savedInstanceState == null) {
            if (getIntent().getStringExtra("email") != null) {
                viewModel.getFirstField().setValue(getIntent().getStringExtra("email"));
            }
            if (getIntent().getStringExtra("phone") != null) {
                viewModel.getSecondField().setValue(getIntent().getStringExtra("phone"));
            }
        }

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_verify);
        navController = navHostFragment.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_verify);
        // Must be changed before setGraph, because setGraph is what opens the start screen.
        graph.setStartDestination(getStartDestination(getStartStep()));
        navController.setGraph(graph);

        viewModel.getFieldError().observe(this, verified -> {
            if (Boolean.TRUE.equals(verified)) {
                onCodeVerified();
            }
        });
        // A verified code for a password change yields the token of the new-password form.
        viewModel.getMessage().observe(this, token -> {
            // Only a non-empty token triggers the hand-over; this activity then finishes, so back
            // does not return to the code screen.
            if (token != null && token.length() != 0) {
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                intent.putExtra("token", token);
                intent.putExtra("set_password", true);
                startActivity(intent);
                finish();
            }
        });
        viewModel.getError().observe(this, message -> {
            if (message != null && message.length() != 0) {
                showToast(message);
            }
        });
        // Alerts are one-time Events, so LambdaObserver shows each only once even after a
        // rotation, while the errors above are plain strings and can repeat.
        viewModel.getAlert().observe(this, new LambdaObserver<String>(this::showToast));
    }

    private void onCodeVerified() {
        // The type state holds the next step: CHANGE_PASSWORD is left to the token observer, null
        // means nothing is left, and anything else shows the done screen.
        VerifyStep next = getViewModel().getTypeState().getValue();
        if (next == VerifyStep.CHANGE_PASSWORD) {
            return;
        }
        // Popping up to the graph itself, inclusive, clears every verification screen, so back
        // cannot reach code entry again.
        NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.nav_verify, true).build();
        navController.navigate(next == null ? R.id.fullyVerified : R.id.verificationDoneFragment, null, navOptions);
    }

    /** Leaves the flow: sign-up users go on to add a card, others return where they came from. */
    public void closeVerification() {
        if (getViewModel().isFromSigning()) {
            Intent intent = new Intent(this, CreditCardActivity.class);
            intent.putExtra("navigate_to", "from_signing");
            // Together these flags make the card screen the only activity in a fresh task, so back
            // from it does not return to sign-up.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first pops inside the verification graph, and the activity handles back itself only
        // when nothing is left there.
        if (!navController.popBackStack()) {
            super.onBackPressed();
        }
    }
}
