/*
 * Neither callback carries data; which method runs is the whole answer.
 */
package callbacks;

/**
 * Answer of a confirm dialog: the confirm or the cancel button was pressed.
 */
public interface DialogListener {
    void onConfirm();

    void onCancel();
}
