/*
 * A dialog fragment base. Its view comes from a layout resource when getLayoutResId() gives one,
 * and otherwise from the DialogFragment default. Toasts shown through showMessage are quietly
 * dropped once the fragment has no context.
 */
package com.velrelin.carlo.masters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments: inflates getLayoutResId() when the subclass gives one and
 * offers short message toasts.
 */
public class BaseDialog extends DialogFragment {

    /** 0 means the subclass inflates its own view in onCreateView. */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        // This falls back to the DialogFragment behaviour, so a subclass that keeps the default 0
        // must build its own view or dialog.
        if (layoutResId == 0) return super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies layout parameters.
        return inflater.inflate(layoutResId, container, false);
    }

    /** Skipped when the dialog is detached, since there is no context to build a toast from. */
    protected void showMessage(String message) {
        if (getContext() != null && message != null)
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showMessage(int messageId) {
        // messageId is a string resource id, so there is no null check as in the String overload.
        if (getContext() != null)
            Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
    }
}
