/*
 * Gives form screens validators that each throw ValidationException carrying a localized string
 * when input fails. A caller can run several in a row and show the first message caught.
 */
package app.fragments;

import android.text.TextUtils;
import android.util.Patterns;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.masters.ValidationException;

import java.util.regex.Pattern;

/**
 * Base of form fragments: the field validators of AuthFormActivity, each throwing
 * ValidationException with a localised message.
 */
public abstract class FormFragment extends BaseFragment {

    protected void validateRequired(String data) throws ValidationException {
        if (TextUtils.isEmpty(data)) {
            throw new ValidationException(getString(R.string.error_field_required));
        }
    }

    protected void validateEmail(String email) throws ValidationException {
        // Empty input is rejected before the pattern runs; the format check is Android's
        // Patterns.EMAIL_ADDRESS.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new ValidationException(getString(R.string.error_not_valid_email));
        }
    }

    protected void validatePasswordsMatch(String password, String secondPassword) throws ValidationException {
        // The comparison is exact and case-sensitive.
        if (!password.equals(secondPassword)) {
            throw new ValidationException(getString(R.string.error_not_match_pass));
        }
    }

    /** At least 8 characters, with at least one ASCII letter and one digit. */
    protected void validatePassword(String password) throws ValidationException {
        // find looks for a match anywhere in the text. So "abcdefg1" passes with its 8 characters,
        // while "abcdefgh" fails for lacking a digit, and non-ASCII letters do not count as
        // letters.
        boolean hasLetter = Pattern.compile("[a-zA-Z]").matcher(password).find();
        boolean hasDigit = Pattern.compile("[0-9]").matcher(password).find();
        if (TextUtils.isEmpty(password) || password.length() < 8 || !hasLetter || !hasDigit) {
            throw new ValidationException(getString(R.string.error_not_valid_pass));
        }
    }
}
