/*
 * When the accept button of the terms dialog is tapped, this closes the dialog and turns the two
 * consent checkboxes into "1" (checked) or "0". It then shows progress and asks the sign-in
 * activity held by the callback to register the social account, passing along the identity fields
 * the callback kept.
 */
package com.velrelin.carlo.views.CarloUser;

import android.view.View;
import android.widget.CheckBox;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.TermsDialog;

class NewsletterConsentListener implements View.OnClickListener {

    final SocialLoginCallback callback;

    final TermsDialog termsDialog;

    NewsletterConsentListener(SocialLoginCallback callback, TermsDialog termsDialog) {
        this.callback = callback;
        this.termsDialog = termsDialog;
    }

    @Override
    public void onClick(View v) {
        termsDialog.dismiss();
        // The checkboxes are read after dismiss(), using the dialog instance this listener was
        // built with.
        String news = ((CheckBox) termsDialog.findViewById(R.id.checkbox_news)).isChecked() ? "1" : "0";
        String merchants = ((CheckBox) termsDialog.findViewById(R.id.checkbox_merchants)).isChecked() ? "1" : "0";
        callback.activity.showProgress(true);
        callback.activity.registerUser(news, merchants, "0",
                callback.socialType, callback.socialId, callback.email,
                callback.profileUrl, callback.firstName, callback.lastName);
    }
}
