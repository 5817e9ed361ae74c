/*
 * Lists merchant shops page by page, filtered by a category strip and a search box, with
 * pull-to-refresh and a map action. onCreateView binds views, wires adapters and listeners, then
 * loads categories. When the categories arrive, loadShops fetches the first page, and each page
 * response passes through showShops. The fields page, loading and endReached are shared by the
 * scroll listener, the swipe refresh, the search box and the category filter. Every restart sets
 * page back to 1 and clears endReached. An authentication error on either request logs the user
 * out and restarts at the splash screen.
 */
package com.velrelin.carlo.views.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.CarloUser.MapMerchantsActivity;
import com.velrelin.carlo.views.CarloUser.ShopDetailsActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.EndlessScrollListener;
import com.velrelin.carlo.views.payment.PaymentViewModel;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;

import app.adapters.FilterAdapter;
import app.adapters.ShopListAdapter;
import app.cache.ApiClient;
import app.cache.ErrorType;
import app.model.NamedEntity;
import app.model.Shop;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import java.util.ArrayList;
import java.util.Objects;
import java.util.stream.IntStream;

public class MerchantsFragment extends com.velrelin.carlo.masters.BaseFragment implements FilterAdapter.OnFilterSelectedListener, ShopListAdapter.ShopClickListener {
    private FilterAdapter categoriesAdapter;
    private RecyclerView categoriesRecycler;
    /**
     * Set when a page returns fewer than 20 shops. Cleared by reload, a search text change and a
     * category change.
     */
    private boolean endReached;
    private boolean loading;
    /**
     * 1-based page number sent with each shop search.
     */
    private int page;
    private PaymentViewModel paymentViewModel;

    private SearchView searchView;
    private ProgressBar progressBar;
    private RecyclerView shopsRecycler;
    private ShopListAdapter shopsAdapter;
    private TextView textView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Comes from the "category_id" argument. It is parsed as an int in scrollToCategory to
     * preselect that category.
     */
    private String categoryId;
    /**
     * Empty unless a "city_code" argument is given. When it is set and differs from the selected
     * city's id, preselection is skipped and a toast is shown instead.
     */
    private String cityCode = "";

    private final int pageSize = 20;

    public MerchantsFragment() {
        this.page = 1;
        this.loading = false;
        this.endReached = false;
    }

