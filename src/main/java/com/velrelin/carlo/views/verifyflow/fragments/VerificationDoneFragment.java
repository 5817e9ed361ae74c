/*
 * Confirms that a verification step succeeded and sends the user on to the next one. It shares the
 * activity-scoped ResendGate, builds a subtitle from two string resources with the second part
 * bold and coloured, and logs a screen view. The done button, wired in onViewCreated, reads
 * typeState from the shared model to choose the navigation target.
 */
package com.velrelin.carlo.views.verifyflow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;

import app.ids.ViewIds;
import analytics.AnalyticsEvents;
import app.model.VerifyStep;
import kotlin.jvm.internal.Intrinsics;
import verification.ResendGate;

import java.util.LinkedHashMap;
import java.util.Map;

public final class VerificationDoneFragment extends Fragment {
    /**
     * Views keyed by id, emptied by clearViewCache in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public ResendGate viewModel;

    /**
     * With no step set, the tap does nothing. UPDATED_PHONE_NUMBER goes to the update phone
     * screen. Every other step, for example EMAIL_VERIFY, goes to the verification code screen.
     */
    private static final void onDoneClick(VerificationDoneFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        VerifyStep value = (VerifyStep) this$0.getViewModel().getTypeState().getValue();
        if (value != null) {
            NavHostFragment.findNavController(this$0).navigate(value == VerifyStep.UPDATED_PHONE_NUMBER ? R.id.action_verificationDoneFragment_to_updatePhoneFragment : R.id.action_verificationDoneFragment_to_verificationCodeFragment);
        }
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Throws UninitializedPropertyAccessException if read before onCreateView stores the model, so
     * the return null is never reached.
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
        // Activity scope gives the same ResendGate the other screens used, so typeState here
        // reflects the step that just finished.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(ResendGate.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requir…ionViewModel::class.java]");
        setViewModel((ResendGate) viewModel);
        View view = inflater.inflate(R.layout.fragment_virification_done, container, false);
        ((TextView) view.findViewById(ViewIds.tv_verification_subtitle)).setText(Html.fromHtml(getString(R.string.your_email_has_been) + " <b><font color=\"#006EFF\">" + getString(R.string.verified_successfully) + "</font></b> "));
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        new AnalyticsEvents(requireContext).logScreenView("VerificationDoneFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((Button) view.findViewById(ViewIds.btn_done)).setOnClickListener(view2 -> onDoneClick(this, view2));
    }
}
