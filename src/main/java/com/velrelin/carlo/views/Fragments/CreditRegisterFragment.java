/*
 * Runs card registration in a WebView: it asks the customer API for a session, loads the returned
 * payment page, and watches the page's navigations for success, error and cancel addresses. Once a
 * card id is known, a success address triggers confirmCard, whose response becomes the logged-in
 * user's default card before the success screen is shown. Error and cancel addresses lead to the
 * error screen or back to creditIntroFragment. The cardId field links the session response to that
 * later confirmation. Every request uses this fragment as its tag, so onDetach can cancel them
 * together.
 */
package com.velrelin.carlo.views.Fragments;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import app.cache.ApiClient;
import app.cache.ErrorType;
import app.locale.LocaleManager;
import app.model.SavedCard;
import app.model.FriendsViewModel;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import analytics.AnalyticsEvents;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditRegisterFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Empty until a session response is parsed; while it is empty, a success address is not
     * confirmed and loads in the WebView like any other page.
     */
    private String cardId;

    private void loadPaymentPage() {
        progressBar.setVisibility(View.VISIBLE);
        CommonRequest request = new CommonRequest(getContext(), this::onSessionError);
        CustomerApi.create(request).registerCard(this, this::onSessionLoaded);
    }

    private void onRetry(View view) {
        loadPaymentPage();
    }

    private void onSessionError(ErrorType errorType, String message) {
        progressBar.setVisibility(View.GONE);
        showSnackbar(webView, message, getString(R.string.refresh), this::onRetry);
    }

    /**
     * Expects JSON with "url" and "lw_card_id"; if either is missing, a snackbar offers a retry
     * that requests a new session.
     */
    private void onSessionLoaded(String data, String message) {
        progressBar.setVisibility(View.GONE);
        String url = null;
        try {
            JSONObject response = new JSONObject(data);
            url = response.getString("url");
            cardId = response.getString("lw_card_id");
        } catch (JSONException e) {
            e.printStackTrace();
            showSnackbar(webView, getString(R.string.error_occurred), getString(R.string.refresh), this::onRetry);
            return;
        }
        // The language is appended with "&lang=", so the returned url is expected to already carry
        // a query string.
        webView.loadUrl(url.concat("&lang=").concat(LocaleManager.getInstance(getContext()).getSavedLanguage()));
    }

    private void onRetryPayment(String url, View view) {
        handleUrl(url);
    }

    /**
     * Network and timeout errors retry the same confirmation for the captured url, and server
     * errors open the error screen with the message as "error_msg". Any other type only shows a
     * debug toast, with the progress bar left hidden on the page.
     */
    private void onPaymentError(String url, ErrorType errorType, String message) {
        progressBar.setVisibility(View.GONE);
        if (errorType == ErrorType.NetworkError || errorType == ErrorType.TimeOutError) {
            showSnackbar(webView, message, getString(R.string.refresh), view -> onRetryPayment(url, view));
        } else if (errorType == ErrorType.ServerError) {
            Bundle args = new Bundle();
            args.putString("error_msg", message);
            NavHostFragment.findNavController(this).navigate(R.id.action_creditRegisterFragment_to_creditErrorFragment, args);
        } else {
            showDebugToast(message);
        }
    }

    private void onPaymentSuccess(String data, String message) {
        CarloPreferences carloPrefs = CarloPreferences.getInstance(getContext());
        FriendsViewModel userModel = carloPrefs.getLoggedInUser();
        // If any field is missing, the card is not set as default, yet the user is still saved and
        // the success screen still opens.
        try {
            JSONObject response = new JSONObject(data);
            SavedCard newCard = new SavedCard();
            newCard.setCardId(response.getInt("lw_card_id"));
            newCard.setCardDate(response.getString("lw_card_date"));
            newCard.setMaskedNumber(response.getString("maskedNumber"));
            newCard.setExpirationAt(response.getString("expiration"));
            newCard.setExpired(response.getBoolean("is_expired"));
            userModel.setDefaultCard(newCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsEvents analytics = new AnalyticsEvents(requireContext());
        analytics.logAddCard();
        carloPrefs.saveUser(userModel);
        NavHostFragment.findNavController(this).navigate(R.id.action_creditRegisterFragment_to_creditSuccessFragment);
    }

    private boolean handleUrl(String url) {
        // Returning true tells the WebView not to load the address itself; false lets it load
        // normally.
        if (!TextUtils.isEmpty(cardId) && url.contains("payments.example/successpayment")) {
            progressBar.setVisibility(View.VISIBLE);
            CommonRequest request = new CommonRequest(getContext(), (err, msg) -> onPaymentError(url, err, msg));
            CustomerApi.create(request).confirmCard(this, cardId, this::onPaymentSuccess);
            return true;
        } else if (url.contains("payments.example/errorpayment")) {
            NavHostFragment.findNavController(this).navigate(R.id.action_creditRegisterFragment_to_creditErrorFragment);
            return true;
        } else if (url.contains("payments.example/cancelpayment")) {
            // Pops back to creditIntroFragment and keeps it (inclusive false), so the user lands
            // on the intro screen again.
            NavHostFragment.findNavController(this).popBackStack(R.id.creditIntroFragment, false);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_credit_register, container, false);

        progressBar = mView.findViewById(R.id.proccess_indicator);

        webView = mView.findViewById(R.id.webView);
        // JavaScript and automatic window opening are enabled for the payment page, and no cache
        // is used, so each load is fetched fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                showToast(R.string.error_occurred);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                showToast(R.string.error_occurred);
            }

            // Both overloads route to handleUrl, so interception works whichever one the WebView
            // calls.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });

        loadPaymentPage();

        AnalyticsEvents analytics = new AnalyticsEvents(requireContext());
        analytics.logScreenView("CreditRegisterFragment");

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        webView.stopLoading();
        // Uses this fragment as the tag, the same object passed to registerCard and confirmCard.
        ApiClient.getInstance(getContext()).cancelAll(this);
    }

}
