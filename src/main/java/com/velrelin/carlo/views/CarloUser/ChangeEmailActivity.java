/*
 * Takes a new email entered twice, validates it, sends it through CustomerApi and then moves to
 * account verification. onSubmit disables the submit button and runs the base validators in order.
 * On the first ValidationException it shows the error on the layout being checked and re-enables
 * the button. On success, the callback opens VerifyAccountActivity at the email-verify step, with
 * extras that depend on whether the screen was opened from sign-in.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import analytics.AnalyticsEvents;

import api.customer.CustomerApi;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AuthFormActivity;
import com.velrelin.carlo.masters.ValidationException;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.ErrorClearingTextWatcher;
import com.velrelin.carlo.views.verifyflow.VerifyAccountActivity;
import com.google.android.material.textfield.TextInputLayout;

import app.ids.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

import app.model.FriendsViewModel;
import app.model.VerifyStep;

public final class ChangeEmailActivity extends AuthFormActivity {

    /**
     * Set when the fromSignIn extra is present, whatever its value.
     */
    private boolean isFromSignIn;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onInitComplete() {

    }

    @Override
    public void onSubmit() {
        ((ImageButton) getCachedView(ViewIds.submitButton)).setEnabled(false);
        String email = ((EditText) getCachedView(ViewIds.newEmailInput)).getText().toString();
        String confirmEmail = ((EditText) getCachedView(ViewIds.confirmEmailInput)).getText().toString();

        // Tracks which field's checks are running, so the catch knows where to show the error. The
        // match check runs while this still points at the confirm layout, so a mismatch is
        // reported there.
        TextInputLayout activeView = null;

        try {
            activeView = (TextInputLayout) getCachedView(ViewIds.newEmailLayout);
            validateRequired(email);
            validateEmail(email);

            activeView = (TextInputLayout) getCachedView(ViewIds.confirmEmailLayout);
            validateRequired(confirmEmail);
            validateEmailsMatch(email, confirmEmail);

            ((ProgressBar) getCachedView(ViewIds.progressBar)).setVisibility(View.VISIBLE);

            // Reached only when every check passes. The progress bar is shown before the request.
            CustomerApi.create(getActivity()).changeEmail(email, confirmEmail, isFromSignIn, (user, message) -> {
                onEmailChanged(ChangeEmailActivity.this, user, message);
            });
        } catch (ValidationException e) {
            if (activeView != null) {
                activeView.requestFocus();
            }

            if (activeView != null) {
                activeView.setError(e.getMessage());
            }
            ((ImageButton) getCachedView(ViewIds.submitButton)).setEnabled(true);
        }
    }

    /**
     * Static, and takes the activity explicitly. user must be non-null because its email is read.
     * A non-empty server message is shown first as a toast.
     */
    private static void onEmailChanged(ChangeEmailActivity activity, FriendsViewModel user, String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(activity, VerifyAccountActivity.class);
        // CLEAR_TOP brings an existing VerifyAccountActivity forward and removes the activities
        // above it. finish() below also drops this screen.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("navigate_to", VerifyStep.EMAIL_VERIFY.toString());
        intent.putExtra("email", user.getEmail());
        // From sign-in, the phone is passed too and from_signing is true; otherwise from_menu is
        // true.
        if (activity.isFromSignIn) {
            intent.putExtra("phone", user.getPhone());
            intent.putExtra("from_menu", false);
            intent.putExtra("from_signing", true);
        } else {
            intent.putExtra("from_menu", true);
            intent.putExtra("from_signing", false);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    public void prefillEmail() {
        // Needs a stored logged-in user, whose email fills the current-email field.
        FriendsViewModel user = CarloPreferences.getInstance(this).getLoggedInUser();
        ((EditText) getCachedView(ViewIds.currentEmailInput)).setText(user.getEmail());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_email);
        super.onCreate(savedInstanceState);

        isFromSignIn = getIntent().hasExtra("fromSignIn");
        setTitle(getString(R.string.change_email_address));
        (new AnalyticsEvents(this)).logScreenView("ChangeEmailActivity");
        // Runs after the layout is set, because getCachedView needs the view to exist.
        prefillEmail();
    }

    @Override
    public void setupViews() {
        super.setupViews();

        ((EditText) getCachedView(ViewIds.newEmailInput)).addTextChangedListener(new ErrorClearingTextWatcher((TextInputLayout) getCachedView(ViewIds.newEmailLayout)));
        ((EditText) getCachedView(ViewIds.confirmEmailInput)).addTextChangedListener(new ErrorClearingTextWatcher((TextInputLayout) getCachedView(ViewIds.confirmEmailLayout)));
    }

    /**
     * Finds a view once and keeps it in viewCache. An id that is not found returns null and is not
     * cached, so later calls search again.
     */
    public View getCachedView(int resId) {
        View view = this.viewCache.get(resId);
        if (view == null) {
            view = this.findViewById(resId);
            if (view == null) {
                return null;
            }

            this.viewCache.put(resId, view);
        }

        return view;
    }
}
