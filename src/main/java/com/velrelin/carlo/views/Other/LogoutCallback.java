/*
 * On confirm, shows the activity's progress indicator and sends a web logout request. When that
 * request answers, the session's retained value goes to the activity's logoutProvider to finish
 * signing out.
 */
package com.velrelin.carlo.views.Other;

import android.view.View;

import services.WebService;

import utils.SessionManager;

/**
 * Passed to showConfirmDialog; onConfirm runs when the user presses the Yes (Logout) button.
 */
class LogoutCallback implements SettingsActivity.ConfirmationListener{

    final SettingsActivity settingsActivity;

    LogoutCallback(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onConfirm() {
        settingsActivity.progressIndicator.setVisibility(View.VISIBLE);
        WebService.with(settingsActivity.getErrorHandler()).logout("", (x, y) -> onProviderResult(x, y));
    }

    @Override
    public void onCancel() {
        //do nothing.
    }

    /**
     * Both callback values are unused; logoutProvider gets the retained value read from
     * SessionManager instead.
     */
    private void onProviderResult(String s, String sid) {
        settingsActivity.logoutProvider(SessionManager.getInstance(settingsActivity.getActivityContext()).getRetainedValue());
    }
}
