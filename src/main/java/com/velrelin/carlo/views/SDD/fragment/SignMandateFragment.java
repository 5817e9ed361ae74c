/*
 * Hosts the mandate signing page in a WebView and turns its closing redirects into view model
 * calls. onViewCreated takes the activity-scoped SDDViewModel and asks for a signing URL if none
 * is held yet. It then configures the WebView and observes the sign URL; each new URL is loaded
 * with a progress indicator shown until the page finishes. Success and error redirects call
 * onSignSuccess or onSignError, a cancel redirect pops back to the bank account form, and other
 * URLs load normally. Error messages show a snackbar whose action retries or reports success,
 * depending on whether a URL is held.
 */
package com.velrelin.carlo.views.SDD.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.ids.ViewIds;

import viewmodel.SDDViewModel;

import kotlin.text.StringsKt;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.masters.BaseViewModel;

import analytics.AnalyticsEvents;

import events.LambdaObserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SignMandateFragment extends BaseFragment {

   private SDDViewModel sddViewModel;
    /**
     * View-id cache for this fragment, emptied in onDestroyView.
     */
    public Map<Integer, View> viewCache5 = new LinkedHashMap();


    /**
     * Shows the progress indicator through a direct lookup rather than the cache, then loads the
     * URL. onPageFinished hides the indicator again.
     */
    private final void loadPage(String url) {
      View rootView = this.getView();
      View progressIndicator;
      if (rootView == null) {
         progressIndicator = null;
      } else {
         progressIndicator = rootView.findViewById(R.id.proccess_indicator);
      }

      if (progressIndicator != null) {
         progressIndicator.setVisibility(View.VISIBLE);
      }

      ((WebView)this.getCachedView(ViewIds.webView)).loadUrl(url);
   }

   // Intercepts the redirects that end the mandate signing flow.
   private final boolean handleNavigation(String url) {
      // Stays true for the success, error and cancel redirects, which the WebView must not load
      // itself.
      boolean handled = true;
      // Matched anywhere in the URL (after the scheme), so any query string still counts.
      if (StringsKt.contains(url, "payments.example/successsddsign", false)) {
         SDDViewModel viewModel = this.sddViewModel;
         viewModel.onSignSuccess();
      } else {
         // The error redirect reports a signing failure to the shared view model.
         if (StringsKt.contains(url, "payments.example/errorssddsign", false)) {
            SDDViewModel viewModel = this.sddViewModel;
            viewModel.onSignError();
         } else {
            // Any URL without one of the three markers returns false, so the WebView loads it
            // normally.
            if (!StringsKt.contains(url, "payments.example/cancelssddsign", false)) {
               return false;
            }

            NavController navController = Navigation.findNavController(this.requireActivity(), R.id.nav_host_sdd);
            // Pops entries above the bank account form but keeps the form itself, because
            // inclusive is false.
            navController.popBackStack(R.id.addBankAccountFragment, false);
         }
      }

      return handled;
   }

   private final void observeViewModel() {
      SDDViewModel viewModel = this.sddViewModel;
      // Every URL the view model posts is loaded, including the first one requested in
      // onViewCreated.
      viewModel.getSignUrl().observe(this.getViewLifecycleOwner(), url -> loadPage(url));
      BaseViewModel baseViewModel = this.sddViewModel;
      baseViewModel.getErrorMessage().observe(this.getViewLifecycleOwner(), new LambdaObserver<>(message -> onErrorMessage(this, message)));
   }

   private static final void onErrorMessage(SignMandateFragment fragment, final String message) {
      View rootView = fragment.requireView();
      String actionText = fragment.getString(R.string.refresh);
      // The snackbar's action runs onRetryClicked with this fragment.
      fragment.showSnackbar(rootView, message, actionText, it -> onRetryClicked(fragment, it));
   }

   /**
    * With no sign URL received, the action asks the view model for one again. When a URL is
    * already held, the action calls onSignSuccess instead.
    */
   private static final void onRetryClicked(SignMandateFragment fragment, View it) {
      SDDViewModel viewModel = fragment.sddViewModel;
      Object signUrl = viewModel.getSignUrl().getValue();
      if (signUrl == null) {
         fragment.sddViewModel.retrySigning();
      } else {
         fragment.sddViewModel.onSignSuccess();
      }

   }

   /**
    * Enables JavaScript and automatic window opening for the signing page, and sends every
    * navigation through handleNavigation.
    */
   @SuppressLint({"SetJavaScriptEnabled"})
   private final void configureWebView() {
      int webViewId = ViewIds.webView;
      ((WebView)this.getCachedView(webViewId)).getSettings().setCacheMode(2);
      ((WebView)this.getCachedView(webViewId)).getSettings().setJavaScriptEnabled(true);
      ((WebView)this.getCachedView(webViewId)).getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      ((WebView)this.getCachedView(webViewId)).setWebViewClient(new WebViewClient() {
         @Override
         public void onPageFinished(WebView webView, String url) {
            View rootView = SignMandateFragment.this.getView();
            View progressIndicator;
            if (rootView == null) {
               progressIndicator = null;
            } else {
               progressIndicator = rootView.findViewById(R.id.proccess_indicator);
            }

            if (progressIndicator != null) {
               progressIndicator.setVisibility(View.GONE);
            }

            super.onPageFinished(webView, url);
         }

         @Override
         public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            SignMandateFragment.this.showToast(R.string.error_occurred);
         }

         // Certificate errors show the same generic toast.
         @Override
         public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            SignMandateFragment.this.showToast(R.string.error_occurred);
         }

         @Override
         @TargetApi(21)
         public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            SignMandateFragment fragment = SignMandateFragment.this;
            String url = request.getUrl().toString();
            return fragment.handleNavigation(url);
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return SignMandateFragment.this.handleNavigation(url);
         }
      });
   }


    @Override
    public void clearViewCache() {
        this.viewCache5.clear();
    }

    /**
     * Returns the cached view, or else finds it under the current root view and caches it. Returns
     * null when there is no view or the id is absent, and misses are not cached.
     */
    public View getCachedView(int id) {
        Map<Integer, View> cache = this.viewCache5;
        View view = cache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView != null) {
                view = rootView.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_mandate, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super drops the cached WebView reference along with the destroyed
        // hierarchy.
        this.clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        ViewModel viewModel = (new ViewModelProvider(activity)).get(SDDViewModel.class);
        SDDViewModel sddModel = (SDDViewModel)viewModel;
        this.sddViewModel = sddModel;

        // A new signing URL is requested only when none is held, so coming back here with a URL
        // already in the shared view model reuses it.
        if (sddModel.getSignUrl().getValue() == null) {
            this.sddViewModel.retrySigning();
        }

        // The WebView is configured before observing, because an observer added while a URL is
        // already held gets that URL at once and loads it through this client.
        this.configureWebView();
        this.observeViewModel();
        Context context = this.requireContext();
        new AnalyticsEvents(context).logScreenView("SignMandateFragment");
    }

}
