/*
 * Receives the result of the social account check as a Boolean, together with the identity fields
 * captured when the check started. If the account exists, it registers right away with "-1" for
 * all three consent values. If not, it hides progress and shows the terms dialog, whose accept
 * listener registers later with the consents chosen there.
 */
package com.velrelin.carlo.views.CarloUser;

import com.velrelin.carlo.views.Utils.TermsDialog;

import app.cache.SuccessListener;

class SocialLoginCallback implements SuccessListener<Boolean, String> {

    /**
     * The activity is used as the target of registerUser and showProgress, and to supply the
     * context for the dialog.
     */
    final SignInActivity activity;

    final String socialType;
    final String socialId;
    final String email;
    final String profileUrl;
    final String firstName;
    final String lastName;

    SocialLoginCallback(SignInActivity signInActivity,
                        String socialType, String socialId, String email,
                        String profileUrl, String firstName, String lastName) {
        this.activity = signInActivity;
        this.socialType = socialType;
        this.socialId = socialId;
        this.email = email;
        this.profileUrl = profileUrl;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public void onSuccess(Boolean result, String msg) {
        if (result) { // exist
            activity.registerUser("-1", "-1", "-1",
                    socialType, socialId, email,
                    profileUrl, firstName, lastName);
        } else {
            activity.showProgress(false);

            TermsDialog termsDialog = new TermsDialog(activity.getContext());
            termsDialog.show();
            // The listener is given this callback, so the identity fields stay available after the
            // dialog is accepted.
            termsDialog.setAcceptListener(new NewsletterConsentListener(this, termsDialog));
        }
    }
}
