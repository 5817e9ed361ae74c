/*
 * Shows the user's purchase history as a strip of date entries, with a type spinner and a pager of
 * child pages. onAttach creates the shared request object, and onCreateView binds views, builds
 * the pager and sets up the spinner. Spinner selections and pull-to-refresh call loadPurchases
 * with a filter code derived from the spinner text. The response goes through onPurchasesLoaded
 * into showPurchases, which builds the date adapter and publishes the selected MonthlySummary to
 * an activity-scoped ItemsViewModel. Tapping the scan image loads the profile, saves it with the
 * current token, and opens the payment process screen.
 */
package com.velrelin.carlo.views.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;

import app.adapters.FilterAdapter2;
import app.adapters.PurchasePagerAdapter;
import app.cache.ApiClient;
import app.cache.ErrorType;
import app.model.DailySummary2;
import app.model.FriendsViewModel;
import app.model.ItemsViewModel;
import app.model.MonthlySummary;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import api.customer.PaymentRequests;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyPurchasesFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, FilterAdapter2.OnFilterSelectedListener {
    protected View formContainer;
    private ItemsViewModel viewModel;
    /**
     * Created in onAttach with onLoadFailed as its error handler, and reused for every purchase
     * request.
     */
    private CommonRequest purchasesLoader;
    private RecyclerView datesRecycler;
    private ProgressBar progressBar;
    private View root;
    private SwipeRefreshLayout refreshLayout;
    private Spinner typeSpinner;
    private FilterAdapter2 transactionsAdapter;
    /**
     * Index of the highlighted date entry. onPurchasesLoaded resets it and onFilterSelected
     * updates it.
     */
    int selectedPosition = 0;

    /**
     * Must run after root is inflated, because every lookup goes through it.
     */
    private void bindViews() {
        this.progressBar = this.root.findViewById(R.id.proccess_indicator);
        this.datesRecycler = this.root.findViewById(R.id.dates_recyclerView);
        this.formContainer = this.root.findViewById(R.id.form_container);
        this.typeSpinner = this.root.findViewById(R.id.typeFilter_spinner);
        this.refreshLayout = this.root.findViewById(R.id.layout_refresh);
        this.refreshLayout.setOnRefreshListener(this);
    }

    private void loadFilters() {
        CommonRequest commonRequest = new CommonRequest(this.getContext(), (errorType, message) -> {
            this.onFilterError(errorType, message);
        });
        // The profile response goes to onPurchaseSelected, and failures only show a toast.
        CustomerApi.create(commonRequest).getProfile(this, (friendsViewModel, message) -> {
            this.onPurchaseSelected(friendsViewModel, message);
        });
    }

    private void loadPurchases(String filterCode) {
        // Obtained from the activity, so every fragment in that activity shares the same
        // ItemsViewModel. It is set before the request, so showPurchases can rely on it.
        this.viewModel = new ViewModelProvider(this.requireActivity()).get(ItemsViewModel.class);

        // The spinner is shown only when the load was not started by a swipe, which has its own
        // indicator.
        if (!this.refreshLayout.isRefreshing()) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        this.formContainer.setVisibility(View.GONE);
        PaymentRequests.create(this.purchasesLoader)
                .getMyPurchasesDates(
                        this,
                        filterCode,
                        (dailySummary, message) -> {
                            this.onPurchasesLoaded(dailySummary, message);
                        }
                );
    }

    /**
     * Matches the spinner item text against string resources. The friends, top-up and wallet items
     * map to "4", "5" and "6". Any other item, an out-of-range position or a missing adapter
     * yields null.
     */
    private String getFilterCode(int position) {
        String filterCode = null;
        SpinnerAdapter adapter = this.typeSpinner.getAdapter();
        if (adapter != null && position < adapter.getCount()) {
            Object selectedItem = adapter.getItem(position);
            if (selectedItem.equals(this.getString(R.string.friends_filter))) {
                filterCode = "4";
            } else if (selectedItem.equals(this.getString(R.string.topup_filter))) {
                filterCode = "5";
            } else if (selectedItem.equals(this.getString(R.string.wallet_filter))) {
                filterCode = "6";
            }
        }
        return filterCode;
    }

    private void setupFilterSpinner(final ViewPager pager) {
        // The spinner items come from the purchases_filter array resource.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getContext(), R.array.purchases_filter, R.layout.item_spinner);
        this.typeSpinner.setAdapter(adapter);
        this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as the pager page index, switching without
                // animation, before the matching list is reloaded.
                pager.setCurrentItem(position, false);
                String filterCode = MyPurchasesFragment.this.getFilterCode(position);
                MyPurchasesFragment.this.loadPurchases(filterCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setupPager() {
        ViewPager viewPager = this.root.findViewById(R.id.viewPager);
        viewPager.setAdapter(new PurchasePagerAdapter(this.getChildFragmentManager(), this.getContext()));
        setupFilterSpinner(viewPager);
    }

    private void onFilterError(ErrorType errorType, String message) {
        this.showDebugToast(message);
    }

    /**
     * Copies the stored user's token onto the freshly loaded profile before saving it, so the
     * saved user keeps its token. Then it opens the payment process screen.
     */
    private void onPurchaseSelected(FriendsViewModel friendsViewModel, String str) {
        friendsViewModel.setToken(CarloPreferences.getInstance(getContext()).getLoggedInUser().getToken());
        CarloPreferences.getInstance(getContext()).saveUser(friendsViewModel);
        this.startActivity(new Intent(this.getContext(), PaymentProcessActivity.class));
    }

    private void onPurchasesLoaded(DailySummary2 dailyTransactions, String errorMessage) {
        // With no dates the empty layout is shown. Both branches fall through to hide the progress
        // bar and end the refresh.
        if (dailyTransactions.getDates().size() == 0) {
            this.root.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            this.formContainer.setVisibility(View.INVISIBLE);
        } else {
            this.root.findViewById(R.id.layout_empty).setVisibility(View.GONE);
            this.formContainer.setVisibility(View.VISIBLE);
            // With two or more dates the second entry becomes the default selection; with one, that
            // single entry is selected.
            if (dailyTransactions.getDates().size() >= 2) {
                selectedPosition = 1;
            } else {
                selectedPosition = 0;
            }
            this.showPurchases(dailyTransactions);
        }

        this.progressBar.setVisibility(View.GONE);
        this.refreshLayout.setRefreshing(false);
    }

    /**
     * Error path for purchasesLoader. It clears both indicators and leaves the current list as it
     * is.
     */
    private void onLoadFailed(ErrorType errorType, String message) {
        this.progressBar.setVisibility(View.GONE);
        this.refreshLayout.setRefreshing(false);
        this.showDebugToast(message);
    }

    private void openScanner(View view) {
        this.loadFilters();
    }

    private void showPurchases(DailySummary2 dailyTransactions) {
        // The third argument is true whenever the spinner is on any item other than the first.
        this.transactionsAdapter = new FilterAdapter2(dailyTransactions.getDates(), this.selectedPosition, this.typeSpinner.getSelectedItemPosition() != 0);
        this.transactionsAdapter.clearItems();
        this.transactionsAdapter.addItems(dailyTransactions.getDates());
        this.datesRecycler.setAdapter(this.transactionsAdapter);
        this.transactionsAdapter.setOnFilterSelectedListener(this::onFilterSelected);
        // The adapter's items are cast to MonthlySummary. selectedPosition is in range here,
        // because onPurchasesLoaded set it to 1 only when at least two dates exist.
        this.viewModel.getItems().setValue((MonthlySummary) this.transactionsAdapter.getItems().get(this.selectedPosition));

        // Only when there are no transactions today is the scan image wired up and today's date
        // written as day/month/year, formatted with the English locale.
        if (dailyTransactions.getTransactionsToday() == 0) {
            this.root.findViewById(R.id.scan_imageView).setOnClickListener(this::openScanner);
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            String reportDate = sdf.format(today);
            ((TextView) this.root.findViewById(R.id.tv_today_date)).setText(reportDate);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh reuses the spinner's current filter.
        this.loadPurchases(this.getFilterCode(this.typeSpinner.getSelectedItemPosition()));
    }

    @Override
    public void onFilterSelected(MonthlySummary month) {
        // The month the user picks goes to the shared ViewModel, and the adapter's selected index
        // is recorded in selectedPosition.
        this.viewModel.getItems().setValue(month);
        this.selectedPosition = this.transactionsAdapter.getSelectedPosition();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here, so it exists before the spinner can trigger the first loadPurchases.
        this.purchasesLoader = new CommonRequest(context, (errorType, message) -> { this.onLoadFailed(errorType, message); });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.trackScreen(getActivity(), "Transactions");

        this.root = inflater.inflate(R.layout.fragment_my_purchases, container, false);
        this.bindViews();
        this.setupPager();

        AnalyticsEvents analytics = new AnalyticsEvents(requireContext());
        analytics.logScreenView("MyPurchasesFragment");

        return this.root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the requests tagged with this fragment, including the profile and purchase-date
        // loads.
        ApiClient.getInstance(this.getContext()).cancelAll(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the notification action on this screen.
        menu.findItem(R.id.action_notification).setVisible(false);
    }
}
