/*
 * Screen for sending a wallet balance to a friend, built on the inherited balance input.
 * onViewCreated asks the view model to load the card at the selected index, and hides the
 * change-wallet link when there is at most one wallet. It then wires the observers and views, and
 * finally observes the chosen wallet. Each wallet emission rebinds the wallet's name, balance and
 * description. If the typed amount is larger than the view model's balance, it also triggers the
 * max-amount button. A loading flag switches the screen between a loading view and the content
 * layout.
 */
package com.velrelin.carlo.views.payment.fragment.friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.ViewExtensionsKt;

import app.ids.ViewIds;
import app.model.CashbackWallet;
import wallet.ui.BalanceInputFragment;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SendBalanceToFriendFragment extends BalanceInputFragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    /**
     * Runs on each wallet emission. $view is the root view captured in onViewCreated, so lookups
     * go through it, not getView().
     */
    private static final void bindWalletInfo(View $view, SendBalanceToFriendFragment this$0, CashbackWallet it) {
        String balance;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter($view, "$view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        EditText tfAmount = $view.findViewById(ViewIds.amountInput).findViewById(ViewIds.amountEditText);
        // An empty field is read as "0" because BigDecimal rejects an empty string; other
        // non-numeric text is also read as zero.
        if (tfAmount.getText().toString().length() == 0) {
            balance = "0";
        } else {
            balance = tfAmount.getText().toString();
        }
        BigDecimal typed;
        try {
            typed = new BigDecimal(balance);
        } catch (NumberFormatException e) {
            typed = BigDecimal.ZERO;
        }
        // Example: typed "150" against a balance of 100 gives compareTo 1, so the max-amount
        // button's own click handler runs. Typed "80" leaves the field as is.
        if (typed.compareTo(this$0.getViewModel().getBalance()) > 0) {
            $view.findViewById(ViewIds.maxAmountButton).performClick();
        }
        ((TextView) $view.findViewById(ViewIds.walletNameText)).setText(it.getName());
        ((TextView) $view.findViewById(ViewIds.walletBalanceText)).setText(it.getBalance());
        ((TextView) $view.findViewById(ViewIds.walletDescriptionText)).setText(it.getDescription());
    }

    private static final void onChangeWalletClick(SendBalanceToFriendFragment this$0, View it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.showWalletsSheet();
    }

    /**
     * true shows the loading view and hides the content; false does the reverse. Each lookup
     * tolerates a missing root view or a missing child.
     */
    private static final void updateLoadingState(SendBalanceToFriendFragment this$0, Boolean it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
        ViewGroup viewGroup = null;
        if (it.booleanValue()) {
            View rootView = this$0.getView();
            View loadingView = rootView == null ? null : rootView.findViewById(ViewIds.loadingView);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            View rootView2 = this$0.getView();
            if (rootView2 != null) {
                viewGroup = (ConstraintLayout) rootView2.findViewById(ViewIds.contentLayout);
            }
            if (viewGroup != null) {
                viewGroup.setVisibility(View.GONE);
            }
            return;
        }
        View rootView3 = this$0.getView();
        View loadingView2 = rootView3 == null ? null : rootView3.findViewById(ViewIds.loadingView);
        if (loadingView2 != null) {
            loadingView2.setVisibility(View.GONE);
        }
        View rootView4 = this$0.getView();
        if (rootView4 != null) {
            viewGroup = (ConstraintLayout) rootView4.findViewById(ViewIds.contentLayout);
        }
        if (viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Tied to the view lifecycle, so updates stop when the view is destroyed.
        this.getViewModel().getLoading().observe(getViewLifecycleOwner(), loading -> updateLoadingState(this, loading));
    }

    @Override
    protected void setupViews(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.setupViews(view);
        TextView btnChangeWallet = (TextView) view.findViewById(ViewIds.btnChangeWallet);
        btnChangeWallet.setPaintFlags(8);
        // Opens the wallet chooser through the static helper.
        btnChangeWallet.setOnClickListener(clicked -> onChangeWalletClick(this, clicked));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.fragment_send_balance_to_friend, container, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou\u2026friend, container, false)");
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.getViewModel().loadCreditCard(this.getViewModel().getSelectedIndex().getValue());
        TextView textView = (TextView) view.findViewById(ViewIds.btnChangeWallet);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "view.btn_change_wallet");
        List<CashbackWallet> walletList = (List<CashbackWallet>) this.getViewModel().getWallets().getValue();
        // The wallet list is read once here, not observed. A null list counts as 0, so with 0 or 1
        // wallets the link is gone, and with 2 it shows.
        ViewExtensionsKt.setGone(textView, (walletList == null ? 0 : walletList.size()) <= 1);
        observeViewModel();
        setupViews(view);
        // Registered last, so the views and the other observers are already set up when the first
        // wallet is bound.
        this.getViewModel().getWallet().observe(getViewLifecycleOwner(), wallet -> bindWalletInfo(view, this, wallet));
    }
}
