/*
 * Shows the terms text as HTML with tappable links and enables the accept button only while its
 * checkbox is ticked.
 */
package com.velrelin.carlo.views.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.velrelin.carlo.R;

public class TermsDialog extends Dialog {

    private Button acceptButton;

    public TermsDialog(Context context) {
        super(context);
    }

    private void setAcceptEnabled(CompoundButton compoundButton, boolean b) {
        acceptButton.setEnabled(b);
    }

    /**
     * Looks the button up in the dialog's layout, so this must be called after the dialog has been
     * created, for example after show().
     */
    public void setAcceptListener(View.OnClickListener listener) {
        acceptButton = findViewById(R.id.button);
        acceptButton.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_terms);

        // Replaces the default window background with a transparent one, so only what the layout
        // draws is visible.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ((TextView) findViewById(R.id.terms_textView)).setText(HtmlCompat.fromHtml(getContext().getString(R.string.terms_and_policy), 0));
        ((TextView) findViewById(R.id.terms_textView)).setMovementMethod(LinkMovementMethod.getInstance());
        acceptButton = findViewById(R.id.button);
        CheckBox checkBox = findViewById(R.id.checkbox);

        // Until the box is first toggled, the button keeps whatever enabled state the layout gives
        // it.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> setAcceptEnabled(compoundButton, b));
    }
}
