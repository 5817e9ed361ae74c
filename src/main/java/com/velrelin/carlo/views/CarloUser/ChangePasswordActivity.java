/*
 * Drives one form in two modes chosen by the set_password extra: changing a password with the old
 * one, or setting one with the token extra. onSubmit disables the button and dispatches to the
 * matching submit method. That method validates fields in order and shows the first error on the
 * layout being checked; otherwise it sends the request through CustomerApi. On success, the
 * returned user's token replaces the token of the stored logged-in user, the returned message is
 * shown and the screen closes.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import analytics.AnalyticsEvents;

import api.customer.CustomerApi;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AuthFormActivity;
import com.velrelin.carlo.masters.ValidationException;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.ErrorClearingTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import app.ids.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

import app.model.FriendsViewModel;

public final class ChangePasswordActivity extends AuthFormActivity {

    private boolean isSettingPassword;
    /**
     * Never null: it is set to an empty string here, and again in onCreate when the extra is
     * missing.
     */
    private String token;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public ChangePasswordActivity() {
        token = "";
    }

    @Override
    public void onInitComplete() {

    }

    @Override
    public void onSubmit() {
        ((ImageButton) getCachedView(ViewIds.submitButton)).setEnabled(false);
        // The button stays disabled unless a validation failure in the chosen submit method
        // re-enables it.
        if (isSettingPassword) {
            submitSetPassword();
        } else {
            submitChangePassword();
        }
    }

    private void submitChangePassword() {
        String oldPassword = ((EditText) getCachedView(ViewIds.oldPasswordInput)).getText().toString();
        String newPassword = ((EditText) getCachedView(ViewIds.newPasswordInput)).getText().toString();
        String confirmPassword = ((EditText) getCachedView(ViewIds.confirmPasswordInput)).getText().toString();

        TextInputLayout activeView = null;

        // Order of checks: the old password must be present; the new password must be present and
        // valid; the confirmation must be present and valid; then the two must match. For example,
        // if both new values pass their field checks but differ by one character, the mismatch
        // error lands on the confirm layout, where activeView still points.
        try {
            activeView = (TextInputLayout) getCachedView(ViewIds.oldPasswordLayout);
            validateRequired(oldPassword);

            activeView = (TextInputLayout) getCachedView(ViewIds.newPasswordLayout);
            validateRequired(newPassword);
            validatePassword(newPassword);

            activeView = (TextInputLayout) getCachedView(ViewIds.confirmPasswordLayout);
            validateRequired(confirmPassword);
            validatePassword(confirmPassword);

            validatePasswordsMatch(newPassword, confirmPassword);

            ((ProgressBar) getCachedView(ViewIds.progressBar)).setVisibility(View.VISIBLE);

            // The callback passes the returned user and the second value to onPasswordChanged.
            CustomerApi.create(getActivity()).changePasswordWithOld(oldPassword, newPassword, confirmPassword, (user, serverToken) -> {
                onPasswordChanged(ChangePasswordActivity.this, user, serverToken);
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
     * Only the token is copied from the response, and the other stored user fields are kept. Needs
     * a stored logged-in user and a non-null response user. The second callback value is what
     * showMessage displays.
     */
    private static void onPasswordChanged(ChangePasswordActivity activity, FriendsViewModel user, String serverToken) {
        FriendsViewModel localUser = CarloPreferences.getInstance(activity).getLoggedInUser();
        localUser.setToken(user.getToken());
        CarloPreferences.getInstance(activity).saveUser(localUser);
        activity.showMessage(serverToken);
        activity.finish();
    }

    /**
     * Same flow as submitChangePassword, without the old-password field that onCreate hides in
     * this mode.
     */
    private void submitSetPassword() {
        String newPassword = ((EditText) getCachedView(ViewIds.newPasswordInput)).getText().toString();
        String confirmPassword = ((EditText) getCachedView(ViewIds.confirmPasswordInput)).getText().toString();

        TextInputLayout activeView = null;

        try {
            // A failure on the new password sets the field error and focus on its layout.
            activeView = (TextInputLayout) getCachedView(ViewIds.newPasswordLayout);
            validateRequired(newPassword);
            validatePassword(newPassword);

            activeView = (TextInputLayout) getCachedView(ViewIds.confirmPasswordLayout);
            validateRequired(confirmPassword);
            validatePassword(confirmPassword);

            validatePasswordsMatch(newPassword, confirmPassword);

            ((ProgressBar) getCachedView(ViewIds.progressBar)).setVisibility(View.VISIBLE);

            // The launching intent's token replaces the old password in this request. It is empty
            // when that extra was missing.
            CustomerApi.create(getActivity()).changePassword(token, newPassword, confirmPassword, (user, serverToken) -> {
                onPasswordSet(ChangePasswordActivity.this, user, serverToken);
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
     * Same steps as onPasswordChanged: keep the stored user, replace its token, save it, show the
     * message and finish.
     */
    private static void onPasswordSet(ChangePasswordActivity activity, FriendsViewModel user, String serverToken) {
        FriendsViewModel localUser = CarloPreferences.getInstance(activity).getLoggedInUser();
        localUser.setToken(user.getToken());
        CarloPreferences.getInstance(activity).saveUser(localUser);
        activity.showMessage(serverToken);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_password);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.change_pass));

        // getStringExtra returns null when the extra is absent, and the fallback below turns that
        // into an empty string.
        this.token = getIntent().getStringExtra("token");

        if (this.token == null) {
            this.token = "";
        }

        this.isSettingPassword = getIntent().getBooleanExtra("set_password", false);

        // Set mode shows the hint and hides the old-password layout with GONE, so that layout
        // takes no space and submitSetPassword never reads it.
        if (this.isSettingPassword) {
            ((TextView) getCachedView(ViewIds.setPasswordHint)).setVisibility(View.VISIBLE);
            ((TextInputLayout) getCachedView(ViewIds.oldPasswordLayout)).setVisibility(View.GONE);
        }
        (new AnalyticsEvents(this)).logScreenView("ChangePasswordActivity");
    }

    /**
     * Every input gets a watcher bound to its own layout, the same layouts that onSubmit puts
     * errors on. This includes the old-password input hidden in set mode.
     */
    @Override
    public void setupViews() {
        super.setupViews();

        ((EditText) getCachedView(ViewIds.oldPasswordInput)).addTextChangedListener(new ErrorClearingTextWatcher((TextInputLayout) getCachedView(ViewIds.oldPasswordLayout)));
        ((EditText) getCachedView(ViewIds.newPasswordInput)).addTextChangedListener(new ErrorClearingTextWatcher((TextInputLayout) getCachedView(ViewIds.newPasswordLayout)));
        ((EditText) getCachedView(ViewIds.confirmPasswordInput)).addTextChangedListener(new ErrorClearingTextWatcher((TextInputLayout) getCachedView(ViewIds.confirmPasswordLayout)));
    }

    /**
     * Finds each view once and caches it by id. A missing id returns null without being cached.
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