    /**
     * Must run after bindViews, because it dereferences the bound views. It creates the two
     * adapters that loadShops and onCategoriesLoaded rely on.
     */
    private void setupListeners() {
        this.categoriesAdapter = new FilterAdapter();
        this.categoriesAdapter.setListener( this);
        this.categoriesRecycler.setAdapter( this.categoriesAdapter);
        this.shopsAdapter = new ShopListAdapter();
        this.shopsAdapter.setListener(this);
        this.shopsRecycler.setAdapter(this.shopsAdapter);
        // The cast requires the shops list layout to use a LinearLayoutManager.
        this.shopsRecycler.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) this.shopsRecycler.getLayoutManager()) {
            @Override
            public boolean isLoading() {
                return MerchantsFragment.this.endReached;
            }

            @Override
            public boolean isLastPage() {
                return MerchantsFragment.this.loading;
            }

            @Override
            protected void loadMore() {
                MerchantsFragment merchantsFragment = MerchantsFragment.this;
                merchantsFragment.loading = true;
                // Pages are 1-based; a failed load steps the page back in onShopsError.
                merchantsFragment.page++;
                merchantsFragment.loadShops();
            }
        });
        this.swipeRefreshLayout.setOnRefreshListener(() -> MerchantsFragment.this.reload());
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String str) {
                // Cancels requests under the "SearchActivity" tag, then restarts at page 1 for
                // every text change. Searching happens while typing, not on submit.
                ApiClient.getInstance(MerchantsFragment.this.getContext()).cancelAll("SearchActivity");
                MerchantsFragment merchantsFragment = MerchantsFragment.this;
                merchantsFragment.page = 1;
                merchantsFragment.endReached = false;
                merchantsFragment.loadShops();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String str) {
                // Submit only drops focus, because the results for the typed text were already
                // requested in onQueryTextChange.
                MerchantsFragment.this.searchView.clearFocus();
                return true;
            }
        });
        ((ImageView) this.searchView.findViewById(R.id.search_close_btn)).setOnClickListener( (v) -> MerchantsFragment.this.clearSearch(v));
    }

    private void bindViews(View view) {
        this.searchView = view.findViewById(R.id.searchView);
        this.progressBar = view.findViewById(R.id.proccess_indicator);
        this.textView = view.findViewById(R.id.textView_nodata);
        this.categoriesRecycler = view.findViewById(R.id.categories_recyclerView);
        this.shopsRecycler = view.findViewById(R.id.shops_recyclerView);
        this.swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
    }

    private void navigateToSplash() {
        CarloPreferences.getInstance(getContext()).logout();
        Intent intent = new Intent(getContext(), SplashScreenActivity.class);
        // These flags clear the existing task, so the splash screen starts a fresh task and back
        // does not return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void loadCategories() {
        this.progressBar.setVisibility(View.VISIBLE);
        CommonRequest commonRequest = new CommonRequest(getContext(), (errorType, message) -> MerchantsFragment.this.onCategoriesError(errorType, message));
        CustomerApi.create(commonRequest).getAllCategories(this, (categories, message) -> MerchantsFragment.this.onCategoriesLoaded(categories, message));
    }

    private void loadShops() {
        // Only a fresh first page that was not started by a swipe clears the list and shows the
        // spinner. Later pages append to the list, and a swipe refresh leaves clearing to
        // showShops.
        if (!this.swipeRefreshLayout.isRefreshing() && this.page == 1) {
            this.shopsAdapter.clear();
            this.progressBar.setVisibility(View.VISIBLE);
        }
        this.textView.setVisibility(View.GONE);
        CommonRequest commonRequest = new CommonRequest(getContext(), (errorType, message) -> MerchantsFragment.this.onShopsError(errorType, message));
        // The request combines the category adapter's selected id, the current query text and the
        // page number.
        CustomerApi.create(commonRequest).searchShops(this.categoriesAdapter.getSelectedId(), this.searchView.getQuery().toString(), this.page, (shops, message) -> MerchantsFragment.this.onShopsLoaded(shops, message));
    }

    private void reload() {
        this.page = 1;
        this.endReached = false;
        loadShops();
    }

    private void clearSearch(View view) {
        EditText editText = this.searchView.findViewById(R.id.search_src_text);
        editText.setText("");
        this.searchView.clearFocus();
        this.searchView.setQuery("", false);
    }

    private void onCategoriesError(ErrorType errorType, String str) {
        this.progressBar.setVisibility(View.GONE);
        showDebugToast(str);
        if (errorType == ErrorType.AuthenticationError) {
            navigateToSplash();
        }
    }

    private void onCategoriesLoaded(ArrayList<NamedEntity> arrayList, String str) {
        this.categoriesAdapter.clear();
        this.categoriesAdapter.addItems(arrayList);
        // With no categories the no-data text is shown and no shop search is started.
        if (arrayList.isEmpty()) {
            this.progressBar.setVisibility(View.GONE);
            this.textView.setVisibility(View.VISIBLE);
        } else {
            this.textView.setVisibility(View.GONE);

            // Example: a city_code of "A" while the selected city's id is "B" shows the
            // invalid-link toast and ignores categoryId. With an empty city_code or matching ids,
            // the category is preselected when one was given.
            if (!cityCode.isEmpty() && !Objects.equals(CarloPreferences.getInstance(requireContext()).getSelectedCity().getId(), cityCode)) {
                showDebugToast( getString(R.string.dynamiclink_not_valid));
            } else if (categoryId != null)
                scrollToCategory(categoryId);

            loadShops();
            // Makes onPrepareOptionsMenu run again. It now sees a non-empty category adapter and
            // reveals the map action.
            getActivity().invalidateOptionsMenu();
        }
    }

    private void onShopsError(ErrorType errorType, String str) {
        this.progressBar.setVisibility(View.GONE);
        this.swipeRefreshLayout.setRefreshing(false);
        showDebugToast(str);
        if (errorType == ErrorType.AuthenticationError) {
            navigateToSplash();
        }
        // A failed page keeps its loading row; the next scroll asks for the same page again and
        // onShopsLoaded then removes the row.
        if (this.loading) {
            this.loading = false;
            this.page--;
        }
    }

    private void onShopsLoaded(ArrayList<Shop> arrayList, String str) {
        showShops(arrayList);
    }

    private boolean isCategoryAt(int categoryId, int index) {
        return ((NamedEntity) this.categoriesAdapter.getItems().get(index)).getId() == categoryId;
    }

    private void openMap() {
        Intent intent = new Intent(getContext(), MapMerchantsActivity.class);
        ArrayList<NamedEntity> arrayList = new ArrayList(this.categoriesAdapter.getItems());
        NamedEntity toRemove=null;

        for (NamedEntity merchantCategory : arrayList) {
            // When the selected city's id equals "MC" (ignoring case), the first category for
            // which isUnset() is true is dropped from the copy passed to the map. The break means
            // at most one is removed, and the adapter's own list is left untouched.
            if (CarloPreferences.getInstance(getContext()).getSelectedCity().getId().equalsIgnoreCase("MC") && merchantCategory.isUnset()) {
                toRemove = merchantCategory;
                break;
            }
        }

        if (toRemove != null) {
           arrayList.remove(toRemove);
        }
        intent.putExtra("categories", arrayList);
        intent.putExtra("selected_cat_id", this.categoriesAdapter.getSelectedId());
        startActivity(intent);
    }

    private void scrollToCategory(String id) {
        final int categoryId = Integer.parseInt(id);
        try {
            // Finds the first adapter index whose id equals the parsed one. If none matches,
            // getAsInt throws, the catch logs it, and the selection stays as it was.
            int pos = IntStream.range(0, categoriesAdapter.getItemCount())
                    .filter(index -> isCategoryAt(categoryId, index))
                    .findFirst()
                    .getAsInt();
            ((FilterAdapter) this.categoriesRecycler.getAdapter()).setSelectedIndex(pos);
            // Scrolls to two rows before the match; for example, a match at index 5 scrolls to
            // position 3.
            this.categoriesRecycler.getLayoutManager().scrollToPosition(pos - 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showShops(ArrayList<Shop> arrayList) {
        // During a swipe refresh the old rows were kept on screen, so they are cleared here, just
        // before the fresh first page is added.
        if (this.swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setRefreshing(false);
            this.shopsAdapter.clear();
        }
        this.progressBar.setVisibility(View.GONE);
        this.loading = false;
        // The loading footer row is removed before appending, so a new one can be added after the
        // new items.
        this.shopsAdapter.removeLoading();
        this.shopsAdapter.addAll(arrayList);
        // A page with fewer than 20 shops counts as the last one. For example, 7 shops sets
        // endReached, while a full 20 adds a loading footer row for the next page.
        if (20 > arrayList.size()) {
            this.endReached = true;
        } else {
            this.shopsAdapter.addLoading();
        }
        // Checked after the footer may have been added, so the no-data text only appears when no
        // rows at all remain.
        if (this.shopsAdapter.getItemCount() == 0) {
            this.textView.setVisibility(View.VISIBLE);
        } else {
            this.textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFilterSelected(NamedEntity category) {
        // A category change drops in-flight searches and restarts from page 1 with the new
        // selected id.
        ApiClient.getInstance(getContext()).cancelAll("SearchActivity");
        this.page = 1;
        this.endReached = false;
        loadShops();
    }

    @Override
    public void onItemClick(Shop company) {
        // The shop goes into a ViewModel scoped to this fragment, and the details screen receives
        // only the shop id.
        this.paymentViewModel.setShop(company);
        Intent intent = new Intent(getContext(), ShopDetailsActivity.class);
        intent.putExtra("shop_id", company.getId());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            if (getArguments().containsKey("category_id")) {
                categoryId = (String) getArguments().get("category_id");
            }
            cityCode = getArguments().getString("city_code", "");
        }
        // Scoped to this fragment, so the same PaymentViewModel instance lasts across view
        // recreation while the fragment is alive.
        this.paymentViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        AnalyticsHelper.trackScreen(getActivity(), "Merchants");
        View inflate = layoutInflater.inflate(R.layout.fragment_merchants, viewGroup, false);
        bindViews(inflate);
        setupListeners();
        // Shops are not requested here. onCategoriesLoaded starts the first shop search once the
        // category adapter has its items.
        loadCategories();

        AnalyticsEvents analytics = new AnalyticsEvents(requireContext());
        analytics.logScreenView("MerchantsFragment");

        return inflate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels both the search-tagged requests and those tagged with this fragment.
        ApiClient.getInstance(getContext()).cancelAll("SearchActivity");
        ApiClient.getInstance(getContext()).cancelAll(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the map action is handled here; every other item goes to the base class.
        if (menuItem.getItemId() != R.id.action_map) {
            return super.onOptionsItemSelected(menuItem);
        }
        openMap();
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The notification action is always hidden. The map action is only ever made visible here,
        // once categories are present.
        menu.findItem(R.id.action_notification).setVisible(false);
        if (this.categoriesAdapter.getItemCount() != 0) {
            menu.findItem(R.id.action_map).setVisible(true);
        }
    }
}
