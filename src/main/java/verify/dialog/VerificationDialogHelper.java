/*
 * Picks one of the two shared dialog instances by type and shows it when condition holds. When
 * condition is false, it runs the fallback function instead and shows nothing.
 */
package verify.dialog;

import androidx.fragment.app.FragmentManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VerificationDialogHelper {
   public static final VerificationDialogHelper.Companion Companion = new VerificationDialogHelper.Companion();

   public static final class Companion {
      private Companion() {
      }

      public final void show(FragmentManager fragmentManager, boolean condition, DialogType type, Function0<Unit> onConditionFalse, VerificationDialog.Callback callBack) {
         VerificationDialog dialog;
         if (condition) {
            switch(type) {
            case BLOCKED:
               dialog = BlockedDialog.instance;
               // A non-null callBack replaces the one set at class load and stays on the shared
               // instance for later shows; null keeps the current one.
               if (callBack != null) {
                  dialog.setCallBack(callBack);
               }
               break;
            case WARNING_AUTH:
               dialog = WarningAuthDialog.instance;
               if (callBack != null) {
                  dialog.setCallBack(callBack);
               }
               break;
            // Any other value returns without showing a dialog or running the fallback.
            default:
               return;
            }

            dialog.showIfNotShown(fragmentManager);
         } else {
            onConditionFalse.invoke();
         }

      }
   }
}
