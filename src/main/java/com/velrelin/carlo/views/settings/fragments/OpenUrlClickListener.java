/*
 * Opens the contact's open URL in a viewing app when its button is clicked. ContactInfoObserver
 * binds it.
 */
package com.velrelin.carlo.views.settings.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.ContactInfo;

final class OpenUrlClickListener implements View.OnClickListener {
    final GetHelpSettings fragment;
    final ContactInfo contactInfo;

    OpenUrlClickListener(GetHelpSettings getHelpSettings, ContactInfo contactInfo) {
        this.fragment = getHelpSettings;
        this.contactInfo = contactInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The whole body sits in the try, so any exception, whether from parsing the URL or from
        // no app handling the intent, leaves the click without effect.
        try {
            ContactInfo contactInfo = this.contactInfo;
            this.fragment.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse(contactInfo == null ? null : contactInfo.getOpenUrl())));
        } catch (Exception e) {
            // Failures to open the link are ignored
        }
    }
}
