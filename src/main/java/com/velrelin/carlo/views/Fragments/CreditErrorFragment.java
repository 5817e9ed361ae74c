/*
 * Error screen whose message comes from R.string.credit_error through the base failed-fragment
 * class. It caches views found in its current view hierarchy, and the cache is emptied when the
 * view is destroyed.
 */
package com.velrelin.carlo.views.Fragments;

import android.view.View;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFailedFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CreditErrorFragment extends BaseFailedFragment {

	public Map<Integer, View> viewCache = new LinkedHashMap();

	@Override
	public int getErrorMessageResId() {
		return R.string.credit_error;
	}

	@Override
	public View findCachedViewById(int id) {
		Map viewCache = this.viewCache;
		View view = (View) viewCache.get(id);
		if (view == null) {
			View rootView = this.getView();
			// Before the view exists, or after it is gone, lookups return null and nothing is
			// cached.
			if (rootView == null) {
				return null;
			}

			View findViewById = rootView.findViewById(id);
			if (findViewById == null) {
				return null;
			} else {
				viewCache.put(id, findViewById);
				return findViewById;
			}
		} else {
			return view;
		}
	}

	@Override
	public void clearViewCache() {
		this.viewCache.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViewCache();
	}

}
