/*
 * Runs the settings screen: language choice, notification and email-receipt switches, help and
 * about links, logout and account deletion. initSettings fills the controls from saved
 * UserSettings and the default locale. Each change then goes through a confirmation dialog where
 * needed and a WebService request; success saves the setting and failure puts the control back.
 * User toggles are told apart from programmatic setChecked calls by touch flags, and language
 * radios by detaching the group listener. Logout and deletion both end in logoutProvider, which
 * leads to logout clearing the session and restarting at the splash screen.
 */
package com.velrelin.carlo.views.Other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.carlo.network.WebException;
import com.velrelin.carlo.Core.model.UserSettings;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.CarloUser.AboutActivity;
import com.velrelin.carlo.views.CarloUser.HelpActivity;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;
import com.facebook.n0_2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import services.ErrorHandler;
import services.WebService;

import tasks.TaskHandle;

import utils.AnalyticsHelper;
import utils.FacebookHelper;
import utils.SessionManager;

public class SettingsActivity extends BaseActivity {

    /**
     * Language of the default locale, read in initSettings. A failed change restores the radios to
     * it, and a successful one restarts the app only when the new code differs from it.
     */
    private String currentLanguage;

    /**
     * One code per radio button, built by passing the literal tag through Locale so it compares in
     * the same form as currentLanguage.
     */
    private String englishCode;

    private String frenchCode;

    private String spanishCode;

    private String catalanCode;

    private RadioGroup languageGroup;

    private RadioButton englishRadio;
    private RadioButton frenchRadio;
    private RadioButton spanishRadio;
    private RadioButton catalanRadio;

    private UserSettings userSettings;

    /**
     * Set by the touch listener and cleared after one toggle is handled. Only a user touch makes a
     * toggle prompt or save; setChecked from code leaves it false and just updates
     * notificationEnabled.
     */
    boolean notificationTouched;
    /**
     * Mirrors the switch's latest checked state. saveSwitchPreference sends it, and the update
     * callbacks store it or flip it.
     */
    boolean notificationEnabled = true;

    /**
     * Same touch-flag rule as notificationTouched, applied to the email-receipt switch.
     */
    boolean emailTouched;
    boolean emailEnabled = true;

    SwitchCompat notificationSwitch;
    SwitchCompat emailSwitch;

