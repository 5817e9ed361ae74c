/*
 * Cashback step of the scan payment flow, built on BalanceInputFragment. It starts loading the
 * customer when the view is created, shows the user's balance, and opens the wallets sheet when
 * the wallet area is tapped. An observer on the view model's progress swaps a loading overlay with
 * the balance container. An observer on the wallet list rewrites the balance text.
 */
package com.velrelin.carlo.views.payment.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.ViewExtensionsKt;

import analytics.AnalyticsEvents;
import app.model.CashbackWallet;
import wallet.ui.BalanceInputFragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment handles the cashback step of the scan payment flow and lets the user view available wallet options.
 */
public final class ScanCashbackFragment extends BalanceInputFragment {
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        this.cachedViews.clear();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        getViewModel().getProgress().observe(getViewLifecycleOwner(), isLoading -> onProgressChanged(this, isLoading));
        getViewModel().getWallets().observe(getViewLifecycleOwner(), wallets -> onWalletsChanged(this, wallets));
    }

    /**
     * Loading shows the overlay and hides the balance container, and finishing reverses both. Each
     * view is looked up on the current root and skipped when the view is gone.
     */
    private static final void onProgressChanged(ScanCashbackFragment fragment, Boolean isLoading) {
        if (isLoading.booleanValue()) {
            View view = fragment.getView();
            View findViewById = view == null ? null : view.findViewById(R.id.progressOverlay);
            if (findViewById != null) {
                findViewById.setVisibility(View.VISIBLE);
            }
            View rootView = fragment.getView();
            ConstraintLayout constraintLayout = rootView == null ? null : (ConstraintLayout) rootView.findViewById(R.id.balanceContainer);
            if (constraintLayout != null) {
                constraintLayout.setVisibility(View.GONE);
                return;
            }
            return;
        }
        View view = fragment.getView();
        View progressOverlay = view == null ? null : view.findViewById(R.id.progressOverlay);
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.GONE);
        }
        View rootView = fragment.getView();
        ConstraintLayout balanceContainer = rootView == null ? null : (ConstraintLayout) rootView.findViewById(R.id.balanceContainer);
        if (balanceContainer != null) {
            balanceContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The wallet list itself is never read. Any change rewrites the wallet-name text with the
     * user's balance, formatted by BaseActivity.formatCurrency and inserted into the
     * currency-prefix string.
     */
    private static final void onWalletsChanged(ScanCashbackFragment fragment, List wallets) {
        View view = fragment.getView();
        TextView textView = view == null ? null : (TextView) view.findViewById(R.id.tv_wallet_name);
        if (textView != null) {
            textView.setText(fragment.getString(R.string.currency_prefix_parameter, BaseActivity.formatCurrency(fragment.getViewModel().getUser().getBalance())));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_scan_cashback, viewGroup, false);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Starts the customer load; its results arrive through the view-model observers, not here.
        getViewModel().loadCustomer();
        TextView textView = (TextView) view.findViewById(R.id.btn_change_wallet);
        List<CashbackWallet> list = (List) getViewModel().getWallets().getValue();
        // The change-wallet button is hidden unless there are at least two wallets: a null list or
        // one wallet hides it, and two wallets show it. Only the list held at this moment counts,
        // and onWalletsChanged does not update this visibility later.
        ViewExtensionsKt.setGone(textView, (list == null ? 0 : list.size()) <= 1);
        Context requireContext = requireContext();
        new AnalyticsEvents(requireContext).logScreenView("ScanCashbackFragment");
    }

    /**
     * The whole wallet info container, not just the change-wallet text, opens the wallets sheet
     * when tapped.
     */
    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        ((ConstraintLayout) view.findViewById(R.id.walletInfoContainer)).setOnClickListener(clickedView -> onWalletInfoClicked(this, clickedView));
        ((TextView) view.findViewById(R.id.btn_change_wallet)).setPaintFlags(8);
    }

    private static final void onWalletInfoClicked(ScanCashbackFragment fragment, View clickedView) {
        fragment.showWalletsSheet();
    }
}
