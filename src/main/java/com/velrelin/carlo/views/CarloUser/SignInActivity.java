/*
 * Runs the login screen, which offers email/password login, Google and Facebook login, and links
 * to sign-up, password reset and city choice. For email login, onSubmit validates the fields,
 * calls the login API, stores the user and opens either two-factor verification or home. For
 * social login, the helper reports to onSocialLogin, which checks whether the account exists.
 * SocialLoginCallback then calls registerUser directly for an existing account, or shows the terms
 * dialog first for a new one. registerUser saves the user and opens home or the rest of sign-up.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AuthFormActivity;
import com.velrelin.carlo.masters.ValidationException;
import com.velrelin.carlo.views.Utils.ErrorClearingTextWatcher;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.SocialLoginHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.twoFactorAuth.TwoFactorAuthActivity;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import dialogs.LoadingDialog;

import app.cache.ErrorListener;
import app.cache.ErrorType;
import app.cache.SuccessListener;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.model.FriendsViewModel;

import analytics.AnalyticsEvents;

import app.session.SessionManager;

public class SignInActivity extends AuthFormActivity implements SocialLoginHelper.SocialLoginListener {

    private EditText emailField, passwordField;

    private TextInputLayout emailLayout, passwordLayout;

    private TextView signUpButton, resetPasswordButton, cityButton;

    /**
     * Created in onCreate; onClick and onActivityResult use it, so clicks and results must come
     * after creation.
     */
    private SocialLoginHelper socialLoginManager;

    @Override
    public void setupListeners() {
        // Each watcher is bound to the same layout that onSubmit puts a validation error on.
        emailField.addTextChangedListener(new ErrorClearingTextWatcher(emailLayout));
        passwordField.addTextChangedListener(new ErrorClearingTextWatcher(passwordLayout));

        findViewById(R.id.google_login_btn).setOnClickListener(this);
        findViewById(R.id.fb_login_btn).setOnClickListener(this);
        cityButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);

        // The underline flag is OR-ed into the current paint flags, so the other flags stay set.
        cityButton.setPaintFlags(cityButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpButton.setPaintFlags(signUpButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resetPasswordButton.setPaintFlags(resetPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        super.setupListeners();

    }

    @Override
    public void findViews() {
        // formContainer and processIndicator are inherited fields. They are assigned here together
        // with this screen's own views.
        emailField = ((EditText) findViewById(R.id.email_editText));
        passwordField = ((EditText) findViewById(R.id.password_ediText));

        emailLayout = ((TextInputLayout) findViewById(R.id.input_email));
        passwordLayout = ((TextInputLayout) findViewById(R.id.input_password));

        formContainer = findViewById(R.id.form_container);
        processIndicator = findViewById(R.id.proccess_indicator);

        cityButton = findViewById(R.id.btn_city);
        signUpButton = findViewById(R.id.signUp_textView);
        resetPasswordButton = findViewById(R.id.resetPassword_textView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 is the city picker started from onClick, and the label is refreshed only when
        // it returns RESULT_OK. Code 3443 is the Google sign-in intent. Every other result goes to
        // the Facebook callback manager, including a city picker result that is not OK.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            showCity();
        } else if (requestCode == 3443) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            socialLoginManager.handleGoogleSignInResult(task);
        } else {
            socialLoginManager.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With the "open_home" extra, home is started before the default back handling closes this
        // screen.
        if (getIntent().getBooleanExtra("open_home", false)) {
            startActivity(new Intent(getContext(), HomeActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.google_login_btn:
                Intent signInIntent = socialLoginManager.getGoogleSignInIntent();
                startActivityForResult(signInIntent, 3443);
                break;
            case R.id.fb_login_btn:
                socialLoginManager.triggerFacebookLogin();
                break;
            case R.id.resetPassword_textView:
                startActivity(new Intent(getContext(), ResetPasswordActivity.class));
                break;
            case R.id.signUp_textView:
                // When this screen was opened with "to_sign_in_activity", sign-up goes back to the
                // screen that opened it. Otherwise it opens StartActivity with the
                // "to_sign_up_activity" extra.
                if (getIntent().hasExtra("to_sign_in_activity")) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(getContext(), StartActivity.class);
                    intent.putExtra("to_sign_up_activity", "to_sign_up_activity");
                    startActivity(intent);
                }
                break;
            case R.id.btn_city:
                Intent intent = new Intent(getContext(), CityActivity.class);
                intent.putExtra("from_signing", true);
                startActivityForResult(intent, 200);
                break;
        }
        // Every click also reaches the base class handler after the switch.
        super.onClick(view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so view lookups made while the base class is
        // being created can find these views.
        setContentView(R.layout.activity_sign_in);
        super.onCreate(savedInstanceState);

        AnalyticsHelper.trackScreen(this, getString(R.string.login));
        new AnalyticsEvents(this).logScreenView(SignInActivity.class.getSimpleName());

        LoginButton loginButton = ((LoginButton) findViewById(R.id.login_button));
        // This activity is passed as the SocialLoginListener, so social sign-in results arrive in
        // onSocialLogin.
        socialLoginManager = new SocialLoginHelper(getContext(), this, loginButton);
        socialLoginManager.loginWithFacebook();

        showCity();
    }


    /**
     * Shows the name of the city stored in preferences. It is called on create and after a
     * successful city pick.
     */
    private void showCity() {
        ((TextView) findViewById(R.id.tv_city)).setText(CarloPreferences.getInstance(getContext()).getSelectedCity().getName());
    }

    @Override
    public void onSubmit() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // These two variables track which field is being checked, so the catch block can focus and
        // mark the field that failed. Example: a valid email with an empty password throws from
        // validateRequired(password), and the password field gets the focus and the error.
        TextInputLayout layout = null;
        EditText editText = null;

        try {
            editText = emailField;
            layout = emailLayout;
            validateRequired(email);
            validateEmail(email);

            editText = passwordField;
            layout = passwordLayout;
            validateRequired(password);

            // Progress is shown only after every check has passed.
            showProgress(true);

            String fcmToken = CarloPreferences.getInstance(getContext()).getFcmToken();
            CustomerApi.create(getErrorConfig()).login(email, password, fcmToken, new SuccessListener<FriendsViewModel, String>() {
                @Override
                public void onSuccess(FriendsViewModel result, String msg) {
                    showProgress(false);
                    // The old session is cleared before the new user is saved.
                    SessionManager.INSTANCE.clear(getContext());
                    CarloPreferences.getInstance(getContext()).saveUser(result);
                    Intent intent;
                    // A non-null verify action sends the user to two-factor verification, with the
                    // contact details and which of them are already verified. Otherwise home opens
                    // in a cleared task, so back does not return here.
                    if (result.getVerifyAction() != null) {
                        intent = new Intent(getContext(), TwoFactorAuthActivity.class);
                        intent.putExtra("navigate_to", result.getVerifyAction().toString());
                        intent.putExtra("email", result.getEmail());
                        intent.putExtra("phone", result.getPhone());
                        intent.putExtra("2fa_email", result.isEmailVerified());
                        intent.putExtra("2fa_phone", result.isPhoneVerified());
                    } else {
                        intent = new Intent(getContext(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    CarloPreferences.getInstance(getContext()).setPartialSignedUp(false);

                    startActivity(intent);
                    // finish() takes the sign-in screen off the stack on both paths.
                    finish();
                }
            });


        } catch (ValidationException e) {
            // editText and layout are never null here, because each is assigned before the
            // validation that can throw.
            editText.requestFocus();
            layout.setError(e.getMessage());
            // Unlock submit button to allow user clicking it again
            findViewById(R.id.button_submit).setEnabled(true);
        }
    }

    @Override
    public void onSocialLogin(String socialId, String firstName, String lastName, String email, String socialType, String profileUrl) {
        // Progress stays on until SocialLoginCallback either registers the account or hides
        // progress to show the terms dialog.
        showProgress(true);
        CustomerApi.create(getErrorConfig()).checkSocialAccount(socialId, profileUrl, email, new SocialLoginCallback(
                this,
                socialType,
                socialId,
                email,
                profileUrl,
                firstName,
                lastName));
    }

    /**
     * The consent values are "-1" for an account that already exists, or "1"/"0" from the terms
     * dialog. The sign-up branch below uses that difference.
     */
    final void registerUser(final String newsConsent,
                            final String merchantsConsent,
                            final String birthday,
                            final String socialType,
                            final String socialId,
                            final String email,
                            final String profileUrl,
                            final String firstName,
                            final String lastName) {
        String fcmToken = CarloPreferences.getInstance(getContext()).getFcmToken();
        // This uses its own error listener instead of getErrorConfig. On failure it hides
        // progress, dismisses the shared LoadingDialog and shows the message.
        CustomerApi.create(new CommonRequest(getContext(), new ErrorListener() {
            @Override
            public void onError(ErrorType errorType, String msg) {
                showProgress(false);
                LoadingDialog.getInstance().dismiss();
                showError(msg);
            }
        }))
                .socialLogin(newsConsent, merchantsConsent, socialType,
                        socialId, email, profileUrl,
                        firstName, lastName, fcmToken,
                        new SuccessListener<FriendsViewModel, String>() {
                            @Override
                            public void onSuccess(FriendsViewModel result, String msg) {
                                CarloPreferences.getInstance(getContext()).saveUser(result);
                                Intent intent = new Intent(getContext(), HomeActivity.class);
                                SessionManager.INSTANCE.clear(getContext());
                                // This is treated as a new sign-up only when consent came from the
                                // dialog (not "-1") and the invitation id is 0. Example: a new
                                // account with news "1" and invitation 0 opens StartActivity at
                                // the signUpFragment2 deep link. An existing account sends "-1"
                                // and goes home. A new account with a non-zero invitation also
                                // goes home, with the partial sign-up flag set to false.
                                if (!newsConsent.equals("-1") && result.getInvitationId() == 0) { // Sign up
                                    new AnalyticsEvents(getContext()).logSignUpForUser(result.getId());
                                    CarloPreferences.getInstance(getContext()).setPartialSignedUp(true);
                                    CarloPreferences.getInstance(getContext()).setSocialSignUp(true);
                                    intent = new Intent(getContext(), StartActivity.class);
                                    // StartActivity passes this URI to its NavController through
                                    // handleDeepLink.
                                    intent.setData(Uri.parse("carlo://signUpFragment2"));
                                    intent.putExtra("from_social", "from_social");
                                } else {
                                    CarloPreferences.getInstance(getContext()).setPartialSignedUp(false);
                                }
                                // The flags are added to whichever intent was chosen, so both
                                // paths start a fresh task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });

    }
}
