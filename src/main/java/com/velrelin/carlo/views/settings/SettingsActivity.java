/*
 * Hosts the settings screens inside a navigation host fragment. The system back key and the
 * toolbar home button both go up the navigation stack before falling back to the default back
 * action. The window title follows the current navigation destination.
 */
package com.velrelin.carlo.views.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;

public class SettingsActivity extends BaseActivity {

    /**
     * Assigned in onCreate; onBackPressed relies on it being set.
     */
    NavController navController;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // navigateUp returns false at the start destination; only then does the default back
        // handling run.
        boolean navigated = navController.navigateUp();
        if (!navigated) {
            super.onBackPressed();
        }
    }

    protected void setupListeners() {

    }

    @Override
    protected void onInitUi() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting the layout before super.onCreate means the views already exist while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.action_settings));
        AnalyticsHelper.trackScreen(this, "Settings");
        setupListeners();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final SettingsActivity activity = this;

        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.setting_fragment);
        this.navController = navHostFragment.getNavController();
        navController.addOnDestinationChangedListener(
                (controller, destination, arguments) -> activity.updateTitle(controller, destination, arguments));
    }

    /**
     * Maps each known destination to its title. Any other destination returns early and keeps the
     * previous title.
     */
    private void updateTitle(NavController controller,
                             NavDestination destination, Bundle arguments) {
        int titleId;
        int nodeId = destination.getId();
        if(nodeId == R.id.generalSettings) {
            titleId = R.string.general_settings;
        } else if(nodeId == R.id.getHelpSettings) {
            titleId = R.string.help;
        } else if(nodeId == R.id.aboutCarlo) {
            titleId = R.string.info_contact;
        } else if(nodeId == R.id.settingsFragment) {
            titleId = R.string.action_settings;
        } else {
            return;
        }
        String title = getString(titleId);
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sends the toolbar's up arrow through the same navigate-up-then-finish logic as the
            // back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataReady() {
    }
}
