/*
 * Rebinds the help screen's contact controls each time new contact details arrive. Every change
 * creates four fresh listeners that each hold the fragment and the delivered ContactInfo, and
 * these replace the previous ones. The fragment registers this observer on its view lifecycle, so
 * the root view it searches is the one inflated in onCreateView.
 */
package com.velrelin.carlo.views.settings.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.ids.ViewIds;
import app.model.ContactInfo;

public final class ContactInfoObserver<T> implements Observer<T> {
    final View rootView;
    final GetHelpSettings fragment;

    public ContactInfoObserver(View view, GetHelpSettings getHelpSettings) {
        this.rootView = view;
        this.fragment = getHelpSettings;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(T t) {
        // The unchecked cast assumes the observed LiveData carries ContactInfo. A null value
        // passes the cast, and each of the four listeners checks for a null ContactInfo itself.
        final ContactInfo contactInfo = (ContactInfo) t;
        ((ImageView) this.rootView.findViewById(ViewIds.emailButton)).setOnClickListener(new EmailClickListener(this.fragment, contactInfo));
        ((ImageView) this.rootView.findViewById(ViewIds.openUrlButton)).setOnClickListener(new OpenUrlClickListener(this.fragment, contactInfo));
        ((ImageView) this.rootView.findViewById(ViewIds.websiteButton)).setOnClickListener(new WebsiteClickListener(this.fragment, contactInfo));
        ((TextView) this.rootView.findViewById(ViewIds.helpUrlView)).setOnClickListener(new HelpUrlClickListener(this.fragment, contactInfo));
    }
}
