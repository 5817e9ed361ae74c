package verification;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.x_2;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import api.customer.VerificationRequests;

import app.cache.ErrorType;
import app.cache.SuccessListener;

import app.model.VerifyStep;

import com.velrelin.carlo.masters.AccountViewModel;
import com.velrelin.carlo.views.Utils.AppPreferences;
import com.velrelin.carlo.views.payment.PinResult;

import app.util.Intrinsics;

/**
 * Results and errors reach observers only through the state holders written in each request's
 * callbacks.
 */
public final class ResendGate extends AccountViewModel {
    private final LiveData<PinResult> pinResult;
    private final x_2<PinResult> pinResultLive;
    private final LiveData<String> message;
    private final x_2<String> messageLive;
    /**
     * Only their own accessors touch these two flags. No request method here reads or sets them.
     */
    private boolean verifying;

    private boolean resending;

    public ResendGate(VerifyStep type, Application application) {
        super(type, application);
        Intrinsics.f(type, "type");
        Intrinsics.f(application, "application");
        // Each writable holder is exposed only as LiveData, so writes stay inside this class.
        this.pinResultLive = new x_2<PinResult>();
        this.pinResult = this.pinResultLive;
        this.messageLive = new x_2<String>();
        this.message = this.messageLive;
    }

    public final boolean isVerifying() {
        return this.verifying;
    }

    public final void setVerifying(boolean b) {
        this.verifying = b;
    }

    public final boolean isResending() {
        return this.resending;
    }

    public final void setResending(boolean b) {
        this.resending = b;
    }

    public final LiveData<PinResult> getPinResult() {
        return this.pinResult;
    }

    public final LiveData<String> getMessage() {
        return this.message;
    }

    public final void checkPinStatus() {
        final Context context = this.getParentController().getmContext();
        Intrinsics.e(context, "parentController.getmContext()");
        final VerificationRequests verificationRequests = new VerificationRequests(context, (errorType, errorMessage) -> {
            // An AccountBlocked error with text goes to showMessage. Any other error, or a blocked
            // one without text, goes to the error state, possibly as null or empty.
            if (errorType == ErrorType.AccountBlocked && !(errorMessage == null || errorMessage.length() == 0)) {
                this.showMessage(errorMessage);
            } else {
                this.getErrorState().l(errorMessage);
            }
        });
        verificationRequests.sendOtp(1, (value, message) -> {
            // Empty or null success text shows nothing, but the button and error state are still
            // written.
            if (!(message == null || message.length() == 0)) {
                this.showMessage(message);
            }
            this.getButtonEnabledState().l(Boolean.TRUE);
            // Every success callback in this class writes an empty string to the error state.
            this.getErrorState().l("");
        });
    }

    public final void requestPinReset() {
        Context context = this.getParentController().getmContext();
        Intrinsics.e(context, "parentController.getmContext()");
        // the first argument is left to its default value
        VerificationRequests.sendOtpWithDefaults(new VerificationRequests(context, (errorType, errorMessage) -> {
            // Only errors reach the user here. The success callback just prints to standard
            // output.
            this.showMessage(errorMessage);
        }), 0, (SuccessListener<String, String>) (value, message) -> {
            System.out.print((Object) "OTP sent");
        }, 1, null);
    }

    public final void sendOtp(final String newPhone, final Context context) {
        Intrinsics.f(newPhone, "newPhone");
        Intrinsics.f(context, "context");
        // Visible state is set TRUE before the request and back to FALSE in both callbacks. Any
        // new callback path must reset it too.
        this.getVisibleState().l(Boolean.TRUE);
        Context appContext = this.getParentController().getmContext();
        Intrinsics.e(appContext, "parentController.getmContext()");
        new VerificationRequests(appContext, (errorType, errorMessage) -> {
            // This error path both calls the parent's error handler and writes the error state.
            this.getParentController().getErrorHandler().handle(errorType, errorMessage);
            this.getErrorState().l(errorMessage);
            this.getVisibleState().l(Boolean.FALSE);
        }).changePhone(newPhone, (model, message) -> {
            this.getTypeState().n(VerifyStep.PHONE_VERIFY);
            this.getSecondField().n(String.valueOf(model.getCity()));
            AppPreferences.getInstance(context).savePhone(model.getCity());
            this.getVisibleState().l(Boolean.FALSE);
            this.getErrorState().l("");
        });
    }

    public final void confirmPin(String pinCode, Object tag) {
        Intrinsics.f(pinCode, "pinCode");
        Intrinsics.f(tag, "tag");
        // Calls are ignored while isLoading() is true. Loading is shown before the request and
        // hidden in both callbacks, so every path must call hideLoading.
        if (isLoading()) {
            return;
        }
        showLoading();
        CustomerApi.create(new CommonRequest(getAppContext(), (errorType, message) -> {
            hideLoading();
            showMessage(message);
            // Failure emits PIN_FAILED even when the message is empty, so observers get a result
            // for every request sent.
            pinResultLive.n(PinResult.PIN_FAILED);
        })).checkPinCode(tag, pinCode, (value, message) -> {
            hideLoading();
            pinResultLive.n(PinResult.PIN_CONFIRMED);
        });
    }

    public final void verifyPhoneNumber() {
        this.getVisibleState().l(Boolean.TRUE);
        Context appContext = this.getParentController().getmContext();
        Intrinsics.e(appContext, "parentController.getmContext()");
        VerificationRequests verificationRequests = new VerificationRequests(appContext, (errorType, errorMessage) -> {
            this.getVisibleState().l(Boolean.FALSE);
            // Visible state is reset for every error type. Blocked and verification errors stay in
            // the error state, and all other types go only to the parent's error handler.
            if (errorType == ErrorType.AccountBlocked || errorType == ErrorType.VerificationError) {
                this.getErrorState().l(errorMessage);
                return;
            }
            this.getParentController().getErrorHandler().handle(errorType, errorMessage);
        });
        String code = (String) this.getTextField().f();
        // A null text field is sent as an empty code rather than skipping the request.
        verificationRequests.checkOtp(code == null ? "" : code, (model, message) -> {
            this.getFieldErrorState().l(Boolean.TRUE);
            this.getErrorState().l("");
            this.getButtonEnabledState().l(Boolean.FALSE);
            this.getVisibleState().l(Boolean.FALSE);
            this.getTypeState().n(model.getFriendStatus());
            // Only a step other than CHANGE_PASSWORD saves the user. For CHANGE_PASSWORD, the
            // model's bio goes to messageLive instead.
            if (model.getFriendStatus() != VerifyStep.CHANGE_PASSWORD) {
                AppPreferences.getInstance(this.getAppContext()).saveUser(model);
            } else {
                messageLive.l(model.getBio());
            }
        });
    }


}
