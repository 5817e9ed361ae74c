/*
 * Shows the outcome of a scanned payment, using the transaction held in the shared
 * PaymentViewModel. onViewCreated first hooks the loading flag and appends one row per prepay line
 * item. It then styles the screen as a success when the status is Active and as a failure
 * otherwise, and fills in date, merchant, amount, cashback, merchant image and payment method. The
 * buttons route to the view model (finish, or cancel after a confirmation) or to checkStatus,
 * which requests a link for the transaction and, on success, finishes the activity and opens that
 * link.
 */
package com.velrelin.carlo.views.payment.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.drawable.AvatarPlaceholder;

import app.color.ImageTransform;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import app.cache.ErrorType;

import app.format.CurrencyFormatter;

import app.ids.ViewIds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import app.model.PaymentInfo;
import app.model.Transaction;
import app.model.TransactionStatus;

import app.details.LineItem;
import app.transaction.TransactionList;

public final class ScanSummaryFragment extends PayFlowFragment {
  /**
   * Cleared by this class's clearViewCache override.
   */
  public Map<Integer, View> summaryViewCache = new LinkedHashMap<Integer, View>();

  /**
   * Shows the spinner, then asks CustomerApi for the transaction's link. The request's error
   * callback goes to showError and the result goes to openReceipt, and both of them hide the
   * spinner again. Nothing is sent when the view model holds no transaction.
   */
  private final void checkStatus() {
    View view = this.getView();
    ProgressBar progressBar;
    if (view == null) {
      progressBar = null;
    } else {
      progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
    }
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }

