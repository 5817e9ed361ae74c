/*
 * Shows the referral screen: the invite text and referral code from stored settings, a list of
 * referral messages, and a preview of the friends the user has invited. Two requests run. One
 * fetches referral messages and invitees and fills the instructions list and the invited row. The
 * other checks the referral program records to toggle the empty-state text, unless an argument
 * asks for that state directly. The messages list is one list owned by the fragment and handed to
 * the adapter, which is refreshed in place on each load.
 */
package com.velrelin.carlo.views.Fragments;

import mappers.InviteeMapper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import api.customer.PaymentRequests;

import app.adapters.RecentListAdapter;
import app.adapters.ReferralMessageAdapter;
import app.cache.ErrorType;
import app.fragments.BaseFragment;
import app.model.FriendsLists;
import app.model.FriendsViewModel;
import app.model.Invited;
import app.model.ReferralMessage;
import app.model.ReferralMessages;
import app.model.ReferralSetting;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.InviteesListActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import java.util.ArrayList;
import java.util.List;

import androidx.core.text.HtmlCompat;

public class ReferFragment extends BaseFragment {
    private RecyclerView mainRecycler;
    private TextView noDataView, peopleReferredCount, seeAllButton, referralCodeView;
    private RecyclerView invitedFriendsList;
    private ConstraintLayout instructionsLayout, peopleReferredLayout;
    private TextView peopleReferredLabel;
    /**
     * The adapter keeps this same list, so it must be changed in place and never replaced.
     */
    private List<ReferralMessage> referrals = new ArrayList<>();
    private ReferralMessageAdapter referralAdapter;
    private final InviteeMapper mapper = new InviteeMapper();

    /**
     * Load the invited friends and referral messages
     */
    private void loadInvitees() {
        final ReferFragment fragment = this;
        // Page 1 is requested; failures go to onInviteSent and results to bindInvitees, which uses
        // the view fields set in onCreateView.
        CustomerApi.create(new CommonRequest(getContext(), (c, s) -> fragment.onInviteSent(c, s)))
                .getReferralMessages(1, (o, s) -> fragment.bindInvitees(o, s));
    }

    /**
     * Show the message of a failed invitees request
     */
    private void onInviteSent(ErrorType c, String msg) {
        showMessage(msg);
    }

    /**
     * Open an invitees list with all invited friends
     */
    private void openInvitees(final View v) {
        startActivity(new Intent(getContext(), InviteesListActivity.class));
    }

