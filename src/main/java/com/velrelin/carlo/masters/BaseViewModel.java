/*
 * Shared base for view models. It exposes loading, error, alert, resource-id and blocked-account
 * streams, each a private mutable LiveData behind a read-only alias, plus a lazily built
 * CommonRequest. Subclasses toggle loading and post messages through the protected helpers, and
 * the request's error callback writes to the same streams.
 */
package com.velrelin.carlo.masters;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.customer.CommonRequest;

import app.cache.ErrorType;

import events.Event;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class BaseViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>(false);
    private final LiveData<Boolean> loading = loadingState;

    private final MutableLiveData<Event<String>> errorState = new MutableLiveData<>();
    private final LiveData<Event<String>> errorMessage = errorState;

    private final MutableLiveData<Event<String>> alertState = new MutableLiveData<>();
    private final LiveData<Event<String>> alert = alertState;

    private final MutableLiveData<Event<Integer>> resourceIdState = new MutableLiveData<>();
    private final LiveData<Event<Integer>> resourceId = resourceIdState;

    private final MutableLiveData<Event<Boolean>> blockedState = new MutableLiveData<>();
    private final LiveData<Event<Boolean>> blocked = blockedState;

    /**
     * Kotlin's lazy defaults to synchronized mode, so the CommonRequest is built once, on the
     * first getRepository call, even when threads race.
     */
    private final Lazy repository = LazyKt.lazy(new Function0<CommonRequest>(){
        @Override
        public CommonRequest invoke() {
            // Any request error clears loading, shows a non-blank message as an alert and raises
            // the blocked event for AccountBlocked. It uses postValue because, unlike setValue,
            // postValue may be called from a background thread.
            return new CommonRequest(getApplication(), (errorType, s) -> {
                loadingState.postValue(false);
                if (s != null && !StringsKt.isBlank(s)) alertState.postValue(new Event<>(s));
                if(errorType == ErrorType.AccountBlocked) blockedState.postValue(new Event<>(true));
            });
        }
    });

    public final LiveData<Event<Boolean>> getBlocked() {
        return blocked;
    }

    protected final CommonRequest getRepository() {
        return (CommonRequest) repository.getValue();
    }

    public BaseViewModel(@NonNull final Application application) {
        super(application);
    }

    public final LiveData<Event<String>> getErrorMessage() {
        return errorMessage;
    }

    public final LiveData<Event<String>> getAlert() {
        return alert;
    }

    public final LiveData<Event<Integer>> getResourceId() {
        return resourceId;
    }

    public final LiveData<Boolean> getLoading() {
        return loading;
    }

    protected final boolean isLoadingValue() {
        // areEqual treats a null value as not loading.
        return Intrinsics.areEqual(loading.getValue(), true);
    }

    protected final void postAlert(@Nullable String message) {
        // Null or whitespace-only messages are dropped, so no empty alert is posted; setValue
        // means this must run on the main thread.
        boolean empty = (message == null || StringsKt.isBlank(message));
        if (!empty)
            alertState.setValue(new Event<>(message));
    }

    protected final void postErrorMessage(@Nullable String errorMessage) {
        // Unlike postAlert, a blank but non-null message is still posted.
        if (errorMessage != null)
            errorState.setValue(new Event<>(errorMessage));
    }

    protected final void showLoading() {
        loadingState.setValue(true);
    }

    protected final void hideLoading() {
        loadingState.setValue(false);
    }

}
