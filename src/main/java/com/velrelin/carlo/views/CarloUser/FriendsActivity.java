/*
 * A host screen that places FriendsFragment in friends_container on its first creation.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import app.fragments.FriendsFragment;

/**
 * Shows the user's friends (the accepted list), with the link to the sent and pending requests.
 */
public class FriendsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so friends_container exists when the fragment
        // is added.
        setContentView(R.layout.activity_friends);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.friends));
        // On a re-creation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            // replace leaves the container with a single friends fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.friends_container, FriendsFragment.Companion.newInstance())
                    .commit();
        }
    }
}
