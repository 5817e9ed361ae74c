/*
 * Redeems a code typed by the user through the server, credits the returned cashback to the stored
 * user's balance and hands the result back to the parent fragment. Tapping submit runs
 * submitTopUp, which validates the trimmed code, hides the form behind a spinner and sends the
 * request. onTopUpError restores the form, while onTopUpResponse updates the saved user, posts a
 * result bundle and pops this screen. The static helpers receive the view and the fragment as
 * parameters instead of reading fields. Pending requests are cancelled when the fragment detaches.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.text.StringsKt;

import app.cache.ErrorType;
import app.cache.ApiClient;

import app.ids.ViewIds;

import api.customer.CustomerApi;
import api.customer.CommonRequest;

import analytics.AnalyticsEvents;

import app.model.FriendsViewModel;
import app.model.TopUpRedeem;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TopUpFragment extends BaseFragment {
    /**
     * Emptied through clearViewCache when the view is destroyed.
     */
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();
    private AnalyticsHelper analytics;

    private static final void onSubmitClick(View $view, TopUpFragment this$0, View it) {
        submitTopUp($view, this$0);
    }

    private static final void submitTopUp(View view, TopUpFragment this$0) {
        // z stays true, meaning the field is empty, unless the trimmed code has at least one
        // character. Example: "  " trims to "" and shows the required-field error.
        boolean z = true;
        Editable text = ((EditText) view.findViewById(ViewIds.et_code)).getText();
        String code = StringsKt.trim(text).toString();

        if (code != null && code.length() != 0) {
            z = false;
        }
        if (z) {
            ((TextInputLayout) view.findViewById(ViewIds.til_code)).setError(this$0.getString(R.string.error_field_required));
            ((TextInputLayout) view.findViewById(ViewIds.til_code)).requestFocus();
            return;
        }
        ((ProgressBar) view.findViewById(ViewIds.progress_bar)).setVisibility(View.VISIBLE);
        ((ConstraintLayout) view.findViewById(ViewIds.layout_content)).setVisibility(View.INVISIBLE);
        CommonRequest request = new CommonRequest(this$0.getContext(), (errorType, error) -> onTopUpError(view, this$0, errorType, error));

        CustomerApi.create(request)
                .topUpRedeem(this$0, code,
                        (result, error) -> onTopUpResponse(this$0, result, error));
    }

    /**
     * Brings the form back so the user can correct the code and retry.
     */
    private static final void onTopUpError(View $view, TopUpFragment this$0, ErrorType errorType, String error) {
        ((ProgressBar) $view.findViewById(ViewIds.progress_bar)).setVisibility(View.GONE);
        ((ConstraintLayout) $view.findViewById(ViewIds.layout_content)).setVisibility(View.VISIBLE);
        this$0.showDebugToast(error);
    }

    private static final void onTopUpResponse(TopUpFragment this$0, TopUpRedeem result, String error) {
        int i = 0;
        AnalyticsHelper.logEvent(this$0.requireContext(), "add_top_up");
        this$0.showDebugToast(error);
        FriendsViewModel loggedInUser = CarloPreferences.getInstance(this$0.getContext()).getLoggedInUser();
        BigDecimal balance = loggedInUser.getBalance();
        // A null result or missing cashback counts as zero, so the balance is saved unchanged.
        // Example: a balance of 50.00 with a cashback of 2.50 is saved as 52.50.
        BigDecimal cashback = result == null ? null : result.getCashback();
        if (cashback == null) {
            cashback = BigDecimal.valueOf(0L);
        }
        BigDecimal add = balance.add(cashback);
        loggedInUser.setBalance(add);
        CarloPreferences.getInstance(this$0.getContext()).saveUser(loggedInUser);

        Bundle result1 = new Bundle();

        if (result != null) {
            // A null result sends 0 as the wallet id.
            i = result.getTopUpWalletId();
        }
        result1.putInt("balanceUpdate", i);

        Fragment parentFragment = this$0.getParentFragment();
        if (parentFragment != null) {
            // The result is delivered only when there is a parent fragment, under
            // "topUpResultKey", with "balanceUpdate" holding the wallet id.
            FragmentKt.setFragmentResult(parentFragment, "topUpResultKey", result1);
        }
        // The spinner is left visible, since this screen is removed right after.
        NavHostFragment.findNavController(this$0).popBackStack();
    }

    @Override
    public void clearViewCache() {
        this._$_findViewCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper instance = AnalyticsHelper.getInstance(getActivity(), "Top up");
        this.analytics = instance;
        View view = inflater.inflate(R.layout.fragment_topup, container, false);
        ((Button) view.findViewById(ViewIds.btn_submit)).setOnClickListener((View.OnClickListener)(listener) -> {
            onSubmitClick(view, this, listener);
        });

        Context context = requireContext();
        new AnalyticsEvents(context).logScreenView("TopUpFragment");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels using this fragment as the key, the same object passed to topUpRedeem.
        ApiClient.getInstance(getContext()).cancelAll(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("Topup", "onViewCreated");
    }
}
