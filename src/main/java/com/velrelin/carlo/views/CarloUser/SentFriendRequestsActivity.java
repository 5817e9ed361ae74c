/*
 * Wires a ViewPager of friend-request pages to a TabLayout: StatusPagerAdapter supplies the pages,
 * and setupWithViewPager creates one tab per page.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import app.adapters.StatusPagerAdapter;

/**
 * Friend requests in two tabs: the ones received and waiting for an answer, and the ones sent.
 */
public class SentFriendRequestsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sent_friend_requests);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.friend_requests));

        ViewPager pager = findViewById(R.id.requests_pager);
        pager.setAdapter(new StatusPagerAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.requests_tabs);
        tabs.setupWithViewPager(pager);
        // The adapter gives no titles, so the tabs are named here in its order: pending, sent.
        tabs.getTabAt(0).setText(R.string.pending_requests);
        tabs.getTabAt(1).setText(R.string.sent_requests);
    }
}
