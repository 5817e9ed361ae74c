/*
 * Shows who referred the user, taken from a dynamic link stored in preferences, and lets the user
 * accept that referrer or switch to manual entry. onCreateView parses the link. Without an "id"
 * parameter, the name, code and image come straight from the link's query. With one, a "type" of
 * "user" or "merchant" starts a server lookup by id, and its callback fills the same views and
 * sets referralCode. A link for another city sends the user to the unknown-referrer screen
 * instead. Submit passes referralCode to setMyReferrer, and success leaves for the home or card
 * screen.
 */
package com.velrelin.carlo.views.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.squareup.picasso.Picasso;

import app.cache.ErrorType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import api.customer.CustomerApi;
import api.customer.CommonRequest;

import app.model.FriendsViewModel;
import app.model.Shop;

import analytics.AnalyticsEvents;

import app.drawable.AvatarPlaceholder;

import app.color.ImageTransform;

import config.ServerConfig;

public class ReferralKnownFragment extends BaseFragment implements View.OnClickListener {
    private View formContainer;
    private ProgressBar progressBar;
    private TextView nameView;
    private ImageView inviteImageView;
    /**
     * Sent as the referrer on submit. It is set from the link's "referral_code" parameter or by a
     * lookup callback, and stays null until one of these runs.
     */
    private String referralCode;

