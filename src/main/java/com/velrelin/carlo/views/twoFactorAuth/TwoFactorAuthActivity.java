/*
 * The view model is built through a factory and set before super.onCreate. The step read from
 * "navigate_to" both configures it and picks which contact extra is displayed. Submitting puts the
 * code into the view model, and the observers turn its LiveData into progress, an inline error,
 * one-time toasts and, on success, navigation home.
 */
package com.velrelin.carlo.views.twoFactorAuth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.ViewModelActivity;

import app.model.VerifyStep;
import twofactor.TwoFactorViewModel;

/**
 * Second sign-in step: the user enters the code sent to the e-mail or phone named by
 * "navigate_to" (TWO_AUTH_EMAIL_VERIFY / TWO_AUTH_PHONE_VERIFY); a checked code saves the user
 * (TwoFactorViewModel) and opens home.
 */
public class TwoFactorAuthActivity extends ViewModelActivity<TwoFactorViewModel> {

    private EditText codeField;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_two_factor_auth);
        // valueOf needs "navigate_to" to be the exact name of a VerifyStep constant; a missing
        // extra or an unknown name throws here.
        final VerifyStep step = VerifyStep.valueOf(getIntent().getStringExtra("navigate_to"));
        setViewModel(new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The factory ignores modelClass and always builds a TwoFactorViewModel, which
                // fits because only that class is requested; the provider keeps the instance
                // across rotation.
                return (T) new TwoFactorViewModel(step, getApplication());
            }
        }).get(TwoFactorViewModel.class));
        super.onCreate(savedInstanceState);

        // Any step other than TWO_AUTH_PHONE_VERIFY shows the "email" extra.
        String target = step == VerifyStep.TWO_AUTH_PHONE_VERIFY
                ? getIntent().getStringExtra("phone") : getIntent().getStringExtra("email");
        ((TextView) findViewById(R.id.tv_sent_to)).setText(getString(R.string.two_factor_code_sent, target));
    }

    @Override
    public void findViews() {
        codeField = findViewById(R.id.code_editText);
        errorText = findViewById(R.id.tv_error);
    }

    @Override
    protected void setupListeners() {
        findViewById(R.id.button_submit).setOnClickListener(this);
        findViewById(R.id.resend_textView).setOnClickListener(this);
    }

    @Override
    protected void observeState() {
        getViewModel().getVisible().observe(this, this::showProgress);
        // Unlike the alert, the error is plain LiveData, so its last value appears again after a
        // configuration change.
        getViewModel().getError().observe(this, errorText::setText);
        getViewModel().getAlert().observe(this, event -> {
            String message = event.getContentIfNotHandled();
            if (message != null) showToast(message);
        });
        // The field-error flag turns true once the code was accepted and the user saved.
        getViewModel().getFieldError().observe(this, verified -> {
            if (verified) navigateHome();
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit) {
            String code = codeField.getText().toString();
            // Only an empty field is refused locally, and the code is sent untrimmed.
            if (TextUtils.isEmpty(code)) {
                errorText.setText(R.string.error_field_required);
                return;
            }
            // sendCode takes no argument; the code reaches the view model only through this field,
            // which is set just before the call.
            getViewModel().getTextField().setValue(code);
            getViewModel().sendCode();
        } else if (view.getId() == R.id.resend_textView) {
            getViewModel().resendCode();
        }
    }
}
