/*
 * Search view that submits its query whenever the keyboard's editor action fires in its text
 * field. Setting a query listener also finds the inner search_src_text field and keeps it. It then
 * installs an editor-action listener that forwards the current query to that same listener's
 * onQueryTextSubmit.
 */
package com.velrelin.carlo.views.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomSearchView extends SearchView {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private OnQueryTextListener queryListener;
    public SearchAutoComplete searchSrcTextView;

    public final OnQueryTextListener getListener$Carlo_User13_03_2025_v223_6_6_3__liveRelease() {
        return this.queryListener;
    }

    // Passes the current query to the listener when the keyboard action is pressed
    private static final boolean submitQuery(OnQueryTextListener listener, CustomSearchView searchView, TextView textView, int actionId, KeyEvent event) {
        if (listener != null) {
            listener.onQueryTextSubmit(searchView.getQuery().toString());
        }
        // Returns true for every action id, so the event is consumed even when listener is null.
        return true;
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final SearchAutoComplete getMSearchSrcTextView() {
        return this.searchSrcTextView;
    }

    public final void setListener$Carlo_User13_03_2025_v223_6_6_3__liveRelease(OnQueryTextListener queryListener) {
        this.queryListener = queryListener;
    }

    public final void setMSearchSrcTextView(SearchAutoComplete mSearchSrcTextView) {
        this.searchSrcTextView = mSearchSrcTextView;
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        this.queryListener = listener;
        // The id must resolve to a SearchAutoComplete inside this view, or the cast or the next
        // call fails.
        View view = this.findViewById(com.velrelin.carlo.R.id.search_src_text);
        this.setMSearchSrcTextView((CustomSearchView.SearchAutoComplete) view);
        // The lambda captures the listener argument, not the field, so a later setter call does
        // not change what gets submitted. This replaces any editor-action listener the field had,
        // as a TextView holds only one.
        this.getMSearchSrcTextView().setOnEditorActionListener((v, actionId, event) -> submitQuery(listener, this, v, actionId, event));
    }
}
