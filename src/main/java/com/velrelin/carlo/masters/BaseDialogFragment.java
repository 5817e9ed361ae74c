/*
 * An abstract dialog fragment that always inflates getLayoutId() as its view. It gives subclasses
 * two empty cache-clearing hooks and access to the host BaseActivity's result observer for
 * launching intents and receiving their ActivityResult.
 */
package com.velrelin.carlo.masters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.velrelin.carlo.views.Utils.ActivityResultObserver;

/**
 * Dialog fragment whose view is the layout given by getLayoutId(); subclasses keep their own view
 * caches and empty them in clearViews / clearViewCache.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    /**
     * Empty by default; subclasses that hold view references override it.
     */
    public void clearViews() {
    }

    public void clearViewCache() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId() must return a valid layout id, since there is no fallback as in
        // BaseDialog.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /** Null when the host activity is not a BaseActivity. */
    protected ActivityResultObserver<Intent, ActivityResult> getActivityResultObserver() {
        // getActivity() is null once the fragment is detached; instanceof is false for null, so
        // the method returns null in that case too.
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? ((BaseActivity) activity).getResultObserver() : null;
    }
}
