/*
 * Chooses the first merchant list from a boolean "navigate_to" extra and places it with replace,
 * so the container holds one list at a time. When the extra is absent, the recent list is used.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import app.fragments.MerchantsSendFragment;
import app.fragments.RecentMerchantsFragment;

/**
 * Send money to a merchant: hosts the recent merchants list in R.id.fragment, whose "all" button
 * puts the full merchant list on top; picking a shop starts its payment. With the extra
 * "navigate_to" set (the "more" link of the home's recent merchants) the full list opens at once.
 */
public class SendMoneyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate so it can see the views.
        setContentView(R.layout.activity_send_money);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.send_money));
        // After a recreation the fragment manager restores the shown list itself.
        if (savedInstanceState == null) {
            // Example: navigate_to=true opens MerchantsSendFragment directly; no extra, or false,
            // opens RecentMerchantsFragment.
            Fragment first = getIntent().getBooleanExtra("navigate_to", false)
                    ? new MerchantsSendFragment() : new RecentMerchantsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, first).commit();
        }
    }
}