    /**
     * First step of account deletion; its submit button opens the typed-confirmation dialog rather
     * than deleting anything.
     */
    private void showDeleteAccountDialog(View view) {
        final Dialog dialog = new Dialog(getActivityContext());
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_delete_account);
        dialog.show();
        dialog.findViewById(R.id.button_submit).setOnClickListener(v -> onDeleteAccountConfirmed(dialog, v));
        dialog.findViewById(R.id.cancel_button).setOnClickListener(v ->
        dismissDialog(dialog, v));
    }

    private static void dismissDialog(final Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Turning the switch off by touch asks first through showSwitchConfirmDialog, while turning it
     * on saves at once. Code 8 routes both paths to the notification branch of
     * saveSwitchPreference and revertSwitch.
     */
    private void onNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        this.notificationEnabled = isChecked;
        if (notificationTouched){
            if (!notificationEnabled)
                showSwitchConfirmDialog(getString(isChecked ? R.string.on_confirmation : R.string.off_confirmation), 8);
            else
                saveSwitchPreference(8);
            // Cleared here so the setChecked calls of a later revert or failure pass through
            // without a new prompt.
            notificationTouched = false;
        }
    }

    private boolean onNotificationTouched(View v, MotionEvent event) {
        this.notificationTouched = true;
        // Returning false leaves the event unconsumed, so the switch still toggles and fires
        // onNotificationToggled.
        return false;
    }

    /**
     * Same flow as onNotificationToggled for email receipts, routed with code 7.
     */
    private void onEmailToggled(CompoundButton buttonView, boolean isChecked) {
        this.emailEnabled = isChecked;
        if (emailTouched){
            if (!emailEnabled) {
                showSwitchConfirmDialog(getString(R.string.email_receipt_off_confirmation), 7);
            }
            else
                saveSwitchPreference(7);
            emailTouched = false;
        }
    }

    private boolean onEmailTouched(View v, MotionEvent event) {
        this.emailTouched = true;
        return false;
    }

    private void openHelp(View v) {
        startActivity(new Intent(getActivityContext(), HelpActivity.class));
    }

    private void openAbout(View v) {
        startActivity(new Intent(getActivityContext(), AboutActivity.class));
    }

    private void confirmLogout(View v) {
        showConfirmDialog(getString(R.string.logout_name), getString(R.string.logout_confirmation), new LogoutCallback(this));
    }

    private void onDeleteAccountConfirmed(Dialog dialog, View v) {
        dialog.dismiss();
        showDeleteAccountConfirmDialog();
    }

    /**
     * The dialog is closed first and the listener runs afterwards, so both buttons close it
     * whatever the listener does.
     */
    private static void onConfirmPositive(Dialog dialog, ConfirmationListener confirmationListener, View v) {
        dialog.dismiss();
        confirmationListener.onConfirm();
    }

    private static void onConfirmNegative(Dialog dialog, ConfirmationListener confirmationListener, View v) {
        dialog.dismiss();
        confirmationListener.onCancel();
    }

    /**
     * Yes on the switch prompt sends the already-flipped value to the server.
     */
    private void onUpdateConfirmed(Dialog dialog, int method, View v) {
        dialog.dismiss();
        saveSwitchPreference(method);
    }

    /**
     * No on the switch prompt puts the switch back. For example, turning notifications off leaves
     * notificationEnabled false, so revertSwitch checks the switch again (!false = true).
     */
    private void onUpdateCancelled(Dialog dialog, int method, View v) {
        dialog.dismiss();
        revertSwitch(method);
    }

    /**
     * Runs when the delete request answers. Both values are unused, and logoutProvider gets an
     * empty retained value, so it runs the sign-out path and the session is cleared.
     */
    private void onSignOutResult(String result, String message) {
        logoutProvider("");
    }

    /**
     * The typed text must equal the R.string.action_delete string exactly. An empty field and a
     * mismatch show different errors and keep the dialog open.
     */
    private void onDeleteCodeSubmitted(EditText et_code, TextInputLayout codeInputLayout, Dialog dialog, View v) {
        String deleteCode = et_code.getText().toString();

        if (TextUtils.isEmpty(deleteCode)) {
            codeInputLayout.setError(getString(R.string.error_field_required));
            codeInputLayout.requestFocus();
        } else if (!deleteCode.equals(getString(R.string.action_delete))) {
            codeInputLayout.setError(getString(R.string.error_delete_matching));
            codeInputLayout.requestFocus();
        } else {
            dialog.dismiss();

            progressIndicator.setVisibility(View.VISIBLE);
            // The delete request starts only after the typed word matches; its answer goes to
            // onSignOutResult.
            WebService.with(getErrorHandler()).deleteAccount((sid, listener) -> onSignOutResult(sid, listener));

        }
    }

    private static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initSettings dereferences the switches, radios and group that bindViews assigns, so it
        // must run after those views are bound.
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(com.velrelin.carlo.R.string.action_settings));
        AnalyticsHelper.logScreen(this, "Settings");
        initSettings();
    }

    @Override
    public void bindViews() {
        languageGroup = findViewById(R.id.language_radioGroup);
        frenchRadio = findViewById(R.id.french_radioButton);
        englishRadio = findViewById(R.id.english_radioButton);
        spanishRadio = findViewById(R.id.spanish_radioButton);
        catalanRadio = findViewById(R.id.catalan_radioButton);
        // progressIndicator is not declared in this class; LogoutCallback also shows it before its
        // logout request.
        progressIndicator = findViewById(R.id.proccess_indicator);
        notificationSwitch = findViewById(R.id.notification_switch);
        emailSwitch = findViewById(R.id.emailReceipt_switch);
    }

    @Override
    public void bindListeners() {
        // The language title only shows or hides the radio group; the group's own change listener
        // is attached in initSettings.
        findViewById(R.id.changeLanguageTitle).setOnClickListener(this::toggleLanguageOptions);
        notificationSwitch.setOnCheckedChangeListener(this::onNotificationToggled);
        // Each switch gets a touch listener as well as a check listener, so user toggles can be
        // told apart from programmatic ones.
        notificationSwitch.setOnTouchListener(this::onNotificationTouched);
        emailSwitch.setOnCheckedChangeListener(this::onEmailToggled);
        emailSwitch.setOnTouchListener(this::onEmailTouched);
        findViewById(R.id.tv_help).setOnClickListener(this::openHelp);
        findViewById(R.id.tv_about).setOnClickListener(this::openAbout);
        findViewById(R.id.tv_logout).setOnClickListener(this::confirmLogout);
        findViewById(R.id.tv_delete_account).setOnClickListener(this::showDeleteAccountDialog);
    }

    /**
     * Picks a sign-out path. If a Google account is signed in, a GoogleSignInClient task runs and
     * logout follows when it completes. Otherwise, when the second condition holds,
     * FacebookHelper.logout receives s. In all other cases logout runs directly. s is the value
     * kept across the session clear.
     */
    final void logoutProvider(String s) {
        if (GoogleSignIn.getLastSignedInAccount(getActivityContext()) != null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.x)
                    .b()
                    .d()
                    .a();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivityContext(), gso);
            mGoogleSignInClient.w().b(this, (task) -> onGoogleSignInResult(s, task));
        } else if (n0_2.b() != null && com.facebook.a_2.d() != null) {
            // This branch does not call logout itself; FacebookHelper.logout receives the context
            // and the value instead.
            FacebookHelper.logout(getActivityContext(), s);
        }
        else {
            logout(s);
        }
    }

    private void onGoogleSignInResult(String s, TaskHandle task) {
        logout(s);
    }

    /**
     * On a failed notification update, the switch is checked back to the opposite of
     * notificationEnabled and the flag is flipped. The switch is then re-enabled, since
     * saveSwitchPreference disabled it.
     */
    private void onNotificationUpdateFailed(WebException webException, String sid) {
        progressIndicator.setVisibility(View.GONE);
        notificationSwitch.setChecked(!notificationEnabled); //revert switch
        notificationEnabled = !notificationEnabled;
        updateSessionId(sid);
        notificationSwitch.setEnabled(true);
    }

    /**
     * Success stores the new value in the cached UserSettings and persists it through
     * SessionManager, so initSettings shows it next time.
     */
    private void onNotificationUpdated(String s, String sid) {
        progressIndicator.setVisibility(View.GONE);
        userSettings.setNotificationsEnabled(notificationEnabled);
        SessionManager.getInstance(getActivityContext()).saveUserSettings(userSettings);
        updateSessionId(sid);
        notificationSwitch.setEnabled(true);
        onSettingsUpdated(null);
    }

    /**
     * Email counterpart of onNotificationUpdateFailed, undoing the switch and re-enabling it.
     */
    private void onEmailUpdateFailed(WebException webException, String sid) {
        progressIndicator.setVisibility(View.GONE);
        emailSwitch.setChecked(!emailEnabled); //revert switch
        emailEnabled = !emailEnabled;
        updateSessionId(sid);
        emailSwitch.setEnabled(true);
    }

    /**
     * Email counterpart of onNotificationUpdated, saving the value through the shared UserSettings
     * object.
     */
    private void onEmailUpdated(String s, String sid) {
        progressIndicator.setVisibility(View.GONE);
        userSettings.setEmailReceiptEnabled(emailEnabled);
        SessionManager.getInstance(getActivityContext()).saveUserSettings(userSettings);
        updateSessionId(sid);
        emailSwitch.setEnabled(true);
    }

    /**
     * Maps the checked radio id to its language code; an id matching none of the four is ignored.
     */
    private void onLanguageSelected(RadioGroup group, int checkedId) {
        if (checkedId == R.id.english_radioButton) {
            changeLanguage(englishCode);
        } else if (checkedId == R.id.french_radioButton) {
            changeLanguage(frenchCode);
        } else if (checkedId == R.id.spanish_radioButton) {
            changeLanguage(spanishCode);
        }else if (checkedId == R.id.catalan_radioButton) {
            changeLanguage(catalanCode);
        }
    }

    /**
     * Sends the new language with the current user from SessionManager. Failure goes to
     * onLanguageChangeResult, and success to onLanguageChangeSuccess, which receives newLanguage
     * through the lambda.
     */
    private void changeLanguage(String newLanguage) {

        String currentXUser = SessionManager.getInstance(getActivityContext()).getCurrentUser();
        progressIndicator.setVisibility(View.VISIBLE);
        ErrorHandler changeLanguageService = new ErrorHandler(getActivityContext(), (webException, response) -> onLanguageChangeResult(webException, response));
        WebService.with(changeLanguageService).changeLanguage(newLanguage, currentXUser, (s, s1) -> onLanguageChangeSuccess(newLanguage, s, s1));

    }

    private void onLanguageChangeResult(WebException webException, String response) {
        // The listener is removed while the radios are reset, so these setChecked calls don't
        // trigger another changeLanguage request; it is reattached afterwards.
        languageGroup.setOnCheckedChangeListener(null);
        // Restores the selection to currentLanguage; for example, a failed change from en to fr
        // leaves English checked again.
        englishRadio.setChecked(currentLanguage.equals(englishCode));
        frenchRadio.setChecked(currentLanguage.equals(frenchCode));
        spanishRadio.setChecked(currentLanguage.equals(spanishCode));
        catalanRadio.setChecked(currentLanguage.equals(catalanCode));
        languageGroup.setOnCheckedChangeListener((group, checkedId) -> onLanguageSelected(group, checkedId));
        progressIndicator.setVisibility(View.GONE);
        updateSessionId(response);
    }

    private void onLanguageChangeSuccess(String newLanguage, String aBoolean, String s1) {
        progressIndicator.setVisibility(View.GONE);
        onSettingsUpdated(newLanguage);
        setAppLanguage(newLanguage);
        updateSessionId(s1);
        // Restarts only when the language actually changed. The launcher intent with CLEAR_TASK
        // replaces the whole task, so every screen starts afresh.
        if (!currentLanguage.equals(newLanguage)) {
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        }
    }

    public void initSettings() {
        // Kept in the field so the update callbacks modify and save this same object.
        userSettings = SessionManager.getInstance(getActivityContext()).getUserSettings();

        notificationSwitch.setChecked(userSettings.isNotificationsEnabled());
        emailSwitch.setChecked(userSettings.isEmailReceiptEnabled());

        //language settings
        currentLanguage = Locale.getDefault().getLanguage();

        // Passing the tags through Locale gives the same form that getLanguage returns for the
        // default locale, so equals compares like with like. A default language outside these four
        // leaves no radio checked.
        englishCode = new Locale("en").getLanguage();
        frenchCode = new Locale("fr").getLanguage();
        spanishCode = new Locale("es").getLanguage();
        catalanCode = new Locale("ca").getLanguage();
        //Set initial selection based on current device language

        englishRadio.setChecked(currentLanguage.equals(englishCode));
        frenchRadio.setChecked(currentLanguage.equals(frenchCode));
        spanishRadio.setChecked(currentLanguage.equals(spanishCode));
        catalanRadio.setChecked(currentLanguage.equals(catalanCode));
        // Attached only after the initial setChecked calls, so filling in the radios sends no
        // request.
        languageGroup.setOnCheckedChangeListener((group, checkedId) -> onLanguageSelected(group, checkedId));
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Generic yes/no dialog; both buttons dismiss it before calling the listener's onConfirm or
     * onCancel.
     */
    private void showConfirmDialog(String title, String content, ConfirmationListener confirmationListener) {
        final Dialog dialog = new Dialog(getActivityContext());
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.textView)).setText(title);
        ((TextView) dialog.findViewById(R.id.text)).setText(content);
        dialog.show();
        dialog.findViewById(R.id.button_submit).setOnClickListener(v -> onConfirmPositive(dialog, confirmationListener, v));
        dialog.findViewById(R.id.cancel_button).setOnClickListener(v -> onConfirmNegative(dialog, confirmationListener, v));
    }

    protected void showSwitchConfirmDialog(String content, int method){
        final Dialog dialog = new Dialog(getActivityContext());
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_confirm);
        // Not cancelable, so back presses or outside touches can't close it without either saving
        // or reverting the switch.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.text)).setText(content);
        dialog.show();
        dialog.findViewById(R.id.button_submit).setOnClickListener(v -> onUpdateConfirmed(dialog, method, v));
        dialog.findViewById(R.id.cancel_button).setOnClickListener(v -> onUpdateCancelled(dialog, method, v));

    }

    private void showDeleteAccountConfirmDialog() {
        final Dialog dialog = new Dialog(getActivityContext());
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_confirm_delete_account);
        dialog.show();
        // These views are captured by the submit lambda, so each press reads the text as it is at
        // that moment.
        final EditText et_code = (EditText) dialog.findViewById(R.id.et_code);
        final TextInputLayout codeInputLayout = (TextInputLayout) dialog.findViewById(R.id.input_code);
        dialog.findViewById(R.id.button_submit).setOnClickListener(v -> onDeleteCodeSubmitted(et_code, codeInputLayout, dialog, v));
        dialog.findViewById(R.id.cancel_button).setOnClickListener(v -> closeDialog(dialog, v));
    }

    /**
     * Callback pair for showConfirmDialog; LogoutCallback implements it for logout.
     */
    interface ConfirmationListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * The session is cleared first and s is stored afterwards as the retained value, so s outlives
     * the clear. The splash screen then starts as a new task, with the old one cleared.
     */
    private void logout(String s){
        SessionManager.getInstance(getActivityContext()).clear();
        SessionManager.getInstance(getActivityContext()).setRetainedValue(s);

        Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void toggleLanguageOptions(View view) {
        final int currentVisibility = languageGroup.getVisibility();

        // Flips between VISIBLE and GONE; any other state, such as INVISIBLE, counts as not
        // visible and opens the group.
        final int targetVisibility = (currentVisibility == View.VISIBLE) ? View.GONE : View.VISIBLE;
        languageGroup.setVisibility(targetVisibility);

        // Rotate image to 180 degrees or back to 0 degrees
        final int rotationAngle = (targetVisibility == View.VISIBLE) ? 180 : 0;
        // The image turns to 180 degrees while the options show and back to 0 when they are
        // hidden, over 200 ms.
        findViewById(R.id.imageView).animate().rotation(rotationAngle).setDuration(200).start();
    }


    /**
     * Sends the switch's current value: code 8 for notifications, 7 for email receipts. The switch
     * stays disabled until a success or failure callback re-enables it, which blocks a second
     * toggle mid-request. Other codes do nothing.
     */
    protected void saveSwitchPreference(int method) {
        if (method == 8) {
            progressIndicator.setVisibility(View.VISIBLE);
            notificationSwitch.setEnabled(false);
            ErrorHandler s = new ErrorHandler(getActivityContext(), (webException, t) -> onNotificationUpdateFailed(webException, t));
            WebService.with(s).updateNotificationSetting(notificationEnabled, (d, r) -> onNotificationUpdated(d, r));
        } else if (method == 7) {
            progressIndicator.setVisibility(View.VISIBLE);
            emailSwitch.setEnabled(false);
            ErrorHandler s = new ErrorHandler(getActivityContext(), (webException, t) -> onEmailUpdateFailed(webException, t));
            WebService.with(s).updateEmailReceiptSetting(emailEnabled, (d, r) -> onEmailUpdated(d, r));
        }
    }

    /**
     * Checks the switch back to the opposite of its field, which a toggle has already set. For
     * example, email turned off leaves emailEnabled false, so setChecked(true) runs. The toggle
     * event that follows has no touch flag, so it only resets the field.
     */
    protected void revertSwitch(int method) {
        if (method == 8) {
            notificationSwitch.setChecked(!notificationEnabled);
        } else if (method == 7) {
            emailSwitch.setChecked(!emailEnabled);
        }
    }
}
