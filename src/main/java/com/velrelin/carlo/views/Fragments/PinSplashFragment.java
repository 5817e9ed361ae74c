/*
 * Routes the user from a splash view to the right PIN screen. It checks the stored user's PIN flag
 * and navigates straight away to the PIN settings screen when a PIN is set, or to the PIN intro
 * screen when it is not. It logs the screen view and returns a plain splash layout.
 */
package com.velrelin.carlo.views.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import analytics.AnalyticsEvents;

import kotlin.jvm.internal.Intrinsics;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PinSplashFragment extends Fragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Navigation is started before the view is inflated, so the splash layout appears only
        // until the navigation takes effect.
        if (CarloPreferences.getInstance(getContext()).getUser().isPinCodeSet()) {
            NavHostFragment.findNavController(this).navigate(R.id.action_pinSplashFragment_to_pinMyFragment);
        }
        else {
            NavHostFragment.findNavController(this).navigate(R.id.action_pinSplashFragment_to_pinIntroFragment);
        }
        // The screen view is logged even though navigation has already been requested above.
        new AnalyticsEvents(requireContext()).logScreenView("PinSplashFragment");
        /*
         * Inflate design layout for splash
         */
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }
}
