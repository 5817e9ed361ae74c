/*
 * Receives the server's answer about a social account and holds the profile fields needed to
 * register it. True registers at once with every option "-1". False shows the terms dialog, whose
 * accept listener reads these fields back through this object.
 */
package com.velrelin.carlo.views.Fragments;

import com.velrelin.carlo.views.Utils.TermsDialog;

import app.cache.SuccessListener;

class SocialSignUpCallback implements SuccessListener<Boolean, String> {
    final SignUpFragment1 fragment;
    final String provider;
    final String socialId;
    final String email;
    final String token;
    final String firstName;
    final String lastName;

    /**
     * Arguments are stored in order; the last two become firstName and lastName.
     */
    SocialSignUpCallback(SignUpFragment1 f, String input, String input2, String e, String tkn, String user, String pwd) {

        fragment = f;
        provider = input;
        socialId = input2;
        email = e;

        token = tkn;
        firstName = user;
        lastName = pwd;

    }

    @Override
    public void onSuccess(Boolean input, String message) {
        if (input) {
            fragment.registerUser("-1", "-1", "-1", provider, socialId, email,
                    token, firstName, lastName);
        } else {
            fragment.showProgress(false);
            TermsDialog consentDialog = new TermsDialog(fragment.getContext());
            consentDialog.show();

            consentDialog.setAcceptListener(new ConsentDialogClickListener(this, consentDialog));
        }
    }
}
