/*
 * Base for verification pop-ups that share one layout. Subclasses supply a title and two subtitle
 * string resources. This class fills them in, shows the icon and colours the title orange when
 * highlighted, and wires the two buttons to an optional Callback. The showing flag, set just
 * before show and cleared by dismiss or onDismiss, works with isResumed and the window's state to
 * keep one instance from being added twice. formatArg, set by showWithArg, is read when the view
 * is built.
 */
package verify.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseDialogFragment;
import com.velrelin.carlo.views.Utils.ViewExtensionsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ids.ViewIds;
import app.util.ResourceUtils;

public abstract class VerificationDialog extends BaseDialogFragment {
   /**
    * Optional; when null, both buttons still close the dialog.
    */
   private VerificationDialog.Callback callBack;
   /**
    * The only format argument given to the second subtitle string; it keeps the value from the
    * last showWithArg call and starts at 0.
    */
   private int formatArg;
   private boolean highlighted;
   /**
    * True from the show request until a dismiss path runs, covering the gap before the fragment
    * resumes.
    */
   private boolean showing;
   public Map<Integer, View> views = new LinkedHashMap<>();

   /**
    * Runs the callback first, then dismisses; the dismiss happens even when no callback is set.
    */
   private static final void onDismissClicked(VerificationDialog dialog, View view) {
      VerificationDialog.Callback callBack = dialog.callBack;
      if (callBack != null) {
         callBack.onDismiss();
      }

      dialog.dismiss();
   }

   private static final void onConfirmClicked(VerificationDialog dialog, View view) {
      VerificationDialog.Callback callBack = dialog.callBack;
      if (callBack != null) {
         callBack.onConfirm();
      }

      dialog.dismiss();
   }

   @Override
   public void clearViews() {
      this.views.clear();
   }

   @Override
   public void dismiss() {
      // Cleared both here and in onDismiss because the dialog can close through a button or
      // through the system, and either path must allow the next show.
      this.showing = false;
      super.dismiss();
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      this.showing = false;
      super.onDismiss(dialog);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.dialog_verification;
   }

   protected abstract int getSubTitle1Res();

   protected abstract int getSubTitle2Res();

   protected abstract int getTitleRes();

   public final boolean isHighlighted() {
      return this.highlighted;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      // Taps outside the window leave it open.
      dialog.setCanceledOnTouchOutside(false);
      return dialog;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViews();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Title and both subtitles are parsed as HTML. The second subtitle is formatted with
      // formatArg, and a string without a placeholder ignores it.
      boolean highlighted = this.isHighlighted();
      ImageView icon = (ImageView)view.findViewById(ViewIds.ivIcon);
      // The icon is hidden unless highlighted; a subclass can show it again after this method
      // returns.
      ViewExtensionsKt.setGone(icon, !highlighted);
      if (highlighted) {
         ((TextView)view.findViewById(ViewIds.tvTitle)).setTextColor(ResourceUtils.getColor(this.requireContext(), R.color.orange));
      }

      ((TextView)view.findViewById(ViewIds.tvTitle)).setText(Html.fromHtml(this.requireContext().getString(this.getTitleRes())));
      ((TextView)view.findViewById(ViewIds.tvSubTitle1)).setText(Html.fromHtml(this.requireContext().getString(this.getSubTitle1Res())));
      ((TextView)view.findViewById(ViewIds.tvSubTitle2)).setText(Html.fromHtml(this.requireContext().getString(this.getSubTitle2Res(), Integer.valueOf(this.formatArg))));
      // Both listeners capture this instance: the dismiss button maps to Callback.onDismiss and
      // the confirm button to Callback.onConfirm.
      VerificationDialog dialog = this;
      ((Button)view.findViewById(ViewIds.btnDismiss)).setOnClickListener(clicked -> onDismissClicked(dialog, clicked));
      ((Button)view.findViewById(ViewIds.btnConfirm)).setOnClickListener(clicked -> onConfirmClicked(dialog, clicked));
   }

   public final void setCallBack(VerificationDialog.Callback callBack) {
      this.callBack = callBack;
   }

   public final void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
   }

   /**
    * Does nothing while the fragment is resumed. Otherwise it applies the checks below and adds
    * the dialog under its simple class name, such as "WarningAuthDialog".
    */
   public final void showIfNotShown(FragmentManager fragmentManager) {
      // Debug logs of the manager's fragments, the resume state and the class name, written before
      // any check.
      Log.d("WarningDialog", fragmentManager.getFragments().toString());
      Log.d("WarningDialog", String.valueOf(this.isResumed()));
      Log.d("WarningDialog", this.getClass().getSimpleName());
      if (!this.isResumed()) {
         // Skips showing when the manager's state is saved, as it can then take no new dialog.
         if (fragmentManager.isStateSaved()) {
            return;
         }

         Dialog dialog = this.getDialog();
         boolean dialogShowing = false;
         if (dialog != null) {
            if (dialog.isShowing()) {
               dialogShowing = true;
            }
         }

         // Also skips if the dialog window is still showing without the fragment being resumed,
         // or if a show is already pending.
         if (dialogShowing || this.showing) {
            return;
         }

         // Set before show, so a second call made before the dialog resumes returns early.
         this.showing = true;
         this.show(fragmentManager, this.getClass().getSimpleName());
      }

   }

   /**
    * Stores the argument first because onViewCreated reads it when the view is built;
    * showWithArg(manager, 3) formats the second subtitle with 3.
    */
   public final void showWithArg(FragmentManager fragmentManager, int formatArg) {
      this.formatArg = formatArg;
      this.showIfNotShown(fragmentManager);
   }

   /**
    * Hooks for the confirm and dismiss buttons; each runs before the dialog closes itself.
    */
   public interface Callback {
      void onConfirm();

      void onDismiss();
   }
}
