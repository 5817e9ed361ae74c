/*
 * Runs the wallet home screen of the app's main activity and fills it from one home-page request.
 * onCreateView inflates the layout, wires the buttons and observes a FriendsViewModel shared with
 * the host activity. loadWalletData hides the data-driven sections, shows a progress bar and
 * requests the home page. On success, bindHomeData fills the wallet pager, title, invite card,
 * last transaction, sections, recent merchants and friends, verify card and stories, and records
 * the account status that gates money actions. Two broadcast receivers, a fragment result and the
 * SDD screen's result all lead back to loadWalletData or to which wallet page is selected.
 */
package com.velrelin.carlo.views.wallet;

import analytics.AnalyticsEvents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import com.airbnb.lottie.LottieAnimationView;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.InviteFriendsActivity;
import com.velrelin.carlo.views.CarloUser.ReferralActivity;
import com.velrelin.carlo.views.CarloUser.SendMoneyActivity;
import com.velrelin.carlo.views.CarloUser.ShopDetailsActivity;
import com.velrelin.carlo.views.CarloUser.TransactionDetailsActivity;
import com.velrelin.carlo.views.SDD.SDDActivity;
import com.velrelin.carlo.views.Utils.ActivityResultObserver;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.ViewExtensionsKt;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.velrelin.carlo.views.shared.views.ClickDisablingFrameLayout;
import com.velrelin.carlo.views.verifyflow.VerifyAccountActivity;
import com.velrelin.carlo.views.wallet.stories.FullScreenStoryPagerFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import verify.dialog.BlockedDialog;
import verify.dialog.DialogType;
import verify.dialog.VerificationDialogHelper;
import verify.dialog.WarningAuthDialog;

import app.format.CurrencyFormatter;

import imageloading.ImageLoadListener;
import imageloading.ImageLoader;

import app.recent.RecentItem;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mapper.FriendItemMapper;
import mapper.FriendTransactionMapper;
import mapper.MerchantItemMapper;

import app.model.CashbackWallet;
import app.model.Friend2;
import app.model.FriendsViewModel;
import app.model.HomeData;
import app.model.HomeSections;
import app.model.ReferralSetting;
import app.model.Shop;
import app.model.Story;
import app.model.Transaction;
import app.model.TransactionStatus;
import app.model.VerificationImageMapper;
import app.model.VerifySection;

import app.cache.ApiClient;
import app.cache.ErrorType;

import app.adapters.RecentListAdapter;

import app.wallet.sheet.WalletBottomSheet;

import storylist.StoriesAdapter;

import app.cashback.CashbackWalletAdapter;

/**
 * Helpers such as showToast, showDebugToast and getActivityResultObserver are not declared here
 * and come from the base class.
 */
public class WalletFragment extends BaseFragment {

  // region Adapters / Data
  private final MerchantItemMapper merchantItemMapper = new MerchantItemMapper();
  private final FriendItemMapper friendItemMapper = new FriendItemMapper();
  private final FriendTransactionMapper friendTransactionMapper = new FriendTransactionMapper();

  /**
   * Created with the activity in onCreateView, then replaced by a new adapter on every successful
   * load in bindHomeData.
   */
  CashbackWalletAdapter walletPagerAdapter;
  /**
   * The list last handed to the pager; showWallets searches it for the wallet whose id matches
   * pendingBalanceUpdateId.
   */
  List<CashbackWallet> wallets;
  /**
   * Stays null until a non-empty story list is bound; after that, loadWalletData no longer hides
   * the stories section during reloads.
   */
  private RecyclerView storiesRecycler;
  // endregion

  // region UI / Navigation
  private ViewPager2 walletPager;
  private TabLayout tabDots;
  private NavController navController;
  /**
   * Registered in onCreateView; stories opened through it report back to onStoryResult.
   */
  private ActivityResultLauncher<Intent> storyLauncher;
  /**
   * Set in onCreateOptionsMenu and null before the menu exists, so showCashback does nothing until
   * then.
   */
  private MenuItem referralMenuItem;
  /**
   * Taken from the activity's ViewModelProvider, so other fragments of the same activity see the
   * same instance.
   */
  private FriendsViewModel walletViewModel;
  // endregion

  // region Layout state
  private boolean cashbackTextWide;
  /**
   * Width in pixels left for the cashback text, computed in measureCashbackFit.
   */
  private float cashbackMaxWidth;
  // endregion

  // region Runtime state
  int selectedWalletIndex = 0;
  /**
   * Wallet id from the "balanceUpdate" value of the top-up fragment result; 0 means no wallet is
   * to be selected.
   */
  int pendingBalanceUpdateId = 0;
  /**
   * Day count from the home dialog data, passed to WarningAuthDialog when the status is
   * WARNING_AUTH.
   */
  int warningLevel = 0;

  /**
   * Status from the last home load; null when the response has no dialog, which makes every
   * blocked check below false.
   */
  DialogType accountStatus;
  // endregion

