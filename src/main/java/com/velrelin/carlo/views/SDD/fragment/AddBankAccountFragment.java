/*
 * Collects an account holder name, IBAN and BIC and passes them to the activity-scoped
 * SDDViewModel. onViewCreated gets the shared view model, then attaches text watchers that clear a
 * field's error while the user types, a submit listener, and an observer for error messages.
 * Submit validates all three fields, hides the keyboard and calls submitBankAccount. Each error
 * message from the view model shows a snackbar whose action resubmits the current field values.
 * Views are found through a per-fragment cache that is emptied in onDestroyView.
 */
package com.velrelin.carlo.views.SDD.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.ids.ViewIds;

import viewmodel.SDDViewModel;

import kotlin.text.StringsKt;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.masters.BaseViewModel;
import com.velrelin.carlo.views.Utils.ErrorClearingTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import analytics.AnalyticsEvents;

import events.LambdaObserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AddBankAccountFragment extends BaseFragment {

   /**
    * Assigned in onViewCreated; submitForm and observeMessages depend on that having run.
    */
   private SDDViewModel sddViewModel;
    /**
     * Maps a view id to the view found in the current view hierarchy. Entries must not outlive
     * that hierarchy, which is why onDestroyView clears the map.
     */
    public Map<Integer, View> viewCache4 = new LinkedHashMap();


    /**
     * Each watcher is tied to its own field's layout, so typing in one field clears only that
     * field's error.
     */
    private final void bindListeners() {
      ((EditText)this.getCachedView(ViewIds.accountHolderInput)).addTextChangedListener(new ErrorClearingTextWatcher((TextInputLayout)this.getCachedView(ViewIds.accountHolderLayout)));
      ((EditText)this.getCachedView(ViewIds.ibanInput)).addTextChangedListener(new ErrorClearingTextWatcher((TextInputLayout)this.getCachedView(ViewIds.ibanLayout)));
      ((EditText)this.getCachedView(ViewIds.bicInput)).addTextChangedListener(new ErrorClearingTextWatcher((TextInputLayout)this.getCachedView(ViewIds.bicLayout)));
      ((Button)this.getCachedView(ViewIds.submitButton)).setOnClickListener(view -> onSubmitClicked(this, view));
   }

   /**
    * The keyboard is hidden and the form sent only when every field passes. Otherwise the errors
    * set by validateInputs stay on screen.
    */
   private static final void onSubmitClicked(AddBankAccountFragment fragment, View it) {
      if (fragment.validateInputs()) {
         fragment.hideKeyboard();
         fragment.submitForm();
      }

   }

   /**
    * Any snackbar left from an earlier failure is dismissed before the new attempt. Field values
    * are read at call time, so a retry after editing sends the edited values.
    */
   private final void submitForm() {
      this.dismissSnackbar();
      final String accountHolderName = ((EditText)this.getCachedView(ViewIds.accountHolderInput)).getText().toString();
      final String ibanNumber = ((EditText)this.getCachedView(ViewIds.ibanInput)).getText().toString();
      final String bic = ((EditText)this.getCachedView(ViewIds.bicInput)).getText().toString();
      SDDViewModel viewModel = this.sddViewModel;
      viewModel.submitBankAccount(accountHolderName, ibanNumber, bic);
   }

   private final void observeMessages() {
      BaseViewModel viewModel = this.sddViewModel;
      // Observing with the view's lifecycle owner removes the observer when the view is destroyed.
      // onViewCreated adds it again when the view is recreated.
      viewModel.getErrorMessage().observe(this.getViewLifecycleOwner(), new LambdaObserver<>(message -> onErrorMessage(this, message)));
   }

   private static final void onErrorMessage(AddBankAccountFragment fragment, final String message) {
      View rootView = fragment.requireView();
      String actionText = fragment.getString(R.string.refresh);
      // The snackbar's action, labelled with the refresh string, calls submitForm again through
      // onRetryClicked.
      fragment.showSnackbar(rootView, message, actionText, it -> onRetryClicked(fragment, it));
   }

   private static final void onRetryClicked(AddBankAccountFragment fragment, View it) {
      fragment.submitForm();
   }

   /**
    * Checks all three fields without stopping at the first failure, so every blank field shows its
    * error at once. Blank means empty or whitespace only. Example: with a name filled in but the
    * IBAN and BIC blank, two fields get errors and the method returns false.
    */
   private final boolean validateInputs() {
      boolean isValid = true;
      Editable accountHolderName = ((EditText)this.getCachedView(ViewIds.accountHolderInput)).getText();
      if (accountHolderName == null || StringsKt.isBlank(accountHolderName)) {
         ((TextInputLayout)this.getCachedView(ViewIds.accountHolderLayout)).setError(this.getString(R.string.error_field_required));
         isValid = false;
      }

      Editable ibanNumber = ((EditText)this.getCachedView(ViewIds.ibanInput)).getText();
      if (ibanNumber == null || StringsKt.isBlank(ibanNumber)) {
         ((TextInputLayout)this.getCachedView(ViewIds.ibanLayout)).setError(this.getString(R.string.error_field_required));
         isValid = false;
      }

      Editable bic = ((EditText)this.getCachedView(ViewIds.bicInput)).getText();
      if (bic == null || StringsKt.isBlank(bic)) {
         ((TextInputLayout)this.getCachedView(ViewIds.bicLayout)).setError(this.getString(R.string.error_field_required));
         isValid = false;
      }

      return isValid;
   }


    @Override
    public void clearViewCache() {
        this.viewCache4.clear();
    }

    /**
     * Returns the cached view for the id, or else finds it under the fragment's root view and
     * caches it. Returns null when there is no view yet or the id is not in it. A miss is not
     * cached, so a later call looks again.
     */
    public View getCachedView(int id) {
        Map<Integer, View> cache = this.viewCache4;
        View view = cache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView != null) {
                view = rootView.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_bank_account, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache after super drops references to the destroyed views, so a recreated
        // view is looked up from scratch.
        this.clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        // The view model is scoped to the activity, so this fragment and SignMandateFragment in
        // the same activity share one instance.
        ViewModel viewModel = (new ViewModelProvider(activity)).get(SDDViewModel.class);
        this.sddViewModel = (SDDViewModel)viewModel;
        // Listeners and observers are attached only after sddViewModel is assigned, because both
        // use it.
        this.bindListeners();
        this.observeMessages();
        Context context = this.requireContext();
        new AnalyticsEvents(context).logScreenView("AddBankAccountFragment");
    }

}
