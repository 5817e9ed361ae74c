/*
 * Handles the accept button of the terms dialog shown for a new social account. It reads the two
 * consent checkboxes and passes them to the fragment to register the user.
 */
package com.velrelin.carlo.views.Fragments;

import android.view.View;
import android.widget.CheckBox;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.TermsDialog;

class ConsentDialogClickListener implements View.OnClickListener {
    final SocialSignUpCallback callback;
    final TermsDialog dialog;



    ConsentDialogClickListener(SocialSignUpCallback clb, TermsDialog dlg) {

        callback = clb;
        dialog = dlg;

    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Each checkbox becomes "1" when checked and "0" otherwise. checkbox_news feeds subscribe,
        // checkbox_merchants feeds newsOption, and companyNews is always "0" on this path.
        String subscribe = ((CheckBox) dialog.findViewById(R.id.checkbox_news)).isChecked() ? "1" : "0";
        String newsOption = ((CheckBox) dialog.findViewById(R.id.checkbox_merchants)).isChecked() ? "1" : "0";
        callback.fragment.showProgress(true);
        callback.fragment.registerUser(subscribe, newsOption, "0", callback.provider, callback.socialId, callback.email,
                callback.token, callback.firstName, callback.lastName);
    }
}
