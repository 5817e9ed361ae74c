/*
 * Shows the last screen of the verification flow and decides where the user goes next.
 * onCreateView inflates the layout and takes the ResendGate shared at activity scope. It also sets
 * the blocked flag in CarloPreferences to false, wires the continue button and logs a screen view.
 * Tapping continue reads isFromSigning on that shared model: users from signing go to
 * CreditCardActivity, and everyone else goes to HomeActivity, each in a fresh task.
 */
package com.velrelin.carlo.views.verifyflow.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import app.ids.ViewIds;
import analytics.AnalyticsEvents;
import kotlin.jvm.internal.Intrinsics;
import verification.ResendGate;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FullyVerified extends BaseFragment {
    /**
     * Views keyed by id, emptied through clearViewCache once the view hierarchy is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public ResendGate viewModel;

    /**
     * Runs on each continue tap. Users who came from signing go to the card flow. All others land
     * on HomeActivity, and the hosting activity is finished as well.
     */
    private static final void onContinueClick(FullyVerified this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.getViewModel().isFromSigning()) {
            this$0.openCreditCardFlow();
            return;
        }
        Intent intent = new Intent(this$0.requireActivity(), HomeActivity.class);
        // NEW_TASK | CLEAR_TOP | CLEAR_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this$0.startActivity(intent);
        this$0.requireActivity().finish();
    }

    /**
     * Starts CreditCardActivity with navigate_to = from_signing as an extra. NEW_TASK with
     * CLEAR_TASK makes it the root of a new task, so back does not return to the verification
     * screens.
     */
    private final void openCreditCardFlow() {
        Intent intent = new Intent(requireContext(), CreditCardActivity.class);
        intent.putExtra("navigate_to", "from_signing");
        // NEW_TASK | CLEAR_TOP | CLEAR_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the model stored in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException, so the return null after the throw is never reached.
     */
    public final ResendGate getViewModel() {
        ResendGate resendGate = this.viewModel;
        if (resendGate != null) {
            return resendGate;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        return null;
    }

    public final void setViewModel(ResendGate resendGate) {
        Intrinsics.checkNotNullParameter(resendGate, "<set-?>");
        this.viewModel = resendGate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_fully_verified, container, false);
        // The provider is scoped to the activity, so every fragment of the flow that asks it gets
        // this same ResendGate and sees the same state.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(ResendGate.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requir…ionViewModel::class.java]");
        setViewModel((ResendGate) viewModel);
        Context requireContext = requireContext();
        // Sets the blocked flag in preferences to false as soon as this screen is built, before
        // any tap.
        new CarloPreferences(requireContext).setBlocked(false);
        ((Button) view.findViewById(ViewIds.btn_continue)).setOnClickListener(view2 -> onContinueClick(this, view2));
        Context requireContext2 = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
        new AnalyticsEvents(requireContext2).logScreenView("FullyVerified");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
