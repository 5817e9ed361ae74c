/*
 * Shows the PIN introduction screen: inflates its layout, wires the continue button to the
 * navigation action that leads to PIN entry, and logs a screen view. Its view cache is cleared
 * when the view is destroyed.
 */
package com.velrelin.carlo.views.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.velrelin.carlo.R;

import app.ids.ViewIds;

import analytics.AnalyticsEvents;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PinIntroFragment extends Fragment {

    @NonNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_intro, container, false);
        ((Button) view.findViewById(ViewIds.continue_button))
                .setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_pinIntroFragment_to_pinEnterFragment));
        Context context = requireContext();
        new AnalyticsEvents(context).logScreenView("PinIntroFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the hierarchy is torn down, so no cached view outlives its layout.
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }
}
