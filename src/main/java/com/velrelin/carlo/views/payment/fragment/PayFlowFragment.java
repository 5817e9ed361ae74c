/*
 * Supplies the shared setup for the payment screens. Once the view exists, onViewCreated looks up
 * the navigation controller, fetches the PaymentViewModel and then calls observeViewModel, where
 * subclasses can add observers on top of the message, message-resource and blocking-loader events.
 * Subclasses must call super.onViewCreated before using getViewModel, because the model is null
 * until then.
 */
package com.velrelin.carlo.views.payment.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.payment.PaymentViewModel;

import verify.dialog.DialogType;
import verify.dialog.VerificationDialogHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

import events.LambdaObserver;

/**
 * Base for the pay-flow screens. It binds the activity-scoped PaymentViewModel and its one-shot message
 * and loading events once the view exists.
 */
public abstract class PayFlowFragment extends BaseFragment {
  /**
   * Views keyed by integer id; emptied in onDestroyView so cached entries are dropped along with
   * the layout.
   */
  public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();
  private NavController navController;
  private PaymentViewModel viewModel;

  private static final void showMessage(final PayFlowFragment payFlowFragment, final String s) {
    payFlowFragment.showDebugToast(s);
  }

  private static final void showMessageRes(final PayFlowFragment payFlowFragment, final int i) {
    payFlowFragment.showDebugToast(payFlowFragment.getString(i));
  }

  /**
   * Passes b straight to the verification helper with DialogType.BLOCKED on the parent fragment
   * manager, so the event value decides the dialog's state.
   */
  private static final void setLoadingBlocked(final PayFlowFragment payFlowFragment, final boolean b) {
    VerificationDialogHelper.Companion companion = VerificationDialogHelper.Companion;
    FragmentManager parentFragmentManager = payFlowFragment.getParentFragmentManager();
    // the dialog callback does nothing here
    companion.show(parentFragmentManager, b, DialogType.BLOCKED, () -> Unit.INSTANCE, null);
  }

  @Override
  public void clearViewCache() {
    this.viewCache.clear();
  }

  /**
   * Returns null until onViewCreated has run.
   */
  protected final PaymentViewModel getViewModel() {
    return this.viewModel;
  }

  /**
   * Each observer is tied to the view lifecycle owner, so it stops when the view is destroyed and
   * is registered again on the next onViewCreated. Overrides should call super to keep these three
   * events wired.
   */
  protected void observeViewModel() {
    this.getViewModel().getMessageEvent().observe(this.getViewLifecycleOwner(), new LambdaObserver<>(message -> PayFlowFragment.showMessage(this, message)));
    this.getViewModel().getMessageResEvent().observe(this.getViewLifecycleOwner(), new LambdaObserver<>(messageRes -> PayFlowFragment.showMessageRes(this, (int) messageRes)));
    this.getViewModel().getLoadingBlockedEvent().observe(this.getViewLifecycleOwner(), new LambdaObserver<>(blocked -> PayFlowFragment.setLoadingBlocked(this, (boolean) blocked)));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    NavController controller = Navigation.findNavController(view);
    this.navController = controller;
    // Scoped to the activity, so every fragment in the pay flow shares one PaymentViewModel instance and
    // its state.
    ViewModel model = new ViewModelProvider(this.requireActivity()).get(PaymentViewModel.class);
    this.viewModel = (PaymentViewModel) model;
    // Runs last so that viewModel is already set when the observers are attached.
    this.observeViewModel();
  }
}
