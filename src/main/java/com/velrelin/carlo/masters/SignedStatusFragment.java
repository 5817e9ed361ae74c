/*
 * A success screen whose title is whatever getMessageRes() returns.
 */
package com.velrelin.carlo.masters;

/**
 * Success status screen whose text is getMessageRes().
 */
public abstract class SignedStatusFragment extends BaseScreenFragment {

    public abstract int getMessageRes();

    @Override
    public int getTitleResId() {
        return getMessageRes();
    }
}
