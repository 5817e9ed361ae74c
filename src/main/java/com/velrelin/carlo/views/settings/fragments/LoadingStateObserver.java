/*
 * Toggles the help screen between its loading indicator and its scrollable content from a Boolean
 * loading flag, so exactly one of the two is visible after each change.
 */
package com.velrelin.carlo.views.settings.fragments;

import android.view.View;
import android.widget.ScrollView;

import androidx.lifecycle.Observer;

import app.ids.ViewIds;

public final class LoadingStateObserver<T> implements Observer<T> {
    final View rootView;

    public LoadingStateObserver(View view) {
        this.rootView = view;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(T t) {
        // The value must be a non-null Boolean because it is unboxed. 0 is View.VISIBLE and 8 is
        // View.GONE.
        boolean visible = (Boolean) t;
        View loadingView = this.rootView.findViewById(ViewIds.loadingView);
        loadingView.setVisibility(visible ? 0 : 8);
        ScrollView contentScroll = (ScrollView) this.rootView.findViewById(ViewIds.contentScroll);
        contentScroll.setVisibility(visible ^ true ? 0 : 8);
    }
}
