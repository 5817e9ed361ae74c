/*
 * Base for activities with an auth form: a click on button_submit calls onSubmit, and subclasses
 * check their input with the validate methods, each of which throws ValidationException carrying a
 * localized message when its rule fails. Request errors come back through the ErrorConfig set in
 * observeState. That callback re-enables submit, hides progress and routes the message by error
 * type.
 */
package com.velrelin.carlo.masters;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.core.text.HtmlCompat;

import app.cache.ErrorConfig;
import app.cache.ErrorType;

import com.velrelin.carlo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class AuthFormActivity extends BaseActivity {

    public abstract void onSubmit();

    @Override
    public void setupListeners() {
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    @Override
    public void observeState() {
        setErrorConfig(new ErrorConfig(this, this::handleAuthResult));
    }

    private void handleAuthResult(ErrorType errorType, String errorMessage){
        // Re-enabled so the user can resubmit after a failure; the null check covers layouts
        // without the button.
        if(findViewById(R.id.button_submit) != null) findViewById(R.id.button_submit).setEnabled(true);
        // Prefer setProgressVisible when both views exist; with only processIndicator present,
        // hide it directly so the spinner never stays up after a failure.
        if(formContainer != null && processIndicator != null) setProgressVisible(false);
        else if(processIndicator != null) processIndicator.setVisibility(View.GONE);
        // An authentication error ends the session (BaseActivity.endSession).
        if (errorType == ErrorType.AuthenticationError) {
            endSession(errorMessage);
        } else {
            // Network and timeout errors go to the panel only when the layout has parent_panel;
            // fromHtml(...).toString() strips markup so the panel gets plain text. Every other
            // type, or a missing panel, falls through to showError with the raw message.
            if (findViewById(R.id.parent_panel) != null && (errorType == ErrorType.NetworkError || errorType == ErrorType.TimeOutError)) {
                showErrorOnPanel(HtmlCompat.fromHtml(errorMessage, 0).toString());
            } else {
                showError(errorMessage);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.button_submit){
            onSubmit();
        }
    }

    protected void validateRequired(String data) throws ValidationException {
        if (TextUtils.isEmpty(data)) {
            throw new ValidationException(getResources().getString(R.string.error_field_required));
        }
    }

    protected void validateEmail(String email) throws ValidationException {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new ValidationException(getResources().getString(R.string.error_not_valid_email));
        }
    }

    protected void validateEmailsMatch(String email, String secondEmail) throws ValidationException {
        // Both sides are lower-cased first, so addresses that differ only in case match; a null in
        // either argument throws NullPointerException rather than ValidationException.
        if (!email.toLowerCase().equals(secondEmail.toLowerCase())) {
            throw new ValidationException(getResources().getString(R.string.error_not_match_email));
        }
    }

    protected void validatePasswordsMatch(String password, String secondPassword) throws ValidationException {
        if (!password.equals(secondPassword)) {
            throw new ValidationException(getResources().getString(R.string.error_not_match_pass));
        }
    }

    protected void validatePassword(String password) throws ValidationException {

        Pattern letter = Pattern.compile("[a-zA-Z]");
        Pattern digit = Pattern.compile("[0-9]");

        boolean hasLetter = letter.matcher(password).find();
        boolean hasDigit = digit.matcher(password).find();

        // Needs at least 8 characters, at least one ASCII letter and at least one digit, anywhere
        // in the string: "abc12345" passes, "abcdefgh" fails for lack of a digit and "ab1" fails
        // on length.
        if (TextUtils.isEmpty(password) || password.length() < 8 || !hasLetter || !hasDigit) {
            throw new ValidationException(getResources().getString(R.string.error_not_valid_pass));
        }
    }

    protected void validateBirthday(String dateString) throws ValidationException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Calendar dateOfBirth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        try {
            // SimpleDateFormat is lenient by default, so a day of 32 rolls into the next month
            // instead of failing. On text it cannot parse, the exception is only printed,
            // dateOfBirth keeps the current time, age comes out 0 and the check below rejects it.
            dateOfBirth.setTime(sdf.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Year difference, minus one while this year's birthday is still ahead. Born 14 years back
        // on day 20 of the current month with today on day 10: 14 - 1 = 13, rejected; on day 20
        // itself it stays 14 and passes.
        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH)) {
            age--;
        } else if (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        if (age < 14) {
            throw new ValidationException(getString(R.string.signUp_birthdayError));
        }
    }
}
