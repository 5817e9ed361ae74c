/*
 * Lists the people the user invited, taken from the referral program request, with
 * pull-to-refresh. onCreateView inflates the layout, setupViews binds the progress bar, swipe
 * layout and adapter, then loadInvitees starts the request and the screen view is logged. The
 * response goes to onInviteesLoaded, or to onInviteesError on failure. The swipe layout's
 * refreshing state decides whether old rows are cleared before the request or only when the result
 * arrives. If no invitees remain after a load, the fragment navigates to the refer screen.
 */
package com.velrelin.carlo.views.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;

import app.adapters.InvitationAdapter;
import app.cache.ApiClient;
import app.cache.ErrorType;
import app.ids.ViewIds;
import app.model.FriendsLists;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.PaymentRequests;

import java.util.LinkedHashMap;
import java.util.Map;

public final class InviteesFragment extends BaseFragment {
    private InvitationAdapter adapter;
    private ProgressBar progressView;
    private SwipeRefreshLayout refreshLayout;

    @NonNull
    public Map<Integer, View> viewCache2;

    public InviteesFragment() {
        LinkedHashMap<Integer, View> linkedHashMap = new LinkedHashMap<>();
        this.viewCache2 = linkedHashMap;
    }

    /**
     * Needs setupViews to have run first, because it uses refreshLayout, adapter and progressView
     * without null checks.
     */
    private final void loadInvitees() {
        CommonRequest request;
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        // On a first load the list is emptied at once and the spinner shown. During a swipe
        // refresh the old rows stay visible until onInviteesLoaded clears them.
        if (!swipeRefreshLayout.isRefreshing()) {
            InvitationAdapter invitationAdapter = this.adapter;
            invitationAdapter.clearInvitations();
            ProgressBar progressBar = this.progressView;
            progressBar.setVisibility(View.VISIBLE);
        }
        // Failures from the request are routed to onInviteesError.
        request = new CommonRequest(getContext(), (errorType, message) -> {
            onInviteesError(this, errorType, message);
        });
        // The fragment is passed as the first argument, the same object onDetach passes to
        // cancelAll.
        PaymentRequests.create(request).getReferralProgram(this, "", "", 0, (friendsLists, message) -> {
            onInviteesLoaded(this, friendsLists, message);
        });
    }
    private final void setupViews(View view) {
        ProgressBar progressBar = (ProgressBar)view.findViewById(ViewIds.proccess_indicator);
        this.progressView = progressBar;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(ViewIds.swipeToRefresh);
        this.refreshLayout = swipeRefreshLayout;
        this.adapter = new InvitationAdapter();
        RecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
        InvitationAdapter invitationAdapter1 = this.adapter;

        recyclerView.setAdapter(invitationAdapter1);
        SwipeRefreshLayout swipeRefreshLayout1 = this.refreshLayout;

        // A swipe gesture reruns the same load. The swipe layout stays in its refreshing state,
        // which onInviteesLoaded and onInviteesError check and reset.
        swipeRefreshLayout1.setOnRefreshListener(() -> {
            onRefreshRequested(this);
        });
    }

    private static final void onRefreshRequested(InviteesFragment fragment) {
        fragment.loadInvitees();
    }

    /**
     * Hides both indicators and shows the message. The adapter is not touched, so whatever rows
     * were present stay.
     */
    private static final void onInviteesError(InviteesFragment fragment, ErrorType errorType, String message) {
        ProgressBar progressBar = fragment.progressView;
        progressBar.setVisibility(View.GONE);
        SwipeRefreshLayout swipeRefreshLayout = fragment.refreshLayout;
        swipeRefreshLayout.setRefreshing(false);
        fragment.showDebugToast(message);
    }

    private static final void onInviteesLoaded(InviteesFragment fragment, FriendsLists friends, String message) {
        Bundle bundle;
        SwipeRefreshLayout swipeRefreshLayout = fragment.refreshLayout;
        // Only a refresh reaches this branch with rows still present, so they are removed here
        // before the new ones are appended, which avoids duplicates.
        if (swipeRefreshLayout.isRefreshing()) {
            SwipeRefreshLayout swipeRefreshLayout1 = fragment.refreshLayout;
            swipeRefreshLayout1.setRefreshing(false);
            InvitationAdapter invitationAdapter1 = fragment.adapter;
            invitationAdapter1.clearInvitations();
        }
        ProgressBar progressBar = fragment.progressView;
        progressBar.setVisibility(View.GONE);
        InvitationAdapter invitationAdapter2 = fragment.adapter;
        // Appends the response's request list to whatever the adapter already holds.
        invitationAdapter2.addInvitations(friends.getRequests());
        InvitationAdapter invitationAdapter = fragment.adapter;
        // The count is checked after appending. For example, a refresh that returns no requests
        // clears the old rows, leaves 0 items, and moves to the refer screen with "ARD_SHOW" set
        // to true.
        if (invitationAdapter.getItemCount() == 0) {
            bundle = new Bundle();
            bundle.putBoolean("ARD_SHOW", true);

            NavController it = NavHostFragment.findNavController(fragment);
            it.navigate(R.id.action_inviteesFragment_to_referFragment, bundle);
        }
    }
    @Override
    public void clearViewCache() {
        this.viewCache2.clear();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitees, viewGroup, false);
        this.setupViews(view);
        // Runs after setupViews because loadInvitees dereferences the fields it assigns.
        this.loadInvitees();
        Context context = this.requireContext();
        (new AnalyticsEvents(context)).logScreenView("InviteesFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the pending requests tagged with this fragment, so no callback touches views
        // after detach.
        ApiClient.getInstance(this.getContext()).cancelAll(this);
    }
}
