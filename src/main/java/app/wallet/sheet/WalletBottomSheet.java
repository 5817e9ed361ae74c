/*
 * Bottom sheet that lists two wallet actions, top-up and gift card, in a RecyclerView.
 * onCreateView inflates the layout, builds the options and attaches an adapter whose listener acts
 * on each option's action string. For top-up, the account-blocked flag and a callback go to a
 * verification dialog helper, and the callback opens the payment screen. Gift navigates to the
 * profile sheet. onDestroyView clears the view cache after the base class tears down.
 */
package app.wallet.sheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.wallet.options.WalletOption;
import app.wallet.options.WalletOptionAdapter;
import app.wallet.options.WalletOptionListener;

import verify.dialog.DialogType;
import verify.dialog.VerificationDialogHelper;

public final class WalletBottomSheet extends BaseBottomSheet {
   /**
    * Holds no entries in the code shown; it is emptied in clearViewCache.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   @Override
   public void clearViewCache() {
      this.viewCache.clear();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // The base result is discarded; this sheet's own inflated view is returned instead.
      super.onCreateView(inflater, container, savedInstanceState);
      final View view = inflater.inflate(R.layout.recycler_bottom_sheet, container, false);
      Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…_sheet, container, false)");
      final Bundle args = new Bundle();
      // Bundle passed only when navigating for the gift action.
      args.putInt("navigate_to", 4);
      RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
      Context context = this.getContext();
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
      // Array order is display order: top-up first, then gift card.
      WalletOption[] options = new WalletOption[2];
      String title = this.getResources().getString(R.string.top_up_money);
      Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.top_up_money)");
      // The action string here must equal the one checked in the click listener, or the click does
      // nothing but dismiss.
      options[0] = new WalletOption(title, R.drawable.ic_addmoney_circle_white, "send_money");
      title = this.getResources().getString(R.string.gift_card);
      Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.gift_card)");
      options[1] = new WalletOption(title, R.drawable.ic_giftcard_circle_white, "gift");
      final List list = CollectionsKt.listOf(options);
      WalletOptionListener listener = new WalletOptionListener() {
         @Override
         public void onOptionClicked(WalletOption item) {
            Intrinsics.checkNotNullParameter(item, "item");
            String action = item.getAction();
            if (Intrinsics.areEqual(action, "send_money")) {
               VerificationDialogHelper.Companion helper = VerificationDialogHelper.Companion;
               FragmentManager fragmentManager = WalletBottomSheet.this.getParentFragmentManager();
               Intrinsics.checkNotNullExpressionValue(fragmentManager, "parentFragmentManager");
               // Read fresh from preferences on every top-up click, so a blocked-state change
               // applies without rebuilding the sheet.
               Boolean blocked = (new CarloPreferences(WalletBottomSheet.this.getContext())).isAccountBlocked();
               Intrinsics.checkNotNullExpressionValue(blocked, "Utils(context).isAccountBlocked");
               // Opens the payment screen once the dialog allows it.
               helper.show(fragmentManager, blocked, DialogType.BLOCKED, new Function0() {
                  @Override
                  public final Object invoke() {
                     Fragment fragment = WalletBottomSheet.this;
                     PaymentProcessActivity.IntentFactory factory = PaymentProcessActivity.FACTORY;
                     Context requiredContext = fragment.requireContext();
                     Intrinsics.checkNotNullExpressionValue(requiredContext, "requireContext()");
                     fragment.startActivity(factory.createTopUpIntent(requiredContext));
                     // Dismissed only after the activity is started. For top-up this is the only
                     // dismiss, so the sheet stays open until the callback runs.
                     WalletBottomSheet.this.dismiss();
                     return Unit.INSTANCE;
                  }
               }, null);
            } else {
               // Any action other than "send_money" or "gift" skips navigation and only dismisses.
               if (Intrinsics.areEqual(action, "gift")) {
                  NavHostFragment.findNavController(WalletBottomSheet.this).navigate(R.id.action_bottom_wallet_to_bottom_profile, args);
               }

               WalletBottomSheet.this.dismiss();
            }
         }
      };
      recyclerView.setAdapter(new WalletOptionAdapter(list, listener));
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Runs after the base teardown so cached views are dropped along with the destroyed view.
      this.clearViewCache();
   }
}
