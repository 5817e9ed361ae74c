package com.velrelin.carlo.views.settings.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.ContactInfo;

/**
 * Opens the ContactInfo help URL. It has no fallback URL.
 */
final class HelpUrlClickListener implements View.OnClickListener {
    final GetHelpSettings fragment;
    final ContactInfo contactInfo;

    HelpUrlClickListener(GetHelpSettings getHelpSettings, ContactInfo contactInfo) {
        this.fragment = getHelpSettings;
        this.contactInfo = contactInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GetHelpSettings getHelpSettings = this.fragment;
        ContactInfo contactInfo = this.contactInfo;
        // With no help URL the intent gets an empty Uri, and startActivity may throw
        // ActivityNotFoundException, which is caught and ignored.
        String helpUrl = "";
        if (contactInfo != null) {
            String url = contactInfo.getHelpUrl();
            if (url != null) {
                helpUrl = url;
            }
        }
        try {
            getHelpSettings.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(helpUrl)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
