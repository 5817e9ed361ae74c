/*
 * Collects a four-character PIN, checks it with the customer API and, when the check succeeds,
 * finishes with a result Intent carrying the PIN under "pin_code". onCreate sets the layout and
 * title, then wires the PIN watcher and the forgot-PIN link. The watcher starts the check as soon
 * as the fourth character is typed, and shows progress with the PIN view disabled until a callback
 * arrives. The forgot-PIN dialog can request a PIN reset, which only shows the server's message.
 * Every request is tagged "VerifyPinActivity" so that onDestroy can cancel whatever is still
 * pending.
 */
package com.velrelin.carlo.views.CarloUser;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.chaos.view.PinView;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.ids.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.cache.ApiClient;
import app.cache.ErrorType;

public final class VerifyPinActivity extends BaseActivity {

	public static final Companion Companion = new Companion(null);

	private final TextWatcher pinWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Only a length of exactly 4 starts a check; 3 or 5 characters, or a null Editable, do
			// nothing, so typing past four does not send the request again.
			boolean isValid = s != null && s.length() == 4;
			if (isValid) {
				// Disabling the PIN view here keeps the user from editing while the request is
				// pending; both callbacks enable it again.
				VerifyPinActivity.beginLoading(VerifyPinActivity.this);
				// The error lambda goes into CommonRequest and the success lambda into
				// checkPinCode. The tag string must match the one used in onDestroy for
				// cancellation to reach this call.
				CustomerApi.create(new CommonRequest(VerifyPinActivity.this.getApplication(),
					(errorType, message) -> onVerifyError(VerifyPinActivity.this, errorType, message)))
					.checkPinCode("VerifyPinActivity", s.toString(), (data, message) -> {
						onVerifySuccess(VerifyPinActivity.this, s, data, message);
					});
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		private static final void onVerifyError(VerifyPinActivity activity, ErrorType errorType, String message) {
			VerifyPinActivity.endLoading(activity);
			VerifyPinActivity.showError(activity, message);
		}

		private static final void onVerifySuccess(VerifyPinActivity activity, Editable s, String data,
		                                         String message) {
			((ProgressBar) activity.findViewCached(ViewIds.progressBar)).setVisibility(View.GONE);
			((PinView) activity.findViewCached(ViewIds.pinView)).setEnabled(true);
			Intent intent = new Intent();
			// The caller reads this extra back; for input "1234" the result Intent carries
			// pin_code = "1234".
			intent.putExtra("pin_code", s.toString());
			Unit unit = Unit.INSTANCE;
			// -1 is Activity.RESULT_OK, the code the caller checks before it uses the PIN.
			activity.setResult(-1, intent);
			activity.finish();
		}
	};

	public Map<Integer, View> viewCache = new LinkedHashMap();

	private final void showForgotDialog() {
		Dialog dialog = new Dialog(this);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(17170445);
		}
		dialog.setContentView((int) R.layout.dialog_pin_forgot);
		dialog.show();
		((Button) dialog.findViewById(ViewIds.resetPinButton)).setOnClickListener((view) -> onForgotPinConfirmed(dialog, this, view));
		((ImageButton) dialog.findViewById(ViewIds.closeDialogButton)).setOnClickListener((view) -> dismissDialog(dialog, view));
	}

	private final void setupPinListeners() {
		((PinView) findViewCached(ViewIds.pinView)).addTextChangedListener(this.pinWatcher);
		findViewById(ViewIds.forgotPin).setOnClickListener((view) -> onForgotClicked(this, view));
	}

	private final void showLoading() {
		((ProgressBar) findViewCached(ViewIds.progressBar)).setVisibility(View.VISIBLE);
		((PinView) findViewCached(ViewIds.pinView)).setEnabled(false);
	}

	private final void hideLoading() {
		((ProgressBar) findViewCached(ViewIds.progressBar)).setVisibility(View.GONE);
		((PinView) findViewCached(ViewIds.pinView)).setEnabled(true);
	}

	/**
	 * Looks a view up once and keeps it in viewCache. A missing view returns null and is not
	 * cached, so a later call tries findViewById again.
	 */
	public View findViewCached(int id) {
		View view = this.viewCache.get(id);
		if (view == null) {
			View findViewById = findViewById(id);
			if (findViewById == null) {
				return null;
			}
			this.viewCache.put(id, findViewById);
			return findViewById;
		}
		return view;
	}

	@Override
	protected void onPrepareUi() {
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onReleaseUi() {
	}

	public static final void showError(VerifyPinActivity activity, String message) {
		activity.showMessage(message);
	}

	public static final void beginLoading(VerifyPinActivity activity) {
		activity.showLoading();
	}

	public static final void endLoading(VerifyPinActivity activity) {
		activity.hideLoading();
	}

	/**
	 * The dialog is closed before the request so the progress bar is visible. Success and failure
	 * both just hide progress and show the server's message, leaving the PIN entry as it was.
	 */
	private static final void onForgotPinConfirmed(Dialog dialog, VerifyPinActivity activity, View it) {
		dialog.dismiss();
		activity.showLoading();
		CustomerApi.create(new CommonRequest(activity.getApplication(),
			(errorType, message) -> onResetPinError(activity, errorType, message)))
			.resetPinCode("VerifyPinActivity", (data, message) -> {
				onResetPinSuccess(activity, data, message);
			});
	}

	private static final void onResetPinError(VerifyPinActivity activity, ErrorType err,
	                                           String msg) {
		activity.hideLoading();
		activity.showMessage(msg);
	}

	private static final void onResetPinSuccess(VerifyPinActivity activity, String data,
	                                             String message) {
		activity.hideLoading();
		activity.showMessage(message);
	}

	private static final void dismissDialog(Dialog dialog, View it) {
		dialog.dismiss();
	}

	private static final void onForgotClicked(VerifyPinActivity activity, View it) {
		activity.showForgotDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before any findViewCached call; otherwise the lookup returns
		// null and setText below hits a null reference.
		setContentView(R.layout.fragment_pin);
		super.onCreate(savedInstanceState);
		((TextView) findViewCached(ViewIds.titleText)).setText(getString(R.string.pin_enter));
		setupPinListeners();
		new AnalyticsEvents(this).logScreenView("VerifyPinActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same tag that was passed to checkPinCode and resetPinCode.
		ApiClient.getInstance(this).cancelAll("VerifyPinActivity");
	}

	public static final class Companion {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

	}

}
