/*
 * Sign-up screen that collects an email, a phone number with country code, a password and its
 * confirmation, checks them in order and sends them to the server through checkMail. On success it
 * puts the email, password and full phone number into the activity-scoped PaymentDetailsViewModel.
 * It also stores them in CarloPreferences together with the returned encrypted data and a partial
 * sign-up flag. It then navigates with action_signUpFragment2_to_signUpFragment3, sharing the
 * profile image. SignUpFragment2 later reads these stored values back and clears them after
 * registering. showProgress hides the form while the request runs, and onRegistrationError brings
 * it back with the message.
 */
package com.velrelin.carlo.views.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.ValidationException;
import com.velrelin.carlo.views.CarloUser.SignInActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.ErrorClearingTextWatcher;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import app.cache.ApiClient;
import app.cache.ErrorType;
import app.fragments.FormFragment;
import app.model.EncryptedPayload;
import app.model.PaymentDetailsViewModel;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import android.transition.TransitionInflater;

/**
 * validateRequired, validateEmail, validatePassword and validatePasswordsMatch are inherited
 * rather than defined in this class.
 */
public class SignUpFragment3 extends FormFragment implements View.OnClickListener {

    private ProgressBar progressIndicator;
    private View formContainer;
    private ImageView profileImageView;
    private TextView signInTextView;

    private TextInputLayout emailLayout, phoneLayout, confirmPasswordLayout, passwordLayout;
    private EditText emailEditText, phoneEditText, confirmPasswordEditText, passwordEditText;
    private CountryCodePicker countryCodePicker;

