/*
 * Builds the wallet home screen. onCreateView inflates the layout, wires the action buttons to
 * payment, send-money, invite, market and navigation targets, and subscribes to the shared
 * UserSettings view model for balance, referral message and referrer count. It then hides the
 * data-driven sections and starts a WalletRequest. On success, renderWallet fills the
 * last-transaction, promo and recent-merchant sections. On failure, only the error message is
 * shown. Pending requests passed this fragment are cancelled in b1. BounceInterpolator shapes the
 * bounce animation played on the balance text.
 */
package com.velrelin.carlo.views.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import adapters.RecentMerchantAdapter;

import api.ErrorHandler;
import api.WalletRequest;

import com.carlo.network.NetworkError;
import com.velrelin.carlo.Core.model.HomeConfig;
import com.velrelin.carlo.Core.model.RecentMerchant;
import com.velrelin.carlo.Core.model.Transaction;
import com.velrelin.carlo.Core.model.TransactionStatus;
import com.velrelin.carlo.Core.model.UserSettings;
import com.velrelin.carlo.Core.model.WalletData;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.CarloUser.HelpActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.InviteFriendsActivity;
import com.velrelin.carlo.views.CarloUser.ReferralActivity;
import com.velrelin.carlo.views.CarloUser.SendMoneyActivity;
import com.velrelin.carlo.views.CarloUser.TransactionDetailsActivity;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.squareup.picasso.Picasso;

import http.RequestQueueHolder;

import items.MerchantItem;

import java.math.BigDecimal;
import java.util.ArrayList;

import mappers.HomeConfigMapper;
import mappers.RecentMerchantMapper;
import mappers.TransactionMapper;

import t4.e_2;
import t4.f_2;

import utils.AnalyticsHelper;
import utils.AppUtils;

public class WalletFragment extends BaseFragment
{
    /**
     * One mapper instance is reused on every render to turn RecentMerchant entries into adapter
     * items.
     */
    private final RecentMerchantMapper merchantMapper = new RecentMerchantMapper();
    /**
     * Set in onCreateView; its three observed values drive the balance text, the invite message
     * and the referrer box.
     */
    private UserSettings walletViewModel;

    public WalletFragment() {
        new TransactionMapper();
        new HomeConfigMapper();
    }

    // NULL REFERENCE MIGHT OCCUR
    private void animateBalance(TextView balance)
    {
        // The loaded bounce animation gets its interpolator replaced with a decaying cosine
        // (amplitude 0.2, frequency 20). A NullPointerException from loading the animation or from
        // a null view is swallowed, so the call then does nothing.
        try {
            Animation bounce = AnimationUtils.loadAnimation(P(), R.anim.bounce);
            BounceInterpolator bi = new BounceInterpolator(0.2, 20);

            bounce.setInterpolator(bi);

            balance.startAnimation(bounce);
        } catch (NullPointerException ex) {
        }
    }

    /**
     * A null transaction hides the label, the "all" button and the transaction container.
     * Otherwise it shows them and fills shop name, formatted amount, date, logo, cashback or
     * cancellation line, and a click handler.
     */
    private void bindTransactionSection(final View mainView, final Transaction globalTransaction)
    {
        if (globalTransaction == null) {
            mainView.findViewById(R.id.tv_label_transaction).setVisibility(View.GONE);
            mainView.findViewById(R.id.btn_all).setVisibility(View.GONE);
            mainView.findViewById(R.id.container_transaction).setVisibility(View.GONE);
        } else {
            mainView.findViewById(R.id.tv_label_transaction).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.btn_all).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.container_transaction).setVisibility(View.VISIBLE);

            ((TextView) mainView.findViewById(R.id.shopName_textView)).setText(globalTransaction.getShopName());
            ((TextView) mainView.findViewById(R.id.amount_textView)).setText(
                    getString(R.string.currency_parameter, ((BaseActivity) I()).formatAmount(globalTransaction.getAmount()))
            );
            ((TextView) mainView.findViewById(R.id.date_textView)).setText(globalTransaction.getDate());

            final ImageView logoImageView = (ImageView) mainView.findViewById(R.id.shop_imageView);

            // The generated placeholder is built from the logo view's layout width and height and
            // the shop name's initials. It is the image shown whenever the remote logo is not
            // used.
            e1.a_2 drawable = CarloApplication.getInstance().getDrawableBuilder()
                    .c(logoImageView.getLayoutParams().width)
                    .e(logoImageView.getLayoutParams().height)
                    .b()
                    .a(
                    AppUtils.getInitials(globalTransaction.getShopName()),
                    f1.a_2.b.b(globalTransaction.getShopName())
            );

