/*
 * Intro screen where the primary button opens a confirmation dialog. The dialog's confirm button
 * dismisses it and navigates to creditRegisterFragment, while its secondary button only dismisses
 * it. The screen view is logged to analytics each time the view is created.
 */
package com.velrelin.carlo.views.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;

import analytics.AnalyticsEvents;

import app.ids.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CreditIntroFragment extends Fragment {

	public Map<Integer, View> viewCache = new LinkedHashMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_intro, container, false);
		((Button) view.findViewById(ViewIds.btnPrimary)).setOnClickListener((click) -> {
			showConfirmDialog(this, click);
		});
		Context requireContext = requireContext();
		new AnalyticsEvents(requireContext).logScreenView("CreditIntroFragment");
		return view;
	}

	public void clearViews() {
		this.viewCache.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViews();
	}

	/**
	 * A new dialog is built on each click, so repeated taps can stack dialogs.
	 */
	private static final void showConfirmDialog(CreditIntroFragment this$0, View it) {
		Dialog dialog = new Dialog(this$0.requireContext());
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(17170445);
		}

		// The content view must be set before the findViewById calls below; otherwise they return
		// null and setOnClickListener throws.
		dialog.setContentView(R.layout.dialog_confirm_bank);
		dialog.show();
		((Button) dialog.findViewById(ViewIds.btnPrimary)).setOnClickListener((click) -> {
			onConfirmBankClicked(dialog, this$0, click);
		});
		((Button) dialog.findViewById(ViewIds.btnSecondary)).setOnClickListener((click) -> {
			onCancelClicked(dialog, click);
		});
	}

	private static final void onConfirmBankClicked(Dialog dialog, CreditIntroFragment this$0,
	                                                View it) {
		// Dismissing first keeps the dialog, which belongs to the activity window, from staying on
		// screen after navigation replaces this fragment.
		dialog.dismiss();
		NavHostFragment.findNavController(this$0).navigate(R.id.action_creditIntroFragment_to_creditRegisterFragment);
	}

	private static final void onCancelClicked(Dialog dialog, View it) {
		dialog.dismiss();
	}
}
