/*
 * Runs the shared logic of code-entry screens. Each keystroke in the pin view is mirrored into the
 * view model's text field. While the screen is resumed, a receiver listens for SMS Retriever
 * broadcasts; a message holding a code of the pin's length fills the pin view, updates the same
 * field and calls onSmsCodeFilled. startTimer drives a countdown label and re-enables the resend
 * link when time runs out. Subclasses supply view lookup and the resend, resume-check and
 * auto-submit actions.
 */
package app.otp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AccountViewModel;
import com.velrelin.carlo.masters.BaseFragment;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ids.ViewIds;
import verification.SmsListener;

/**
 * Base of the code-entry screens: the typed code goes to the view model's text field, a code read
 * by the SMS Retriever fills the pin view and is submitted, and a countdown blocks resending.
 */
public abstract class OtpBaseFragment<VM extends AccountViewModel> extends BaseFragment implements SmsListener {
    /**
     * Must be set through setViewModel before the pin view receives input, since the text watcher
     * and onMessage use it directly.
     */
    private VM viewModel;
    private CountDownTimer timer;
    /**
     * Tracks registration so that onPause unregisters only a receiver that was actually
     * registered.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras carry no status, so they are dropped along with other
            // actions.
            if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || intent.getExtras() == null) {
                return;
            }
            Bundle extras = intent.getExtras();
            // A success status hands the message text to onMessage; any other status, such as a
            // timeout, goes to onFinished.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                onMessage(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
            } else {
                onFinished();
            }
        }
    };

    public final VM getViewModel() {
        return viewModel;
    }

    public final void setViewModel(VM viewModel) {
        this.viewModel = viewModel;
    }

    public abstract View findViewCached(int id);

    public abstract void onResendClicked();

    public abstract void onResumeCheck();

    public abstract void onSmsCodeFilled();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PinView pinView = (PinView) view.findViewById(ViewIds.pinView);
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is copied into the view model, including the one made by setText in
                // onMessage.
                getViewModel().getTextField().setValue(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((TextView) view.findViewById(ViewIds.resend_link)).setOnClickListener(v -> onResendClicked());
    }

    /** A code in the SMS text (as many digits as the pin view holds) fills the pin view and is sent. */
    @Override
    public void onMessage(String message) {
        View view = getView();
        if (message == null || view == null) {
            return;
        }
        PinView pinView = (PinView) view.findViewById(ViewIds.pinView);
        // The pattern asks for as many digits as the pin view has boxes. With 6 boxes, "Code
        // 123456 expires" yields 123456, and a longer run of digits yields its first six.
        Matcher matcher = Pattern.compile("\\d{" + pinView.getItemCount() + "}").matcher(message);
        if (matcher.find()) {
            pinView.setText(matcher.group());
            getViewModel().getTextField().setValue(matcher.group());
            onSmsCodeFilled();
        }
    }

    /** The retriever timed out (5 minutes); it is started again on the next resume. */
    @Override
    public void onFinished() {
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The retriever's broadcast comes from Play services, so from API 33 the receiver must be exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            // Before API 33 there are no export flags. In both branches the send permission limits
            // delivery to broadcasters holding it.
            requireContext().registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
        }
        receiverRegistered = true;
        // Subclass hook, run on every resume after the receiver is registered.
        onResumeCheck();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guard avoids a second unregister, which would throw IllegalArgumentException.
        if (receiverRegistered) {
            requireContext().unregisterReceiver(smsReceiver);
            receiverRegistered = false;
        }
    }

    /** Shows the remaining time next to the resend link and enables it when the time is up. */
    public final void startTimer(long millis) {
        // Any running countdown is cancelled first, so only one timer updates the label.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                View view = getView();
                if (view != null) {
                    // For example, 90,000 ms left gives 90 seconds, shown as 01:30.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    ((TextView) view.findViewById(R.id.tv_timer)).setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                }
            }

            @Override
            public void onFinish() {
                View view = getView();
                if (view != null) {
                    ((TextView) view.findViewById(R.id.tv_timer)).setText("");
                }
                // Runs even when the view is gone; enableResend then skips the link if
                // findViewCached returns null.
                enableResend();
            }
        }.start();
    }

    public final void disableResend() {
        // The link is dimmed to half opacity as well as disabled, so its state is visible.
        View link = findViewCached(ViewIds.resend_link);
        if (link != null) {
            link.setEnabled(false);
            link.setAlpha(0.5f);
        }
    }

    public final void enableResend() {
        View link = findViewCached(ViewIds.resend_link);
        if (link != null) {
            link.setEnabled(true);
            link.setAlpha(1f);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelled here so no further tick or finish callback runs after the view is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }
}
