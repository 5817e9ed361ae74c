/*
 * Shows the code entry screen for a phone or email check and lets the user resend the code or
 * change the contact being verified. It shares the activity-scoped ResendGate with the other flow
 * screens and connects it to the OtpBaseFragment hooks: code filled, resend, resume and the timer.
 * onViewCreated reads typeState to pick the header, subtitle, button text and change-contact
 * action. A user from signing who changes the contact gets the change screen at once. Other users
 * first pass a PIN screen, and its OK result runs the stored changeContactFun.
 */
package com.velrelin.carlo.views.verifyflow.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.ChangeEmailActivity;
import com.velrelin.carlo.views.CarloUser.ChangePhoneActivity;
import com.velrelin.carlo.views.CarloUser.PinActivity;
import com.velrelin.carlo.views.Utils.PinCodeActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.verifyflow.VerifyAccountActivity;

import app.otp.OtpBaseFragment;
import app.ids.ViewIds;
import analytics.AnalyticsEvents;
import app.model.VerifyStep;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import verification.ResendGate;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class VerificationCodeFragment extends OtpBaseFragment<ResendGate> {
    /**
     * The action run after a successful PIN check. onViewCreated sets it to open the phone or the
     * email change screen, matching the step shown.
     */
    private Function0<Unit> changeContactFun;
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Registered in onViewCreated and null until then. While it is null, launchPinFlow returns
     * without opening anything for users who have a PIN.
     */
    private ActivityResultLauncher<Intent> verifyPinLaunch;
    public TextView subtitleView;

    /**
     * Closes through the host activity, which must be a VerifyAccountActivity or the cast throws
     * ClassCastException.
     */
    private static final void onCloseClick(VerificationCodeFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((VerifyAccountActivity) this$0.requireActivity()).closeVerification();
    }

    private static final void onVerifyClick(VerificationCodeFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onSmsCodeFilled();
    }

    /**
     * Users from signing go straight to ChangeEmailActivity with fromSignIn true. All others go
     * through launchPinFlow first.
     */
    private static final void onChangeEmailClick(VerificationCodeFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.getViewModel().isFromSigning()) {
            Intent intent = new Intent(this$0.requireContext(), ChangeEmailActivity.class);
            intent.putExtra("fromSignIn", true);
            this$0.startActivity(intent);
        } else {
            this$0.launchPinFlow();
        }
    }

    /**
     * Same split as onChangeEmailClick, but for ChangePhoneActivity.
     */
    private static final void onChangePhoneClick(VerificationCodeFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.getViewModel().isFromSigning()) {
            Intent intent = new Intent(this$0.requireContext(), ChangePhoneActivity.class);
            intent.putExtra("fromSignIn", true);
            this$0.startActivity(intent);
        } else {
            this$0.launchPinFlow();
        }
    }

    // Users with a PIN confirm it first; the contact change runs once that succeeds.
    private final void launchPinFlow() {
        if (new CarloPreferences(requireContext()).getLoggedInUser().isPinCodeSet()) {
            ActivityResultLauncher<Intent> activityResultLauncher = this.verifyPinLaunch;
            if (activityResultLauncher != null) {
                activityResultLauncher.launch(new Intent(requireContext(), PinCodeActivity.class));
                return;
            }
            return;
        }
        // A user without a PIN is sent to PinActivity with navigate_to = from_menu. This is a
        // plain startActivity, so no result comes back and changeContactFun is not run.
        Intent intent = new Intent(getContext(), PinActivity.class);
        intent.putExtra("navigate_to", "from_menu");
        startActivity(intent);
    }

    /**
     * Driven by the model's buttonEnabled LiveData. A true value passes one minute (60,000 ms) to
     * startTimer and disables resend. A false value enables resend.
     */
    private static final void onTimerStateChanged(VerificationCodeFragment this$0, Boolean value) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(value, "value");
        if (value.booleanValue()) {
            this$0.startTimer(TimeUnit.MINUTES.toMillis(1L));
            this$0.disableResend();
            return;
        }
        this$0.enableResend();
    }

    /**
     * Only RESULT_OK (-1) from the PIN screen runs changeContactFun; a cancel or any other code
     * does nothing. changeContactFun is assigned only in the two branches of onViewCreated that
     * also wire the change-contact clicks.
     */
    private static final void onChangeContactResult(VerificationCodeFragment this$0, ActivityResult result) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        if (result.getResultCode() == -1) {
            Function0<Unit> function0 = this$0.changeContactFun;
            if (function0 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("changeContactFun");
                function0 = null;
            }
            function0.invoke();
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    public final void setSubtitleView(TextView subtitleView) {
        Intrinsics.checkNotNullParameter(subtitleView, "<set-?>");
        this.subtitleView = subtitleView;
    }

    /**
     * A cache hit returns at once. A miss searches getView and stores what it finds. It returns
     * null when there is no root view or the id is absent, and misses are not stored.
     */
    @Override
    public View findViewCached(int layoutResId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(layoutResId));
        if (view == null) {
            View view2 = getView();
            if (view2 == null || (view = view2.findViewById(layoutResId)) == null) {
                return null;
            }
            map.put(Integer.valueOf(layoutResId), view);
        }
        return view;
    }

    /**
     * Base-class hook: a resend request goes straight to the model.
     */
    @Override
    public void onResendClicked() {
        getViewModel().resend();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_verification_code, container, false);
        // Activity scope, so this is the same ResendGate whose typeState and fields the earlier
        // screens of the flow filled.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(ResendGate.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requir…ionViewModel::class.java]");
        setViewModel((ResendGate) viewModel);
        TextView textView = (TextView) view.findViewById(ViewIds.tv_verification_subtitle);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tv_verification_subtitle");
        setSubtitleView(textView);
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        new AnalyticsEvents(requireContext).logScreenView("VerificationCodeFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((Button) findViewCached(ViewIds.btn_verify)).setOnClickListener(view2 -> onVerifyClick(this, view2));
        TextView resend_link = (TextView) findViewCached(ViewIds.resend_link);
        // 8 == Paint.UNDERLINE_TEXT_FLAG
        resend_link.setPaintFlags(8);
        // The resend link gets a close handler here only when the user came from signing and is in
        // the verify flow. In every other case this method attaches no listener to it.
        if (getViewModel().isFromSigning() && getViewModel().isVerifyFlow()) {
            resend_link.setOnClickListener(view2 -> onCloseClick(this, view2));
        }
        TextView tv_resend_change = (TextView) view.findViewById(ViewIds.tv_resend_change);
        tv_resend_change.setPaintFlags(8);
        TextView tv_cat_code_add_email = (TextView) findViewCached(ViewIds.tv_cat_code_add_email);
        tv_cat_code_add_email.setPaintFlags(8);
        // Observed on the view lifecycle, so timer updates stop reaching this fragment once its
        // view is destroyed.
        getViewModel().getButtonEnabled().observe(getViewLifecycleOwner(), value -> onTimerStateChanged(this, (Boolean) value));
        this.verifyPinLaunch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onChangeContactResult(this, result));
        VerifyStep value = (VerifyStep) getViewModel().getTypeState().getValue();
        // Both phone steps share one setup and EMAIL_VERIFY has its own. Any other step, null
        // included, keeps the inflated defaults and sets no change-contact handler.
        if (value == VerifyStep.PHONE_VERIFY || value == VerifyStep.UPDATED_PHONE_NUMBER) {
            ((ImageView) findViewCached(ViewIds.verification_header).findViewById(ViewIds.header_image)).setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.img_addphonenumber_dark));
            // The subtitle shows the prompt, then the second field with a leading + in bold
            // colour. For example, a stored 4912345 renders as +4912345.
            String value2 = (String) getViewModel().getSecondField().getValue();
            ((TextView) view.findViewById(ViewIds.tv_verification_subtitle)).setText(Html.fromHtml(requireContext().getString(R.string.verification_code_phone) + " <b><font color=\"#006EFF\">+" + value2 + "</font></b>"));
            ((Button) findViewCached(ViewIds.btn_verify)).setText(requireContext().getString(R.string.verify_phone));
            tv_cat_code_add_email.setText(requireContext().getString(R.string.change_number));
            // A local Function0 stored in changeContactFun. invoke opens ChangePhoneActivity
            // without the fromSignIn extra and runs only after the PIN check returns OK.
            final class OpenChangePhone extends Lambda<Unit> implements Function0<Unit> {
                OpenChangePhone() {
                    super(0);
                }

                public final void openScreen() {
                    VerificationCodeFragment.this.startActivity(new Intent(VerificationCodeFragment.this.requireContext(), ChangePhoneActivity.class));
                }

                @Override
                public Unit invoke() {
                    openScreen();
                    return Unit.INSTANCE;
                }
            }
            this.changeContactFun = new OpenChangePhone();
            tv_cat_code_add_email.setOnClickListener(view2 -> onChangePhoneClick(this, view2));
        } else if (value == VerifyStep.EMAIL_VERIFY) {
            ((ImageView) findViewCached(ViewIds.verification_header).findViewById(ViewIds.header_image)).setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.img_cat_code));
            // The email step shows the first field in the same bold styling, without the + prefix
            // used for phones.
            String value3 = (String) getViewModel().getFirstField().getValue();
            ((TextView) view.findViewById(ViewIds.tv_verification_subtitle)).setText(Html.fromHtml(requireContext().getString(R.string.verification_code_email) + " <b><font color=\"#006EFF\">" + value3 + "</font></b>"));
            ((Button) findViewCached(ViewIds.btn_verify)).setText(requireContext().getString(R.string.verify_email));
            tv_cat_code_add_email.setText(requireContext().getString(R.string.change_email));
            // Email counterpart of OpenChangePhone, opening ChangeEmailActivity with no extras
            // once the PIN check succeeds.
            final class OpenChangeEmail extends Lambda<Unit> implements Function0<Unit> {
                OpenChangeEmail() {
                    super(0);
                }

                public final void openScreen() {
                    Intent intent = new Intent(VerificationCodeFragment.this.requireContext(), ChangeEmailActivity.class);
                    VerificationCodeFragment.this.startActivity(intent);
                }

                @Override
                public Unit invoke() {
                    openScreen();
                    return Unit.INSTANCE;
                }
            }
            this.changeContactFun = new OpenChangeEmail();
            tv_cat_code_add_email.setOnClickListener(view2 -> onChangeEmailClick(this, view2));
        }
    }

    /**
     * Resume hook from the base class, forwarded to checkResume on the model.
     */
    @Override
    public void onResumeCheck() {
        getViewModel().checkResume();
    }

    /**
     * Reached both from the base class when the code is filled and from the verify button, so both
     * paths end in the same verifyCode call.
     */
    @Override
    public void onSmsCodeFilled() {
        getViewModel().verifyCode();
    }
}
