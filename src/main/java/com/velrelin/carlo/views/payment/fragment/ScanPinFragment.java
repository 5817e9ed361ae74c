/*
 * Shows the PIN entry screen of the payment flow and sends a four-character PIN to the shared view
 * model as soon as it is typed. onViewCreated finds the PinView, sets the title, and wires up the
 * text watcher and the forgot-PIN dialog. observeViewModel reacts to the PIN result by clearing
 * the field and to the loading flag by showing or hiding the progress bar. Every request carries
 * the class-name tag, so onDetach can cancel them all at once.
 */
package com.velrelin.carlo.views.payment.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrelin.carlo.R;
import com.chaos.view.PinView;

import analytics.AnalyticsEvents;
import app.ids.ViewIds;
import app.cache.ApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Screen where the user enters their PIN during the payment flow.
 */
public final class ScanPinFragment extends PayFlowFragment {

    public EditText pinView;
    /**
     * Request tag passed with submitPin and sendPaymentCode; it is the simple class name,
     * "ScanPinFragment", and the same value cancels those requests in onDetach.
     */
    private final String tag = ScanPinFragment.class.getSimpleName();
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submits only when the field holds exactly four characters: typing 1, 12 and 123 does
            // nothing, and 1234 sends "1234". Clearing the field after a result fires this again
            // with length 0, which is ignored, so a clear never resubmits.
            boolean full = s != null && s.length() == 4;
            if (full) {
                getViewModel().submitPin(s.toString(), tag);
            }
        }
    };
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the view with ViewIds.pinView to be a PinView; another widget type throws
        // ClassCastException.
        setPinView((PinView) view.findViewById(ViewIds.pinView));
        TextView textView = view.findViewById(ViewIds.titleText);
        textView.setText(getString(R.string.pin_enter));
        trackFocus(view.findViewById(ViewIds.pinView));
        // bindViews reads the field through getPinView, so it must run after setPinView above, or
        // addTextChangedListener would hit a null field.
        bindViews(view);

        AnalyticsEvents analyticsEvents = new AnalyticsEvents(requireContext());
        analyticsEvents.logScreenView(ScanPinFragment.class.getSimpleName());
    }

    // Views
    public final EditText getPinView() {
        return pinView;
    }

    public final void setPinView(EditText pinView) {
        this.pinView = pinView;
    }

    public final String getRequestTag() {
        return tag;
    }

    /**
     * Bind view logic after the fragment's view is created.
     *
     * Pin field. Listens to changes and submits the pin once complete.
     * */
    private void bindViews(@NonNull View view) {
        getPinView().addTextChangedListener(pinWatcher);

        Button button = view.findViewById(ViewIds.forgotPin);
        button.setOnClickListener(v -> {
            Dialog dialog = new Dialog(requireContext());
            if (dialog.getWindow() != null) {
                // The transparent window background leaves only the content of dialog_pin_forgot
                // visible, rather than the default dialog background.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setContentView(R.layout.dialog_pin_forgot);
            dialog.show();

            // Click listeners
            Button forgotPinButton = dialog.findViewById(ViewIds.resetPinButton);
            forgotPinButton.setOnClickListener(v2 -> {
                dialog.dismiss();
                // The dialog is dismissed first, then a new payment code is requested under the
                // same tag, so this request is also cancelled in onDetach.
                getViewModel().sendPaymentCode(tag);
            });

            ImageButton imageButton = dialog.findViewById(ViewIds.closeDialogButton);
            imageButton.setOnClickListener(v3 -> dialog.dismiss());
        });
    }

    // View Model callbacks
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // getViewLifecycleOwner throws if the fragment has no view, so this must run while the
        // view exists. Tying the observers to it removes them when the view is destroyed.
        getViewModel().getPinResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            switch (result) {
                // A wrong PIN empties the field so the user can retype all four characters; the
                // watcher then sees length 0 and does not resubmit.
                case PIN_FAILED: {
                    Editable text = getPinView().getText();
                    if (text != null) {
                        text.clear();
                    }
                    break;
                }
                case PIN_CONFIRMED: {
                    Editable text = getPinView().getText();
                    if (text != null) {
                        text.clear();
                    }
                    hideKeyboard();
                    break;
                }
            }
        });
        getViewModel().getLoading().observe(getViewLifecycleOwner(), it -> {
            if (it) {
                // getView is null once the view is gone, and findViewById may also return null, so
                // both are checked before the visibility changes.
                View progress = getView();
                if (progress != null) {
                    progress = progress.findViewById(ViewIds.progressBar);
                }
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
            } else {
                View progress = getView();
                if (progress != null) {
                    progress = progress.findViewById(ViewIds.progressBar);
                }
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels every queued request carrying this tag, so PIN or payment-code callbacks are not
        // delivered after the fragment leaves its activity.
        ApiClient.getInstance(getContext()).cancelAll(tag);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }
}
