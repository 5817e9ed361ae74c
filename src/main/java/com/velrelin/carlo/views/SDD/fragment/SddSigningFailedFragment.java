/*
 * Failure screen of the mandate signing flow. It gives its status base class only the failure
 * message resource. It keeps the same view-id cache as the other fragments here, emptied when the
 * view is destroyed.
 */
package com.velrelin.carlo.views.SDD.fragment;

import android.view.View;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.SigningStatusFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SddSigningFailedFragment extends SigningStatusFragment {

   public Map<Integer, View> viewCache = new LinkedHashMap();


    @Override
    public int getMessageRes() {
      return R.string.msg_sign_mandate_failed;
   }


    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public View getCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView != null) {
                view = rootView.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super drops references to views of the destroyed hierarchy.
        this.clearViewCache();
    }
}
