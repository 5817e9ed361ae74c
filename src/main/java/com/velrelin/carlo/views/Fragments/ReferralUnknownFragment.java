/*
 * Lets the user name a referrer by email, confirm it, or opt out. Submit looks the email up with
 * getReferrer, and the JSON result is parsed into a FriendInvitation and shown in a confirmation
 * dialog. The dialog's confirm button calls setMyReferrer with the email; cancel on the form calls
 * it with "-1" instead. Both successful setMyReferrer calls end in navigateAway, and every failure
 * restores the form and passes the message to showDebugToast.
 */
package com.velrelin.carlo.views.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import app.cache.ErrorType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import api.customer.CustomerApi;
import api.customer.CommonRequest;

import app.model.FriendInvitation;

import analytics.AnalyticsEvents;

import androidx.core.text.HtmlCompat;

import app.drawable.AvatarPlaceholder;

import app.color.ImageTransform;

public class ReferralUnknownFragment extends BaseFragment implements View.OnClickListener {
    private AppCompatEditText emailField;
    private TextInputLayout emailLayout;
    private View formContainer;
    private ProgressBar progressBar;

    public ReferralUnknownFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral_unknown, container, false);

        emailLayout = view.findViewById(R.id.input_email);
        emailField = view.findViewById(R.id.email_editText);
        formContainer = view.findViewById(R.id.form_container);
        progressBar = view.findViewById(R.id.proccess_indicator);
        TextView header = view.findViewById(R.id.textView);
        header.setText(HtmlCompat.fromHtml(getString(R.string.enter_referral_code), 0));
        view.findViewById(R.id.button_submit).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);

        AnalyticsEvents analyticsEvents = new AnalyticsEvents(requireContext());
        analyticsEvents.logScreenView("ReferralUnknownFragment");

        return view;
    }

    /**
     * Fills the dialog with the looked-up friend's name, the entered email, a confirmation
     * sentence and an avatar. The placeholder is sized from the image view's layout params, so the
     * layout must give that view explicit pixel sizes.
     */
    private void showConfirmDialog(FriendInvitation friend, String email) {
        final Dialog dialog = new Dialog(getContext());
        // A transparent window background means only the content layout is drawn.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_confirm_referrer);
        TextView nameTextView = dialog.findViewById(R.id.tv_name);
        nameTextView.setText(friend.getName());
        TextView emailTextView = dialog.findViewById(R.id.tv_email);
        emailTextView.setText(email);
        TextView infoTextView = dialog.findViewById(R.id.tv_info);
        infoTextView.setText(getString(R.string.confirmation_referrer,
                friend.getName()));
        ImageView imageView = dialog.findViewById(R.id.imageView);
        AvatarPlaceholder placeholder = CarloApplication.getInstance()
                .getAvatarBuilder()
                .setWidth(imageView.getLayoutParams().width)
                .setHeight(imageView.getLayoutParams().height)
                .build()
                .create(CarloPreferences.getInitials(friend.getName()), ImageTransform.DEFAULT.getTransform(friend.getName()));
        try {
            Picasso.get()
                    .load(friend.getImageUrl())
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView);
        } catch (Exception | OutOfMemoryError e) {
            imageView.setImageDrawable(placeholder);
        }
        dialog.show();
        // Confirm dismisses the dialog and sends the entered email, not data from the friend
        // object, to setMyReferrer.
        dialog.findViewById(R.id.button_submit).setOnClickListener(
                v -> onConfirmReferrer(dialog, email, v)
        );
        dialog.findViewById(R.id.cancel_button).setOnClickListener(
                v -> dismissDialog(dialog, v)
        );
    }

    private void onLookupError(ErrorType errorType, String message) {
        showLoading(false);
        showDebugToast(message);
    }

    /**
     * Runs after the confirmed setMyReferrer succeeds and logs the same "refer_a_friend" event as
     * the known-referrer screen before leaving.
     */
    private void onLookupSuccess(String email, String msg) {
        AnalyticsHelper.logEvent(requireContext(), "refer_a_friend");
        showDebugToast(msg);
        navigateAway();
    }

    private void onConfirmReferrer(Dialog dialog, String email, View view) {
        dialog.dismiss();
        showLoading(true);
        CustomerApi.create(new CommonRequest(
                getContext(),
                (errorType, error) -> onLookupError(errorType, error)))
                .setMyReferrer(email, (email1, error) -> onLookupSuccess(email1, error));
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onEmailSubmitError(ErrorType errorType, String msg) {
        showLoading(false);
        showDebugToast(msg);
    }

    /**
     * Parses the lookup result with a default Gson before showing the dialog. The email passed on
     * is the trimmed text typed by the user, captured in onClick.
     */
    private void onEmailLookupSuccess(String email, String friendJson, String msg) {
        showLoading(false);
        GsonBuilder gsonBuilder = new GsonBuilder();
        FriendInvitation friendInvitation = gsonBuilder.create().fromJson(friendJson, FriendInvitation.class);
        showConfirmDialog(friendInvitation, email);
    }

    private void onCancelError(ErrorType errorType, String msg) {
        showLoading(false);
        showDebugToast(msg);
    }

    /**
     * Opting out ends with no toast and goes straight to navigateAway.
     */
    private void onCancelSuccess(String email, String msg) {
        navigateAway();
    }

    /**
     * A "from_menu" extra picks HomeActivity, otherwise CreditCardActivity. NEW_TASK with
     * CLEAR_TASK starts the target as the root of a fresh task, clearing what was there, unlike
     * the CLEAR_TOP used on the known-referrer screen.
     */
    private void navigateAway() {
        Intent intent;
        if (getActivity().getIntent().hasExtra("from_menu")) {
            intent = new Intent(getContext(), HomeActivity.class);
        } else {
            intent = new Intent(getContext(), CreditCardActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Shows the progress UI and hides the referral UI.
     */
    private void showLoading(final boolean show) {
        // Both the form and the progress bar fade here, each over the platform's long animation
        // time, with visibility set at once and again when its fade ends.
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
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_submit) {
            // Trimmed, so an entry of only spaces counts as empty and shows the required-field
            // error with no request made.
            String email = emailField.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                emailLayout.setError(getString(R.string.error_field_required));
                emailLayout.requestFocus();
            } else {
                showLoading(true);
                try {
                    // The email is URL-encoded for the lookup, so "+" becomes "%2B" and "@"
                    // becomes "%40". The unencoded trimmed email is kept for the dialog and
                    // setMyReferrer.
                    CustomerApi.create(new CommonRequest(
                            getContext(),
                            (errorType, error) -> onEmailSubmitError(errorType, error)))
                            .getReferrer(URLEncoder.encode(email, "utf-8"),
                                    (friendJson, error) -> onEmailLookupSuccess(email, friendJson, error));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    throw new RuntimeException(e);
                }
            }
        } else if (id == R.id.cancel_button) {
            // Cancel records "-1" as the referrer through setMyReferrer and navigates away only
            // after that call succeeds.
            showLoading(true);
            CustomerApi.create(new CommonRequest(
                    getContext(),
                    (errorType, error) -> onCancelError(errorType, error)))
                    .setMyReferrer("-1", (email1, error) -> onCancelSuccess(email1, error));
        }
    }
}
