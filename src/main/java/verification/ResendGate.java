/*
 * View model for the account verification screen. It sends, resends and checks one-time codes,
 * changes the phone number and confirms a PIN. Each request builds a VerificationRequests or
 * CustomerApi object with an error callback and a success callback. Those callbacks post to the
 * error, button, visibility, type and field states inherited from AccountViewModel, and to this
 * class's own PIN-result and message streams, which the screen observes. checkResume remembers the
 * last step a first code was sent for, so the initial send happens once per step.
 */
package verification;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import api.customer.VerificationRequests;

import app.cache.ErrorType;
import app.cache.SuccessListener;

import app.model.VerifyStep;

import com.velrelin.carlo.masters.AccountViewModel;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PinResult;

import kotlin.jvm.internal.Intrinsics;

public final class ResendGate extends AccountViewModel {
    /**
     * Each public LiveData here is the same object as its Mutable counterpart, exposed under the
     * read-only type so observers get no setter.
     */
    private final LiveData<PinResult> pinResult;
    private final MutableLiveData<PinResult> pinResultLive;
    private final LiveData<String> message;
    private final MutableLiveData<String> messageLive;
    /**
     * Like resending, fromSigning and verifyFlow, this is only stored for the host to set and
     * read; no method of this class consults it.
     */
    private boolean verifying;

    private boolean resending;

    /** Set by VerifyAccountActivity from its "from_signing" and "from_menu" extras. */
    private boolean fromSigning;

    private boolean verifyFlow;

