/*
 * Builds the view model for account screens from a stored Application and verification step.
 */
package com.velrelin.carlo.masters;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.model.VerifyStep;

import verification.ResendGate;

public final class AccountViewModelFactory implements ViewModelProvider.Factory {


    private final Application application;
    private final VerifyStep accountActions;

    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored: every request yields a new ResendGate built from the stored step
        // and application, cast unchecked to the requested type.
        return (T) (new ResendGate(this.accountActions, this.application));
    }

    public AccountViewModelFactory(@NonNull Application application, @NonNull VerifyStep accountActions) {
        this.application = application;
        this.accountActions = accountActions;
    }

}