    public ReferralKnownFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral_known, container, false);

        bindViews(view);
        Uri dynamicLink = Uri.parse(CarloPreferences.getInstance(getContext()).getDynamicLink());

        // An "id" parameter selects the server lookup branch; without it, everything shown comes
        // from the link itself.
        String inviteId = dynamicLink.getQueryParameter("id");
        if (TextUtils.isEmpty(inviteId)) {
            // Null when the link has no "referral_code"; it is then sent as null on submit.
            referralCode = dynamicLink.getQueryParameter("referral_code");
            // Defaults stay empty so the greeting and placeholder still build when a name part is
            // absent or decoding fails.
            String fname = "";
            String lname = "";
            try {
                // "fname" and "lname" are optional and are checked before decoding.
                if (!TextUtils.isEmpty(dynamicLink.getQueryParameter("fname"))) {
                    fname = URLDecoder.decode(dynamicLink.getQueryParameter("fname"), "utf-8");
                }
                if (!TextUtils.isEmpty(dynamicLink.getQueryParameter("lname"))) {
                    lname = URLDecoder.decode(dynamicLink.getQueryParameter("lname"), "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            nameView.setText(getString(R.string.referred_you, fname, lname));
            // The placeholder text joins both parts with a space; with fname "Ana" and no lname it
            // is "Ana ".
            AvatarPlaceholder placeholder = createPlaceholder(fname.concat(" ").concat(lname));
            // Without an "image_url" the placeholder is shown directly; with one, Picasso shows it
            // while loading and again if the load fails.
            if (!TextUtils.isEmpty(dynamicLink.getQueryParameter("image_url"))) {
                try {
                    Picasso.get()
                            .load(URLDecoder.decode(dynamicLink.getQueryParameter("image_url"), "utf-8"))
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(inviteImageView);
                } catch (Exception | OutOfMemoryError e) {
                    // Any exception or out-of-memory error while building the request falls back
                    // to the placeholder instead of ending the screen.
                    inviteImageView.setImageDrawable(placeholder);
                }
            } else {
                inviteImageView.setImageDrawable(placeholder);
            }
        } else {
            String city = dynamicLink.getQueryParameter("city");
            // A missing "city" matches any city; otherwise it must equal the stored city code. For
            // example, link city "A" with stored "A" continues, while stored "B" leaves for the
            // unknown-referrer screen.
            if (TextUtils.isEmpty(city) || city.equals(CarloPreferences.getInstance(getContext()).getCityCode())) {
                String type = dynamicLink.getQueryParameter("type");
                // A missing "type", or a type other than "user" or "merchant", leaves the form as
                // it is, with nothing loaded.
                if ("user".equals(type)) {
                    loadUserReferral(view, inviteId);
                } else if ("merchant".equals(type)) {
                    loadMerchantReferral(view, inviteId);
                }
            } else {
                NavHostFragment.findNavController(this).navigate(R.id.action_referralKnownFragment_to_referralUnknownFragment);
            }
        }
        // The link is cleared after one use, so the next time the splash screen runs it finds no
        // link and routes to manual referrer entry.
        CarloPreferences.getInstance(getContext()).saveDynamicLink("");

        AnalyticsEvents analyticsEvents = new AnalyticsEvents(requireContext());
        analyticsEvents.logScreenView("ReferralKnownFragment");

        return view;
    }

    /**
     * Both buttons share this fragment as listener, and onClick tells them apart by view id.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.button_submit).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);
        formContainer = view.findViewById(R.id.form_container);
        progressBar = view.findViewById(R.id.proccess_indicator);
        nameView = view.findViewById(R.id.textView_name);
        inviteImageView = view.findViewById(R.id.invite_imageView);
    }

    /**
     * Shows progress, then fetches the customer by id. Failures reach onUserLoadError through the
     * CommonRequest; results go to showUserReferral.
     */
    private void loadUserReferral(final View parentView, final String inviteId) {
        showLoading(true);
        CustomerApi.create(new CommonRequest(
                getContext(),
                (errorType, error) -> onUserLoadError(parentView, inviteId, errorType, error)))
                .getCustomerById(inviteId,
                        (friendsViewModel, error) -> showUserReferral(friendsViewModel, error));
    }

    /**
     * Mirrors loadUserReferral for shops, routing failures to onMerchantLoadError and results to
     * showMerchantReferral.
     */
    private void loadMerchantReferral(final View parentView, final String inviteId) {
        showLoading(true);
        CustomerApi.create(new CommonRequest(
                getContext(),
                (errorType, error) -> onMerchantLoadError(parentView, inviteId, errorType, error)))
                .getShopById(inviteId, null,
                        (shop, error) -> showMerchantReferral(shop, error));
    }

    /**
     * Builds an initials avatar whose width and height are both a quarter of the screen height;
     * for example, a 2400 px tall display gives a 600 x 600 drawable. The colour transform is
     * chosen from the same text as the initials. Needs an attached activity, because the display
     * is read through getActivity().
     */
    private AvatarPlaceholder createPlaceholder(String text) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        return CarloApplication.getInstance()
                .getAvatarBuilder()
                .setWidth(height / 4)
                .setHeight(height / 4)
                .build()
                .create(CarloPreferences.getInitials(text), ImageTransform.DEFAULT.getTransform(text));
    }

    /**
     * Hides only the progress bar and offers a retry through the snackbar action, which repeats
     * loadUserReferral with the same view and id.
     */
    private void onUserLoadError(final View parentView, final String inviteId, ErrorType errorType, String error) {
        progressBar.setVisibility(View.GONE);
        showSnackbar(parentView, error, getString(R.string.refresh), (v1) -> retryUserLoad(parentView, inviteId, v1));
    }

    private void retryUserLoad(final View parentView, final String inviteId, View v1) {
        loadUserReferral(parentView, inviteId);
    }

    /**
     * Fills the greeting, referralCode and avatar from the fetched customer; concat is called on
     * both name parts, so both must be non-null.
     */
    private void showUserReferral(FriendsViewModel friendsViewModel, String message) {
        showLoading(false);
        referralCode = friendsViewModel.getReferralCode();
        nameView.setText(getString(R.string.referred_you,
                friendsViewModel.getFirstName(), friendsViewModel.getLastName()));
        AvatarPlaceholder placeholder = createPlaceholder(friendsViewModel.getFirstName().concat(" ").concat(friendsViewModel.getLastName()));
        try {
            // The picture path is appended to the server base URL before loading.
            Picasso.get()
                    .load(new ServerConfig(getContext()).getBaseUrl().concat(friendsViewModel.getProfilePicture()))
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(inviteImageView);
        } catch (Exception | OutOfMemoryError e) {
            inviteImageView.setImageDrawable(placeholder);
        }

    }

    /**
     * Merchant counterpart of onUserLoadError; its retry repeats loadMerchantReferral.
     */
    private void onMerchantLoadError(View parentView, String inviteId, ErrorType errorType, String error) {
        progressBar.setVisibility(View.GONE);
        showSnackbar(parentView, error, getString(R.string.refresh), (v1) -> retryMerchantLoad(parentView, inviteId, v1));
    }

    private void retryMerchantLoad(View parentView, String inviteId, View v1) {
        loadMerchantReferral(parentView, inviteId);
    }

    /**
     * The business name fills the first slot of the greeting with an empty second part.
     * referralCode takes the shop's contact phone, and the image is loaded from the shop's
     * category value.
     */
    private void showMerchantReferral(Shop shop, String message) {
        showLoading(false);
        referralCode = shop.getContactPhone();
        nameView.setText(getString(R.string.referred_you, shop.getBusinessName(), ""));
        AvatarPlaceholder placeholder = createPlaceholder(shop.getBusinessName());
        try {
            Picasso.get()
                    .load(shop.getCategory())
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(inviteImageView);
        } catch (Exception | OutOfMemoryError e) {
            inviteImageView.setImageDrawable(placeholder);
        }
    }

    /**
     * Submit failure brings the form back and passes the message to showDebugToast.
     */
    private void onSubmitError(ErrorType errorType, String msg) {
        showLoading(false);
        showDebugToast(msg);
    }

    /**
     * Runs after setMyReferrer succeeds. A "from_menu" extra on the hosting activity's intent
     * sends the user to HomeActivity; otherwise the flow continues to CreditCardActivity.
     */
    private void onSubmitSuccess(String email, String msg) {
        AnalyticsHelper.logEvent(requireContext(), "refer_a_friend");
        showDebugToast(msg);
        Intent intent;
        if (getActivity().getIntent().hasExtra("from_menu")) {
            intent = new Intent(getContext(), HomeActivity.class);
        } else {
            intent = new Intent(getContext(), CreditCardActivity.class);
        }
        // CLEAR_TOP removes activities above an existing instance of the target in the back stack,
        // and finish() then closes the host.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Shows the progress UI and hides the referral UI.
     */
    private void showLoading(final boolean show) {
        // The form's visibility is set at once and again in onAnimationEnd, and the alpha fade
        // runs over the platform's long animation time; the progress bar switches without a fade.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);

        formContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        formContainer.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formContainer.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Submit sends referralCode as the referrer. Cancel goes to manual entry without any
        // server call.
        int id = v.getId();
        if (id == R.id.button_submit) {
            showLoading(true);
            CustomerApi.create(new CommonRequest(
                    getContext(),
                    (errorType, error) -> onSubmitError(errorType, error)))
                    .setMyReferrer(referralCode, (email, error) -> onSubmitSuccess(email, error));
        } else if (id == R.id.cancel_button) {
            NavHostFragment.findNavController(this).navigate(R.id.action_referralKnownFragment_to_referralUnknownFragment);
        }
    }
}
