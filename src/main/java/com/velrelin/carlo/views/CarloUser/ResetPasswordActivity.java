/*
 * An AuthFormActivity with one e-mail field, filled in through the findViews and setupListeners
 * hooks. onSubmit validates the address before sending it. A failed check puts the message on the
 * field's layout and focuses the field, and the watcher added in setupListeners clears it on the
 * next edit.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AuthFormActivity;
import com.velrelin.carlo.masters.ValidationException;
import com.velrelin.carlo.views.Utils.ErrorClearingTextWatcher;

import analytics.AnalyticsEvents;

import api.customer.CustomerApi;

/**
 * Asks for the account e-mail and requests a password reset (PUT reset_password); the server
 * sends the reset link, and the screen closes with the server's message.
 */
public class ResetPasswordActivity extends AuthFormActivity {

    private EditText emailField;
    private TextInputLayout emailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_password);
        super.onCreate(savedInstanceState);
        new AnalyticsEvents(this).logScreenView(ResetPasswordActivity.class.getSimpleName());
    }

    @Override
    public void findViews() {
        emailField = findViewById(R.id.email_editText);
        emailLayout = findViewById(R.id.input_email);
    }

    @Override
    public void setupListeners() {
        emailField.addTextChangedListener(new ErrorClearingTextWatcher(emailLayout));
        super.setupListeners();
    }

    @Override
    public void onSubmit() {
        String email = emailField.getText().toString();
        try {
            // The first check to throw wins: an empty field gets validateRequired's message, not
            // validateEmail's.
            validateRequired(email);
            validateEmail(email);
        } catch (ValidationException e) {
            emailField.requestFocus();
            emailLayout.setError(e.getMessage());
            return;
        }
        // The submit button stays disabled for the rest of the screen's life, so a second tap
        // cannot send a second request; the success callback ends with finish().
        findViewById(R.id.button_submit).setEnabled(false);
        showProgress(true);
        CustomerApi.create(getErrorConfig()).resetPassword(email, (result, message) -> {
            showProgress(false);
            // An empty server message falls back to the app's own reset-sent text.
            showToast(TextUtils.isEmpty(message) ? getString(R.string.reset_password_sent) : message);
            finish();
        });
    }
}
