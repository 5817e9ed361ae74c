package verify.dialog;

import android.content.Intent;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.verifyflow.VerifyAccountActivity;

import app.model.FriendsViewModel;

/**
 * Single shared dialog; its callback and highlight are set once, when the class loads. A copy that
 * the fragment manager builds when it restores a screen has neither, so its buttons only close it.
 */
public final class BlockedDialog extends VerificationDialog {
   public static final BlockedDialog instance = new BlockedDialog();

   static {
      // Highlighting shows the icon and colours the title orange in VerificationDialog.
      instance.setHighlighted(true);
      instance.setCallBack(new VerificationDialog.Callback() {
         @Override
         public void onConfirm() {
            // Reads the user before dismiss, while the dialog is still attached and requireContext
            // succeeds.
            FriendsViewModel user = (new CarloPreferences(BlockedDialog.instance.requireContext())).getLoggedInUser();
            BlockedDialog.instance.dismiss();
            Intent intent = new Intent(BlockedDialog.instance.requireActivity(), VerifyAccountActivity.class);
            // Passes the stored pending action so the verify screen knows where to go afterwards.
            intent.putExtra("navigate_to", (new CarloPreferences(BlockedDialog.instance.requireContext())).getAction().toString());
            intent.putExtra("email", user.getEmail());
            intent.putExtra("phone", user.getPhone());
            BlockedDialog.instance.startActivity(intent);
         }

         @Override
         public void onDismiss() {
         }
      });
   }

   public BlockedDialog() {
   }

   /**
    * The second subtitle uses an empty string resource.
    */
   @Override
   protected int getSubTitle1Res() {
      return R.string.blocked_dialog_sub_title1;
   }

   @Override
   protected int getSubTitle2Res() {
      return R.string.empty;
   }

   @Override
   protected int getTitleRes() {
      return R.string.oops;
   }
}