            // An empty URL, or any Exception or OutOfMemoryError while starting the Picasso load,
            // falls back to the placeholder. With a URL, the placeholder is also handed to the
            // Picasso request.
            try {
                if (!TextUtils.isEmpty(globalTransaction.getShopImageUrl())) {
                    Picasso.get()
                        .load(globalTransaction.getShopImageUrl())
                        .d(drawable)
                        .into(logoImageView);
                } else {
                    logoImageView.setImageDrawable(drawable);
                }
            } catch (Exception | OutOfMemoryError ex) {
                logoImageView.setImageDrawable(drawable);
            }

            final TextView cashbackTextView = (TextView) mainView.findViewById(R.id.earnedCashback_textView);

            // Canceled transactions replace the cashback label and value with a "canceled at" line
            // built from the transaction date.
            if (globalTransaction.getStatus() == TransactionStatus.Canceled) {
                mainView.findViewById(R.id.earnedCashback_label).setVisibility(View.GONE);
                cashbackTextView.setVisibility(View.GONE);

                mainView.findViewById(R.id.cancelledAt_textView).setVisibility(View.VISIBLE);

                TextView cancelledAt = mainView.findViewById(R.id.cancelledAt_textView);
                cancelledAt.setText(
                        j0.b_2.a(getString(R.string.canceled_at, globalTransaction.getDate()), 0)
                );
            } else {
                mainView.findViewById(R.id.cancelledAt_textView).setVisibility(View.GONE);

                // With no cashback value, both the cashback label and value stay hidden.
                if (globalTransaction.getCashback() != null) {
                    mainView.findViewById(R.id.earnedCashback_label).setVisibility(View.VISIBLE);
                    cashbackTextView.setVisibility(View.VISIBLE);

                    // Despite its name, this holds the sign from compareTo: -1, 0 or 1. Example:
                    // cashback -2.50 gives orange text with no sign added; 0 gives green with no
                    // "+"; 3.00 gives green with a "+" prefix.
                    int isNegative = globalTransaction.getCashback().compareTo(BigDecimal.ZERO);

                    if (isNegative < 0) {
                        cashbackTextView.setTextColor(l0().getColor(R.color.orange));
                    } else {
                        cashbackTextView.setTextColor(l0().getColor(R.color.green));
                    }

                    if (isNegative > 0) {
                        cashbackTextView.setText("+" + getString(
                                R.string.currency_parameter,
                                ((BaseActivity)I()).formatAmount(globalTransaction.getCashback()))
                        );
                    } else {
                        cashbackTextView.setText(getString(
                                R.string.currency_parameter,
                                ((BaseActivity)I()).formatAmount(globalTransaction.getCashback()))
                        );
                    }
                } else {
                    mainView.findViewById(R.id.earnedCashback_label).setVisibility(View.GONE);
                    cashbackTextView.setVisibility(View.GONE);
                }
            }