  // region Receivers
  private final BroadcastReceiver bankAddedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (getView() != null) {
        loadWalletData(requireView());
      }
    }
  };

  /**
   * Registered only between onStart and onStop, when the view exists, so requireView here does not
   * throw.
   */
  private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      loadWalletData(requireView());
    }
  };
  // endregion

  // region Navigation handlers
  private void openReferral(View v) {
    // Marks that the referral screen was reached from the referrer button by setting "from_menu"
    // to true.
    Intent intent = new Intent(getContext(), ReferralActivity.class);
    intent.putExtra("from_menu", true);
    startActivity(intent);
  }

  /**
   * Passes the section's action as a string plus the email and phone held by the shared view
   * model.
   */
  private void startVerifyAccount(VerifySection verifySection, View v) {
    Intent intent = new Intent(getContext(), VerifyAccountActivity.class);
    intent.putExtra("navigate_to", verifySection.getAction().toString());
    intent.putExtra("email", walletViewModel.getEmail());
    intent.putExtra("phone", walletViewModel.getPhone());
    startActivity(intent);
  }

  private void openTransactionDetails(Transaction item, View v) {
    Intent intent = new Intent(getContext(), TransactionDetailsActivity.class);
    intent.putExtra("transaction", item);
    startActivity(intent);
  }

  /**
   * Logs the click, then hands the banner link and shop id to the host, which is cast to
   * HomeActivity.
   */
  private void onBannerClicked(HomeSections sections, View v) {
    AnalyticsHelper.logEvent(requireContext(), "banner_click");
    if (getActivity() != null) {
      ((HomeActivity) getActivity())
          .handleAction(sections.getBannerLink(), sections.getShopId());
    }
  }

  /**
   * Acts only on RESULT_OK with data; the returned Story's link and shop id go through
   * handleAction like a banner.
   */
  private void onStoryResult(ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) {
      Intent data = result.getData();
      if (data != null) {
        Story story = (Story) data.getExtras().get("story");
        handleAction(story.getStoryLink(), story.getShopId());
      }
    }
  }

  /**
   * Called by StoriesAdapter with the tapped position; the whole list and that position go to the
   * story pager. Returns kotlin.Unit so the lambda fits the Kotlin callback type.
   */
  private kotlin.Unit openStoryPager(ArrayList stories, Integer position) {
    Intent intent = new Intent(requireContext(), FullScreenStoryPagerFragment.class);
    intent.putExtra("stories", stories);
    System.out.println(position);
    intent.putExtra("currentItem", position);
    storyLauncher.launch(intent);
    return null;
  }

  // endregion

  // region Render
  private void onHomeLoadFailed(ErrorType errorType, String message) {
    Log.d("getHome failed", errorType.name());
    showDebugToast(message);
  }

  /**
   * Measures the title in pixels with tv_label's paint so measureCashbackFit can set how much room
   * the toolbar cashback text gets before the title is shown.
   */
  private void applyTitle(View v, String title) {
    TextView labelView = v.findViewById(R.id.tv_label);
    float nameWidth = labelView.getPaint().measureText(title);
    cashbackTextWide = measureCashbackFit(v, nameWidth);
    getActivity().setTitle(title);
  }

  /**
   * Null settings leave the card unchanged. Each non-null setting is also stored in preferences.
   */
  private void bindInviteCard(View v, ReferralSetting referral) {
    if (referral == null) {
      return;
    }

    ((TextView) v.findViewById(R.id.tv_label)).setText(referral.getTitle());
    ((Button) v.findViewById(R.id.btn_invite)).setText(referral.getButtonText());

    CharSequence inviteMessage;
    TextView inviteMessageView;
    if (referral.getBody() != null) {
      // HTML block tags can leave trailing line breaks after conversion; trimTrailing removes
      // trailing whitespace so the message ends at its last visible character.
      inviteMessage = (Spanned) trimTrailing(HtmlCompat.fromHtml(referral.getBody(), HtmlCompat.FROM_HTML_MODE_LEGACY));
      inviteMessageView = v.findViewById(R.id.invite_message);
    } else {
      // A missing body clears any message left from an earlier load.
      inviteMessage = "";
      inviteMessageView = v.findViewById(R.id.invite_message);
    }
    inviteMessageView.setText(inviteMessage);

    // Only the value 1 turns the toolbar cashback item on; showCashback ignores false, so other
    // values leave the item as it was.
    boolean showCashback = referral.getEarningButtonActive() == 1;
    showCashback(showCashback, referral.getEarningButtonText());
    CarloPreferences.getInstance(getContext()).saveReferralSetting(referral);
  }

  /**
   * Runs on each successful home response; rebinds every section in turn from one HomeData.
   */
  private void bindHomeData(View v, HomeData homeData, String morningMessage) {
    ((ClickDisablingFrameLayout) v.findViewById(R.id.clickable_layout)).setClickableEnabled(true);
    v.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    // Each load gets a fresh adapter, which the wallets observer then fills through showWallets.
    walletPagerAdapter = new CashbackWalletAdapter(requireContext());
    walletPager.setAdapter(walletPagerAdapter);

    CarloPreferences.getInstance(getContext())
        .setMultiTopupActive(homeData.getMultiTopupTransactionActive());

    // getViewLifecycleOwner throws IllegalStateException when the fragment has no view, for
    // instance if the response arrives after the view is gone; the catch then skips the title and
    // invite bindings.
    try {
      homeData.getMorningMessage().observe(
          getViewLifecycleOwner(),
          title -> applyTitle(v, title)
      );

      homeData.getReferralSetting().observe(
          getViewLifecycleOwner(),
          referral -> bindInviteCard(v, referral)
      );
    } catch (IllegalStateException e) {
      System.out.println(e.getLocalizedMessage());
    }

    CarloPreferences.getInstance(getContext())
        .setMultiTopupActive(homeData.getMultiTopupTransactionActive());

    // getDialog may return null, and the exception then sets the status to null; warningLevel
    // keeps its earlier value in that case.
    try {
      warningLevel = homeData.getDialog().getDays();
      accountStatus = homeData.getDialog().getDialogType();
    } catch (Exception e) {
      accountStatus = null;
    }
    walletViewModel.setWalletsLive(homeData.getWallets());

    walletPagerAdapter.setShimmering(false);

    walletViewModel.setWallets(walletViewModel.getLiveWallets());

    // Copies this load's wallets into the stored logged-in user so the saved user matches the
    // screen.
    CarloPreferences preferences = CarloPreferences.getInstance(requireContext());
    FriendsViewModel user = preferences.getLoggedInUser();
    user.setWalletsLive(homeData.getWallets());
    preferences.saveUser(user);

    bindLastTransaction(v, homeData.getLatestTransaction());
    bindSections(v, homeData.getSectionsData());
    bindRecentMerchants(v, homeData.getLatestMerchants(), homeData.getLatestMerchantsCount());
    // Stores true only for BLOCKED; a null status stores false.
    preferences.setBlocked(accountStatus == DialogType.BLOCKED);

    updateBalance(walletViewModel.getReferralText());

    // The status dialog appears only when the application's consumeSplashPending() returns true,
    // not on every reload.
    if (accountStatus != null &&
        ((CarloApplication) getActivity().getApplication()).consumeSplashPending()) {
      showStatusDialog(accountStatus);
    }

    bindVerifyAccount(v, homeData.getVerifySection());
    // Friends payments are bound only when the sections enable them; otherwise the friends layout
    // stays hidden from loadWalletData.
    if (homeData.getSectionsData().isPaymentBetweenFriendsActive()) {
      bindRecentFriends(v, homeData.getFriends(), homeData.isLoaded());
    }

    bindStories(v, homeData.getStories());
  }

  /**
   * Called by the wallets LiveData observer. A null list keeps the current pager, and clicks are
   * enabled only for a non-empty list.
   */
  private void updateWallets(View v, ArrayList<CashbackWallet> wallets) {
    if (wallets != null) {
      showWallets(v, wallets);
    }

    ClickDisablingFrameLayout layout = v.findViewById(R.id.clickable_layout);
    layout.setClickableEnabled(wallets != null && !wallets.isEmpty());
  }

  /**
   * A count of 0 shows the referrer container and its button; any other count, such as 3, hides
   * it.
   */
  private void updateReferrerVisibility(View v, Integer pendingCount) {
    if (pendingCount == 0) {
      v.findViewById(R.id.container_referrer).setVisibility(View.VISIBLE);
      v.findViewById(R.id.btn_referrer).setOnClickListener(this::openReferral);
    } else {
      v.findViewById(R.id.container_referrer).setVisibility(View.GONE);
    }
  }
  // endregion

  // region Click handlers
  private void onSendCircleClicked(View v) {
    VerificationDialogHelper.Companion.show(
        getParentFragmentManager(),
        accountStatus != null && accountStatus == DialogType.BLOCKED,
        DialogType.BLOCKED,
        this::openPaymentProcess,
        null
    );
  }

  /**
   * Returns kotlin.Unit so the method reference fits the helper's Kotlin callback parameter.
   */
  private kotlin.Unit openPaymentProcess() {
    startActivity(PaymentProcessActivity.newBasicIntent(requireContext()));
    return null;
  }

  /**
   * Opens the market URL from string resources in whatever app handles ACTION_VIEW.
   */
  private void openCarloMarket(View v) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_carlo_market))));
  }

  private void onAddBankClicked(View v) {
    openSddActivity();
  }

  private void onScanClicked(View v) {
    openScanner();
  }

  private void onSendMoneyClicked(View v) {
    VerificationDialogHelper.Companion.show(
        getParentFragmentManager(),
        accountStatus != null && accountStatus == DialogType.BLOCKED,
        DialogType.BLOCKED,
        this::openSendMoney,
        null
    );
  }

  private void openInviteFriends(View v) {
    startActivity(new Intent(getContext(), InviteFriendsActivity.class));
  }

  /**
   * Shown on the activity's fragment manager under a fixed tag.
   */
  private void showMoreOptions(View v) {
    WalletBottomSheet bottomSheetDialogFragment = new WalletBottomSheet();
    bottomSheetDialogFragment.show(
        requireActivity().getSupportFragmentManager(),
        "MyBottomSheetDialogFragment"
    );
  }
  // endregion

  // region Home sections
  private void bindSections(View v, HomeSections sections) {
    if (sections == null) {
      return;
    }

    v.findViewById(R.id.container_invite)
        .setVisibility(sections.isReferActive() ? View.VISIBLE : View.GONE);
    v.findViewById(R.id.container_top_up)
        .setVisibility(sections.isTopupActive() ? View.VISIBLE : View.GONE);
    v.findViewById(R.id.container_banner)
        .setVisibility(sections.isBannerActive() ? View.VISIBLE : View.GONE);
    v.findViewById(R.id.card_carlo_market)
        .setVisibility(sections.isShowShop() ? View.VISIBLE : View.GONE);
    v.findViewById(R.id.layout_pay_by_bank)
        .setVisibility(sections.isShowPayBankCard() ? View.VISIBLE : View.GONE);

    // The customized banner lives on HomeActivity; resetBanner clears one left from an earlier
    // load when this load has none.
    if (sections.isShowCustomizedBanner()) {
      ((HomeActivity) requireActivity()).showBanner(
          sections.getCustomizedBanner(),
          sections.getColorCustomizedBanner()
      );
    } else {
      ((HomeActivity) requireActivity()).resetBanner();
    }

    if (sections.isBannerActive()) {
      ((TextView) v.findViewById(R.id.tv_title_banner)).setText(sections.getBannerTitle());
      ((TextView) v.findViewById(R.id.tv_text_banner)).setText(sections.getBannerText());
      ((Button) v.findViewById(R.id.btn_banner)).setText(sections.getButtonName());

      // On a successful load, Picasso's cache entry for the URL is invalidated and the image
      // reloaded into the same view, so a changed image at an unchanged URL is shown. Any
      // exception is swallowed, and the banner text and button are still bound.
      try {
        ImageLoader.getInstance()
            .withContext(getContext())
            .withListener(new ImageLoadListener() {
              @Override
              public void onSuccess() {
                Picasso.get().invalidate(sections.getBannerImage());
                Picasso.get().load(sections.getBannerImage()).into((ImageView) v.findViewById(R.id.iv_banner));
              }

              @Override
              public void onError() {

              }
            })
            .load(Uri.parse(sections.getBannerImage()), (ImageView) v.findViewById(R.id.iv_banner));
      } catch (Exception ignored) {
      }

      // The button routes through onBannerClicked, which logs and then delegates to HomeActivity.
      v.findViewById(R.id.btn_banner).setOnClickListener(view -> onBannerClicked(sections, view));
    }
  }

  /**
   * Needs both a section and an action; otherwise the verify layout stays hidden as loadWalletData
   * left it. The action is stored in preferences before the card is shown.
   */
  private void bindVerifyAccount(View v, VerifySection section) {
    if (section != null && section.getAction() != null) {
      CarloPreferences preferences = new CarloPreferences(requireContext());
      preferences.saveAction(section.getAction());

      v.findViewById(R.id.btn_verify).setOnClickListener(view -> startVerifyAccount(section, view));
      v.findViewById(R.id.layout_verify_account).setVisibility(View.VISIBLE);

      ((ImageView) v.findViewById(R.id.iv_cat)).setImageDrawable(
          AppCompatResources.getDrawable(
              requireContext(),
              VerificationImageMapper.getImageResource(section.getImage())
          )
      );

      ((TextView) v.findViewById(R.id.tv_verify_title)).setText(section.getTitle());

      // The body is HTML; after conversion, applySemiBoldSpans restyles the spans before display.
      Spanned body = HtmlCompat.fromHtml(section.getBody(), HtmlCompat.FROM_HTML_MODE_LEGACY);
      Spanned styledBody = ViewExtensionsKt.applySemiBoldSpans(body);

      ((TextView) v.findViewById(R.id.tv_verify_message)).setText(styledBody);
      ((Button) v.findViewById(R.id.btn_verify)).setText(section.getButtonTitle());
    }
  }

  /**
   * With no transaction, the label, the see-all button and the card are all hidden and nothing
   * else is bound.
   */
  private void bindLastTransaction(View v, Transaction transaction) {
    if (transaction == null) {
      v.findViewById(R.id.tv_label_transaction).setVisibility(View.GONE);
      v.findViewById(R.id.btn_all).setVisibility(View.GONE);
      v.findViewById(R.id.container_transaction).setVisibility(View.GONE);
      return;
    }

    v.findViewById(R.id.tv_label_transaction).setVisibility(View.VISIBLE);
    v.findViewById(R.id.btn_all).setVisibility(View.VISIBLE);
    v.findViewById(R.id.container_transaction).setVisibility(View.VISIBLE);

    ImageView imageShop = v.findViewById(R.id.shop_imageView);
    TextView txtShopName = v.findViewById(R.id.shopName_textView);
    TextView txtAmount = v.findViewById(R.id.amount_textView);
    TextView txtCashback = v.findViewById(R.id.earnedCashback_textView);
    TextView txtCashbackLabel = v.findViewById(R.id.earnedCashback_label);
    TextView txtDate = v.findViewById(R.id.cancelledAt_textView);
    TextView txtCreated = v.findViewById(R.id.date_textView);

    txtShopName.setText(transaction.getName());

    // A null amount hides the amount view; it is set again below for friend transactions.
    if (transaction.getAmount() == null) {
      txtAmount.setVisibility(View.GONE);
    } else {
      txtAmount.setVisibility(View.VISIBLE);
      txtAmount.setText(getString(
          R.string.currency_parameter,
          CurrencyFormatter.format(transaction.getAmount())
      ));
    }

    // The avatar colour is derived from the name, so the same name always gets the same colour.
    // The initials drawable is sized to the image view's layout params and used as placeholder or
    // fallback.
    ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    int color1 = colorGenerator.getColor(transaction.getName());
    Drawable textDrawable = CarloApplication.avatarBuilder()
        .beginConfig()
        .width(imageShop.getLayoutParams().width)
        .height(imageShop.getLayoutParams().height)
        .endConfig()
        .build(CarloPreferences.getInitials(transaction.getName()), color1);

    // A non-empty image URL is loaded remotely, with the initials avatar shown until it arrives.
    if (transaction.getImageUrl() != null && !transaction.getImageUrl().isEmpty()) {
      Picasso.get()
          .load(transaction.getImageUrl())
          .placeholder(textDrawable)
          .into(imageShop);
    } else {
      // Without an image, money received from a friend shows the app logo and anything else shows
      // the initials avatar.
      Drawable transactionLogo = transaction.isFriendReceived()
          ? ContextCompat.getDrawable(requireContext(), R.drawable.ic_circle_logo)
          : textDrawable;
      imageShop.setImageDrawable(transactionLogo);
    }

    txtCreated.setText(transaction.getDate());
    // Friend transactions hide the amount even when one is present, overriding the visibility set
    // above.
    txtAmount.setVisibility(transaction.isFriendTransaction() || transaction.getAmount() == null
        ? View.GONE
        : View.VISIBLE);

    // A canceled transaction shows the cancel time from an HTML string and hides both cashback
    // views.
    if (transaction.getStatus() == TransactionStatus.Canceled) {
      txtCashbackLabel.setVisibility(View.GONE);
      txtCashback.setVisibility(View.GONE);
      txtDate.setVisibility(View.VISIBLE);
      txtDate.setText(HtmlCompat.fromHtml(
          requireContext().getResources().getString(R.string.canceled_at, transaction.getCanceledAt()),
          HtmlCompat.FROM_HTML_MODE_LEGACY
      ));
    } else {
      txtDate.setVisibility(View.GONE);
      if (transaction.getCashbackEarned() != null) {
        txtCashbackLabel.setVisibility(View.VISIBLE);
        txtCashback.setVisibility(View.VISIBLE);
        // The sign picks the style: below zero is orange, zero or more is green, and only above
        // zero gets a "+". For example, 2.50 shows "+" before the formatted amount in green, 0
        // shows green without a plus, and -1.00 shows orange.
        int cashbackCompare = transaction.getCashbackEarned().compareTo(BigDecimal.ZERO);
        txtCashback.setTextColor(ContextCompat.getColor(
            requireContext(),
            cashbackCompare < 0 ? R.color.orange : R.color.green
        ));

        txtCashback.setText(cashbackCompare > 0
            ? "+" + requireContext().getString(
                R.string.currency_parameter,
                CurrencyFormatter.format(transaction.getCashbackEarned())
            )
            : requireContext().getString(
                R.string.currency_parameter,
                CurrencyFormatter.format(transaction.getCashbackEarned())
            ));
      } else {
        txtCashback.setVisibility(View.GONE);
        txtCashbackLabel.setVisibility(View.GONE);
      }
      // The same label reads as amount received for friend transactions and as cashback earned
      // otherwise.
      txtCashbackLabel.setText(transaction.isFriendTransaction()
          ? R.string.amount_received
          : R.string.details_cashback_earned);
    }

    // The listener captures this transaction, so tapping the card opens the details of the one
    // bound here.
    v.findViewById(R.id.container_transaction).setOnClickListener(view -> openTransactionDetails(transaction, view));
  }

  /**
   * The friends layout is shown whenever this runs; only the send-again row depends on there being
   * friends.
   */
  private void bindRecentFriends(View v, ArrayList<Friend2> friends, boolean isLoaded) {
    v.findViewById(R.id.layout_friends_payment).setVisibility(View.VISIBLE);
    RecyclerView recyclerRecentFriends = v.findViewById(R.id.rv_recent_friends);

    if (friends == null || friends.isEmpty()) {
      v.findViewById(R.id.layout_send_again).setVisibility(View.GONE);
      return;
    }

    v.findViewById(R.id.layout_send_again).setVisibility(View.VISIBLE);
    RecentListAdapter recentFriendsAdapter = new RecentListAdapter(
        requireContext(),
        friendItemMapper.map(friends),
        isLoaded
    );
    // Both the item tap and "more" pass through VerificationDialogHelper with the blocked flag
    // before any payment opens.
    recentFriendsAdapter.setListener(new RecentListAdapter.RecentItemListener() {
      @Override
      public void onItemClick(RecentItem recentItem) {
        VerificationDialogHelper.Companion.show(
            getParentFragmentManager(),
            accountStatus != null && accountStatus == DialogType.BLOCKED,
            DialogType.BLOCKED,
            () -> payFriend(friends, recentItem),
            null
        );
      }

      @Override
      public void onMoreClick() {
        VerificationDialogHelper.Companion.show(
            getParentFragmentManager(),
            accountStatus != null && accountStatus == DialogType.BLOCKED,
            DialogType.BLOCKED,
            () -> openNewPayment(),
            null
        );
      }
    });

    recyclerRecentFriends.setAdapter(recentFriendsAdapter);
  }

  /**
   * Looks up the friend whose id equals the tapped item's id and starts a payment to it; no match
   * starts nothing.
   */
  private kotlin.Unit payFriend(ArrayList<Friend2> friends, RecentItem recentItem) {
    friends.stream()
        .filter(friend -> friend.getId() == recentItem.getId())
        .findAny()
        .ifPresent(this::sendToFriend);
    return null;
  }

  private void sendToFriend(Friend2 friend) {
    startActivity(
        PaymentProcessActivity.newFriendIntent(
            requireContext(),
            friendTransactionMapper.map(friend)
        )
    );
  }

  private kotlin.Unit openNewPayment() {
    startActivity(PaymentProcessActivity.newBasicIntent(requireContext()));
    return null;
  }

  /**
   * The third adapter argument is true when there are more merchants than were returned, so 5 of
   * 12 gives true and 12 of 12 gives false.
   */
  private void bindRecentMerchants(View v, ArrayList<Shop> groups, int totalGroups) {
    RecyclerView recyclerRecentMerchants = v.findViewById(R.id.rv_recent_merchants);
    if (groups.isEmpty()) {
      v.findViewById(R.id.tv_label_send).setVisibility(View.GONE);
      recyclerRecentMerchants.setVisibility(View.GONE);
      return;
    }

    v.findViewById(R.id.tv_label_send).setVisibility(View.VISIBLE);
    recyclerRecentMerchants.setVisibility(View.VISIBLE);

    RecentListAdapter recentFriendsAdapter = new RecentListAdapter(
        requireContext(),
        merchantItemMapper.map(groups),
        groups.size() < totalGroups
    );
    recentFriendsAdapter.setListener(new RecentListAdapter.RecentItemListener() {
      @Override
      public void onItemClick(RecentItem recentItem) {
        // The tap is matched back to the Shop by id; no match opens nothing.
        groups.stream()
            .filter(group -> group.getId() == recentItem.getId())
            .findAny()
            .ifPresent(WalletFragment.this::openShop);
      }

      @Override
      public void onMoreClick() {
        // "More" opens SendMoneyActivity with "navigate_to" set to true.
        Intent intent = new Intent(getContext(), SendMoneyActivity.class);
        intent.putExtra("navigate_to", true);
        startActivity(intent);
      }
    });

    recyclerRecentMerchants.setAdapter(recentFriendsAdapter);
  }

  private void openShop(Shop group) {
    startActivity(PaymentProcessActivity.newShopIntent(requireContext(), group));
  }

  /**
   * A null or empty list returns early, leaving the stories section as it was.
   */
  private void bindStories(View v, ArrayList<Story> stories) {
    if (stories == null || stories.isEmpty()) {
      return;
    }

    storiesRecycler = v.findViewById(R.id.stories_Recycler);
    // Saves the old layout manager's scroll state before it is replaced, so the restore below
    // keeps the horizontal position across reloads.
    Parcelable recyclerViewState = storiesRecycler.getLayoutManager() != null
        ? storiesRecycler.getLayoutManager().onSaveInstanceState()
        : null;
    StoriesAdapter storiesAdapter = new StoriesAdapter(
        stories,
        position -> openStoryPager(stories, position)
    );

    storiesRecycler.setLayoutManager(
        new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
    );
    storiesRecycler.setAdapter(storiesAdapter);
    storiesRecycler.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    v.findViewById(R.id.stories_section).setVisibility(View.VISIBLE);
  }
  // endregion

  // region Navigation / Results
  private void onSddResult(ActivityResult result) {
    loadWalletData(requireView());
  }

  /**
   * Opens the payment flow with the "MAIN_QR" marker under "QR_CODE_EXTRA".
   */
  private kotlin.Unit openMainQrScanner() {
    Intent intent = new Intent(getContext(), PaymentProcessActivity.class);
    intent.putExtra("QR_CODE_EXTRA", "MAIN_QR");
    startActivity(intent);
    return null;
  }

  /**
   * Uses the base class's result observer when there is one, so a return from SDD triggers
   * onSddResult; without it the screen opens with no reload on return.
   */
  private void openSddActivity() {
    ActivityResultObserver<Intent, ActivityResult> observer = getActivityResultObserver();
    if (observer != null) {
      observer.launch(new Intent(requireContext(), SDDActivity.class), this::onSddResult);
    } else {
      startActivity(new Intent(requireContext(), SDDActivity.class));
    }
  }

  private void openScanner() {
    VerificationDialogHelper.Companion.show(
        getParentFragmentManager(),
        accountStatus != null && accountStatus == DialogType.BLOCKED,
        DialogType.BLOCKED,
        this::openMainQrScanner,
        null
    );
  }

  private kotlin.Unit openSendMoney() {
    AnalyticsHelper.logEvent(requireContext(), "quick_pay_click");
    startActivity(new Intent(getContext(), SendMoneyActivity.class));
    return null;
  }

  /**
   * Routes banner and story links. Known keywords open in-app screens, and any other value is
   * parsed as a URI for ACTION_VIEW; with no handler, ActivityNotFoundException becomes an error
   * toast.
   */
  public void handleAction(String link, Integer id) {
    switch (link) {
      case "top_up":
        Bundle bundle = new Bundle();
        // Uses the same "navigate_to" value 4 that the top-up button passes in onCreateView.
        bundle.putInt("navigate_to", 4);
        navController.navigate(R.id.bottom_profile, bundle);
        break;
      case "invite_friends":
        startActivity(new Intent(requireContext(), InviteFriendsActivity.class));
        break;
      case "send_money":
        startActivity(new Intent(requireContext(), SendMoneyActivity.class));
        break;
      case "merchant_profile":
        Intent shopIntent = new Intent(requireContext(), ShopDetailsActivity.class);
        shopIntent.putExtra("shop_id", id);
        startActivity(shopIntent);
        break;
      case "merchant_list":
        // Switches the host activity's bottom navigation to the merchants tab instead of starting
        // a new screen.
        BottomNavigationView navigation = requireActivity().findViewById(R.id.bottomNavigationView);
        navigation.setSelectedItemId(R.id.bottom_merchants);
        break;
      default:
        try {
          Uri uri = Uri.parse(link);
          startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
          showToast(R.string.error_occurred);
        }
    }
  }

  private void onReferralClicked(View v) {
    new AnalyticsEvents(requireContext()).logReferButtonClick();
    startActivity(new Intent(getContext(), InviteFriendsActivity.class));
  }
  // endregion

  // region Misc UI state
  private void showStatusDialog(DialogType accountStatus) {
    switch (accountStatus) {
      case WARNING_AUTH: {
        WarningAuthDialog.instance.showWithArg(
            getParentFragmentManager(),
            warningLevel
        );
        break;
      }
      case BLOCKED: {
        BlockedDialog.instance.showIfNotShown(getParentFragmentManager());
        break;
      }
      default:
        break;
    }
  }

  private void updateBalance(String balance) {
  }

  /**
   * Before the new list replaces the old one, each incoming wallet is matched by id with the view
   * model's previous wallets and handed the old wallet through savePreviousBalance.
   */
  private void showWallets(View v, List<CashbackWallet> wallets) {
    if (walletViewModel.getWallets() != null && !walletViewModel.getWallets().isEmpty()) {
      for (CashbackWallet wallet : wallets) {
        Optional<CashbackWallet> optional = walletViewModel.getWallets().stream()
            .filter(item -> isSameWallet(wallet, item))
            .findFirst();

        optional.ifPresent(wallet::savePreviousBalance);
      }
    }

    tabDots = v.findViewById(R.id.dot);
    // Keeps three pages on each side of the current one alive.
    walletPager.setOffscreenPageLimit(3);
    this.wallets = wallets;
    walletPagerAdapter.setItems(wallets);

    // With a pending id, the pager scrolls to the matching wallet. For id 42 at index 2 it
    // animates to page 2; a match at index 0 needs no scroll.
    if (pendingBalanceUpdateId != 0) {
      for (int i = 0; i < this.wallets.size(); i++) {
        if (this.wallets.get(i).getId() == (pendingBalanceUpdateId)) {
          selectedWalletIndex = i;
          break;
        }
      }

      if (selectedWalletIndex != 0) {
        walletPager.setCurrentItem(selectedWalletIndex, true);
      }
    }

    // A non-empty list shows the pager with dots and attaches a new mediator whose tabs are not
    // clickable; an empty list hides the pager and the dots.
    if (!wallets.isEmpty()) {
      walletPager.setVisibility(View.VISIBLE);
      tabDots.setVisibility(View.VISIBLE);
      new TabLayoutMediator(tabDots, walletPager, WalletFragment::disableTabClick).attach();
    } else {
      walletPager.setVisibility(View.GONE);
      tabDots.setVisibility(View.INVISIBLE);
    }

    // One wallet needs no page indicator, so the dots are hidden.
    if (wallets.size() == 1) {
      tabDots.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Wallets count as the same when their ids compare equal with ==.
   */
  private static boolean isSameWallet(CashbackWallet wallet, CashbackWallet other) {
    return other.getId() == wallet.getId();
  }

  /**
   * Used as the TabLayoutMediator configuration, so the dots only follow swipes and do not change
   * pages on tap.
   */
  private static void disableTabClick(TabLayout.Tab tab, int position) {
    tab.view.setClickable(false);
  }

  /**
   * Walks back from the end past whitespace. For "Hi \n\n", len stops at 1 and the result is "Hi";
   * an all-whitespace input gives an empty sequence, and null gives "".
   */
  public static CharSequence trimTrailing(CharSequence str) {
    if (str == null) {
      return "";
    }

    int len = str.length();
    while (--len >= 0 && Character.isWhitespace(str.charAt(len))) {
    }

    return str.subSequence(0, len + 1);
  }

  /**
   * Returns the width in pixels the text would take with the view's current paint.
   */
  private float measureTextWidth(TextView textView, String text) {
    Paint paint = textView.getPaint();
    return paint.measureText(text);
  }

  /**
   * Local time as a 24-hour string such as "07:05:09", sent with the home-page request.
   */
  public static String currentTime() {
    return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
  }

  /**
   * Resets the screen to its loading state before each request. The success callback calls
   * bindHomeData and the failure callback calls onHomeLoadFailed.
   */
  private void loadWalletData(View v) {
    v.findViewById(R.id.layout_verify_account).setVisibility(View.GONE);
    // cancelAll receives this fragment, the same object passed to getHomePage below.
    ApiClient.getInstance(getContext()).cancelAll(this);

    v.findViewById(R.id.tv_label_transaction).setVisibility(View.GONE);
    v.findViewById(R.id.btn_all).setVisibility(View.GONE);
    v.findViewById(R.id.container_transaction).setVisibility(View.GONE);
    v.findViewById(R.id.container_banner).setVisibility(View.GONE);
    v.findViewById(R.id.container_invite).setVisibility(View.GONE);
    v.findViewById(R.id.container_top_up).setVisibility(View.GONE);
    v.findViewById(R.id.tv_label_send).setVisibility(View.GONE);
    v.findViewById(R.id.rv_recent_merchants).setVisibility(View.GONE);
    v.findViewById(R.id.layout_friends_payment).setVisibility(View.GONE);
    // Stories once bound stay visible, so a reload does not make the row flash away.
    if (storiesRecycler == null) {
      v.findViewById(R.id.stories_section).setVisibility(View.GONE);
    }
    v.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

    CustomerApi.create(new CommonRequest(getContext(), this::onHomeLoadFailed))
        .getHomePage(
            this,
            currentTime(),
            (homeData, morningMessage) -> bindHomeData(v, homeData, morningMessage)
        );
  }


  /**
   * Converts pixels to dp by dividing by densityDpi/160. At 480 dpi (factor 3) and 1080 px width,
   * the screen is 360 dp. A 300 px label is 100 dp, plus 125 gives 225 dp, which exceeds 180 dp,
   * so the result is true and cashbackMaxWidth becomes (360-225)*3 = 405 px.
   */
  public boolean measureCashbackFit(View v, float nameLength) {
    DisplayMetrics displayMetrics = v.getContext().getResources().getDisplayMetrics();

    int densityDpi = displayMetrics.densityDpi;
    // label width converted to dp, plus a fixed 125dp
    float minWidthLabelDp = nameLength / (densityDpi / 160f) + 125f;
    float maxWidthDp = displayMetrics.widthPixels / (densityDpi / 160f);

    cashbackMaxWidth = (maxWidthDp - minWidthLabelDp) * (densityDpi / 160f);
    return minWidthLabelDp > maxWidthDp / 2;
  }

  /**
   * Only true is acted on; false leaves the menu item unchanged. Nothing happens until the menu
   * has been created.
   */
  public void showCashback(boolean cashback, String cashbackText) {
    if (cashback) {
      if (referralMenuItem != null) {
        referralMenuItem.setVisible(true);

        View menuAction = referralMenuItem.getActionView();
        if (menuAction != null) {
          TextView tvCashback = menuAction.findViewById(R.id.cashback_tv);
          LottieAnimationView ivCashback = menuAction.findViewById(R.id.cashback_iv);
          ivCashback.playAnimation();

          // In the wide case, text measured wider than cashbackMaxWidth is clamped to it. With 405
          // px available, a 500 px text gets width 405.
          if (cashbackTextWide) {
            float textWidth = measureTextWidth(tvCashback, cashbackText);
            if (textWidth > cashbackMaxWidth) {
              tvCashback.setWidth((int) cashbackMaxWidth);
            }

            tvCashback.setText(cashbackText);
          } else {
            if (tvCashback != null) {
              tvCashback.setText(cashbackText);
            }
          }
        }

        // The referral tap logs an analytics event and opens InviteFriendsActivity.
        referralMenuItem.getActionView()
            .findViewById(R.id.referral_view)
            .setOnClickListener(this::onReferralClicked);
      }
    }
  }
  // endregion

  // region Lifecycle
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to be called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    menu.findItem(R.id.action_help).setVisible(false);

    referralMenuItem = menu.findItem(R.id.action_refer);
    if (referralMenuItem != null) {
      referralMenuItem.setVisible(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      requireActivity().registerReceiver(
          bankAddedReceiver,
          new IntentFilter("bank_account_added"),
          Context.RECEIVER_NOT_EXPORTED
      );
    } else {
      requireActivity().registerReceiver(
          bankAddedReceiver,
          new IntentFilter("bank_account_added"),
          requireActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null
      );
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    ApiClient.getInstance(getContext()).cancelAll(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregisters the receiver registered in onAttach; the activity is still available here
    // because onDetach has not run yet.
    requireActivity().unregisterReceiver(bankAddedReceiver);
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    // Runs on every view creation, so screen analytics fire again when the view is rebuilt.
    AnalyticsHelper.trackScreen(getActivity(), "Home");
    new AnalyticsEvents(requireContext()).logScreenView("WalletFragment");
    // registerForActivityResult must be called before the fragment is started, which holds in
    // onCreateView.
    storyLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::onStoryResult
    );

    // The result only stores the wallet id; the pager moves to it the next time showWallets runs.
    getParentFragmentManager().setFragmentResultListener(
        "topUpResultKey",
        this,
        new FragmentResultListener() {
          @Override
          public void onFragmentResult(@NonNull String key, @NonNull Bundle result) {
            pendingBalanceUpdateId = result.getInt("balanceUpdate", 0);
          }
        }
    );

    navController = NavHostFragment.findNavController(this);
    // A placeholder adapter, so the pager has one before the first response; bindHomeData replaces
    // it.
    walletPagerAdapter = new CashbackWalletAdapter(requireActivity());

    View v = inflater.inflate(R.layout.fragment_wallet, container, false);
    ((ClickDisablingFrameLayout) v.findViewById(R.id.clickable_layout)).setClickableEnabled(false);
    walletPager = v.findViewById(R.id.rv_wallets);
    walletPager.setAdapter(walletPagerAdapter);

    v.findViewById(R.id.button_firends_send_circle).setOnClickListener(this::onSendCircleClicked);
    v.findViewById(R.id.button_visit_market).setOnClickListener(this::openCarloMarket);
    v.findViewById(R.id.button_add_bank).setOnClickListener(this::onAddBankClicked);
    v.findViewById(R.id.btn_scan).setOnClickListener(this::onScanClicked);
    v.findViewById(R.id.btn_send_money).setOnClickListener(this::onSendMoneyClicked);
    v.findViewById(R.id.btn_invite).setOnClickListener(this::openInviteFriends);
    // The see-all button navigates through the nav graph action to the transactions destination.
    v.findViewById(R.id.btn_all).setOnClickListener(
        Navigation.createNavigateOnClickListener(R.id.action_bottom_wallet_to_bottom_transactions)
    );

    Bundle args = new Bundle();
    args.putInt("navigate_to", 4);
    v.findViewById(R.id.button_top_up).setOnClickListener(
        Navigation.createNavigateOnClickListener(R.id.action_bottom_wallet_to_bottom_profile, args)
    );
    v.findViewById(R.id.button_see_more).setOnClickListener(this::showMoreOptions);

    // getActivity is attached at this point; the activity scope shares this model beyond this
    // fragment.
    walletViewModel = new ViewModelProvider(getActivity()).get(FriendsViewModel.class);
    // Both observers use the view lifecycle, so they are removed with the view and added again on
    // the next onCreateView.
    walletViewModel.getWalletsLive().observe(
        getViewLifecycleOwner(),
        wallets -> updateWallets(v, wallets)
    );
    walletViewModel.getInvitationIdLive().observe(
        getViewLifecycleOwner(),
        cnt -> updateReferrerVisibility(v, cnt)
    );

    return v;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Each new view starts its own home load.
    loadWalletData(view);
  }

  @Override
  public void onStart() {
    super.onStart();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      requireContext().registerReceiver(
          balanceReceiver,
          new IntentFilter("notify_balance"),
          Context.RECEIVER_NOT_EXPORTED
      );
    } else {
      // The balance receiver is registered here and removed in onStop, so balance refreshes only
      // arrive while the fragment is started. From Android 13 (TIRAMISU) on, the flag keeps other
      // apps from sending this broadcast; before it, the app's signature permission does.
      requireContext().registerReceiver(balanceReceiver, new IntentFilter("notify_balance"),
          requireContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Pairs with onStart, so balance broadcasts sent while the fragment is stopped do not trigger
    // a reload.
    requireContext().unregisterReceiver(balanceReceiver);
  }
  // endregion
}
