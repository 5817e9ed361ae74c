/*
 * Shows one group's purchases for one month. The group and the month arrive as serializable
 * extras. The month is pushed into the activity-scoped ItemsViewModel, and a PurchaseListFragment
 * built from the filter and the group's id goes into the container. The fragment is added only on
 * a first start; after recreation the fragment manager brings it back, while the month is set
 * again from the intent.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;

import app.fragments.PurchaseListFragment;
import app.model.CategoryStats;
import app.model.ItemsViewModel;
import app.model.MonthlySummary;

import analytics.AnalyticsEvents;

/**
 * The purchases of one group for one month: the extra "purchase_group" is the category, merchant
 * or wallet, "filter" says which ("2", "3" or "6"), and "purchase_date" is the month, where month
 * and year "0" stand for every month.
 */
public class PurchasesByActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_purchases_by);
        super.onCreate(savedInstanceState);
        AnalyticsHelper.trackScreen(this, "Purchases by");

        // The group extra is required: its name becomes the title and its id goes to the list
        // fragment.
        CategoryStats group = (CategoryStats) getIntent().getSerializableExtra("purchase_group");
        String filter = getIntent().getStringExtra("filter");
        setTitle(group.getName());

        // The list reads its month from this activity's ItemsViewModel and loads when it is set.
        ItemsViewModel model = new ViewModelProvider(this).get(ItemsViewModel.class);
        model.getItems().setValue((MonthlySummary) getIntent().getSerializableExtra("purchase_date"));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.purchases_container, PurchaseListFragment.newInstanceWithId(filter, group.getId()))
                    .commit();
        }

        // Logged as well as the trackScreen call above, but under the class name rather than the
        // readable label.
        new AnalyticsEvents(this).logScreenView("PurchasesByActivity");
    }
}
