/*
 * Lets the user enter or confirm a phone number and submit it for verification. onCreateView links
 * the country code picker to the text field and prefills both from the shared ResendGate's second
 * field. It observes three LiveData values on the view lifecycle: the phone field, alert messages
 * and a loading flag. A continue tap validates the number in the picker and passes it to
 * submitPhone. When the phone field then changes while the step is PHONE_VERIFY, navigation moves
 * to the code screen. Widgets used from callbacks are found through getCachedView.
 */
package com.velrelin.carlo.views.verifyflow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AccountViewModel;
import com.velrelin.carlo.masters.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import app.ids.ViewIds;
import analytics.AnalyticsEvents;
import app.model.VerifyStep;
import kotlin.jvm.internal.Intrinsics;
import events.LambdaObserver;
import verification.ResendGate;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UpdatePhoneFragment extends BaseFragment {
    /**
     * Views found by getCachedView, keyed by id; they are valid only for the current view
     * hierarchy.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private ResendGate viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_update_phone, container, false);
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(ResendGate.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requir…ionViewModel::class.java]");
        final ResendGate resendGate = (ResendGate) viewModel;
        // LiveData hands its current value to a new observer once the view starts. So a phone that
        // is already stored while the step is PHONE_VERIFY also triggers the jump to the code
        // screen.
        resendGate.getSecondField().observe(getViewLifecycleOwner(), phone -> onPhoneUpdated(resendGate, this, (String) phone));
        resendGate.getAlert().observe(getViewLifecycleOwner(),
                new LambdaObserver<>((LambdaObserver.Callback<String>) message -> onErrorMessage(this, message)));
        this.viewModel = resendGate;
        ((CountryCodePicker) view.findViewById(ViewIds.ccp)).registerCarrierNumberEditText((EditText) view.findViewById(ViewIds.phone_editText));
        Button button = (Button) view.findViewById(ViewIds.btn_continue);
        // ResendGate is used through its AccountViewModel type here. The null branch throws, so
        // the assignment of null after it never runs.
        AccountViewModel accountViewModel = this.viewModel;
        if (accountViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            accountViewModel = null;
        }
        CharSequence currentPhone = (CharSequence) accountViewModel.getSecondField().getValue();
        // A missing or empty stored phone labels the button confirm. Any non-empty string labels
        // it verify_phone.
        button.setText(getString(currentPhone == null || currentPhone.length() == 0 ? R.string.confirm : R.string.verify_phone));
        ((Button) view.findViewById(ViewIds.btn_continue)).setOnClickListener(view2 -> onSubmitClick(view, this, view2));
        AccountViewModel accountViewModel2 = this.viewModel;
        if (accountViewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            accountViewModel2 = null;
        }
        String phone = (String) accountViewModel2.getSecondField().getValue();
        // A non-null phone, even an empty one, is written into the picker. Only a non-empty one
        // also swaps the title and subtitle to ask the user to confirm the number.
        if (phone != null) {
            ((CountryCodePicker) view.findViewById(ViewIds.ccp)).setFullNumber(phone);
            if (!(phone.length() == 0)) {
                ((TextView) view.findViewById(ViewIds.tv_verification_title)).setText(view.getContext().getString(R.string.is_this_your_phone_number));
                ((TextView) view.findViewById(ViewIds.tv_verification_subtitle)).setText(view.getContext().getString(R.string.add_phone_number_desc));
            }
        }
        AccountViewModel accountViewModel3 = this.viewModel;
        if (accountViewModel3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            accountViewModel3 = null;
        }
        accountViewModel3.getVisible().observe(getViewLifecycleOwner(), loading -> onLoadingChanged(this, (Boolean) loading));
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        new AnalyticsEvents(requireContext).logScreenView("UpdatePhoneFragment");
        return view;
    }

    /**
     * Navigates only when typeState is PHONE_VERIFY. A phone change during any other step leaves
     * the user on this screen.
     */
    private static final void onPhoneUpdated(ResendGate resendGate, UpdatePhoneFragment this$0, String phone) {
        Intrinsics.checkNotNullParameter(resendGate, "$this_apply");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (resendGate.getTypeState().getValue() == VerifyStep.PHONE_VERIFY) {
            NavHostFragment.findNavController(this$0).navigate(R.id.action_updatePhoneFragment_to_verificationCodeFragment);
        }
    }

    /**
     * Each alert string from the model goes to showDebugToast. A null message fails the parameter
     * check before anything is shown.
     */
    private static final void onErrorMessage(UpdatePhoneFragment this$0, String message) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(message, "message");
        this$0.showDebugToast(message);
    }

    /**
     * view is the root inflated in onCreateView, captured by the click lambda. Each tap adds a
     * watcher that resets the field error to empty text while typing. It then checks the picker's
     * full number. If it is valid, the error is turned off and submitPhone gets the number plus
     * the view's context. Otherwise the field shows invalid_phone_format.
     */
    private static final void onSubmitClick(View view, final UpdatePhoneFragment this$0, View view2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((EditText) view.findViewById(ViewIds.phone_editText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextInputLayout) this$0.getCachedView(ViewIds.phone_input_layout)).setError("");
            }
        });
        if (((CountryCodePicker) view.findViewById(ViewIds.ccp)).isValidFullNumber()) {
            ((TextInputLayout) this$0.getCachedView(ViewIds.phone_input_layout)).setErrorEnabled(false);
            ResendGate resendGate = this$0.viewModel;
            if (resendGate == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                resendGate = null;
            }
            String fullNumber = ((CountryCodePicker) view.findViewById(ViewIds.ccp)).getFullNumber();
            Intrinsics.checkNotNullExpressionValue(fullNumber, "ccp.fullNumber");
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            resendGate.submitPhone(fullNumber, context);
            return;
        }
        ((TextInputLayout) this$0.getCachedView(ViewIds.phone_input_layout)).setError(view.getContext().getString(R.string.invalid_phone_format));
    }

    /**
     * While loading is true, the field is locked, the button is hidden and the progress bar is
     * shown. INVISIBLE keeps the button's space, so the layout does not shift. A false value
     * reverses all three changes. A null value fails the check before anything changes.
     */
    private static final void onLoadingChanged(UpdatePhoneFragment this$0, Boolean it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        EditText phone_editText = (EditText) this$0.getCachedView(ViewIds.phone_editText);
        Intrinsics.checkNotNullExpressionValue(it, "it");
        phone_editText.setEnabled(!it.booleanValue());
        if (it.booleanValue()) {
            ((Button) this$0.getCachedView(ViewIds.btn_continue)).setVisibility(View.INVISIBLE);
            ((ProgressBar) this$0.getCachedView(ViewIds.progress_bar)).setVisibility(View.VISIBLE);
            return;
        }
        ((Button) this$0.getCachedView(ViewIds.btn_continue)).setVisibility(View.VISIBLE);
        ((ProgressBar) this$0.getCachedView(ViewIds.progress_bar)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view for this id, or finds it under getView and caches it. It returns
     * null when there is no root view or the id is not in the layout. A miss is not cached, so a
     * later call searches again.
     */
    public View getCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null || (view = rootView.findViewById(id)) == null) {
                return null;
            }
            map.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Clearing the cache after the view is destroyed stops getCachedView from returning widgets of
     * an old hierarchy when the fragment builds a new view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
