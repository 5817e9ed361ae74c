/*
 * Shows the invitees list screen with its layout and title, and records the visit twice: once
 * through AnalyticsHelper as "Invitees List" and once through AnalyticsEvents under the class
 * name. The BaseActivity hooks have no body.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;

import analytics.AnalyticsEvents;

public class InviteesListActivity extends BaseActivity {
    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitees_list);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.invitees_title));
        AnalyticsHelper.trackScreen(this, "Invitees List");
        new AnalyticsEvents(this).logScreenView("InviteesListActivity");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initObservers() {

    }
}