    public ResendGate(VerifyStep type, Application application) {
        super(type, application);
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(application, "application");
        this.pinResultLive = new MutableLiveData<PinResult>();
        this.pinResult = this.pinResultLive;
        this.messageLive = new MutableLiveData<String>();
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

    /**
     * Sends a code with 1 as the first argument, where checkFirstSend passes 0. An error never
     * touches the button state.
     */
    public final void checkPinStatus() {
        final Context context = this.getApplication();
        Intrinsics.checkNotNullExpressionValue(context, "getApplication()");
        final VerificationRequests verificationRequests = new VerificationRequests(context, (errorType, errorMessage) -> {
            // An AccountBlocked error with text goes to postAlert. Any other error, or a blocked
            // one without text, goes to the error state, possibly as null or empty.
            if (errorType == ErrorType.AccountBlocked && !(errorMessage == null || errorMessage.length() == 0)) {
                this.postAlert(errorMessage);
            } else {
                this.getErrorState().postValue(errorMessage);
            }
        });
        // On success, a non-empty server message is shown as an alert, the button is enabled and
        // the error text is cleared.
        verificationRequests.sendOtp(1, (value, message) -> {
            if (!(message == null || message.length() == 0)) {
                this.postAlert(message);
            }
            this.getButtonEnabledState().postValue(Boolean.TRUE);
            // Posting the empty string, not null, is how each success path in this class clears
            // the shown error.
            this.getErrorState().postValue("");
        });
    }

    /**
     * Every error message is passed unchanged to postAlert, null included. Success only prints to
     * standard output and changes no state.
     */
    public final void requestPinReset() {
        Context context = this.getApplication();
        Intrinsics.checkNotNullExpressionValue(context, "getApplication()");
        // the first argument is left to its default value
        VerificationRequests.sendOtpWithDefaults(new VerificationRequests(context, (errorType, errorMessage) -> {
            this.postAlert(errorMessage);
        }), 0, (SuccessListener<String, String>) (value, message) -> {
            System.out.print((Object) "OTP sent");
        }, 1, null);
    }

    /**
     * This calls changePhone, not an OTP send. The visible state stays TRUE until either callback
     * hides it. Errors go both to the repository's error listener and to the error state.
     */
    public final void sendOtp(final String newPhone, final Context context) {
        Intrinsics.checkNotNullParameter(newPhone, "newPhone");
        Intrinsics.checkNotNullParameter(context, "context");
        this.getVisibleState().postValue(Boolean.TRUE);
        Context appContext = this.getApplication();
        Intrinsics.checkNotNullExpressionValue(appContext, "getApplication()");
        new VerificationRequests(appContext, (errorType, errorMessage) -> {
            this.getRepository().getErrorListener().onError(errorType, errorMessage);
            this.getErrorState().postValue(errorMessage);
            this.getVisibleState().postValue(Boolean.FALSE);
        }).changePhone(newPhone, (model, message) -> {
            // setValue must run on the main thread, so this success callback has to be delivered
            // there. The stored phone and second field take the phone from the returned model, not
            // newPhone.
            this.getTypeState().setValue(VerifyStep.PHONE_VERIFY);
            this.getSecondField().setValue(String.valueOf(model.getPhone()));
            CarloPreferences.getInstance(context).savePhone(model.getPhone());
            this.getVisibleState().postValue(Boolean.FALSE);
            this.getErrorState().postValue("");
        });
    }

    /**
     * Returns at once while isLoadingValue reports a load. Otherwise showLoading runs before the
     * request, and each callback calls hideLoading before setting the PIN result synchronously.
     */
    public final void confirmPin(String pinCode, Object tag) {
        Intrinsics.checkNotNullParameter(pinCode, "pinCode");
        Intrinsics.checkNotNullParameter(tag, "tag");
        if (isLoadingValue()) {
            return;
        }
        showLoading();
        CustomerApi.create(new CommonRequest(getApplication(), (errorType, message) -> {
            hideLoading();
            // On failure the message is shown as an alert as well as PIN_FAILED being set.
            postAlert(message);
            pinResultLive.setValue(PinResult.PIN_FAILED);
        })).checkPinCode(tag, pinCode, (value, message) -> {
            hideLoading();
            pinResultLive.setValue(PinResult.PIN_CONFIRMED);
        });
    }

    /**
     * Checks the code in the text field; a null value is sent as the empty string.
     */
    public final void verifyPhoneNumber() {
        this.getVisibleState().postValue(Boolean.TRUE);
        Context appContext = this.getApplication();
        Intrinsics.checkNotNullExpressionValue(appContext, "getApplication()");
        VerificationRequests verificationRequests = new VerificationRequests(appContext, (errorType, errorMessage) -> {
            this.getVisibleState().postValue(Boolean.FALSE);
            // These two error types appear as error text on the screen; every other type goes only
            // to the repository's error listener.
            if (errorType == ErrorType.AccountBlocked || errorType == ErrorType.VerificationError) {
                this.getErrorState().postValue(errorMessage);
                return;
            }
            this.getRepository().getErrorListener().onError(errorType, errorMessage);
        });
        String code = (String) this.getTextField().getValue();
        verificationRequests.checkOtp(code == null ? "" : code, (model, message) -> {
            // Success sets field error TRUE, clears the error text, disables the button, hides the
            // indicator and moves to the step the server returns.
            this.getFieldErrorState().postValue(Boolean.TRUE);
            this.getErrorState().postValue("");
            this.getButtonEnabledState().postValue(Boolean.FALSE);
            this.getVisibleState().postValue(Boolean.FALSE);
            this.getTypeState().setValue(model.getVerifyAction());
            // For CHANGE_PASSWORD the user is not saved; the change-password token is posted on
            // the message stream instead.
            if (model.getVerifyAction() != VerifyStep.CHANGE_PASSWORD) {
                CarloPreferences.getInstance(this.getApplication()).saveUser(model);
            } else {
                messageLive.postValue(model.getChangePasswordToken());
            }
        });
    }

    public final boolean isFromSigning() {
        return this.fromSigning;
    }

    public final void setFromSigning(boolean b) {
        this.fromSigning = b;
    }

    /** True when the screen was not opened from the menu, i.e. it is part of the sign-up/sign-in flow. */
    public final boolean isVerifyFlow() {
        return this.verifyFlow;
    }

    public final void setVerifyFlow(boolean b) {
        this.verifyFlow = b;
    }

    /** Sends the new phone number (POST account/phone); success switches to phone verification. */
    public final void submitPhone(String phone, Context context) {
        sendOtp(phone, context);
    }

    /** Sends the code again (POST otp/send, is_resend=1); success restarts the resend timer. */
    public final void resend() {
        checkPinStatus();
    }

    /** Checks the code held in the text field (POST otp/check). */
    public final void verifyCode() {
        // Cleared first so the host reacts only to the TRUE that a successful check posts.
        this.getFieldErrorState().setValue(Boolean.FALSE);
        verifyPhoneNumber();
    }

    /**
     * Called when the code screen resumes: the first code of a step is sent once (is_resend=0) and
     * the resend timer starts; later resumes send nothing.
     */
    public final void checkResume() {
        // Example: the first resume on PHONE_VERIFY sends and records it, and a second resume on
        // PHONE_VERIFY returns early. Once the step changes, the next resume sends again. A null
        // step sends nothing and leaves sentFor as it was.
        VerifyStep step = this.getTypeState().getValue();
        if (step == null || step == this.sentFor) {
            return;
        }
        // sentFor is set before the request, so a failed send is not repeated by later resumes of
        // the same step.
        this.sentFor = step;
        checkFirstSend();
    }

    /**
     * Null until the first send, so the first non-null step always differs from it.
     */
    private VerifyStep sentFor;

    /**
     * Unlike resend, an error here disables the button and posts the error text; success
     * re-enables the button and clears the text.
     */
    private void checkFirstSend() {
        Context context = this.getApplication();
        new VerificationRequests(context, (errorType, errorMessage) -> {
            this.getErrorState().postValue(errorMessage);
            this.getButtonEnabledState().postValue(Boolean.FALSE);
        }).sendOtp(0, (value, message) -> {
            this.getButtonEnabledState().postValue(Boolean.TRUE);
            this.getErrorState().postValue("");
        });
    }
}
