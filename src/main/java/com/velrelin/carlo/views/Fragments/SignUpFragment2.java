/*
 * Sign-up screen that collects first and last name, birthday, gender, city and an optional
 * referral code, then registers the user. On view creation it binds the views, prefills names from
 * the stored user, reads a stored referral link and loads the city list. During each request,
 * showProgress fades between the form and a spinner. Submitting validates the fields in order and
 * copies the values into the activity-scoped PaymentDetailsViewModel and FriendsViewModel,
 * together with the email, credentials and phone that SignUpFragment3 left in CarloPreferences.
 * Social sign-ups go through updateProfile and on to CreditCardActivity; all others must accept a
 * TermsDialog, then register and continue to ReferralActivity or VerifyAccountActivity.
 */
package com.velrelin.carlo.views.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.masters.ValidationException;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.ReferralActivity;
import com.velrelin.carlo.views.CarloUser.SignInActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.DatePickerFragment;
import com.velrelin.carlo.views.Utils.ErrorClearingTextWatcher;
import com.velrelin.carlo.views.Utils.TermsDialog;
import com.velrelin.carlo.views.verifyflow.VerifyAccountActivity;
import com.google.android.material.textfield.TextInputLayout;

import app.adapters.SearchableSpinnerAdapter;
import app.cache.ApiClient;
import app.cache.ErrorType;
import app.model.FriendsViewModel;
import app.model.Gender;
import app.model.PaymentDetailsViewModel;
import app.model.PaymentProvider;
import app.model.ShopReferralCode;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.session.SessionManager;

import android.transition.TransitionInflater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One onClick implementation serves the birthday field, the clear button and the submit button,
 * and dispatches on the view id.
 */
