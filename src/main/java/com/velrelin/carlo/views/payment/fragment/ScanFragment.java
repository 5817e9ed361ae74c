/*
 * Starts the QR scanner when the view model's split event fires true, then sends the scanned code,
 * URL-encoded, back to the view model. The scanner runs as a separate activity, and its result
 * comes back through onActivityResult. A cancelled scan shows a toast and finishes the host
 * activity. A progress observer shows and hides the scan spinner.
 */
package com.velrelin.carlo.views.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velrelin.carlo.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import events.LambdaObserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This fragment handles scanning QR codes.
 */
public final class ScanFragment extends PayFlowFragment {
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        this.cachedViews.clear();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        getViewModel().getProgress().observe(getViewLifecycleOwner(), isLoading -> onProgressChanged(this, isLoading));
        // The split event is wrapped in a LambdaObserver, and a false value does nothing.
        getViewModel().getSplitEvent().observe(getViewLifecycleOwner(), new LambdaObserver<>(split -> onSplitEvent(this, (boolean) split)));
    }

    private static final void onProgressChanged(ScanFragment fragment, Boolean isLoading) {
        View view = fragment.getView();
        ProgressBar progressBar = null;
        if (view != null) {
            progressBar = (ProgressBar) view.findViewById(R.id.progress_scan);
        }
        if (progressBar != null) {
            progressBar.setVisibility(isLoading.booleanValue() ? View.VISIBLE : View.GONE);
        }
    }

    private static final void onSplitEvent(ScanFragment fragment, boolean split) {
        if (split) {
            fragment.launchQrScanner();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_scan, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those results are ignored here.
        IntentResult parseActivityResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (parseActivityResult != null) {
            handleScanResult(parseActivityResult.getContents());
        }
    }

    private final void handleScanResult(String qrCode) {
        String str;
        // Null contents mean the scan ended without a code. The whole host activity finishes
        // instead of returning to an earlier screen.
        if (qrCode == null) {
            showToast(R.string.scan_canceled);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                return;
            }
            return;
        }
        try {
            // The code is URL-encoded before it reaches the view model; for example, "a b&c"
            // becomes "a+b%26c". If encoding fails, nothing is sent.
            str = URLEncoder.encode(qrCode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = null;
        }
        if (str != null) {
            getViewModel().onQrCodeScanned(str);
        }
    }

    private final void launchQrScanner() {
        // forSupportFragment routes the scan result to this fragment's onActivityResult. The
        // scanner accepts only QR codes, does not beep or keep a barcode image, and keeps its
        // orientation locked.
        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
        intentIntegrator.setDesiredBarcodeFormats("QR_CODE");
        intentIntegrator.setPrompt(getString(R.string.scan_qr_code));
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setBarcodeImageEnabled(false);
        intentIntegrator.initiateScan();
    }
}
