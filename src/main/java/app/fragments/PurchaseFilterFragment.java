/*
 * Shows purchases grouped by category for the month held in the activity-scoped ItemsViewModel.
 * onAttach builds a CommonRequest whose error callback hides the spinner. onViewCreated reads the
 * "filter" argument and observes the view model. Each new MonthlySummary cancels this fragment's
 * pending requests, clears the adapter and requests that month's groups. The "data" array of the
 * JSON response is parsed into CategoryStats and appended, and tapping a group with a non-zero
 * total opens PurchasesByActivity.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.CarloUser.PurchasesByActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.adapters.PurchaseGroupAdapter;
import app.cache.ApiClient;
import app.cache.ErrorType;
import api.customer.CommonRequest;
import api.customer.PaymentRequests;
import app.model.CategoryStats;
import app.model.ItemsViewModel;
import app.model.MonthlySummary;
import analytics.AnalyticsEvents;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFilterFragment extends BaseFragment implements PurchaseGroupAdapter.OnGroupClickListener {

    /**
     * Replaced in onViewCreated by the "filter" argument; it becomes null if that key is missing.
     */
    private String filter = "";
    private PurchaseGroupAdapter adapter;
    /**
     * Created in onAttach; loadGroups depends on it, so it cannot run before attach.
     */
    private CommonRequest loader;

    private LinearLayout emptyLayout;
    private ProgressBar progressBar;

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        emptyLayout = view.findViewById(R.id.empty_layout);
        progressBar = view.findViewById(R.id.proccess_indicator);

        adapter = new PurchaseGroupAdapter(getContext());
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }

    private void loadGroups(String month, String year) {
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        PaymentRequests paymentAPI = PaymentRequests.create(loader);
        paymentAPI.getMyPurchases(this, month, year, filter, this::onGroupsResponse);
    }

    /**
     * The error parameter is not read; failures arrive through the loader's callback, onLoadError,
     * instead.
     */
    private void onGroupsResponse(String response, String error) {
        parseGroups(response);
    }

    private void onLoadError(ErrorType reason, String message) {
        // Only the spinner is hidden; the empty layout stays hidden after a failure.
        progressBar.setVisibility(View.GONE);
        showDebugToast(message);
    }

    private void onSessionChanged(MonthlySummary summary) {
        // Cancelling first keeps a slow response for the previous month from being appended after
        // the adapter is cleared.
        ApiClient.getInstance(getContext()).cancelAll(this);
        adapter.clearGroups();
        loadGroups(summary.getMonth(), summary.getYear());
    }

    public static PurchaseFilterFragment newInstance(String filter) {
        PurchaseFilterFragment fragment = new PurchaseFilterFragment();
        Bundle args = new Bundle();
        args.putString("filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If parsing fails, groups stays an empty list, so the adapter adds nothing and, if it was
     * empty, the empty layout is shown.
     */
    private void parseGroups(String response) {
        List<CategoryStats> groups = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        try {
            JSONObject json = new JSONObject(response);
            groups = Arrays.asList(gson.fromJson(json.getString("data"), CategoryStats[].class));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressBar.setVisibility(View.GONE);
        adapter.addGroups(groups);

        if (adapter.getItemCount() > 0)
            emptyLayout.setVisibility(View.GONE);
        else
            emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGroupClick(CategoryStats group) {
        // Groups with a zero total are not opened.
        if (group.getTotal().compareTo(new BigDecimal(0)) != 0) {
            Intent intent = new Intent(getContext(), PurchasesByActivity.class);
            intent.putExtra("purchase_group", group);
            intent.putExtra("filter", filter);
            // The current MonthlySummary is passed along, so the detail screen opens on the same
            // month.
            ItemsViewModel model = new ViewModelProvider(getActivity()).get(ItemsViewModel.class);
            intent.putExtra("purchase_date", (Serializable) model.getItems().getValue());
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        PurchaseFilterFragment fragment = this;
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
        // Cancels any request still tagged with this fragment so no callback reaches a detached
        // fragment.
        ApiClient.getInstance(getContext()).cancelAll(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        // Assumes arguments exist, as newInstance guarantees.
        filter = getArguments().getString("filter");

        ItemsViewModel model = new ViewModelProvider(getActivity()).get(ItemsViewModel.class);

        PurchaseFilterFragment fragment = this;
        // Observation is tied to the view lifecycle, and LiveData delivers the current value when
        // the view starts, which triggers the first load.
        model.getItems().observe(getViewLifecycleOwner(), month -> fragment.onSessionChanged(month));

        AnalyticsEvents events = new AnalyticsEvents(requireContext());
        events.logScreenView("PurchasesGroupsFragment");
    }
}
