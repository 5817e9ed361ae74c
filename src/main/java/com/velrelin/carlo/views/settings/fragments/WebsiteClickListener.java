/*
 * Opens a website from the help screen. It prefers the address in ContactInfo and falls back to
 * the url_website string resource when none is known.
 */
package com.velrelin.carlo.views.settings.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.ContactInfo;

import com.velrelin.carlo.R;

final class WebsiteClickListener implements View.OnClickListener {
    final GetHelpSettings fragment;
    final ContactInfo contactInfo;

    WebsiteClickListener(GetHelpSettings getHelpSettings, ContactInfo contactInfo) {
        this.fragment = getHelpSettings;
        this.contactInfo = contactInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            GetHelpSettings getHelpSettings = this.fragment;
            ContactInfo contactInfo = this.contactInfo;
            String website;
            // A null ContactInfo and a null website both lead to the resource URL, so a missing
            // value never reaches Uri.parse. An empty string from getWebsite is used as is.
            if (contactInfo == null) {
                website = null;
            } else {
                website = contactInfo.getWebsite();
            }
            if (website == null) {
                website = getHelpSettings.getString(R.string.url_website);
            }
            getHelpSettings.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(website)));
        } catch (Exception e) {
            // Failures to open the link are ignored
        }
    }
}
