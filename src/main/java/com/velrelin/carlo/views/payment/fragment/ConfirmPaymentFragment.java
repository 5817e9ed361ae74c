/*
 * Shows the last payment step and waits for its outcome. It opens the transaction's payment URL
 * either in an embedded WebView or, for crypto payments, in a Custom Tab. The WebView client
 * passes each redirect URL to handleNavigationUrl, which turns success, failure and cancel URLs
 * into a view-model call or a navigation. A receiver for "payment_succeeded" broadcasts compares
 * the broadcast transaction with the view model's current one and then opens the transaction
 * screen. The receiver is registered on the host activity in onAttach and must be unregistered
 * from that activity in onDetach, which also stops the WebView and cancels pending
 * "CreditFragment" requests.
 */
package com.velrelin.carlo.views.payment.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import kotlin.text.StringsKt;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;

import analytics.AnalyticsEvents;
import app.model.CreditCardPayment;
import app.model.CryptoPayment;
import app.model.Transaction;
import app.cache.ApiClient;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Fragment that handles the confirmation of a payment.
 * includes a WebView for handling payment redirects and listens for transaction updates.
 */
public final class ConfirmPaymentFragment extends PayFlowFragment {
    /**
     * Set in onViewCreated so that onDetach can stop a page load in progress. It stays null if the
     * view was never created or if onViewCreated returned early because the view model was
     * missing.
     */
    private WebView webView;

