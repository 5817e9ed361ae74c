/*
 * Click handler for the help screen's e-mail button. It picks the contact's address, or a built-in
 * default, and passes it to the fragment's sendFeedbackEmail, which opens a mail chooser.
 */
package com.velrelin.carlo.views.settings.fragments;

import android.view.View;

import app.model.ContactInfo;

final class EmailClickListener implements View.OnClickListener {
    final GetHelpSettings fragment;
    final ContactInfo contactInfo;

    EmailClickListener(GetHelpSettings getHelpSettings, ContactInfo contactInfo) {
        this.fragment = getHelpSettings;
        this.contactInfo = contactInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GetHelpSettings getHelpSettings = this.fragment;
        ContactInfo contactInfo = this.contactInfo;
        // Fall back to the default address when no contact e-mail is known
        String mail = "hello@helpdesk.example";
        // Either a null ContactInfo or a null e-mail keeps the default, but an empty string from
        // getEmail still replaces it.
        if (contactInfo != null) {
            String email = contactInfo.getEmail();
            if (email != null) {
                mail = email;
            }
        }
        getHelpSettings.sendFeedbackEmail(mail);
    }
}