    /**
     * Also underlines the sign-in link by adding UNDERLINE_TEXT_FLAG to its existing paint flags.
     */
    private void bindViews(View view) {
        formContainer = view.findViewById(R.id.form_container);
        progressIndicator = view.findViewById(R.id.proccess_indicator);
        profileImageView = view.findViewById(R.id.profile_imageView);

        emailLayout = view.findViewById(R.id.input_email);
        confirmPasswordLayout = view.findViewById(R.id.confirm_password);
        passwordLayout = view.findViewById(R.id.input_password);
        signInTextView = view.findViewById(R.id.signIn_textView);
        signInTextView.setPaintFlags(signInTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        phoneLayout = view.findViewById(R.id.input_phone);
        phoneEditText = view.findViewById(R.id.phone_editText);
        countryCodePicker = view.findViewById(R.id.ccp);
        emailEditText = view.findViewById(R.id.email_editText);
        confirmPasswordEditText = view.findViewById(R.id.confirmPassword_editText);
        passwordEditText = view.findViewById(R.id.password_ediText);

    }

    /**
     * Each text field gets an ErrorClearingTextWatcher bound to its own layout. The phone field
     * also gets an inline watcher that disables its error display after every edit.
     */
    private void setupListeners(View view) {
        emailEditText.addTextChangedListener(new ErrorClearingTextWatcher(emailLayout));
        passwordEditText.addTextChangedListener(new ErrorClearingTextWatcher(passwordLayout));
        confirmPasswordEditText.addTextChangedListener(new ErrorClearingTextWatcher(confirmPasswordLayout));

        view.findViewById(R.id.button_submit).setOnClickListener(this);

        view.findViewById(R.id.signIn_textView).setOnClickListener(clicked -> openSignIn(view));
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                phoneLayout.setErrorEnabled(false);


            }
        });
        PhoneNumberUtils.formatNumber(phoneEditText.getText().toString(), "US");
        // Links the phone field to the picker, so isValidFullNumber and getFullNumber combine the
        // selected country code with the typed number.
        countryCodePicker.registerCarrierNumberEditText(phoneEditText);

        phoneEditText.addTextChangedListener(new ErrorClearingTextWatcher(phoneLayout));

    }


    /**
     * view is the root view passed from setupListeners; it is used to find the profile image that
     * serves as the shared "logo" element.
     */
    private void openSignIn(View view) {
        Intent intent = new Intent(getContext(), SignInActivity.class);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), view.findViewById(R.id.profile_imageView), "logo");
        startActivity(intent, options.toBundle());
    }

    private void onRegistrationError(ErrorType errorType, String message) {
        showProgress(false);
        showDebugToast(message);
    }

    /**
     * Success path of checkMail. The phone number is read from the picker rather than from the raw
     * field text, so it includes the country code.
     */
    private void onAccountCreated(String email, String password, EncryptedPayload encryptedPayload, String message) {
        showProgress(false);

        PaymentDetailsViewModel paymentDetailsViewModel = new ViewModelProvider(getActivity()).get(PaymentDetailsViewModel.class);

        paymentDetailsViewModel.setHolderName(email);
        paymentDetailsViewModel.setSecurityCode(password);
        paymentDetailsViewModel.setUserId(countryCodePicker.getFullNumber());
        CarloPreferences.getInstance(getContext()).saveUserEmail(email);
        CarloPreferences.getInstance(getContext()).saveUserCreds(password);
        CarloPreferences.getInstance(getContext()).saveUserPhoneNumber(countryCodePicker.getFullNumber());
        CarloPreferences.getInstance(getContext()).saveEncryptedData(encryptedPayload.getEncryptedData());
        // SignUpFragment2 resets this partial sign-up flag once registration or the profile update
        // succeeds.
        CarloPreferences.getInstance(getContext()).setPartialSignedUp(true);

        // The profile image is passed under the "logo" transition name. SignUpFragment2 sets a
        // move transition as its shared element enter transition.
        FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                .addSharedElement(profileImageView, "logo")
                .build();

        NavHostFragment.findNavController(this).navigate(R.id.action_signUpFragment2_to_signUpFragment3, null, null, extras);
    }

    /**
     * Validations
     */
    private void validatePhone() throws ValidationException {
        if (!countryCodePicker.isValidFullNumber())
            throw new ValidationException("Invalid number");
    }

    /**
     * Same cross-fade as in SignUpFragment2: visibility is set before and after the fade, so the
     * form and the spinner end in the state for show.
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);

        formContainer.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        formContainer.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        formContainer.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }
                });

        progressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        progressIndicator.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Only the submit button is routed here; any other id falls through the switch.
        switch (v.getId()) {
            case R.id.button_submit:
                String email = emailEditText.getText().toString();
                String phone = phoneEditText.getText().toString();
                String confirmPassword = confirmPasswordEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // The focus targets move ahead of each check, so a ValidationException marks the
                // field that failed. The checks run in this order: email, phone, password,
                // confirmation.
                EditText focusView = null;
                TextInputLayout inputLayoutFocus = null;

                try {

                    focusView = emailEditText;
                    inputLayoutFocus = emailLayout;
                    validateRequired(email);
                    validateEmail(email);

                    focusView = phoneEditText;
                    inputLayoutFocus = phoneLayout;
                    validatePhone();

                    focusView = passwordEditText;
                    inputLayoutFocus = passwordLayout;
                    validateRequired(password);
                    validatePassword(password);

                    focusView = confirmPasswordEditText;
                    inputLayoutFocus = confirmPasswordLayout;
                    validateRequired(confirmPassword);
                    validatePasswordsMatch(password, confirmPassword);


                    // The spinner appears only after every check has passed; on failure,
                    // onRegistrationError hides it again.
                    showProgress(true);

                    CommonRequest request = new CommonRequest(getContext(), this::onRegistrationError);

                    CustomerApi customerApi = CustomerApi.create(request);
                    // checkMail receives the full international number. The callback captures
                    // email and password, so onAccountCreated stores exactly the values that were
                    // sent.
                    customerApi.checkMail(email, countryCodePicker.getFullNumber(), password, (encryptedPayload, message) -> {
                        onAccountCreated(email, password, encryptedPayload, message);
                    });
                } catch (ValidationException e) {
                    focusView.requestFocus();
                    inputLayoutFocus.setError(e.getMessage());
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
        View view = inflater.inflate(R.layout.fragment_signup_3, container, false);

        AnalyticsHelper.trackScreen(getActivity(), getString(R.string.sign_up_name).concat(" - ")
                .concat("Your credentials"));

        bindViews(view);
        setupListeners(view);

        new AnalyticsEvents(requireContext()).logScreenView("SignUpFragment3");

        return view;
    }


    /**
     * Asks the shared ApiClient to cancel any work tied to this fragment when it detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ApiClient.getInstance(getContext()).cancelAll(this);
    }
}