    /**
     * Acts only on a broadcast whose transaction ID equals the current transaction's ID. For
     * example, received 42 against current 42 goes ahead, while 41 against 42 is ignored.
     */
    private final BroadcastReceiver transactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable serializableExtra = intent.getSerializableExtra("transaction");
            Integer currentId = null;
            // A missing or non-Transaction extra gives a null ID, and Objects.equals counts null
            // against null as a match. So such a broadcast still goes ahead when the view model
            // holds no transaction, or holds one without an ID.
            Transaction transaction = serializableExtra instanceof Transaction ? (Transaction) serializableExtra : null;
            Integer receivedId = transaction == null ? null : transaction.getTransactionId();
            Transaction currentTransaction = (Transaction) ConfirmPaymentFragment.this.getViewModel().getTransaction().getValue();
            if (currentTransaction != null) {
                currentId = currentTransaction.getTransactionId();
            }
            if (Objects.equals(receivedId, currentId)) {
                String stringExtra = intent.getStringExtra("notification_text");
                // The view model gets the transaction and notification text before the transaction
                // activity is started.
                ConfirmPaymentFragment.this.getViewModel().onTransactionReceived(transaction, stringExtra);
                PaymentProcessActivity.IntentFactory intentFactory = PaymentProcessActivity.FACTORY;
                Context requireContext = ConfirmPaymentFragment.this.requireContext();
                Intent createTransactionIntent = intentFactory.createTransactionIntent(requireContext, transaction, stringExtra);
                // CLEAR_TOP closes any activities above an existing instance of the target
                // activity in the task before the intent is delivered.
                createTransactionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                createTransactionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ConfirmPaymentFragment.this.startActivity(createTransactionIntent);
            }
        }
    };

    public Map<Integer, View> cachedViews = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        this.cachedViews.clear();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        getViewModel().getProgress().observe(getViewLifecycleOwner(), isLoading -> onProgressChanged(this, isLoading));
    }

    /**
     * While loading, the 3DS hint is hidden and the progress layout is shown. When loading ends,
     * the progress layout is hidden for every method except crypto, so the spinner shown in
     * onViewCreated for the Custom Tab stays visible. Views are looked up on the current root each
     * time and skipped when the view is gone.
     */
    private static final void onProgressChanged(ConfirmPaymentFragment fragment, Boolean isLoading) {
        if (isLoading.booleanValue()) {
            View view = fragment.getView();
            TextView threeDsText = view == null ? null : (TextView) view.findViewById(R.id.tv_3ds);
            if (threeDsText != null) {
                threeDsText.setVisibility(View.GONE);
            }
            View rootView = fragment.getView();
            LinearLayout linearLayout = rootView == null ? null : (LinearLayout) rootView.findViewById(R.id.progressBar_layout);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
            }
        } else if (!(fragment.getViewModel().getPaymentState().getPaymentMethod() instanceof CryptoPayment)) {
            View rootView = fragment.getView();
            LinearLayout progressLayout = null;
            if (rootView != null) {
                progressLayout = (LinearLayout) rootView.findViewById(R.id.progressBar_layout);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU). In both branches the receiver
        // is registered on the host activity rather than the fragment, so onDetach must unregister
        // it from that same activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.registerReceiver(this.transactionReceiver, new IntentFilter("payment_succeeded"), Context.RECEIVER_NOT_EXPORTED);
            }
        } else {
            Activity hostActivity = getActivity();
            if (hostActivity != null) {
                // Below API 33 only senders holding the app's signature permission reach it.
                hostActivity.registerReceiver(this.transactionReceiver, new IntentFilter("payment_succeeded"),
                        hostActivity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_confirm_payment, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = getActivity();
        if (activity != null) {
            // Pairs with the registration in onAttach; unregistering a receiver that was never
            // registered throws IllegalArgumentException.
            activity.unregisterReceiver(this.transactionReceiver);
        }
        if (this.webView != null) {
            this.webView.stopLoading();
        }
        // Cancels queued requests tagged "CreditFragment" so that none of them completes for a
        // detached fragment.
        ApiClient.getInstance(getContext()).cancelAll("CreditFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Every step below needs the payment state, so without it only the inflated layout is
        // shown.
        if (getViewModel() == null || getViewModel().getPaymentState() == null) {
            Log.e("ConfirmPaymentFragment", "ViewModel or PaymentForm is null");
            return;
        }
        // The 3DS hint is shown only for card payments and hidden for every other method.
        if (getViewModel().getPaymentState().getPaymentMethod() instanceof CreditCardPayment) {
            View threeDsView = view.findViewById(R.id.tv_3ds);
            if (threeDsView != null) {
                threeDsView.setVisibility(View.VISIBLE);
            }
        } else {
            View threeDsView = view.findViewById(R.id.tv_3ds);
            if (threeDsView != null) {
                threeDsView.setVisibility(View.GONE);
            }
        }
        WebView paymentWebView = (WebView) view.findViewById(R.id.webView);
        this.webView = paymentWebView;
        paymentWebView.getSettings().setCacheMode(2);
        // Enables JavaScript, and windows opened by script, for the loaded payment page. The
        // client set next sends every redirect through handleNavigationUrl.
        paymentWebView.getSettings().setJavaScriptEnabled(true);
        paymentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        paymentWebView.setWebViewClient(new PaymentWebViewClient(this, view));
        Transaction transaction = (Transaction) getViewModel().getTransaction().getValue();
        String url = transaction == null ? null : transaction.getUrl();
        // Without a URL there is nothing to load, and the screen-view analytics event at the end
        // is not logged either.
        if (url == null) {
            Log.e("ConfirmPaymentFragment", "Payment URL is null");
            return;
        } else if (getViewModel().getPaymentState().getPaymentMethod() instanceof CryptoPayment) {
            View progressLayout = view.findViewById(R.id.progressBar_layout);
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            new CustomTabsIntent.Builder().build().launchUrl(requireContext(), Uri.parse(url));
        } else {
            this.webView.loadUrl(url);
        }
        Context requireContext = requireContext();
        new AnalyticsEvents(requireContext).logScreenView("ConfirmPaymentFragment");
    }

    /**
     * Handles navigation based on URL.
     *
     * @param url The URL to handle.
     * @return True if the URL was handled, false otherwise.
     */
    private final boolean handleNavigationUrl(String url) {
        // Both navigations slide in from the left and out to the right, and both pop back to
        // scanFragment. Because inclusive is false, scanFragment stays on the back stack.
        NavOptions.Builder options = new NavOptions.Builder().setEnterAnim(android.R.anim.slide_in_left).setExitAnim(android.R.anim.slide_out_right);
        if (StringsKt.contains(url, "shop.example/successpayment", false) || StringsKt.contains(url, "payment-successful", false)) {
            getViewModel().sendTransaction();
            return true;
        } else if (StringsKt.contains(url, "shop.example/errorpayment", false) || StringsKt.contains(url, "payment-failed", false)) {
            options.setPopUpTo(R.id.scanFragment, false);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Navigation.findNavController(activity, R.id.fragment).navigate(R.id.scanSummaryFragment, null, options.build());
            }
            return true;
        } else if (!StringsKt.contains(url, "shop.example/cancelpayment", false) && !StringsKt.contains(url, "payment-canceled", false)) {
            return false;
        } else {
            options.setPopUpTo(R.id.scanFragment, false);
            FragmentActivity hostActivity = getActivity();
            if (hostActivity != null) {
                Navigation.findNavController(hostActivity, R.id.fragment).navigate(R.id.scanPriceFragment, null, options.build());
            }
            return true;
        }
    }

    /**
     * A WebViewClient that routes payment result URLs to in-app navigation and hides the progress bar
     * once the payment page is shown.
     */
    private static final class PaymentWebViewClient extends WebViewClient {
        /**
         * The fragment's root view, kept to find the progress layout on page events.
         */
        private final View view;
        private final ConfirmPaymentFragment fragment;

        PaymentWebViewClient(ConfirmPaymentFragment confirmPaymentFragment, View view) {
            this.fragment = confirmPaymentFragment;
            this.view = view;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            ConfirmPaymentFragment confirmPaymentFragment = this.fragment;
            String uri = webResourceRequest.getUrl().toString();
            return confirmPaymentFragment.handleNavigationUrl(uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            return this.fragment.handleNavigationUrl(str);
        }

        /**
         * Load errors only show a generic toast; the progress layout and the current screen are
         * left unchanged.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            this.fragment.showToast(R.string.error_occurred);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            this.fragment.showToast(R.string.error_occurred);
        }

        /**
         * For card payments the progress layout is hidden only once a URL containing "payment-web"
         * starts loading. For any other method it is hidden on every page start.
         */
        @Override
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            Log.d("PageStarted", str);
            if (StringsKt.contains(str, "payment-web", false) || !(this.fragment.getViewModel().getPaymentState().getPaymentMethod() instanceof CreditCardPayment)) {
                View findViewById = this.view.findViewById(R.id.progressBar_layout);
                if (findViewById != null) {
                    findViewById.setVisibility(View.GONE);
                }
            }
            super.onPageStarted(webView, str, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            Log.d("PageFinished", str);
            // Applies the same rule when a page finishes, so whichever event first sees a
            // qualifying URL hides the layout.
            if (StringsKt.contains(str, "payment-web", false) || !(this.fragment.getViewModel().getPaymentState().getPaymentMethod() instanceof CreditCardPayment)) {
                View findViewById = this.view.findViewById(R.id.progressBar_layout);
                if (findViewById != null) {
                    findViewById.setVisibility(View.GONE);
                }
            }
            super.onPageFinished(webView, str);
        }
    }
}
