/*
 * A lazily created shared instance holding a bare ProgressBar, which the user cannot cancel.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * The one progress dialog shown while a request runs; dismiss() closes it when it is showing and
 * does nothing otherwise.
 */
public class LoadingDialog extends DialogFragment {

    /**
     * Created on first request and then reused, so every screen shows and dismisses the same
     * fragment.
     */
    private static LoadingDialog instance;

    public static LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(new ProgressBar(requireContext()));
        setCancelable(false);
        return dialog;
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            // dismissAllowingStateLoss can close the dialog after the host has saved its state,
            // where a plain dismiss would throw.
            super.dismissAllowingStateLoss();
        }
    }
}
