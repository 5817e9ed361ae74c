/*
 * A failure screen whose message is getMessageRes(). Its base class's findCachedViewById is routed
 * to getCachedView, which keeps nothing and searches the root view on every call.
 */
package com.velrelin.carlo.masters;

import android.view.View;

/**
 * Failure status screen (BaseFailedFragment) whose text is getMessageRes(). Its view lookups go
 * through getCachedView, the cache subclasses keep and clear.
 */
public abstract class SigningStatusFragment extends BaseFailedFragment {

    public abstract int getMessageRes();

    @Override
    public int getErrorMessageResId() {
        return getMessageRes();
    }

    /** Null while there is no root view or no view with that id. */
    public View getCachedView(int id) {
        View rootView = getView();
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View findCachedViewById(int id) {
        // Every lookup made by the base class ends up here, so it gets null once the view is
        // destroyed.
        return getCachedView(id);
    }
}
