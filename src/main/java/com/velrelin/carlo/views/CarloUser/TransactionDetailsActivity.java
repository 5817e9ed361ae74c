/*
 * Shows one transaction passed in the "transaction" intent extra. onCreate reads it and picks the
 * progress bar and container depending on whether it is a friend transaction. loadDetails starts a
 * server fetch, clears the matching notification and fills the screen at once from the intent
 * data. When the fetch returns, onDetailsLoaded appends the line items. Cancelling goes from a
 * confirmation dialog to cancelTransaction and then onCancelSuccess, which marks the status as
 * canceled and sets RESULT_OK.
 */
package com.velrelin.carlo.views.CarloUser;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.ViewExtensionsKt;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.squareup.picasso.Picasso;

import api.customer.CommonRequest;
import api.customer.PaymentRequests;

import app.model.Transaction;
import app.model.TransactionStatus;
import app.model.PaymentInfo;
import app.cache.ErrorType;
import app.color.ImageTransform;
import app.drawable.AvatarPlaceholder;

import app.details.LineItem;

import analytics.AnalyticsEvents;

public class TransactionDetailsActivity extends BaseActivity {

    private ProgressBar progressBar;

    /**
     * This is read from the intent in onCreate, and every other method reads it, so it must be set
     * before loadDetails runs.
     */
    Transaction transaction;

    private View cancelSeparator;

    private TextView cancelButton;

    /**
     * This is either friends_wallets_layout or layout_payment_methods, depending on the
     * transaction type. It becomes visible only once the details have loaded.
     */
    private LinearLayout walletsLayout;

    private void cancelTransaction() {
        showProgress(true);

        PaymentRequests.create(getErrorConfig())
                .cancelFriendTransaction(transaction.getId(), (data, msg) -> onCancelSuccess(data,msg));
    }

    /**
     * The server message is shown through showError even on success. RESULT_OK tells a caller that
     * started this screen for a result that the transaction changed.
     */
    private void onCancelSuccess(String data, String msg) {
        showProgress(false);
        showError(msg);
        showCancelledStatus();
        setResult(Activity.RESULT_OK);
    }

    /**
     * The process indicator is hidden and the message shown. Any line items already shown stay in
     * place.
     */
    private void onDetailsError(ErrorType et, String msg) {
        findViewById(R.id.proccess_indicator).setVisibility(View.GONE);
        showError(msg);
    }