    /**
     * Bind referred people from loaded list
     */
    private void bindInvitees(ReferralMessages list, String title) {
        /*
         * Display already invited friends
         */
        if (list != null) {
            // The shared list is emptied before the messages are added, so repeated loads do not
            // duplicate entries in the adapter.
            if (!list.getMessages().isEmpty()) {
                instructionsLayout.setVisibility(View.VISIBLE);
                // The shared list is emptied before the messages are added, so repeated loads do
                // not duplicate entries in the adapter.
                referrals.clear();
                referrals.addAll(list.getMessages());
                referralAdapter.notifyDataSetChanged();
            } else {
                instructionsLayout.setVisibility(View.GONE);
            }

            if (!list.getInvitedList().isEmpty()) {
                noDataView.setVisibility(View.GONE);
                final ReferFragment fragment = this;
                seeAllButton.setOnClickListener(v -> fragment.openInvitees(v));
                peopleReferredLayout.setVisibility(View.VISIBLE);
                // The count shows the full number of invitees, for example "(7)", even though at
                // most five are listed below.
                peopleReferredCount.setText("(" + String.valueOf(list.getInvitedList().size()) + ")");
                /*
                 * Only show first 5 items
                 */
                List<Invited> invited = list.getInvitedList();
                if (invited.size() > 5) {
                    // With 7 invitees, subList(0, 5) shows the first five; the rest are reachable
                    // through the see all button.
                    invited = invited.subList(0, 5);
                }
                RecentListAdapter adapter = new RecentListAdapter(requireContext(), mapper.map(invited), false);
                adapter.setReferral(true);
                // A new horizontal layout manager and adapter are set on each load rather than
                // updating the old ones.
                invitedFriendsList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
                invitedFriendsList.setAdapter(adapter);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                peopleReferredLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Share the referral of the user
     */
    private void onSubmitClicked(final FriendsViewModel user, final View v) {
        shareReferral(user);
    }

    /**
     * Copy the referral code
     */
    private void onReferralCodeClicked(final FriendsViewModel user, final View v) {
        // The email is what the referral code view shows, so that is the value copied.
        copyToClipboard(user.getEmail());
    }

    /**
     * Show the message of a failed payment requests request
     */
    private void onShareResult(ErrorType c, String s) {
        showMessage(s);
    }

    /**
     * Handle empty record
     */
    private static void updateNoDataVisibility(View view, FriendsLists list, String header) {
        boolean empty = list.getRequests().isEmpty();
        int visibility = empty ? View.VISIBLE : View.GONE;
        // This writes the same empty-state view that bindInvitees also toggles, so whichever
        // response arrives last decides its visibility.
        view.findViewById(R.id.textView_nodata).setVisibility(visibility);
    }

    /**
     * Observe the records for empty state
     */
    private void observeNoData(View view) {
        final ReferFragment fragment = this;
        PaymentRequests.create(new CommonRequest(requireContext(), (c, s) -> fragment.onShareResult(c, s)))
                .getReferralProgram(this, "", "", 0, (list, header) -> updateNoDataVisibility(view, list, header));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.trackScreen(getActivity(), "Refer friends");
        View view = inflater.inflate(R.layout.fragment_refer, container, false);
        final FriendsViewModel user = CarloPreferences.getInstance(getContext()).getUser();
        ReferralSetting setting = CarloPreferences.getInstance(getContext()).getReferralSetting();
        ((TextView) view.findViewById(R.id.invite_message)).setText(HtmlCompat.fromHtml(setting.getBody(), 0));
        ((TextView) view.findViewById(R.id.tv_referral_code)).setText(user.getEmail());
        /*
         * Show the empty state right away when the arguments ask for it
         */
        if (getArguments() != null) {
            // When the flag is true, the empty state is shown and the records request is never
            // made.
            boolean hasNoData = getArguments().getBoolean("ARD_SHOW");
            if (hasNoData) {
                view.findViewById(R.id.textView_nodata).setVisibility(View.VISIBLE);
            } else {
                observeNoData(view);
            }
        } else {
            observeNoData(view);
        }
        /*
         * Bind the referral of the user account
         */
        bindReferral(user);
        /*
         * Bind referral submission button
         */
        final ReferFragment fragment = this;
        view.findViewById(R.id.button_submit).setOnClickListener(v -> fragment.onSubmitClicked(user, v));
        view.findViewById(R.id.tv_referral_code).setOnClickListener(v -> fragment.onReferralCodeClicked(user, v));

        // These fields must be set before loadInvitees below, because bindInvitees reads them when
        // the response arrives.
        mainRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
        noDataView = (TextView) view.findViewById(R.id.textView_nodata);
        invitedFriendsList = (RecyclerView) view.findViewById(R.id.rv_invited_friends);
        instructionsLayout = (ConstraintLayout) view.findViewById(R.id.instructions_constraint);
        peopleReferredLabel = (TextView) view.findViewById(R.id.tv_people_you_referred);
        peopleReferredCount = (TextView) view.findViewById(R.id.tv_people_you_referred_count);
        seeAllButton = (TextView) view.findViewById(R.id.btn_all);
        referralCodeView = (TextView) view.findViewById(R.id.codeTextView);
        peopleReferredLayout = (ConstraintLayout) view.findViewById(R.id.people_you_referred);

        mainRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        referralAdapter = new ReferralMessageAdapter(referrals);
        mainRecycler.setAdapter(referralAdapter);
        // This overwrites codeTextView with the referral text from settings, separate from the
        // email shown in tv_referral_code.
        referralCodeView.setText(setting.getReferralText());
        loadInvitees();
        new AnalyticsEvents(requireContext()).logScreenView("ReferFragment");
        return view;
    }
}
