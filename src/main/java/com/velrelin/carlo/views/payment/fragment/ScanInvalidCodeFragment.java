/*
 * Error screen for an invalid scanned QR code. It shows the text from the view model's
 * getErrorMessage2 and logs a screen-view event once the view exists. The close button finishes
 * the host activity, which ends the whole scan flow rather than going back one screen.
 */
package com.velrelin.carlo.views.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velrelin.carlo.R;

import analytics.AnalyticsEvents;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This fragment displays an error screen indicating that the scanned QR code is invalid.
 * It allows the user to close the screen and return to the previous activity.
 */
public final class ScanInvalidCodeFragment extends PayFlowFragment {
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        this.cachedViews.clear();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Each new message is written only while a view exists, with the label looked up again on
        // the current root.
        getViewModel().getErrorMessage2().observe(getViewLifecycleOwner(), text -> onErrorMessageChanged(this, text));
    }

    private static final void onErrorMessageChanged(ScanInvalidCodeFragment fragment, String text) {
        View view = fragment.getView();
        TextView textView = view == null ? null : (TextView) view.findViewById(R.id.tvErrorMessage);
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_scan_invalid_code, viewGroup, false);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((Button) view.findViewById(R.id.btn_close)).setOnClickListener(clickedView -> onCloseClicked(this, clickedView));
        Context requireContext = requireContext();
        new AnalyticsEvents(requireContext).logScreenView("ScanInvalidCodeFragment");
    }

    /**
     * The button finishes the whole host activity instead of popping this fragment.
     */
    private static final void onCloseClicked(ScanInvalidCodeFragment fragment, View clickedView) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