    /**
     * Received details go into friends_wallets_layout as green semibold values, and payment
     * details go into debated_from_layout unstyled. Rows are appended without clearing the
     * containers first.
     */
    private void onDetailsLoaded(Transaction result, String msg) {
        progressBar.setVisibility(View.GONE);
        walletsLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_payment_method)).setText(result.getMethod());
        for (LineItem item : result.getReceivedDetails()) {
            // The parent is passed with attachToRoot false, so the row gets that parent's layout
            // params but is attached only by the addView below.
            ViewGroup wallet_item = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_prepay, (ViewGroup) findViewById(R.id.friends_wallets_layout), false);
            ((TextView) wallet_item.findViewById(R.id.prepayLabel)).setText(item.getTitle());
            ((TextView) wallet_item.findViewById(R.id.prepayValue)).setText(item.getAmount());
            ((TextView) wallet_item.findViewById(R.id.prepayValue)).setTextColor(getResources().getColor(R.color.green));
            Typeface typeface = ResourcesCompat.getFont(this, R.font.montserrat_semi_bold);
            ((TextView) wallet_item.findViewById(R.id.prepayValue)).setTypeface(typeface);
            ((LinearLayout) findViewById(R.id.friends_wallets_layout)).addView(wallet_item);
        }

        for (LineItem item : result.getPaymentDetails()) {
            ViewGroup debited_item = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_prepay, (ViewGroup) findViewById(R.id.debated_from_layout), false);
            ((TextView) debited_item.findViewById(R.id.prepayLabel)).setText(item.getTitle());
            ((TextView) debited_item.findViewById(R.id.prepayValue)).setText(item.getAmount());
            ((LinearLayout) findViewById(R.id.debated_from_layout)).addView(debited_item);
        }
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        cancelTransaction();
    }

    /**
     * Applies the same canceled styling as bindTransactionData and hides the cancel controls, so
     * the cancel cannot be tapped again.
     */
    private void showCancelledStatus() {
        ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.canceled));
        ((TextView) findViewById(R.id.tv_status)).setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
        ((TextView) findViewById(R.id.tv_status)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        cancelButton.setVisibility(View.GONE);
        cancelSeparator.setVisibility(View.GONE);
    }

    public void loadDetails() {
        fetchTransaction(transaction.getId(), transaction.getType());
        // The notification counter is reset only when the launching intent asks for it.
        if (getIntent().getBooleanExtra("reset_notification_counter", false)) {
            resetNotificationCounter();
        }
        NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        if (notificationManager != null) {
            // The transaction id is used as the notification id, so a notification for this
            // transaction is dismissed when it is opened.
            notificationManager.cancel(transaction.getId());
        }
        // Binding runs right away from the intent data and does not wait for the fetch.
        bindTransactionData();
    }

    /**
     * The progress bar picked in onCreate is shown here and hidden in onDetailsLoaded.
     */
    public void fetchTransaction(int id, String type) {
        progressBar.setVisibility(View.VISIBLE);
        PaymentRequests.create(
                new CommonRequest(getContext(),
                        (et,msg) -> onDetailsError(et,msg))
        ).getTransaction(id, type, (result,msg) -> onDetailsLoaded(result,msg));
    }

    @Override
    public void setupListeners() {
        // Only the cancel button gets a listener. Its visibility is set in bindTransactionData.
        cancelButton.setOnClickListener(this);
    }

    public void bindTransactionData() {
        ImageView shopImageView = (ImageView) findViewById(R.id.shop_imageView);
        // The placeholder shows the name's initials on a color derived from the name. Its font
        // size is 16dp converted to pixels and rounded up, and its size matches the image view's
        // layout params.
        AvatarPlaceholder avatarPlaceholder = CarloApplication.getInstance().getAvatarBuilder()
                .fontSize((int) Math.ceil(ViewExtensionsKt.dpToPxNumber(16)))
                .useFont(ResourcesCompat.getFont(this, R.font.montserrat_bold))
                .width(shopImageView.getLayoutParams().width)
                .height(shopImageView.getLayoutParams().height)
                .endConfig()
                .build(CarloPreferences.getInitials(transaction.getName()),
                        ImageTransform.PALETTE.getColor(transaction.getName()));
        // Picasso falls back to the placeholder when a load fails. The catches cover exceptions
        // and OutOfMemoryError thrown during the call itself.
        try {
            if (!TextUtils.isEmpty(transaction.getImageUrl())) {
                Picasso.get().load(transaction.getImageUrl()).error(avatarPlaceholder).into(shopImageView);
            } else {
                shopImageView.setImageDrawable(avatarPlaceholder);
            }
        } catch (Exception e) {
            shopImageView.setImageDrawable(avatarPlaceholder);
        } catch (OutOfMemoryError error) {
            shopImageView.setImageDrawable(avatarPlaceholder);
        }

        ((TextView) findViewById(R.id.textView_name)).setText(transaction.getName());
        //paid amount
        if (transaction.getPaidAmount() == null) {
            findViewById(R.id.paidAmount_label).setVisibility(View.GONE);
            findViewById(R.id.textView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.paidAmount_label).setVisibility(View.VISIBLE);
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textView)).setText(getString(R.string.currency_parameter, BaseActivity.formatCurrency(transaction.getPaidAmount())));
        }
        ((TextView) findViewById(R.id.date_textView)).setText(transaction.getDate());

        //cash back
        if (transaction.getCashbackEarned() != null) {
            findViewById(R.id.tv_earned).setVisibility(View.VISIBLE);
            findViewById(R.id.cashbackEarned_label).setVisibility(View.VISIBLE);
            findViewById(R.id.line2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_earned)).setText("+".concat(getString(R.string.currency_parameter, BaseActivity.formatCurrency(transaction.getCashbackEarned()))));
        } else {
            findViewById(R.id.tv_earned).setVisibility(View.GONE);
            findViewById(R.id.cashbackEarned_label).setVisibility(View.GONE);
            findViewById(R.id.line2).setVisibility(View.GONE);
        }

        // Status
        if (transaction.getStatus() == TransactionStatus.Canceled) {
            ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.canceled));
            ((TextView) findViewById(R.id.tv_status)).setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            ((TextView) findViewById(R.id.tv_status)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.completed));
            ((TextView) findViewById(R.id.tv_status)).setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            ((TextView) findViewById(R.id.tv_status)).setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_payment_sccessful), null, null, null);
        }
        // payment method
        ((TextView) findViewById(R.id.tv_payment_method)).setText(transaction.getMethod());

        // When there is no payment info, the whole payment-methods section is hidden. Otherwise a
        // card number wins over an account number, each with its own icon. When both are null,
        // only the number row is hidden.
        PaymentInfo paymentInfo = transaction.getPaymentInfo();
        if (paymentInfo != null) {
            TextView tvCardNumber = ((TextView) findViewById(R.id.tv_card_number));
            if (paymentInfo.getCardNumber() != null) {
                tvCardNumber.setText(paymentInfo.getCardNumber());
                tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit_card_small, 0, 0, 0);
            } else if (paymentInfo.getAccountNumber() != null) {
                tvCardNumber.setText(paymentInfo.getAccountNumber());
                tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bank_account_small, 0, 0, 0);
            }
            findViewById(R.id.tv_card_number).setVisibility(paymentInfo.getCardNumber() == null && paymentInfo.getAccountNumber() == null ? View.GONE : View.VISIBLE);
        } else {
            findViewById(R.id.layout_payment_methods).setVisibility(View.GONE);
        }
        // This block runs after the cashback block, so friend transactions always hide the
        // cashback rows, even when an amount was set.
        if (transaction.isFriendTransaction()) {
            ViewExtensionsKt.setGone(findViewById(R.id.cashbackEarned_label), true);
            ViewExtensionsKt.setGone(findViewById(R.id.tv_earned), true);
        }

        // Received and friend transactions relabel the merchant and amount rows and hide the cash
        // section.
        if (transaction.isFriendReceived() || transaction.isFriendTransaction()) {
            ((TextView) findViewById(R.id.merchant_label)).setText(R.string.received_from);
            ((TextView) findViewById(R.id.cashbackEarned_label)).setText(R.string.amount_received);
            findViewById(R.id.layout_cash).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.merchant_label)).setText(R.string.paid_to);
            ((TextView) findViewById(R.id.cashbackEarned_label)).setText(R.string.details_cashback_earned);
            findViewById(R.id.layout_cash).setVisibility(View.VISIBLE);
        }
        // The shop image is hidden only for received friend transactions.
        findViewById(R.id.shop_imageView).setVisibility(transaction.isFriendReceived() ? View.GONE : View.VISIBLE);

        if (transaction.isCancellable()) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelSeparator.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            cancelSeparator.setVisibility(View.GONE);
        }
        // The underline flag is OR-ed in even while the button is hidden.
        cancelButton.setPaintFlags(cancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void findViews() {
        // progressBar and walletsLayout are not looked up here, because they depend on the
        // transaction. onCreate sets them after super.onCreate.
        processIndicator = findViewById(R.id.proccess_indicator);
        formContainer = findViewById(R.id.form_container);
        cancelSeparator = findViewById(R.id.view_cancel_separator);
        cancelButton = findViewById(R.id.button_cancel);
    }

    @Override
    public void onClick(View v) {
        // Cancelling goes through a confirmation dialog, and only its confirm action reaches
        // cancelTransaction.
        if (v.getId() == R.id.button_cancel) {
            showDialog(getString(R.string.confirmation),
                    getString(R.string.cancel_confirmation),
                    getString(R.string.no),
                    (dialog, which) -> onCancelConfirmed(dialog,which), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transaction_details);
        super.onCreate(savedInstanceState);
        transaction = ((Transaction) getIntent().getSerializableExtra("transaction"));
        // Friend transactions use the friends wallet progress bar and container, and all others
        // use the pre-pay ones.
        progressBar = findViewById(transaction.isFriendTransaction() ? R.id.friends_wallet_pb : R.id.pre_pay_pb);
        walletsLayout = findViewById(transaction.isFriendTransaction() ? R.id.friends_wallets_layout : R.id.layout_payment_methods);
        setTitle(getString(R.string.transaction_number, transaction.getId()));
        AnalyticsHelper.trackScreen(this, "Transaction details");
        loadDetails();

        new AnalyticsEvents(this).logScreenView(TransactionDetailsActivity.class.getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // action_reportIssue is made visible explicitly after the home menu is inflated.
        MenuItem item = menu.findItem(R.id.action_reportIssue);
        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Report-issue sends the transaction id. Every selection then also goes to the base class
        // handler.
        switch (item.getItemId()) {
            case R.id.action_reportIssue:
                reportIssue(transaction.getId());
                break;
        }


        return super.onOptionsItemSelected(item);
    }
}
