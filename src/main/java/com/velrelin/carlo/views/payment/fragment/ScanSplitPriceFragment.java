/*
 * Builds the split screen: the logged-in user is added to the view model's participants, and the
 * combined list goes to a SplitAmountAdapter together with the total price. Reset asks the adapter
 * to split the total equally. Confirm rejects any non-positive share and otherwise passes the
 * logged-in user's share to the view model.
 */
package com.velrelin.carlo.views.payment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import app.adapters.SplitAmountAdapter;
import analytics.AnalyticsEvents;
import app.ids.ViewIds;
import app.model.Friend;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lets the user split the payment amount between the participants.
 */
public final class ScanSplitPriceFragment extends PayFlowFragment {

    /**
     * Never assigned here, so it stays 0: the logged-in user is placed first in the list, and the
     * confirm handler reads the amount back from that same index.
     */
    private int insertPosition;
    private SplitAmountAdapter amountAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_split_price, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Friend> friends = getViewModel().getParticipants();

        // Copied so that inserting the logged-in user leaves the view model's participant list
        // untouched.
        ArrayList<Friend> users = new ArrayList<>(friends);
        users.add(insertPosition, new Friend(CarloPreferences.getInstance(getContext()).getLoggedInUser()));

        amountAdapter = new SplitAmountAdapter(
                users,
                new BigDecimal(getViewModel().getPaymentState().getPrice())
        );

        TextView amountView = view.findViewById(ViewIds.amountText);
        amountView.setText(getString(R.string.currency_parameter, getViewModel().getPaymentState().getPrice()));

        // Formats the current moment in the device's default time zone as day/month/year;
        // Locale.ENGLISH keeps the output fixed regardless of the device language.
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        TextView dateView = view.findViewById(ViewIds.dateText);
        String formattedDate = sdf.format(new Date());
        dateView.setText(formattedDate);

        TextView friendsNumberView = view.findViewById(ViewIds.friendsCountText);
        friendsNumberView.setText(getString(R.string.scan_friends_count, amountAdapter.getItemCount()));

        RecyclerView splitAmounts = view.findViewById(ViewIds.splitAmountsList);
        splitAmounts.setAdapter(amountAdapter);

        TextView resetClick = view.findViewById(ViewIds.resetText);
        resetClick.setOnClickListener(v -> {
            amountAdapter.splitEqually();
            // splitEqually changes the adapter's data, so notifyDataSetChanged is needed for the
            // list to redraw with the new shares.
            amountAdapter.notifyDataSetChanged();
        });

        Button confirmButton = view.findViewById(ViewIds.confirmButton);
        confirmButton.setOnClickListener(v -> {
            // Refuse to continue while any entered amount is invalid.
            if (amountAdapter.hasNonPositiveAmount()) {
                showDebugToast(getString(R.string.invalid_amount));
            } else {
                // adjustCurrentUser runs before the read below, so the amount sent includes that
                // adjustment. The share read back is the logged-in user's, because that user was
                // inserted at insertPosition.
                amountAdapter.adjustCurrentUser();
                getViewModel().onPaymentOptionSelected(amountAdapter.getItem(insertPosition).getAmount().toString(), false);
            }
        });

        AnalyticsEvents analyticsEvents = new AnalyticsEvents(requireContext());
        analyticsEvents.logScreenView(ScanSplitPriceFragment.class.getSimpleName());
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Clearing in onDestroyView drops cached views once the layout is gone, so a recreated
        // view starts with an empty cache.
        clearViewCache();
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }
}
