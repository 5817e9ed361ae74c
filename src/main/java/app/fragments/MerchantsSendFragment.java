/*
 * Lists shops page by page for paying a merchant, with search, pull-to-refresh and endless
 * scrolling, and opens the payment screen for the tapped shop. Every load goes through
 * loadMerchants, which sends a search with the current query and page. Results land in
 * showMerchants and failures in onLoadError. The fields page, loading and endReached are shared by
 * the scroll listener, search, refresh and both result handlers: search and refresh reset page to
 * 1 and endReached to false, and scrolling advances page. onCreateView must bind views before
 * wiring listeners and loading, since each step uses the views or adapter set by the one before.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.EndlessScrollListener;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;

import app.cache.ErrorType;
import app.cache.ApiClient;

import api.customer.CustomerApi;
import api.customer.CommonRequest;

import analytics.AnalyticsEvents;

import app.model.Shop;
import app.adapters.ShopListAdapter;

import java.util.ArrayList;

public class MerchantsSendFragment extends BaseFragment implements ShopListAdapter.ShopClickListener {
    private SearchView searchView;
    private ProgressBar progressIndicator;
    private TextView noDataView;
    private RecyclerView recyclerView;
    private ShopListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Number of shops a full page is expected to hold; a shorter page marks the end of the list.
     */
    private final int pageSize = 20;
    /**
     * One-based page number sent with the next request.
     */
    private int page = 1;
    private boolean loading = false;
    private boolean endReached = false;

    private void initListeners() {
        adapter = new ShopListAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public boolean isLastPage() {
                return endReached;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMore() {
                // loading is set before the request and cleared in showMerchants or onLoadError, so
                // loadMore cannot fire again until the request ends.
                loading = true;
                // Advanced before the request so loadMerchants asks for the next page; onLoadError
                // rolls it back if that request fails.
                page++;
                loadMerchants();
            }
        });

        swipeRefresh.setOnRefreshListener(this::refreshList);

        // search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke restarts from page 1 with the whole current query, after
                // cancelling pending requests under the "SearchActivity" tag.
                ApiClient.getInstance(getContext()).cancelAll("SearchActivity");
                page = 1;
                endReached = false;
                loadMerchants();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because the search already ran as the text changed.
                searchView.clearFocus();
                return true;
            }
        });

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Replaces the SearchView's own close-button handling with clearSearch.
        closeButton.setOnClickListener(this::clearSearch);
    }

    private void bindViews(View root) {
        searchView = root.findViewById(R.id.searchView);
        progressIndicator = root.findViewById(R.id.proccess_indicator);
        noDataView = root.findViewById(R.id.textView_nodata);
        recyclerView = root.findViewById(R.id.shops_recyclerView);
        swipeRefresh = root.findViewById(R.id.swipeToRefresh);
    }

    private void navigateToSplash() {
        CarloPreferences.getInstance(getContext()).logout();
        Intent intent = new Intent(getContext(), SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void loadMerchants() {
        // show loading
        if (!swipeRefresh.isRefreshing() && page == 1) {
            adapter.clear();
            progressIndicator.setVisibility(View.VISIBLE);
        }

        noDataView.setVisibility(View.GONE);

        CommonRequest request = new CommonRequest(getContext(), this::onLoadError);
        // The query is read from the SearchView at call time, so a refresh or a scroll reuses
        // whatever text is typed.
        CustomerApi.create(request).searchShops(0, searchView.getQuery().toString(), page, this::onMerchantsLoaded);
    }

    private void refreshList() {
        page = 1;
        endReached = false;
        loadMerchants();
    }

    private void clearSearch(View v) {
        ((EditText) searchView.findViewById(R.id.search_src_text)).setText("");
        searchView.clearFocus();
        // Passing false keeps the empty query from being submitted; the emptied text still reaches
        // onQueryTextChange, which reloads page 1.
        searchView.setQuery("", false);
    }

    private void onLoadError(ErrorType type, String error) {
        progressIndicator.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        showDebugToast(error);

        // An authentication failure logs the user out and restarts at the splash screen in a new
        // task, clearing the current one.
        if (type == ErrorType.AuthenticationError)
            navigateToSplash();

        // A failed page keeps its footer; the next scroll asks for the same page again and
        // showMerchants then removes the footer.
        if (loading) {
            loading = false;
            page--;
        }
    }

    private void onMerchantsLoaded(ArrayList<Shop> result, String message) {
        // The server message is not used.
        showMerchants(result);
    }

    private void showMerchants(ArrayList<Shop> merchantList) {
        // A pull-to-refresh result replaces the whole list here rather than in loadMerchants.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
            adapter.clear();
        }

        progressIndicator.setVisibility(View.GONE);
        loading = false;
        // The footer left from the previous page is removed before the new rows are appended.
        adapter.removeLoading();
        adapter.addAll(merchantList);

        // Example: 20 shops returned means a footer is added and scrolling may load the next page.
        // 7 or 0 returned sets endReached, so no more pages are requested.
        if (pageSize > merchantList.size())
            endReached = true;
        else
            adapter.addLoading();
        // A first page with no results leaves the adapter empty and shows the empty-state text.
        if (adapter.getItemCount() == 0)
            noDataView.setVisibility(View.VISIBLE);
        else
            noDataView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(Shop shop) {
        startActivity(PaymentProcessActivity.newShopIntent(requireContext(), shop));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.getInstance(getActivity(), "Send to Merchants");
        View view = inflater.inflate(R.layout.fragment_merchants_send, container, false);
        bindViews(view);
        initListeners();
        loadMerchants();

        new AnalyticsEvents(requireContext()).logScreenView("MerchantsSendFragment");

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the same tag as the search, so pending searches stop once the fragment detaches.
        ApiClient.getInstance(getContext()).cancelAll("SearchActivity");
    }
}
