/*
 * Drives the first sign-up screen: the form, the switch to sign-in, the city picker, and Google or
 * Facebook social login. A social login reaches onSocialLogin, which asks the server about the
 * account and hands the answer to SocialSignUpCallback. That callback either calls registerUser
 * directly or shows the terms dialog, whose listener later calls showProgress and registerUser.
 * registerUser saves the returned user, clears the session and starts the next screen in a fresh
 * task. Results from the city picker and both providers return through onActivityResult.
 */
package com.velrelin.carlo.views.Fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.CarloUser.CityActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.SignInActivity;
import com.velrelin.carlo.views.CarloUser.StartActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.SocialLoginHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.GoogleApiAvailability;

import app.session.SessionManager;

import com.google.android.gms.tasks.Task;

public class SignUpFragment1 extends BaseFragment implements View.OnClickListener, SocialLoginHelper.SocialLoginListener {
    private SocialLoginHelper mSocialLoginHelper;
    private ProgressBar progressBar;
    private View formContainer;
    private TextView cityButton;
    private TextView cityTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_1, container, false);
        progressBar = view.findViewById(R.id.proccess_indicator);
        formContainer = view.findViewById(R.id.form_container);
        cityTextView = view.findViewById(R.id.tv_city);
        cityButton = view.findViewById(R.id.btn_city);

        final ImageView logoImageView = view.findViewById(R.id.profile_imageView);
        AnalyticsHelper.trackScreen(getActivity(), getString(R.string.sign_up_name));

        isPlayServicesAvailable();
        // Both lambdas capture the logo view, so the navigation and activity transitions can
        // animate it as the shared element named "logo".
        view.findViewById(R.id.button_submit).setOnClickListener(v -> onSubmitClicked(logoImageView, v));
        view.findViewById(R.id.signIn_textView).setOnClickListener(v -> onSignInClicked(logoImageView, v));

        view.findViewById(R.id.google_login_btn).setOnClickListener(this);
        view.findViewById(R.id.fb_login_btn).setOnClickListener(this);
        view.findViewById(R.id.btn_city).setOnClickListener(this);


        LoginButton loginButton = view.findViewById(R.id.login_button);
        loginButton.setFragment(this);

        // Passing this makes the fragment the SocialLoginListener, so its onSocialLogin receives
        // the provider's profile data.
        mSocialLoginHelper = new SocialLoginHelper(getContext(), this, loginButton);

        mSocialLoginHelper.loginWithFacebook();

        // Fills the city label as soon as the views exist. onResume and a successful city-picker
        // result refresh it again.
        updateCityLabel();

        return view;
    }


    /**
     * Checks Google Play services. On a resolvable problem it shows the platform error dialog;
     * otherwise it finishes the hosting activity. It returns false in both of these cases.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int status = apiAvailability.isGooglePlayServicesAvailable(getContext());
        // 0 means the services are available
        if (status != 0) {
            if (apiAvailability.isUserResolvableError(status)) {
                apiAvailability.getErrorDialog(getActivity(), status, 9000).show();

            } else {
                getActivity().finish();
            }

            return false;
        }
        return true;
    }

    private void onSubmitClicked(ImageView logoImageView, View v) {
        // Submitting needs a connection. With no network only a toast is shown and no navigation
        // happens.
        if (!BaseActivity.isNetworkConnected) {
            showToast(R.string.error_no_connection);
            return;
        }

        FragmentNavigator.Extras extras = new FragmentNavigator.Extras.
                Builder()
                .addSharedElement(logoImageView, "logo")
                .build();
        NavHostFragment.findNavController(this).navigate(R.id.action_signUpFragment1_to_signUpFragment2, null, null, extras);
    }

    private void onSignInClicked(ImageView profileImageView, View v) {
        // With the "to_sign_up_activity" extra present, the activity is simply backed out of.
        // Otherwise a new SignInActivity is started with the logo transition and its own marker
        // extra.
        if (requireActivity().getIntent().hasExtra("to_sign_up_activity")) {
            requireActivity().onBackPressed();
        } else {
            Intent intent = new Intent(getContext(), SignInActivity.class);
            intent.putExtra("to_sign_in_activity", "to_sign_in_activity");
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), profileImageView, "logo");
            startActivity(intent, options.toBundle());
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();// Always call the superclass method first
        // Logs a screen view each time the fragment resumes. It also refreshes the city in case it
        // changed while another screen was on top.
        new AnalyticsEvents(requireContext()).logScreenView("SignUpFragment1");
        updateCityLabel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 comes from the city picker and 3443 from the Google intent, both set in
        // onClick. A city result that is not RESULT_OK falls through to the last branch, as does
        // every other code; that branch hands it to the Facebook callback manager.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            updateCityLabel();
        } else if (requestCode == 3443) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            mSocialLoginHelper.handleGoogleSignInResult(task);
        } else {

            mSocialLoginHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateCityLabel() {
        // ORs in the underline flag so the button keeps its existing paint flags. The label text
        // comes from the saved selected city, so getSelectedCity must return a city here.
        cityButton.setPaintFlags(cityButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        cityTextView.setText(CarloPreferences.getInstance(requireContext()).getSelectedCity().getName());
    }

    @Override
    public void onClick(View v) {
        // Only the Google and city buttons reach startActivityForResult. Facebook login is started
        // by the helper itself, and unknown ids do nothing.
        Intent intent;
        int requestCode;
        switch (v.getId()) {

            case R.id.google_login_btn:
                intent = mSocialLoginHelper.getGoogleSignInIntent();
                requestCode = 3443;
                break;
            case R.id.fb_login_btn:
                mSocialLoginHelper.triggerFacebookLogin();
                return;
            case R.id.btn_city:
                intent = new Intent(getContext(), CityActivity.class);
                intent.putExtra("from_signing", true);
                requestCode = 200;
                break;
            default:
                return;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Hides the form with INVISIBLE so it keeps its layout space while the spinner shows. When the
     * form comes back, the spinner is removed with GONE.
     */
    final void showProgress(boolean showProgress) {
        formContainer.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSocialLogin(String socialId, String firstName, String lastName, String email, String provider, String token) {
        // Shows progress before the account check. On a request error, the listener hides it again
        // and shows the message as a debug toast.
        showProgress(true);
        CommonRequest commonRequest = new CommonRequest(getContext(), (type, message) -> {
            showProgress(false);
            showDebugToast(message);
        });
        CustomerApi customerApi = CustomerApi.create(commonRequest);
        // The callback keeps every profile field because a new account is registered later,
        // possibly only after the user accepts the terms dialog.
        customerApi.checkSocialAccount(socialId, token, email, new SocialSignUpCallback(this, provider, socialId, email, token, firstName, lastName));
    }

    /**
     * Register new user with social login.
     *
     * @param provider  provider
     * @param socialId  Social id
     * @param email     email
     * @param token     token
     * @param firstName first name
     * @param lastName  last name
     */
    final void registerUser(final String subscribe, final String newsOption, final String companyNews,
                            String provider, String socialId, String email, String token, String firstName,
                            String lastName) {
        String fcmToken = CarloPreferences.getInstance(getContext()).getFcmToken();
        // On failure, progress is hidden and the Facebook session is logged out before the message
        // appears.
        CommonRequest commonRequest = new CommonRequest(getContext(), (type, message) -> {
            showProgress(false);
            LoginManager.getInstance().logOut();
            showDebugToast(message);
        });
        CustomerApi customerApi = CustomerApi.create(commonRequest);

        customerApi.socialLogin(subscribe, newsOption, provider, socialId, email, token, firstName, lastName, fcmToken, (model, message) -> {
            CarloPreferences.getInstance(getContext()).saveUser(model);
            Intent intent = new Intent(getContext(), HomeActivity.class);
            SessionManager.INSTANCE.clear(requireContext());
            // A subscribe of "-1" comes from SocialSignUpCallback for an existing account; that
            // account goes to HomeActivity with partial sign-up set to false. For example, a new
            // account with subscribe "1" or "0" and invitation id 0 is logged as a sign-up,
            // flagged as partial and social, and sent to StartActivity with the signUpFragment2
            // deep link. A non-zero invitation id also goes home.
            if(!subscribe.equals("-1") && model.getInvitationId() == 0) {
                new AnalyticsEvents(getContext()).logSignUpForUser(model.getId());
                CarloPreferences.getInstance(getContext()).setPartialSignedUp(true);
                CarloPreferences.getInstance(getContext()).setSocialSignUp(true);
                intent = new Intent(getContext(), StartActivity.class);
                intent.putExtra("from_social", "from_social");
                intent.setData(Uri.parse("carlo://signUpFragment2"));
            } else {
                CarloPreferences.getInstance(getContext()).setPartialSignedUp(false);
            }
            // These flags clear the existing task, so back navigation cannot return to the sign-up
            // screens after login.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }
}
