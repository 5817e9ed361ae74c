/*
 * Shows the referral program screen. The layout is set before the base onCreate runs, then the
 * toolbar is titled and a screen view is logged. The BaseActivity hooks are left empty.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import analytics.AnalyticsEvents;

public class InviteFriendsActivity extends BaseActivity {
    @Override
    protected void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_friends);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.referral_program));
        new AnalyticsEvents(this).logScreenView("InviteFriendsActivity");
    }

    @Override
    public void initObservers() {

    }

    @Override
    public void onClick(View v) {

    }
}
