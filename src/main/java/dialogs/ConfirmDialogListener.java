/*
 * One-method interface, so a lambda or method reference can serve as the confirm handler.
 */
package dialogs;

import android.app.Dialog;

/**
 * Called when the confirm button of a confirmation dialog is pressed, with the dialog (so the
 * listener can dismiss it) and the id of the pressed view.
 */
public interface ConfirmDialogListener {
    void onConfirm(Dialog dialog, int viewId);
}
