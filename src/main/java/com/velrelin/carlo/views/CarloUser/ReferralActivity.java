/*
 * Beyond inflating its layout before super.onCreate, the activity only records a screen view under
 * its class name; all routing belongs to the hosted screens.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import analytics.AnalyticsEvents;

/**
 * Asks who referred the user. Hosts the referral graph (res/xml/nav_referral.xml): the splash
 * screen routes to the known referrer (stored dynamic link) or to entering one by hand. The
 * fragments read "from_menu" from this activity's intent to pick where to go afterwards.
 */
public class ReferralActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_referral);
        super.onCreate(savedInstanceState);
        new AnalyticsEvents(this).logScreenView("ReferralActivity");
    }
}
