/*
 * Lists the merchants the user paid recently, with search, pull-to-refresh and a link to the full
 * merchant list. onCreateView binds the views, attaches the listeners and starts the first load.
 * Each load clears the search and asks CustomerApi for the latest shops. A success builds a new
 * filterable adapter and hooks search to it, while a failure stops the spinners and restarts the
 * app on an authentication error. Tapping a merchant opens the payment flow for that shop.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;

import app.cache.ApiClient;
import app.cache.ErrorType;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.adapters.FilterableShopAdapter;
import app.adapters.ShopListAdapter;
import app.model.Shop;

import analytics.AnalyticsEvents;

import java.util.ArrayList;

public class RecentMerchantsFragment extends BaseFragment implements ShopListAdapter.ShopClickListener {

    private SearchView searchView;
    private ProgressBar progressIndicator;
    private TextView noDataText;
    private RecyclerView merchantsRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Must run after bindViews, since it uses the swipe layout and search view fields.
     */
    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this::loadMerchants);

        // search_close_btn is the SearchView's own clear button; replacing its handler keeps a
        // clear from reopening or refiltering anything.
        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        closeBtn.setOnClickListener(this::onSearchCloseClick);
    }

    private void bindViews(View rootView){
        searchView = rootView.findViewById(R.id.searchView);
        progressIndicator = rootView.findViewById(R.id.proccess_indicator);
        noDataText = rootView.findViewById(R.id.textView_nodata);
        merchantsRecyclerView = rootView.findViewById(R.id.shops_recyclerView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);
    }

    /**
     * Clears the session and restarts from the splash screen
     */
    private void restartApp() {
        CarloPreferences.getInstance(getContext()).logout();
        Intent intentOut = new Intent(getContext(), SplashScreenActivity.class);
        // Clears the whole task so the back button cannot return to screens of the logged-out
        // session.
        intentOut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentOut);
    }

    private void loadMerchants() {
        // Clears the query so the freshly loaded list is not shown under an old filter.
        searchView.setQuery("", false);
        searchView.clearFocus();
        // During a pull-to-refresh the swipe layout already shows its spinner, so the progress
        // indicator is shown only for other loads.
        if (!swipeRefreshLayout.isRefreshing())
            progressIndicator.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);

        CommonRequest requestCallback = new CommonRequest(getContext(), this::onLoadError);
        CustomerApi.create(requestCallback).getLatestShops(this::onMerchantsLoaded);
    }

    private void onSearchCloseClick(View View) {
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    private void onLoadError(ErrorType error, String errorMessage) {
        progressIndicator.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        showDebugToast(errorMessage);
        // Only an authentication error ends the session; other errors just show the message.
        if (error == ErrorType.AuthenticationError) {
            restartApp();
        }
    }

    private void onMerchantsLoaded(ArrayList<Shop> merchants, String message) {
        showMerchants(merchants);
    }

    private void onViewAllClick(View v) {
        // Replaces this fragment with the full merchant list and adds it to the back stack, so
        // back returns here.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MerchantsSendFragment()).addToBackStack("").commit();
    }

    /**
     * Each load builds a new adapter and re-registers the query listener, so searches filter the
     * current list rather than a stale one.
     */
    private void showMerchants(ArrayList<Shop> merchants) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        progressIndicator.setVisibility(View.GONE);
        final FilterableShopAdapter adapter = new FilterableShopAdapter(merchants);
        adapter.setListener(this);
        merchantsRecyclerView.setAdapter(adapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs only when the query is submitted; onQueryTextChange returns false
                // and does nothing, so typing alone does not filter.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // The item count is read right after creation, before any filter runs, so the message
        // reflects the unfiltered result.
        if (adapter.getItemCount() == 0) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(Shop shop) {
        Intent intent = PaymentProcessActivity.newShopIntent(requireContext(), shop);
        startActivity(intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Logs the screen through both AnalyticsHelper and AnalyticsEvents, under two different
        // names.
        AnalyticsHelper.trackScreen(getActivity(), "Send again to merchant");

        View rootView = inflater.inflate(R.layout.fragment_merchants_recent, container, false);

        bindViews(rootView);
        setupListeners();
        rootView.findViewById(R.id.btn_all).setOnClickListener(this::onViewAllClick);

        loadMerchants();

        // Track this screen
        AnalyticsEvents events = new AnalyticsEvents(requireContext());
        events.logScreenView("MerchantsRecentFragment");

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels requests in the shared ApiClient that are registered under the "TAG_RECENT" tag.
        ApiClient.getInstance(getContext()).cancelAll("TAG_RECENT");
    }

}
