/*
 * Drives the direct debit mandate screens through three server calls, each showing the loading
 * state until a reply arrives. Every call gets a fresh CustomerApi from api(), whose error handler
 * hides loading and posts the message to the error channel. signUrl carries the page to open;
 * signingResult carries true after confirmation, or false when the page reports a failure.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import com.velrelin.carlo.masters.BaseViewModel;

/**
 * SEPA direct debit mandate flow: the bank account is registered (sdd/register), the mandate is
 * signed on the provider's page (sign URL, renewed by sdd/signature) and confirmed (sdd/confirm).
 * Request failures go to errorMessage, which the screens show with a retry action.
 */
public final class SDDViewModel extends BaseViewModel {
    private final MutableLiveData<String> signUrl = new MutableLiveData<>();
    private final MutableLiveData<String> signMandateMessage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> signingResult = new MutableLiveData<>();

    public SDDViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<String> getSignUrl() {
        return signUrl;
    }

    public LiveData<String> getSignMandateMessage() {
        return signMandateMessage;
    }

    public LiveData<Boolean> getSigningResult() {
        return signingResult;
    }

    private CustomerApi api() {
        // Shared by all three calls, so an error from any step looks the same to the screen.
        return CustomerApi.create(new CommonRequest(getApplication(), (errorType, message) -> {
            hideLoading();
            postErrorMessage(message);
        }));
    }

    /** Registers the account; the reply's sign URL opens the mandate screen. */
    public void submitBankAccount(String holder, String iban, String bic) {
        showLoading();
        api().registerSdd(holder, iban, bic, (url, message) -> {
            hideLoading();
            postAlert(message);
            // setValue notifies observers even when the URL equals the previous one.
            signUrl.setValue(url);
            signMandateMessage.setValue(url);
        });
    }

    /** Asks for a new sign URL for the registered account (sign-only entry or retry). */
    public void retrySigning() {
        showLoading();
        api().updateSddSignature((url, message) -> {
            hideLoading();
            // Unlike registration and confirmation, no alert is posted here.
            signUrl.setValue(url);
        });
    }

    /** The provider reported a signed mandate: it is confirmed with the server. */
    public void onSignSuccess() {
        showLoading();
        api().confirmSdd((value, message) -> {
            hideLoading();
            postAlert(message);
            signingResult.setValue(true);
        });
    }

    /**
     * Local only: no server call is made and the loading state is left unchanged.
     */
    public void onSignError() {
        signingResult.setValue(false);
    }
}