public class SignUpFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Package-private rather than private because HideProgressListener sets its visibility from
     * outside this class.
     */
    ProgressBar progressIndicator;

    private View formContainer;
    private ImageView profileImageView;
    private TextInputLayout firstNameLayout, lastNameLayout, birthdayLayout, cityLayout, referralLayout;
    private EditText firstNameEditText, lastNameEditText, birthdayEditText, referralEditText;
    private RadioGroup genderRadioGroup;
    private AutoCompleteTextView cityAutoComplete;
    private AppCompatImageButton closeButton;


    /**
     * Looks up every view from the inflated layout. It must run before setupListeners,
     * readReferralLink and loadCities, which all use these fields.
     */
    private void bindViews(View view) {
        formContainer = view.findViewById(R.id.form_container);
        progressIndicator = view.findViewById(R.id.proccess_indicator);
        profileImageView = view.findViewById(R.id.profile_imageView);

        firstNameLayout = view.findViewById(R.id.input_firstName);
        lastNameLayout = view.findViewById(R.id.input_lastName);
        birthdayLayout = view.findViewById(R.id.input_birthday);
        cityLayout = view.findViewById(R.id.input_city);

        firstNameEditText = view.findViewById(R.id.firstName_editText);
        lastNameEditText = view.findViewById(R.id.lastName_editText);
        birthdayEditText = view.findViewById(R.id.birthday_editText);
        closeButton = view.findViewById(R.id.imageBtnClose);

        genderRadioGroup = view.findViewById(R.id.gender_radioGroup);
        cityAutoComplete = view.findViewById(R.id.tv_city);

        referralLayout = view.findViewById(R.id.input_referral);
        referralEditText = view.findViewById(R.id.referral_editText);
        // Registered before readReferralLink runs, so any code published to referralCodeData is
        // copied into the referral field. The observer is tied to the view lifecycle.
        referralCodeData.observe(getViewLifecycleOwner(), this::onReferralCodeChanged);

        // Prefills the names from the user saved in CarloPreferences. A null user, or a null or
        // empty name, leaves the field as inflated.
        FriendsViewModel model = CarloPreferences.getInstance(getContext()).getLoggedInUser();
        if (model != null) {
            if (model.getFirstName() != null && !model.getFirstName().isEmpty())
                firstNameEditText.setText(model.getFirstName());
            if (model.getLastName() != null && !model.getLastName().isEmpty())
                lastNameEditText.setText(model.getLastName());
        }
    }

    /**
     * Current referral code, starting empty. It is set from the referral_code query parameter of a
     * stored link or from onReferralResolved.
     */
    private MutableLiveData<String> referralCodeData = new MutableLiveData<>("");

    /**
     * Each field gets its own ErrorClearingTextWatcher bound to its own layout, so typing into one
     * field clears only that field's error.
     */
    private void setupListeners(View view) {
        firstNameEditText.addTextChangedListener(new ErrorClearingTextWatcher(firstNameLayout));
        lastNameEditText.addTextChangedListener(new ErrorClearingTextWatcher(lastNameLayout));
        birthdayEditText.addTextChangedListener(new ErrorClearingTextWatcher(birthdayLayout));
        cityAutoComplete.addTextChangedListener(new ErrorClearingTextWatcher(cityLayout));
        referralEditText.addTextChangedListener(new ErrorClearingTextWatcher(referralLayout));
        // Clicks on the birthday field and on the clear button go to onClick, which either opens
        // the date picker or empties the birthday.
        birthdayEditText.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        view.findViewById(R.id.button_submit).setOnClickListener(this);
        cityAutoComplete.setOnItemClickListener(this::onCityItemSelected);
        view.findViewById(R.id.signIn_textView).setOnClickListener(this::openSignIn);
    }


    /**
     * Validates the form, fills both view models and starts one of two registration paths. The
     * first ValidationException stops the whole submission.
     */
    private void submitForm() {
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String birthday = birthdayEditText.getText().toString();
        String city = cityAutoComplete.getText().toString();
        String referral = referralEditText.getText().toString();

        // focusView and inputLayoutFocus are reassigned before each check. When a check throws,
        // the catch block focuses and marks the field that failed rather than a later one.
        EditText focusView = null;
        TextInputLayout inputLayoutFocus = null;

        try {
            focusView = firstNameEditText;
            inputLayoutFocus = firstNameLayout;
            validateRequired(firstName);

            focusView = lastNameEditText;
            inputLayoutFocus = lastNameLayout;
            validateRequired(lastName);

            // A filled birthday is checked for minimum age. An empty one goes through
            // validateRequired, which always throws the required-field error. Both branches use
            // the birthday field as the focus target.
            if (!TextUtils.isEmpty(birthday)) {
                focusView = birthdayEditText;
                inputLayoutFocus = birthdayLayout;
                validateBirthday(birthday);
            } else {
                focusView = birthdayEditText;
                inputLayoutFocus = birthdayLayout;
                validateRequired(birthday);
            }

            focusView = cityAutoComplete;
            inputLayoutFocus = cityLayout;
            validateRequired(city);

            // The referral field is made the focus target but is never validated, so an empty
            // referral is accepted.
            focusView = referralEditText;
            inputLayoutFocus = referralLayout;

            // Both view models are scoped to the host activity, so every fragment of that activity
            // that asks the provider gets the same instances.
            PaymentDetailsViewModel paymentDetailsViewModel = new ViewModelProvider(getActivity()).get(PaymentDetailsViewModel.class);
            FriendsViewModel friendsViewModel = new ViewModelProvider(getActivity()).get(FriendsViewModel.class);

            paymentDetailsViewModel.setCardNumber(firstName);
            paymentDetailsViewModel.setCardName(lastName);
            paymentDetailsViewModel.setBillingAddress(referral);

            friendsViewModel.setFirstName(firstName);
            friendsViewModel.setLastName(lastName);

            // Converts the picker's day-first text to year-first order; for example, 05/03/1990
            // becomes 1990-03-05. If parsing fails, the ParseException is only printed and neither
            // birthday setter is called.
            SimpleDateFormat fromUser = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            try {
                String reformattedStr = myDateFormat.format(fromUser.parse(birthday));
                paymentDetailsViewModel.setAmount(reformattedStr);
                friendsViewModel.setBirthday(myDateFormat.format(fromUser.parse(birthday)));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // There is no default branch. With no radio button checked, getCheckedRadioButtonId
            // returns -1 and neither model gets a gender.
            switch (genderRadioGroup.getCheckedRadioButtonId()) {
                case R.id.female_radioButton:
                    paymentDetailsViewModel.setSelectedType(Gender.Female);
                    friendsViewModel.setGender(Gender.Female);
                    break;
                case R.id.male_radioButton:
                    paymentDetailsViewModel.setSelectedType(Gender.Male);
                    friendsViewModel.setGender(Gender.Male);
                    break;
                case R.id.other_radioButton:
                    paymentDetailsViewModel.setSelectedType(Gender.Other);
                    friendsViewModel.setGender(Gender.Other);
                    break;
            }

            // These stored values are the ones SignUpFragment3 writes in onAccountCreated and that
            // onRegistrationSuccess clears again.
            paymentDetailsViewModel.setHolderName(CarloPreferences.getInstance(getContext()).getUserEmail());
            paymentDetailsViewModel.setSecurityCode(CarloPreferences.getInstance(getContext()).getUserCreds());
            paymentDetailsViewModel.setUserId(CarloPreferences.getInstance(getContext()).getUserPhoneNumber());

            friendsViewModel.setPhone(CarloPreferences.getInstance(getContext()).getUserPhoneNumber());

            // The social path applies when the launching intent has a from_social extra or the
            // stored social sign-up flag is set. It skips the terms dialog and passes the payment
            // model's billing address as the socialId argument.
            if (getActivity().getIntent().hasExtra("from_social") || CarloPreferences.getInstance(getContext()).isSocialSignUp()) {
                registerUser(friendsViewModel, paymentDetailsViewModel.getBillingAddress());
            } else {
                showConsentDialog(paymentDetailsViewModel);
            }

        } catch (ValidationException e) {
            focusView.requestFocus();
            inputLayoutFocus.setError(e.getMessage());
        }

    }

    /**
     * Shows the spinner, then calls updateProfile. Success continues in onCreditCardStep; failure
     * goes to onRegistrationError, which brings the form back.
     */
    private void registerUser(FriendsViewModel model, String socialId) {
        showProgress(true);

        CommonRequest request = new CommonRequest(getContext(), this::onRegistrationError);
        CustomerApi customerApi = CustomerApi.create(request);

        customerApi.updateProfile(model, socialId, false, null, this::onCreditCardStep);
    }

    /**
     * Fetches the cities with the argument "0". Results go to onCitiesLoaded; failures go to
     * onCitiesError, whose snackbar action calls this method again.
     */
    private void loadCities() {
        showProgress(true);

        CommonRequest commonRequest = new CommonRequest(getContext(), this::onCitiesError);
        CustomerApi customerApi = CustomerApi.create(commonRequest);
        customerApi.getCitiesByMain(SignUpFragment2.this, "0", this::onCitiesLoaded);
    }


    /**
     * Rejects null or empty text as TextUtils.isEmpty defines it; text made only of spaces passes.
     */
    private void validateRequired(String value) throws ValidationException {
        if (TextUtils.isEmpty(value))
            throw new ValidationException(getResources().getString(R.string.error_field_required));
    }


    /**
     * Counts the whole years between the parsed birthday and today and throws for anyone younger
     * than 14.
     */
    private void validateBirthday(String value) throws ValidationException {

        SimpleDateFormat fromUser = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        try {
            dob.setTime(fromUser.parse(value));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The year difference drops by one while this year's birthday is still ahead. For example,
        // with today on the 3rd and the birthday on the 10th of the same month, a year gap of 14
        // gives age 13, which throws.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
            age--;
        else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
            age--;

        if (age < 14) {
            throw new ValidationException(getString(R.string.signUp_birthdayError));
        }

    }

    /**
     * Stores the chosen entry's id in both activity-scoped models. Picking the placeholder clears
     * the text, so the city's required check then fails on submit.
     */
    private void onCityItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final PaymentProvider provider = (PaymentProvider) parent.getItemAtPosition(position);

        PaymentDetailsViewModel paymentDetailsViewModel = new ViewModelProvider(getActivity()).get(PaymentDetailsViewModel.class);
        FriendsViewModel friendsViewModel = new ViewModelProvider(getActivity()).get(FriendsViewModel.class);

        paymentDetailsViewModel.setCurrency(provider.getId());
        friendsViewModel.setCityId(provider.getId());

        if (provider.isPlaceholder()) {
            // Passing false as the filter argument sets the text without filtering the dropdown
            // again.
            cityAutoComplete.setText(null, false);
        }
    }

    /**
     * Opens the sign-in screen with the profile image as the shared "logo" element of the
     * transition.
     */
    private void openSignIn(View view) {
        Intent intent = new Intent(getContext(), SignInActivity.class);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), profileImageView, "logo");
        startActivity(intent, options.toBundle());
    }

    private void onReferralCodeChanged(String newCode) {
        referralEditText.setText(newCode);
    }

    private void showRetrySnackbar(String message) {
        showSnackbar(formContainer, message, getResources().getString(R.string.refresh), this::retryCities);
    }

    /**
     * Hides the spinner and shows a snackbar on the form container whose refresh action reloads
     * the cities.
     */
    private void onCitiesError(ErrorType errorType, String message) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        progressIndicator.setVisibility(View.GONE);

        // When the fade ends, HideProgressListener sets the indicator to GONE once more.
        progressIndicator.animate()
                .setDuration(shortAnimTime)
                .alpha(0)
                .setListener(new HideProgressListener(this));

        showRetrySnackbar(message);
    }


    /**
     * Inserts an entry at index 0 with the signUp_city label and an empty code before building the
     * adapter, so that entry is always the first row of the dropdown.
     */
    private void onCitiesLoaded(ArrayList<PaymentProvider> cities, String message) {
        showProgress(false);
        cities.add(0, PaymentProvider.createWithCode(getString(R.string.signUp_city), ""));
        cityAutoComplete.setDropDownBackgroundResource(R.drawable.bg_normal_popup);
        cityAutoComplete.setAdapter(new SearchableSpinnerAdapter(getContext(), cities));
    }

    /**
     * Builds the dd/MM/yyyy text that validateBirthday and submitForm parse, padding the day and
     * month to two digits. The month arrives zero-based, so year 1990, month 2 and day 5 give
     * 05/03/1990. It also reveals the clear button.
     */
    private void onDateSet(int year, int month, int day) {
        String birthdayString = "";

        birthdayString += day < 10 ? "0" + day : day;
        birthdayString += "/";
        birthdayString += (month + 1) < 10 ? "0" + (month + 1) : (month + 1);
        birthdayString += "/";
        birthdayString += year;

        birthdayEditText.setText(birthdayString);
        closeButton.setVisibility(View.VISIBLE);
    }


    private void retryCities(View view) {
        loadCities();
    }

    /**
     * Failure path of updateProfile: restores the form and passes the message to showDebugToast.
     */
    private void onRegistrationError(ErrorType errorType, String message) {
        showProgress(false);
        showDebugToast(message);
    }

    /**
     * Success path of updateProfile. The returned model takes the token of the user already saved
     * and is then saved itself. The partial and social sign-up flags are reset before
     * CreditCardActivity opens.
     */
    private void onCreditCardStep(FriendsViewModel model, String message) {

        model.setToken(CarloPreferences.getInstance(getContext()).getLoggedInUser().getToken());
        CarloPreferences.getInstance(getContext()).saveUser(model);
        CarloPreferences.getInstance(getContext()).setPartialSignedUp(false);
        CarloPreferences.getInstance(getContext()).setSocialSignUp(false);

        Intent intent = new Intent(getContext(), CreditCardActivity.class);
        intent.putExtra("navigate_to", "from_signing");
        // NEW_TASK combined with CLEAR_TASK starts CreditCardActivity in a fresh task, so the
        // sign-up screens are no longer in the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        (getActivity()).startActivity(intent);
    }

    /**
     * On the non-social path, registration starts only from the dialog's accept listener. The two
     * checkbox states are read when the user accepts and are sent to register with the model.
     */
    private void showConsentDialog(PaymentDetailsViewModel model) {
        TermsDialog dialog = new TermsDialog(getContext());
        dialog.show();

        dialog.setAcceptListener(view -> {

            // The dialog is dismissed first, so only the spinner is left on screen while register
            // runs.
            dialog.dismiss();
            showProgress(true);
            CommonRequest request = new CommonRequest(getContext(), this::onConsentError);
            CustomerApi customerApi = CustomerApi.create(request);
            customerApi.register(SignUpFragment2.this, model,
                    ((CheckBox) dialog.findViewById(R.id.checkbox_news)).isChecked(),
                    ((CheckBox) dialog.findViewById(R.id.checkbox_merchants)).isChecked(), this::onRegistrationSuccess);


        });
    }

    /**
     * Failure path of register; it handles errors the same way as onRegistrationError.
     */
    private void onConsentError(ErrorType errorType, String message) {
        showProgress(false);
        showDebugToast(message);
    }

    /**
     * After register succeeds, this removes the email, credentials, phone and encrypted data that
     * SignUpFragment3 stored, resets the partial flag, saves the returned user and then clears the
     * session.
     */
    private void onRegistrationSuccess(FriendsViewModel model, String message) {
        CarloPreferences.getInstance(getContext()).clearUserCreds();
        CarloPreferences.getInstance(getContext()).clearUserEmail();
        CarloPreferences.getInstance(getContext()).clearUserPhoneNumber();
        CarloPreferences.getInstance(getContext()).clearEncryptedData();
        CarloPreferences.getInstance(getContext()).setPartialSignedUp(false);

        CarloPreferences.getInstance(getContext()).saveUser(model);
        SessionManager.INSTANCE.clear(requireContext());
        // A null verify action opens ReferralActivity on top of the current stack. Otherwise
        // VerifyAccountActivity replaces the task and receives the action, email, phone and a
        // from_signing flag.
        if (model.getVerifyAction() == null) {
            Intent intent = new Intent(getContext(), ReferralActivity.class);
            startActivity(intent);
        } else {

            Intent intent = new Intent(getContext(), VerifyAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("navigate_to", model.getVerifyAction().toString());
            intent.putExtra("email", model.getEmail());
            intent.putExtra("phone", model.getPhone());
            intent.putExtra("from_signing",true);
            startActivity(intent);

        }

        // The sign-up event is logged on both branches, after the next activity has been started.
        new AnalyticsEvents(requireContext()).logSignUp();

    }

    /**
     * Error callback of the shop referral lookup, which only writes the error type and message to
     * the debug log. Being static, it can serve as a method reference without an instance.
     */
    private static void logReferralError(ErrorType code, String shopRef) {
        Log.d("shopReferralCode", shopRef.toString() + code.toString());
    }


    /**
     * Publishes the resolved code, which the observer from bindViews also writes into the field,
     * and sets the field directly as well.
     */
    private void onReferralResolved(ShopReferralCode code, String message) {
        referralCodeData.setValue(code.getReferralCode());
        referralEditText.setText(referralCodeData.getValue());
    }

    /**
     * Reads the stored link; if none is stored, nothing happens.
     */
    private void readReferralLink() {
        String link = CarloPreferences.getInstance(getContext()).getDynamicLink();

        if (TextUtils.isEmpty(link))
            return;

        Uri deepLink = Uri.parse(link);

        // A missing id parameter becomes an empty string.
        String param = (deepLink.getQueryParameter("id") != null) ? deepLink.getQueryParameter("id") : "";

        // A present referral_code parameter is published directly and no request is made.
        // Otherwise the id is parsed as an int and looked up with getShopReferralCode. An empty or
        // non-numeric id throws NumberFormatException, which is printed, and no lookup is sent.
        if (deepLink.getQueryParameter("referral_code") != null && deepLink.getQueryParameter("referral_code") != "") {
            referralCodeData.setValue(deepLink.getQueryParameter("referral_code"));
        } else {
            CommonRequest request = new CommonRequest(requireContext(), SignUpFragment2::logReferralError);
            CustomerApi api = CustomerApi.create(request);

            try {
                api.getShopReferralCode(Integer.parseInt(param), this::onReferralResolved);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthday_editText:
                // The picker receives the current text of the birthday field, which may be empty,
                // and reports the chosen date to onDateSet.
                DatePickerFragment datePicker = DatePickerFragment.newInstance(birthdayEditText.getText().toString());
                datePicker.setOnDateSetListener(this::onDateSet);
                datePicker.show(getChildFragmentManager(), "datePicker");
                break;
            // Clearing the birthday hides this button again; onDateSet shows it once a date is
            // picked.
            case R.id.imageBtnClose:
                closeButton.setVisibility(View.GONE);
                birthdayEditText.setText("");
                break;
            case R.id.button_submit:
                submitForm();
                break;
        }
    }

    /**
     * The order of calls matters. bindViews must run before setupListeners and readReferralLink,
     * which need the bound fields and the referral observer; loadCities then fades out the bound
     * form.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
        View view = inflater.inflate(R.layout.fragment_signup_2, container, false);

        AnalyticsHelper.trackScreen(getActivity(), getString(R.string.sign_up_name).concat(" - ")
                .concat("Your details"));

        bindViews(view);
        setupListeners(view);
        readReferralLink();
        loadCities();

        new AnalyticsEvents(requireContext()).logScreenView("SignUpFragment2");

        return view;
    }

    /**
     * Dismisses any retry snackbar and asks the shared ApiClient to cancel work tied to this
     * fragment, which getCitiesByMain and register receive as an argument.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dismissSnackbar();
        ApiClient.getInstance(getContext()).cancelAll(this);
    }

    /**
     * Cross-fades between the form and the spinner. Visibility is set both before the fade and in
     * onAnimationEnd, so each view ends in the state that matches show. The form becomes INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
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

}
