/*
 * Validation helpers for input forms. Each check throws ValidationException with a user-facing
 * message when input fails and returns quietly otherwise, so a caller can run several checks in
 * one try block and report the first failure. viewCache28 is emptied when the view is destroyed.
 */
package app.fragments;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.masters.ValidationException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class ValidatedFragment extends BaseFragment {
    public Map<Integer, View> viewCache28 = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        viewCache28.clear();
    }

    protected final void validateEmail(String email) throws ValidationException {
        // Empty input fails before the pattern is tried, so both null and "" get the same message.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new ValidationException(getString(R.string.error_not_valid_email));
        }
    }

    protected final void validateName(String name) throws ValidationException {
        if (TextUtils.isEmpty(name)) {
            throw new ValidationException(getString(R.string.error_field_required));
        }
    }

    protected final void validateEmailMatch(String email, String confirm) throws ValidationException {
        String emailLowerCase = email.toLowerCase();
        String confirmLowerCase = confirm.toLowerCase();
        if (!emailLowerCase.equals(confirmLowerCase)) {
            throw new ValidationException(getString(R.string.error_not_match_pass));
        }
    }

    protected final void validatePassword(String pass) throws ValidationException {
        // The lookaheads require a lowercase letter, an uppercase letter, a digit, and a character
        // that is neither letter nor digit. The body accepts any non-whitespace and needs at least
        // 8 characters: "Abcdef1!" passes, while "Abcdefg1" and "Abc def1!" fail.
        if (!Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^A-Za-z\\d])[A-Za-z\\d\\S]{8,}$").matcher(pass).matches()) {
            throw new ValidationException("Password must be at least 8 characters long, have an upper-case letter, a lower-case letter, a number, and a special character");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
