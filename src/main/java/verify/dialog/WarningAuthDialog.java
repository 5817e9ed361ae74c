/*
 * Verification dialog that asks the user to verify their account. It supplies its title and
 * subtitle resources, and on confirm it opens VerifyAccountActivity with the stored action and the
 * logged-in user's email and phone.
 */
package verify.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.verifyflow.VerifyAccountActivity;

import app.ids.ViewIds;
import app.model.FriendsViewModel;

/**
 * Single shared dialog; it is not highlighted, and it shows its own icon in onViewCreated. A copy
 * that the fragment manager builds when it restores a screen has no callback, so its buttons only
 * close it.
 */
public final class WarningAuthDialog extends VerificationDialog {
   public static final WarningAuthDialog instance = new WarningAuthDialog();

   static {
      // On confirm, reads the logged-in user and closes this dialog. It then starts the verify
      // screen with navigate_to set to the stored action as text, plus the user's email and phone.
      instance.setCallBack(new VerificationDialog.Callback() {
         @Override
         public void onConfirm() {
            FriendsViewModel user = (new CarloPreferences(WarningAuthDialog.instance.requireContext())).getLoggedInUser();
            WarningAuthDialog.instance.dismiss();
            Intent intent = new Intent(WarningAuthDialog.instance.requireActivity(), VerifyAccountActivity.class);
            intent.putExtra("navigate_to", (new CarloPreferences(WarningAuthDialog.instance.requireContext())).getAction().toString());
            intent.putExtra("email", user.getEmail());
            intent.putExtra("phone", user.getPhone());
            WarningAuthDialog.instance.startActivity(intent);
         }

         // Dismiss needs no extra step; the base class closes the dialog after this.
         @Override
         public void onDismiss() {
         }
      });
   }

   public WarningAuthDialog() {
   }

   @Override
   protected int getSubTitle1Res() {
      return R.string.warning_dialog_sub_title1;
   }

   @Override
   protected int getSubTitle2Res() {
      // The base class formats this string with the stored formatArg.
      return R.string.warning_dialog_sub_title2;
   }

   @Override
   protected int getTitleRes() {
      return R.string.verify_your_account;
   }

   /**
    * Must run after super, which hides the icon because this dialog is not highlighted; the code
    * here makes the icon visible again and sets the verify-account drawable.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ImageView icon = (ImageView)view.findViewById(ViewIds.ivIcon);
      icon.setVisibility(View.VISIBLE);
      icon.setImageDrawable(ContextCompat.getDrawable(instance.requireContext(), R.drawable.ic_verify_account_dialog));
   }
}
