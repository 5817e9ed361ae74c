/*
 * Hosts the card navigation graph in the nav_host_card container. Back and the toolbar's up button
 * both step back through the graph first, and the activity itself closes with RESULT_CANCELED only
 * when the graph has no earlier screen left.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

/**
 * Card registration host (nav_card: intro, register, success, error). Extras: "navigate_to"
 * (with "from_signing" the success and error screens go on to the PIN screen) and "from_menu".
 * Callers that launch it for a result get RESULT_OK once a card was saved.
 */
public class CreditCardActivity extends BaseActivity {
    /**
     * Set in onCreate after the layout exists; the back handling depends on it.
     */
    NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_credit_card);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_card));
        // The lookup needs setContentView to have run first, since the host fragment is declared
        // in that layout.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_card);
        navController = navHostFragment.getNavController();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBackPressed() {
        // popBackStack returns false at the graph's start destination, and only then does the
        // activity close.
        if (!navController.popBackStack()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same path as back, so it also leaves one screen of the graph at
            // a time.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