            View container = mainView.findViewById(R.id.container_transaction);
            // Tapping the container passes this transaction to the details screen.
            container.setOnClickListener(view -> openTransactionDetails(globalTransaction, view));
        }
    }

    /**
     * A null config returns early, leaving the promo containers as they were; on first load they
     * are still hidden.
     */
    private void bindPromoSection(final View mainView, final HomeConfig banner)
    {
        if (banner == null) {
            return;
        }

        // Each of the four promo containers is shown or hidden by its own flag from the config.
        mainView.findViewById(R.id.container_invite)
                .setVisibility(banner.isInviteVisible() ? View.VISIBLE : View.GONE);

        mainView.findViewById(R.id.container_top_up)
                .setVisibility(banner.isTopUpVisible() ? View.VISIBLE : View.GONE);

        mainView.findViewById(R.id.container_banner)
                .setVisibility(banner.isBannerVisible() ? View.VISIBLE : View.GONE);

        mainView.findViewById(R.id.card_carlo_market)
                .setVisibility(banner.isMarketVisible() ? View.VISIBLE : View.GONE);

        // The home message lives on the host screen, so the host is cast to HomeActivity and told
        // to show or hide it.
        if (banner.isHomeMessageVisible()) {
            ((HomeActivity)V1()).showHomeMessage(banner.getHomeMessageTitle(), banner.getHomeMessageText());
        } else {
            ((HomeActivity)V1()).hideHomeMessage();
        }

        // Banner text is filled only when the banner is visible. Its image is loaded through the
        // e_2 chain, with Picasso used from the callback below.
        if (banner.isBannerVisible()) {
            ((TextView) mainView.findViewById(R.id.tv_title_banner)).setText(banner.getBannerTitle());
            ((TextView) mainView.findViewById(R.id.tv_text_banner)).setText(banner.getBannerText());
            ((Button) mainView.findViewById(R.id.btn_banner)).setText(banner.getBannerButtonText());

            // Any exception thrown while starting this load is swallowed, leaving the banner text
            // without an image.
            try {
                e_2.b().d(P()).e(new f_2() {
                    // Falls back to Picasso when the image cannot be loaded
                    @Override
                    public void b()
                    {
                        // Invalidating first drops Picasso's cached copy of this URL, so the
                        // following load fetches it again.
                        Picasso.get().invalidate(banner.getBannerImageUrl());
                        Picasso.get().load(banner.getBannerImageUrl()).into((ImageView) mainView.findViewById(R.id.iv_banner));
                    }

                    @Override
                    public void a() {}
                }).c(Uri.parse(banner.getBannerImageUrl()), (ImageView) mainView.findViewById(R.id.iv_banner));
            } catch (Exception ex) {
            }

            Button actionLink = mainView.findViewById(R.id.btn_banner);
            // The banner button forwards the banner's action type and value when tapped.
            actionLink.setOnClickListener(view -> onBannerClick(banner, view));
        }
    }

    /**
     * An empty list hides the "send" label and the list. Otherwise each merchant is mapped to an
     * adapter item, and a flag is passed that is true only when fewer merchants than maxCount came
     * back. Example: 3 with limit 5 gives true; 5 with limit 5 gives false.
     */
    private void bindRecentMerchants(final View mainView, final ArrayList<RecentMerchant> merchants, final int maxCount)
    {
        final RecyclerView recyclerView = mainView.findViewById(R.id.rv_recent_merchants);

        if (merchants.isEmpty()) {
            mainView.findViewById(R.id.tv_label_send).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mainView.findViewById(R.id.tv_label_send).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            RecentMerchantAdapter merchantAdapter = new RecentMerchantAdapter(
                    merchantMapper.map(merchants),
                    merchants.size() < maxCount
            );

            merchantAdapter.setListener(new RecentMerchantAdapter.Listener() {
                @Override
                public void onMerchantClick(MerchantItem merchant)
                {
                    // Maps the tapped item back to its RecentMerchant by id. If no id matches,
                    // findAny is empty and nothing opens.
                    merchants.stream()
                            .filter(m -> matches(merchant, m))
                            .findAny()
                            .ifPresent(pay -> openPayment(pay));
                }

                private boolean matches(MerchantItem merchant, RecentMerchant merchannt)
                {
                    // Ids are compared with ==.
                    return merchannt.getId() == merchant.getId();
                }

                private void openPayment(RecentMerchant merchant)
                {
                    startActivity(PaymentProcessActivity.createMerchantIntent(X1(), merchant));
                }

                @Override
                public void onMoreClick()
                {
                    // "More" opens SendMoneyActivity with navigate_to set to true.
                    Intent intent = new Intent(P(), SendMoneyActivity.class);
                    intent.putExtra("navigate_to", true);
                    startActivity(intent);
                }
            });

            recyclerView.setAdapter(merchantAdapter);
        }
    }

    // Sections stay hidden until the wallet data has been loaded
    private void hideAllSections(final View mainView)
    {
        mainView.findViewById(R.id.tv_label_transaction).setVisibility(View.GONE);
        mainView.findViewById(R.id.btn_all).setVisibility(View.GONE);
        mainView.findViewById(R.id.container_transaction).setVisibility(View.GONE);
        mainView.findViewById(R.id.container_banner).setVisibility(View.GONE);
        mainView.findViewById(R.id.container_invite).setVisibility(View.GONE);
        mainView.findViewById(R.id.container_top_up).setVisibility(View.GONE);
        mainView.findViewById(R.id.tv_label_send).setVisibility(View.GONE);
        mainView.findViewById(R.id.rv_recent_merchants).setVisibility(View.GONE);
        mainView.findViewById(R.id.layout_friends_payment).setVisibility(View.GONE);

        // Besides hiding sections, this starts the wallet request. Errors go to showError; success
        // calls renderWallet with the same root view. The fragment passed to execute is the same
        // object given to cancelAll in b1.
        WalletRequest.create(
                new ErrorHandler(P(), (error, message) -> showError(error, message))
        ).execute(this, (wallet, message) -> renderWallet(mainView, wallet, message));
    }

    /**
     * Only the transaction is used; the view argument is ignored.
     */
    private void openTransactionDetails(final Transaction globalTransaction, final View mainView)
    {
        Intent intent = new Intent(P(), TransactionDetailsActivity.class);
        intent.putExtra("transaction", globalTransaction);
        startActivity(intent);
    }

    private void onBannerClick(final HomeConfig  banner, final View view)
    {
        // The click is logged before the null check, so it is counted even when no banner action
        // can be opened.
        AnalyticsHelper.logEvent(X1(), "banner_click");

        if (I() != null) {
            ((HomeActivity)I()).openBannerAction(banner.getBannerActionType(), banner.getBannerActionValue());
        }
    }

    /**
     * The NetworkError is ignored; only the server message reaches the user.
     */
    private void showError(final NetworkError error, final String message)
    {
        showErrorMessage(message);
    }

    /**
     * Each section is bound from its own part of the response, in this fixed order.
     */
    private void renderWallet(final View mainView, final WalletData walletSection, final String message)
    {
        bindTransactionSection(mainView, walletSection.getLastTransaction());
        bindPromoSection(mainView, walletSection.getHomeConfig());
        bindRecentMerchants(mainView, walletSection.getRecentMerchants(), walletSection.getRecentMerchantsLimit());
    }

    private void onTopUpClick(final View view)
    {
        openTopUp();
    }

    /**
     * Opens the market URL from resources with ACTION_VIEW, leaving the choice of app to the
     * system.
     */
    private void onVisitMarketClick(final View view)
    {
        final Intent mIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(s0(R.string.url_carlo_market))
        );

        startActivity(mIntent);
    }

    private void onScanClick(final View view)
    {
        openScanner();
    }

    private void onSendMoneyClick(final View view)
    {
        // Logs the quick-pay event before opening SendMoneyActivity without extras.
        AnalyticsHelper.logEvent(X1(), "quick_pay_click");
        final Intent sendMoneyIntent = new Intent(P(), SendMoneyActivity.class);
        startActivity(sendMoneyIntent);
    }

    private void onFriendsSendMoneyClick(final View view)
    {
        // Friend payments use the factory intent rather than a bare PaymentProcessActivity intent.
        startActivity(PaymentProcessActivity.createFriendsIntent(X1()));
    }

    private void onInviteClick(final View view)
    {
        final Intent friendsIntent = new Intent(P(), InviteFriendsActivity.class);
        startActivity(friendsIntent);
    }

    /**
     * Called for every balance value the view model emits. The bounce replays each time; the text
     * is updated only when I() is non-null.
     */
    private void showBalance(final TextView balance, final BigDecimal amount)
    {
        animateBalance(balance);

        if (I() != null) {
            final String balanceAmount = getString(
                    R.string.currency_prefix_parameter,
                    ((BaseActivity)I()).formatAmount(amount)
            );

            balance.setText(balanceAmount);
        }
    }

    private void showInviteMessage(final View mainView, final String message)
    {
        TextView inviteMessage = mainView.findViewById(R.id.invite_message);
        // The message is inserted into the refer_home_message template, and the result is passed
        // through j0.b_2.a with 0 before display.
        inviteMessage.setText(
                j0.b_2.a(getString(R.string.refer_home_message, message), 0)
        );
    }

    private void onReferralClick(final View view)
    {
        final Intent inviteIntent = new Intent(P(), ReferralActivity.class);
        inviteIntent.putExtra("from_menu", true);
        startActivity(inviteIntent);
    }

    /**
     * A count of exactly 0 shows the referrer box and wires its button; any other count hides it.
     */
    private void updateReferrerVisibility(final View mainView, final Integer countReferrers)
    {
        if (countReferrers == 0) {
            mainView.findViewById(R.id.container_referrer).setVisibility(View.VISIBLE);
            // The referral screen is opened with from_menu set to true.
            mainView.findViewById(R.id.btn_referrer)
                    .setOnClickListener(view -> onReferralClick(view));
        } else {
            mainView.findViewById(R.id.container_referrer).setVisibility(View.GONE);
        }
    }

    private void openTopUp()
    {
        // Top-up opens PaymentProcessActivity through its top-up factory.
        startActivity(PaymentProcessActivity.createTopUpIntent(X1()));
    }

    private void openScanner()
    {
        // The scanner is a plain PaymentProcessActivity intent with no extras, unlike the top-up
        // and friends paths.
        startActivity(new Intent(P(), PaymentProcessActivity.class));
    }

    @Override
    public void T0(Bundle savedInstanceState)
    {
        super.T0(savedInstanceState);
        h2(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The help item is made visible each time the menu is built; its tap is handled in h1.
        menu.findItem(R.id.action_help).setVisible(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstance)
    {
        AnalyticsHelper.logScreen(I(), "Home");

        // Inflated without attaching to the container; the framework attaches the returned view.
        final View mainView = inflater.inflate(R.layout.fragment_wallet, viewGroup, false);

        mainView.findViewById(R.id.button_top_up).setOnClickListener(view -> onTopUpClick(view));
        mainView.findViewById(R.id.button_visit_market).setOnClickListener(view -> onVisitMarketClick(view));
        mainView.findViewById(R.id.btn_scan).setOnClickListener(view -> onScanClick(view));
        mainView.findViewById(R.id.btn_send_money).setOnClickListener(view -> onSendMoneyClick(view));
        mainView.findViewById(R.id.button_friends_send_money).setOnClickListener(view -> onFriendsSendMoneyClick(view));
        mainView.findViewById(R.id.btn_invite).setOnClickListener(view -> onInviteClick(view));
        // "All" navigates to the transactions destination through the navigation graph instead of
        // starting an activity.
        mainView.findViewById(R.id.btn_all).setOnClickListener(
                Navigation.createNavigateOnClickListener(R.id.action_bottom_wallet_to_bottom_transactions)
        );

        // btn_top_up differs from button_top_up above: it navigates to the profile destination
        // with navigate_to = 3 as an argument.
        Bundle b = new Bundle();
        b.putInt("navigate_to", 3);

        mainView.findViewById(R.id.btn_top_up).setOnClickListener(
                Navigation.createNavigateOnClickListener(R.id.action_bottom_wallet_to_bottom_profile, b)
        );

        TextView userBalance = (TextView) mainView.findViewById(R.id.user_balance);
        // The bounce plays once here before any balance arrives, and again on each emission in
        // showBalance.
        animateBalance(userBalance);

        // ViewModelProvider returns the same UserSettings instance to every caller using the same
        // owner, so values set elsewhere reach these observers.
        walletViewModel = new ViewModelProvider(I()).get(UserSettings.class);
        // All three observers use the view lifecycle owner.
        walletViewModel.getBalance().h(x0(), money -> showBalance(userBalance, money));
        walletViewModel.getReferralMessage().h(x0(), message ->  showInviteMessage(mainView, message));
        walletViewModel.getReferrerCount().h(x0(), count -> updateReferrerVisibility(mainView, count));

        // Runs last, after all listeners and observers are attached. It hides the data sections
        // and starts the request whose callback fills them.
        hideAllSections(mainView);

        return mainView;
    }

    @Override
    public void b1()
    {
        super.b1();
        // Cancels queued requests registered with this fragment, so no late response renders into
        // a torn-down view.
        RequestQueueHolder.getInstance(P()).cancelAll(this);
    }

    @Override
    public boolean h1(MenuItem item)
    {
        // Help opens HelpActivity. The return value still comes from super for every item,
        // including help.
        if (item.getItemId() == R.id.action_help) {
            final Intent help = new Intent(P(), HelpActivity.class);
            startActivity(help);
        }

        return super.h1(item);
    }

    /**
     * Computes f(t) = 1 − e^(−t/A)·cos(F·t). It starts at 0, overshoots past 1 and settles toward
     * 1. Example with A = 0.2, F = 20: t ≈ 0.157 gives about 1.456, and t = 1 gives about 0.997.
     */
    static class BounceInterpolator implements Interpolator
    {
        /**
         * These defaults are always replaced, because the only constructor sets both fields.
         */
        private double mAmplitude = 1;
        private double mFrequency = 10;

        BounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            // The amplitude divides t, so a smaller amplitude makes the oscillation die out
            // faster.
            return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }
}
