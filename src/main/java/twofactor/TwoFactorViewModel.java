/*
 * Drives a two-factor screen. One path submits the typed code for checking and saves the returned
 * user, and three paths request a new code by phone or email. Each call builds its own
 * VerificationRequests with an error listener, which decides whether a failure goes to this
 * screen's error state or to the repository's shared listener. Success callbacks clear the error
 * state and show any non-empty server message as an alert.
 */
package twofactor;

import android.app.Application;
import android.content.Context;

import com.velrelin.carlo.masters.AccountViewModel;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import app.cache.ErrorListener;
import app.cache.ErrorType;
import app.model.VerifyStep;
import api.customer.VerificationRequests;

public final class TwoFactorViewModel extends AccountViewModel {

    private boolean busy;
    private boolean verified;
    private final String twoFactorTag;

    public TwoFactorViewModel(VerifyStep type, Application application) {
        super(type, application);
        twoFactorTag = "2FA";
    }

    public final boolean isVerified() {
        return verified;
    }

    /**
     * Only TWO_AUTH_PHONE_VERIFY selects phone; every other step, including a null state, falls
     * back to email.
     */
    private VerifyStep getVerificationType() {
        VerifyStep type = (VerifyStep) getTypeState().getValue();
        return type == VerifyStep.TWO_AUTH_PHONE_VERIFY
                ? VerifyStep.PHONE_VERIFY
                : VerifyStep.EMAIL_VERIFY;
    }

    /**
     * Submits the code from the text field through checkTwoFactorCode, not the resend call used by
     * the other request methods.
     */
    public final void sendCode() {
        // The visible state is set true here and set false again in both the error and the success
        // callbacks.
        getVisibleState().postValue(Boolean.TRUE);
        Context context = getRepository().getContext();

        ErrorListener errorListener = (errorType, message) -> {
            getVisibleState().postValue(Boolean.FALSE);
            // Blocked-account and verification errors stay on this screen as messages; any other
            // type goes to the repository's listener instead.
            if (errorType == ErrorType.AccountBlocked || errorType == ErrorType.VerificationError)
                getErrorState().postValue(message);
            else
                getRepository().getErrorListener().onError(errorType, message);
        };
        VerificationRequests request = new VerificationRequests(context, errorListener);

        String code = (String) getTextField().getValue();
        // A null field is sent as an empty string.
        request.checkTwoFactorCode(code == null ? "" : code, (user, message) -> {
            if (message != null && message.length() != 0) postAlert(message);
            getErrorState().postValue("");
            getVisibleState().postValue(Boolean.FALSE);
            CarloPreferences.getInstance(
                getApplication()
            ).saveUser(user);
            // Posted last, once the returned user has been saved.
            getFieldErrorState().postValue(Boolean.TRUE);
        });
    }

    /**
     * Requests a new code for the chosen channel. The button state is set true first, and errors
     * reach both the repository listener and this screen's error state.
     */
    public final void verifyCode() {
        getButtonEnabledState().postValue(Boolean.TRUE);
        Context context = getRepository().getContext();

        ErrorListener errorListener = (errorType, message) -> {
            getRepository().getErrorListener().onError(errorType, message);
            getErrorState().postValue(message);
        };
        VerificationRequests request = new VerificationRequests(context, errorListener);

        request.resendTwoFactorCode(twoFactorTag, getVerificationType(), (code, message) -> {
            if (message != null && message.length() != 0) postAlert(message);
            getErrorState().postValue("");
        });
    }

    /**
     * Sends the same resend request with no screen feedback: errors only reach the repository
     * listener, and the success callback does nothing.
     */
    public final void sendCodeSilently() {
        Context context = getRepository().getContext();

        ErrorListener errorListener = (errorType, message) ->
                getRepository().getErrorListener().onError(errorType, message);
        VerificationRequests request = new VerificationRequests(context, errorListener);

        request.resendTwoFactorCode(twoFactorTag, getVerificationType(), (code, message) -> {
        });
    }

    /**
     * Does the same as verifyCode, except that the button state is left unchanged.
     */
    public final void resendCode() {
        Context context = getRepository().getContext();

        ErrorListener errorListener = (errorType, message) -> {
            getRepository().getErrorListener().onError(errorType, message);
            getErrorState().postValue(message);
        };
        VerificationRequests request = new VerificationRequests(context, errorListener);

        request.resendTwoFactorCode(twoFactorTag, getVerificationType(), (code, message) -> {
            if (message != null && message.length() != 0) postAlert(message);
            getErrorState().postValue("");
        });
    }

    public final void setBusy(boolean value) {
        busy = value;
    }

    public final void setVerified(boolean value) {
        verified = value;
    }

}
