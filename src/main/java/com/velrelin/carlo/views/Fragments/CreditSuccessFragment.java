/*
 * Shows the credit success screen. It gives BaseScreenFragment its title string resource, empties
 * the options menu, and keeps a per-view cache of child views looked up by id, which is cleared
 * when the view is destroyed.
 */
package com.velrelin.carlo.views.Fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseScreenFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CreditSuccessFragment extends BaseScreenFragment {

    @NonNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public View getCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        // On a cache miss the id is looked up under the current root view and stored only if
        // found; before the view exists or after it is gone, this returns null and stores nothing.
        if (view == null) {
            View rootView = this.getView();
            if (rootView != null) {
                view = rootView.findViewById(id);
                if (view != null) {
                    map.put(id, view);
                    return view;
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        else {
            return view;
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.credit_success;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the system would not call onPrepareOptionsMenu, so the menu would not be
        // cleared.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view hierarchy is torn down, so getCachedView cannot hand back views
        // from a destroyed layout.
        this.clearViewCache();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Removes every item, so this screen shows no toolbar actions.
        menu.clear();
    }
}
