/*
 * Routes the referral flow on entry: with no stored dynamic link it goes straight to manual
 * referrer entry, otherwise to the screen that shows the known referrer, which reads and then
 * clears that link. It also logs a screen view and returns the inflated splash layout.
 */
package com.velrelin.carlo.views.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import analytics.AnalyticsEvents;

public class ReferralSplashFragment extends Fragment {

    public ReferralSplashFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        // Only emptiness of the stored link is checked here; its parameters are parsed by the
        // known-referrer screen.
        String inviteId = CarloPreferences.getInstance(getContext()).getDynamicLink();
        if (TextUtils.isEmpty(inviteId)) {
            NavHostFragment.findNavController(this).navigate(R.id.action_referralSplashFragment_to_referralUnknownFragment);
        } else {
            NavHostFragment.findNavController(this).navigate(R.id.action_referralSplashFragment_to_referralKnownFragment);
        }
        AnalyticsEvents analyticsEvents = new AnalyticsEvents(requireContext());
        analyticsEvents.logScreenView("ReferralSplashFragment");

        return view;
    }
}