    Transaction transaction = (Transaction) this.getViewModel().getTransaction().getValue();
    if (transaction != null)
      CustomerApi.create(new CommonRequest(this.getContext(), (errorType, message) -> ScanSummaryFragment.showError(this, errorType, message))).getHowdyLink(transaction.getId(), (url, transactionId) -> ScanSummaryFragment.openReceipt(this, url, transactionId));
  }

  /**
   * Hides the spinner, finishes the host activity and then starts a VIEW intent for url. Each
   * getActivity result is null-checked, so a detached fragment skips that step.
   */
  private static final void openReceipt(final ScanSummaryFragment scanSummaryFragment, final String url, final String s) {
    View view = scanSummaryFragment.getView();
    ProgressBar progressBar;
    if (view == null) {
      progressBar = null;
    } else {
      progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
    }

    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    final FragmentActivity activity = scanSummaryFragment.getActivity();
    if (activity != null) {
      activity.finish();
    }

    final FragmentActivity activity2 = scanSummaryFragment.getActivity();

    if (activity2 != null) {
      final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      // FLAG_ACTIVITY_NEW_TASK
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity2.startActivity(intent);
    }
  }

  /**
   * Hides the spinner and shows the message as a debug toast; the toast is skipped once the
   * fragment has no context.
   */
  private static final void showError(final ScanSummaryFragment scanSummaryFragment, final ErrorType errorType, final String s) {
    View view = scanSummaryFragment.getView();

    ProgressBar progressBar;
    if (view == null) {
      progressBar = null;
    } else {
      progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
    }

    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    if (scanSummaryFragment.getContext() != null) {
      scanSummaryFragment.showDebugToast(s);
    }
  }

  /**
   * Each click handler forwards to one action: done finishes the payment in the view model, retry
   * re-runs checkStatus, support opens the status page and cancel asks for confirmation first.
   */
  private static final void onDoneClicked(final ScanSummaryFragment scanSummaryFragment, final View view) {
    scanSummaryFragment.getViewModel().finishPayment();
  }

  private static final void onRetryClicked(final ScanSummaryFragment scanSummaryFragment, final View view) {
    scanSummaryFragment.checkStatus();
  }

  private static final void onSupportClicked(final ScanSummaryFragment scanSummaryFragment, final View view) {
    scanSummaryFragment.openStatusPage();
  }

  private static final void onCancelClicked(final ScanSummaryFragment scanSummaryFragment, final View view) {
    scanSummaryFragment.confirmCancel();
  }

  /**
   * Opens the fixed status page address through a VIEW intent started from the fragment.
   */
  private final void openStatusPage() {
    this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://status.example/")));
  }

  /**
   * Bound to the view lifecycle, so updates arrive only while the layout exists.
   */
  private final void observeLoading() {
    this.getViewModel().getLoading().observe(this.getViewLifecycleOwner(), (loading) -> ScanSummaryFragment.applyLoading(this, loading));
  }

  /**
   * Shows the spinner and hides the content while loading, and the reverse otherwise. Here 0 is
   * View.VISIBLE and 8 is View.GONE, so b true gives the spinner 0 and the content 8. A view that
   * is not found is skipped.
   */
  private static final void applyLoading(final ScanSummaryFragment scanSummaryFragment, final Boolean b) {
    View view = scanSummaryFragment.getView();
    ProgressBar progressBar;
    if (view == null) {
      progressBar = null;
    } else {
      progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
    }

    if (progressBar != null) {
      progressBar.setVisibility((b) ? 0 : 8);
    }

    View view2 = scanSummaryFragment.getView();
    ConstraintLayout contentLayout;
    if (view2 == null) {
      contentLayout = null;
    } else {
      contentLayout = (ConstraintLayout) view2.findViewById(ViewIds.contentLayout);
    }

    if (contentLayout != null) {
      contentLayout.setVisibility((b) ? 8 : 0);
    }
  }

  /**
   * Builds one item_prepay row per line item of the payment details, with the item name as its
   * label and the price as its value, then appends the rows to the prepay container in list order.
   * With no details or no line items nothing is added; three items give three rows.
   */
  private final void addPrepayItems() {
    TransactionList transactionList = (TransactionList) this.getViewModel().getPaymentDetails().getValue();
    Iterable views = null;
    if (transactionList != null) {
      Iterable lineItems = transactionList.getLineItems();
      if (lineItems != null) {
        // Presizes the list to the item count when lineItems is a Collection, otherwise to 10.
        Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(lineItems, 10));
        Iterator lineItemIterator = lineItems.iterator();

        while (lineItemIterator.hasNext()) {
          LineItem element = (LineItem) lineItemIterator.next();
          LayoutInflater inflater = LayoutInflater.from(this.requireContext());
          View view = this.getView();
          ViewGroup viewGroup;
          if (view == null) {
            viewGroup = null;
          } else {
            viewGroup = (LinearLayout) view.findViewById(ViewIds.prepayContainer);
          }

          // The container is passed only for layout parameters; attachToRoot false leaves the
          // adding to the second loop.
          View prepayLayout = inflater.inflate(R.layout.item_prepay, viewGroup, false);
          ((TextView) prepayLayout.findViewById(ViewIds.prepayLabel)).setText(element.getName());
          ((TextView) prepayLayout.findViewById(ViewIds.prepayValue)).setText(element.getPrice());
          destination.add(prepayLayout);
        }

        views = (Iterable) destination;
      }
    }

    Iterator viewIterator;
    if (views != null) {
      viewIterator = views.iterator();

      // A row is skipped rather than added if the view or its container is gone.
      while (viewIterator.hasNext()) {
        View prepayView = (View) viewIterator.next();
        View view = this.getView();
        if (view == null) {
          continue;
        }

        LinearLayout prepayContainer = (LinearLayout) view.findViewById(ViewIds.prepayContainer);
        if (prepayContainer == null) {
          continue;
        }

        prepayContainer.addView(prepayView);
      }
    }
  }

  /**
   * Asks for confirmation before cancelling. The listener passed in runs cancelTransaction, which
   * calls verifyTransaction on the view model.
   */
  private final void confirmCancel() {
    this.showConfirmDialog(this.getString(R.string.confirmation), this.getString(R.string.cancel_confirmation), this.getString(R.string.no), (dialog, which) -> ScanSummaryFragment.cancelTransaction(this, dialog, which), null);
  }

  private static final void cancelTransaction(final ScanSummaryFragment scanSummaryFragment, final DialogInterface dialogInterface, final int n) {
    scanSummaryFragment.getViewModel().verifyTransaction();
  }

  /**
   * Overrides the base version, so the call made from super.onDestroyView also runs this one.
   */
  @Override
  public void clearViewCache() {
    this.summaryViewCache.clear();
  }

  @Override
  public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
    View view = layoutInflater.inflate(R.layout.fragment_scan_summary, viewGroup, false);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }

  @Override
  public void onViewCreated(final View view, final Bundle bundle) {
    // Must come first: the base sets up the view model that every later step reads.
    super.onViewCreated(view, bundle);
    this.observeLoading();
    this.addPrepayItems();
    Transaction transaction = (Transaction) this.getViewModel().getTransaction().getValue();

    if (transaction != null) {
      // Active selects the success title, image and text and hides both the error block and the
      // status link. Any other status, including null, selects the failed variants.
      if (transaction.getStatus() == TransactionStatus.Active) {
        FragmentActivity activity = this.getActivity();
        BaseActivity baseActivity;
        if (activity instanceof BaseActivity) {
          baseActivity = (BaseActivity) activity;
        } else {
          baseActivity = null;
        }

        if (baseActivity != null) {
          baseActivity.setTitle(this.getString(R.string.scan_payment_successful));
        }

        ((ImageView) view.findViewById(ViewIds.statusImage)).setImageResource(R.drawable.ic_generate_success);
        ((TextView) view.findViewById(ViewIds.statusTitle)).setText(this.getString(R.string.scan_payment_successful));
        ((LinearLayout) view.findViewById(ViewIds.errorLayout)).setVisibility(View.GONE);
        ((TextView) view.findViewById(ViewIds.statusPageLink)).setVisibility(View.GONE);
      } else {
        FragmentActivity activity = this.getActivity();
        BaseActivity baseActivity;
        if (activity instanceof BaseActivity) {
          baseActivity = (BaseActivity) activity;
        } else {
          baseActivity = null;
        }

        if (baseActivity != null) {
          baseActivity.setTitle(this.getString(R.string.scan_payment_failed));
        }

        ((ImageView) view.findViewById(ViewIds.statusImage)).setImageResource(R.drawable.ic_generate_failed);
        ((TextView) view.findViewById(ViewIds.statusTitle)).setText(this.getString(R.string.scan_payment_failed));
        ((LinearLayout) view.findViewById(ViewIds.errorLayout)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(ViewIds.errorMessage)).setText((CharSequence) this.getViewModel().getMessage().getValue());
        ((TextView) view.findViewById(ViewIds.statusPageLink)).setVisibility(View.VISIBLE);
        String message = (String) this.getViewModel().getMessage().getValue();
        ((TextView) view.findViewById(ViewIds.errorMessage)).setText(message);
        // True for a null or blank message such as "  ", which hides the error block so only the
        // failed title and status link show.
        boolean isEmpty = message != null && !StringsKt.isBlank(message) ? false : true;
        if (isEmpty) {
          ((LinearLayout) view.findViewById(ViewIds.errorLayout)).setVisibility(View.GONE);
        }
      }

      // Turns off the up arrow for either outcome, when the host is an AppCompatActivity with an
      // action bar.
      FragmentActivity hostActivity = this.getActivity();
      AppCompatActivity appCompatActivity;
      if (hostActivity instanceof AppCompatActivity) {
        appCompatActivity = (AppCompatActivity) hostActivity;
      } else {
        appCompatActivity = null;
      }

      if (appCompatActivity != null) {
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar != null) {
          supportActionBar.setDisplayHomeAsUpEnabled(false);
        }
      }

      // underline the status page link
      ((TextView) view.findViewById(ViewIds.statusPageLink)).setPaintFlags(((TextView) view.findViewById(ViewIds.statusPageLink)).getPaintFlags() | 8);
      ((TextView) view.findViewById(ViewIds.transactionInfo)).setText(transaction.getDate() + " | " + transaction.getTime());
      ((TextView) view.findViewById(ViewIds.merchantName)).setText(transaction.getName());
      // The amount is shown through the currency_parameter string around the formatted value.
      // Cashback, when present, uses the same format with a leading plus sign and shows its label;
      // when it is null, both cashback views are hidden.
      TextView amountText = (TextView) view.findViewById(ViewIds.totalAmount);
      BigDecimal amount = transaction.getAmount();
      amountText.setText(this.getString(R.string.currency_parameter, CurrencyFormatter.format(amount)));
      if (transaction.getCashbackEarned() != null) {
        ((TextView) view.findViewById(ViewIds.cashBackAmount)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(ViewIds.cashBackLabel)).setVisibility(View.VISIBLE);
        amountText = (TextView) view.findViewById(ViewIds.cashBackAmount);
        BigDecimal cashBack = transaction.getCashbackEarned();

        amountText.setText("+" + this.getString(R.string.currency_parameter, CurrencyFormatter.format(cashBack)));
      } else {
        ((TextView) view.findViewById(ViewIds.cashBackAmount)).setVisibility(View.GONE);
        ((TextView) view.findViewById(ViewIds.cashBackLabel)).setVisibility(View.GONE);
      }

      ShapeableImageView merchantImage = (ShapeableImageView) view.findViewById(ViewIds.merchantImage);
      // A placeholder avatar sized to the image view's layout width and height, drawn from the
      // merchant name's initials and a colour picked from that name. It is shown directly when
      // there is no image URL, and otherwise serves as Picasso's placeholder and error image.
      AvatarPlaceholder avatarPlaceholder = CarloApplication.getInstance().getAvatarBuilder().width(merchantImage.getLayoutParams().width).height(merchantImage.getLayoutParams().height).endConfig().build(CarloPreferences.getInitials(transaction.getName()), ImageTransform.PALETTE.getColor(transaction.getName()));
      CharSequence imageUrl = transaction.getImageUrl();
      boolean noImage = false;
      // A null or empty URL counts as no image.
      if (imageUrl == null || imageUrl.length() == 0) {
        noImage = true;
      }

      if (noImage) {
        merchantImage.setImageDrawable(avatarPlaceholder);
      } else {
        Picasso.get().load(transaction.getImageUrl()).placeholder(avatarPlaceholder).error(avatarPlaceholder).into(merchantImage);
      }
    }

    // From here on the code also runs without a transaction; every read is null-guarded, which
    // leaves the payment label and method empty.
    PaymentInfo paymentInfo;
    if (transaction == null) {
      paymentInfo = null;
    } else {
      paymentInfo = transaction.getPaymentInfo();
    }

    ((TextView) view.findViewById(ViewIds.paymentMethodLayout).findViewById(ViewIds.paymentLabel)).setText(transaction == null ? null : transaction.getMethod());
    TextView paymentMethodText = (TextView) view.findViewById(ViewIds.paymentMethodLayout).findViewById(ViewIds.paymentMethod);
    String card;
    if (paymentInfo == null) {
      card = null;
    } else {
      card = paymentInfo.getCardNumber();
    }

    // The card number wins; the account number is used only when the card number is null.
    String paymentMethod = card;
    if (card == null) {
      String bankAccount;
      if (paymentInfo == null) {
        bankAccount = null;
      } else {
        bankAccount = paymentInfo.getAccountNumber();
      }

      paymentMethod = bankAccount;
    }

    paymentMethodText.setText(paymentMethod);
    ((TextView) view.findViewById(ViewIds.paymentMethodLayout).findViewById(ViewIds.paymentMethod)).setVisibility((paymentInfo == null ? null : paymentInfo.getCardNumber()) == null && (paymentInfo == null ? null : paymentInfo.getAccountNumber()) == null ? 8 : 0);
    // The method text is hidden above when both numbers are null. The icon check tests the account
    // number first, so a bank icon is chosen whenever an account number exists, a card icon
    // otherwise, and none when both are null.
    TextView methodText;
    if ((paymentInfo == null ? null : paymentInfo.getAccountNumber()) != null) {
      methodText = (TextView) view.findViewById(ViewIds.paymentMethodLayout).findViewById(ViewIds.paymentMethod);
      methodText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bank_account_small, 0, 0, 0);
    } else {
      String cardNumber;
      if (paymentInfo == null) {
        cardNumber = null;
      } else {
        cardNumber = paymentInfo.getCardNumber();
      }

      if (cardNumber != null) {
        methodText = (TextView) view.findViewById(ViewIds.paymentMethodLayout).findViewById(ViewIds.paymentMethod);
        methodText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit_card_small, 0, 0, 0);
      }
    }

    ((Button) view.findViewById(ViewIds.doneButton)).setOnClickListener((v) -> ScanSummaryFragment.onDoneClicked(this, v));
    // Friend and split payments hide retry; its click listener is still attached below.
    if (this.getViewModel().isFriendPayment() || this.getViewModel().isSplitMode()) {
      ((Button) view.findViewById(ViewIds.retryButton)).setVisibility(View.GONE);
    }

    ((Button) view.findViewById(ViewIds.retryButton)).setOnClickListener((v) -> ScanSummaryFragment.onRetryClicked(this, v));
    ((TextView) view.findViewById(ViewIds.statusPageLink)).setOnClickListener((v) -> ScanSummaryFragment.onSupportClicked(this, v));
    // A 1/0 flag for cancellable that maps to VISIBLE (0) or GONE (8), so cancel shows only when a
    // transaction exists and reports isCancellable.
    int visibility;
    if (transaction != null) {
      visibility = transaction.isCancellable() ? 1 : 0;
    } else {
      visibility = 0;
    }

    ((Button) view.findViewById(ViewIds.cancelButton)).setVisibility((visibility != 0) ? 0 : 8);
    ((Button) view.findViewById(ViewIds.cancelButton)).setOnClickListener((v) -> ScanSummaryFragment.onCancelClicked(this, v));
    // Logs the screen view under this class name once setup is done.
    Context context = this.requireContext();
    (new AnalyticsEvents(context)).logScreenView("ScanSummaryFragment");
  }
}
