/*
 * Base for bottom-sheet dialog fragments; its only behaviour is to run clearViewCache once
 * super.onDestroyView has finished.
 */
package app.wallet.sheet;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Base of the app's bottom sheets; subclasses keep a view cache that is cleared with the view. */
public abstract class BaseBottomSheet extends BottomSheetDialogFragment {

    /**
     * Does nothing here; subclasses override it to drop their cached views.
     */
    public void clearViewCache() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
