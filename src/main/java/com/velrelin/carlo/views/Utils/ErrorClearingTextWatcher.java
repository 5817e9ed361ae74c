/*
 * A TextWatcher that holds one TextInputLayout and acts only in onTextChanged; the other two
 * callbacks are required by the interface and do nothing.
 */
package com.velrelin.carlo.views.Utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error shown on a TextInputLayout as soon as the user edits its field.
 */
public class ErrorClearingTextWatcher implements TextWatcher {
    private final TextInputLayout layout;

    public ErrorClearingTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called on every change, including text set from code, so setting the field's text also
        // removes its error.
        layout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
