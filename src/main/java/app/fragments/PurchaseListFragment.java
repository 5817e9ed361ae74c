/*
 * Paged transaction list for the month in the shared ItemsViewModel, optionally narrowed by a
 * filter and a user id. A month change, or an OK result from TransactionDetailsActivity, resets to
 * page 1 and reloads. Scrolling near the end lets EndlessScrollListener call loadMore, which
 * advances the page and requests the next batch. showPurchases appends rows, toggles the empty
 * layout and marks the last page. onLoadError rolls the page counter back. The isLoading and
 * isLastPage flags are the shared state that keep the scroll listener from issuing overlapping or
 * pointless requests.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.CarloUser.TransactionDetailsActivity;
import com.velrelin.carlo.views.Utils.EndlessScrollListener;

import app.adapters.TransactionAdapter;
import app.cache.ApiClient;
import app.cache.ErrorType;
import api.customer.CommonRequest;
import api.customer.PaymentRequests;
import app.model.ItemsViewModel;
import app.model.MonthlySummary;
import app.model.Transaction;
import analytics.AnalyticsEvents;

import java.util.ArrayList;

public class PurchaseListFragment extends BaseFragment implements TransactionAdapter.OnTransactionClickListener {

    private TransactionAdapter adapter;
    private CommonRequest loader;

    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    /**
     * Matches the details activity's result back to onActivityResult.
     */
    private final int requestCode = 94;
    /**
     * A batch smaller than this marks the last page, so 20 rows allow another load and 19 stop it.
     */
    private final int pageSize = 20;

    /**
     * One-based; page 1 means a fresh list.
     */
    private int page = 1;
    private boolean isLoading = false, isLastPage = false;
    private String filter, userId;

    private void loadPurchases() {
        emptyLayout.setVisibility(View.GONE);

        // The full spinner appears only for the first page; later pages rely on the adapter's
        // loading row.
        if (page == 1)
            progressBar.setVisibility(View.VISIBLE);

        ItemsViewModel model = new ViewModelProvider(getActivity()).get(ItemsViewModel.class);
        // Requires the view model to already hold a summary, since its month and year are read
        // directly.
        MonthlySummary summary = model.getItems().getValue();

        PaymentRequests paymentAPI = PaymentRequests.create(loader);
        paymentAPI.getCustomerTransactions(this, summary.getMonth(), summary.getYear(), page, filter, userId, this::onPurchasesLoaded);
    }

    /**
     * The error parameter is not read; failures go through onLoadError via the loader.
     */
    private void onPurchasesLoaded(ArrayList<Transaction> purchases, String error) {
        showPurchases(purchases);
    }

    private void onLoadError(ErrorType reason, String message) {
        progressBar.setVisibility(View.GONE);
        // Example: loadMore moved page from 2 to 3 and the request failed, so page returns to 2
        // and the next scroll retries page 3. A failed page-1 reload is left alone.
        if (isLoading && page > 1)
            page--;
        isLoading = false;
        showDebugToast(message);
    }

    /**
     * Resetting state and cancelling before loading keeps an older page from landing in the new
     * month's list.
     */
    private void onSessionChanged(MonthlySummary summary) {
        page = 1;
        isLastPage = false;
        adapter.clearTransactions();

        ApiClient.getInstance(getContext()).cancelAll(this);
        loadPurchases();
    }

    public static PurchaseListFragment newInstance(String filter) {
        PurchaseListFragment fragment = new PurchaseListFragment();
        Bundle args = new Bundle();
        args.putString("filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    public static PurchaseListFragment newInstanceWithId(String filter, String id) {
        PurchaseListFragment fragment = new PurchaseListFragment();
        Bundle args = new Bundle();
        args.putString("filter", filter);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private void showPurchases(ArrayList<Transaction> transactions) {
        // Page 1 replaces the list instead of appending to it.
        if (page == 1)
            adapter.clearTransactions();

        progressBar.setVisibility(View.GONE);
        isLoading = false;
        // The footer row is removed before new rows are added; it is re-added below only when a
        // full page suggests more remain.
        adapter.hideLoading();
        adapter.addTransactions(transactions);

        if (adapter.getItemCount() > 0)
            emptyLayout.setVisibility(View.GONE);
        else
            emptyLayout.setVisibility(View.VISIBLE);

        // A final page of exactly 20 rows still shows the loading row, so one more request follows
        // and returns fewer rows, which ends paging.
        if (pageSize > transactions.size()) {
            isLastPage = true;
        } else {
            adapter.showLoading();
        }
    }

    protected void initViews(View view) {
        // The layout must already give the RecyclerView a LinearLayoutManager, because the scroll
        // listener casts to it.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        emptyLayout = view.findViewById(R.id.empty_layout);
        progressBar = view.findViewById(R.id.proccess_indicator);

        PurchaseListFragment fragment = this;

        // loadMore sets isLoading before requesting, so the listener won't fire again until
        // showPurchases or onLoadError clears the flag; a failed page keeps its loading row.
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public boolean isLastPage() {
                return fragment.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return fragment.isLoading;
            }

            @Override
            protected void loadMore() {
                // The flag is set before the request, so further scroll events are ignored until
                // the response or error arrives.
                isLoading = true;
                page++;
                loadPurchases();
            }
        });

        adapter = new TransactionAdapter(getContext());
        adapter.clickListener = this;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onTransactionClick(Transaction transaction) {
        Intent intent = new Intent(getContext(), TransactionDetailsActivity.class);
        intent.putExtra("transaction", transaction);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from page 1 only for an OK result from this fragment's own request code; other
        // results pass straight to super.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            page = 1;
            isLastPage = false;
            adapter.clearTransactions();
            loadPurchases();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        PurchaseListFragment fragment = this;
        // Created in onAttach; loadPurchases needs it before any request can be made.
        this.loader = new CommonRequest(context, (type, message) -> fragment.onLoadError(type, message));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_purchases_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels this fragment's pending requests so their callbacks never touch a detached
        // fragment.
        ApiClient.getInstance(getContext()).cancelAll(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);

        // Without arguments, userId and filter stay null and are passed to the request as null.
        if (getArguments() != null) {
            userId = getArguments().getString("id");
            filter = getArguments().getString("filter");
        }

        // get a reference to the ActivityViewModel
        ItemsViewModel model = new ViewModelProvider(getActivity()).get(ItemsViewModel.class);

        PurchaseListFragment fragment = this;
        // Bound to the view lifecycle. LiveData delivers the current summary when the view starts,
        // which performs the initial load.
        model.getItems().observe(getViewLifecycleOwner(), monthlySummary -> fragment.onSessionChanged(monthlySummary));

        AnalyticsEvents events = new AnalyticsEvents(requireContext());
        events.logScreenView("PurchasesAllFragment");
    }
}
