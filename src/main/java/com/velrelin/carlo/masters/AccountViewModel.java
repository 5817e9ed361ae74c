/*
 * Holds form state for an account verification screen: two input fields, a text field, the current
 * verification step, and flags for visibility, submit-button enablement, a field error and an
 * error string. Each flag has a private mutable LiveData that subclasses write through the
 * protected getters, plus a read-only LiveData alias that the view observes; both names point to
 * one object. The step is fixed at construction and drives isPhoneVerify.
 */
package com.velrelin.carlo.masters;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.model.VerifyStep;

public class AccountViewModel extends BaseViewModel {

    private final MutableLiveData<String> firstField = new MutableLiveData<>();
    private final MutableLiveData<String> secondField = new MutableLiveData<>();
    private final MutableLiveData<String> textField = new MutableLiveData<>("");
    /**
     * Starts at the step passed to the constructor; callers can replace it later through
     * getTypeState.
     */
    private final MutableLiveData<VerifyStep> typeState;

    private final MutableLiveData<Boolean> visibleState = new MutableLiveData<>(false);
    /**
     * Assigned in the constructor to visibleState itself, so observers see every write made
     * through getVisibleState.
     */
    private final LiveData<Boolean> visible;

    private final MutableLiveData<Boolean> buttonEnabledState = new MutableLiveData<>(false);
    private final LiveData<Boolean> buttonEnabled;

    /**
     * Kept apart from the Event-wrapped error stream in BaseViewModel; an empty string means no
     * error is showing.
     */
    private final MutableLiveData<String> errorState = new MutableLiveData<>("");
    private final LiveData<String> error;

    private final MutableLiveData<Boolean> fieldErrorState = new MutableLiveData<>(false);
    private final LiveData<Boolean> fieldError;

    public final LiveData<Boolean> getButtonEnabled() {
        return buttonEnabled;
    }

    public final LiveData<Boolean> getFieldError() {
        return fieldError;
    }

    public final LiveData<String> getError() {
        return error;
    }

    protected final MutableLiveData<Boolean> getVisibleState() {
        return visibleState;
    }

    protected final MutableLiveData<Boolean> getButtonEnabledState() {
        return buttonEnabledState;
    }

    protected final MutableLiveData<Boolean> getFieldErrorState() {
        return fieldErrorState;
    }

    protected final MutableLiveData<String> getErrorState() {
        return errorState;
    }

    public final boolean isPhoneVerify() {
        // True for either phone step. It reads the current value, so it follows later changes to
        // typeState and is false once that value is null.
        return typeState.getValue() == VerifyStep.PHONE_VERIFY || typeState.getValue() == VerifyStep.TWO_AUTH_PHONE_VERIFY;
    }

    public final void reset() {
    }

    public final void clearError() {
        // Uses postValue rather than setValue, so it may be called off the main thread; observers
        // then get the empty string on the main thread.
        errorState.postValue("");
    }

    public final MutableLiveData<String> getTextField() {
        return textField;
    }

    public final MutableLiveData<VerifyStep> getTypeState() {
        return typeState;
    }

    public final MutableLiveData<String> getFirstField() {
        return firstField;
    }

    public final MutableLiveData<String> getSecondField() {
        return secondField;
    }

    public final LiveData<Boolean> getVisible() {
        return visible;
    }

    public AccountViewModel(@NonNull VerifyStep type, @NonNull Application application) {
        super(application);
        buttonEnabled = buttonEnabledState;
        typeState = new MutableLiveData<>(type);
        visible = visibleState;
        error = errorState;
        fieldError = fieldErrorState;
    }

}
