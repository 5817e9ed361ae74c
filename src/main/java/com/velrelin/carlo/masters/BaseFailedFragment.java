/*
 * Base class for a failure screen. It inflates a shared layout and shows an error text: the
 * subclass's getErrorMessageResId by default, or a non-empty "error_msg" argument instead. It
 * starts the icon's animation if the drawable is animatable, then leaves the screen after five
 * seconds through onTimeout. findCachedViewById keeps id-to-view lookups in viewCache25, and
 * onDestroyView empties that map.
 */
package com.velrelin.carlo.masters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.PinActivity;

import app.ids.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseFailedFragment extends BaseFragment {
    // After sign-in the flow continues to the PIN screen; otherwise the host activity is closed.
    private static final void onTimeout(BaseFailedFragment fragment) {
        Activity activity = fragment.getActivity();
        String navigateTo = null;
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                navigateTo = intent.getStringExtra("navigate_to");
            }
        }
        // "from_signing" is passed on to PinActivity so the next screen can see it came from
        // sign-in. getActivity() is read again at each step because it returns null once the
        // fragment is detached.
        if (navigateTo != null && navigateTo.equals("from_signing")) {
            Intent pinIntent = new Intent(fragment.getContext(), PinActivity.class);
            pinIntent.putExtra("navigate_to", "from_signing");
            fragment.startActivity(pinIntent);
            Activity signingActivity = fragment.getActivity();
            if (signingActivity == null) {
                return;
            }
            signingActivity.finish();
            return;
        }
        // A result code of 0 is Activity.RESULT_CANCELED, so the caller sees the screen as
        // cancelled before it finishes.
        Activity resultActivity = fragment.getActivity();
        if (resultActivity != null) {
            resultActivity.setResult(0);
        }
        Activity finishingActivity = fragment.getActivity();
        if (finishingActivity == null) {
            return;
        }
        finishingActivity.finish();
    }

    /**
     * Maps view ids to views found under the fragment's root. Only successful lookups are stored,
     * so a miss is looked up again on the next call.
     */
    public Map<Integer, View> viewCache25 = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        viewCache25.clear();
    }

    /**
     * Returns null when the fragment has no view yet or the id is not in its hierarchy.
     */
    public View findCachedViewById(int i) {
        Map<Integer, View> viewCache25 = this.viewCache25;
        View view = viewCache25.get(i);
        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                view = rootView.findViewById(i);
                if (view != null) {
                    viewCache25.put(i, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    public abstract int getErrorMessageResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_screen_failed, container, false);
        ((TextView) view.findViewById(ViewIds.tvErrorMessage)).setText(getErrorMessageResId());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is destroyed so that views from the old hierarchy
        // are not handed out once the view is recreated.
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        CharSequence charSequence = null;
        if (arguments == null) {
            charSequence = null;
        } else {
            charSequence = arguments.getString("error_msg");
        }
        boolean isNullOrEmpty = true;

        // An empty string counts as missing, so the subclass's default message stays on screen.
        if (charSequence != null && charSequence.length() != 0) {
            isNullOrEmpty = false;
        }
        if (!isNullOrEmpty) {
            TextView errorMsgTextView = (TextView) view.findViewById(ViewIds.tvErrorMessage);
            Bundle currentArguments = getArguments();
            errorMsgTextView.setText(currentArguments == null ? null : currentArguments.getString("error_msg"));
        }

        // If the layout has no such view, findCachedViewById returns null and getDrawable throws
        // NullPointerException.
        ImageView failedIconImageView = (ImageView) findCachedViewById(ViewIds.ivFailedIcon);
        Drawable drawable = failedIconImageView.getDrawable();
        Animatable animatable = null;

        if (drawable instanceof Animatable) {
            animatable = (Animatable) drawable;
        }
        if (animatable != null) {
            animatable.start();
        }

        BaseFailedFragment fragment = this;
        // Runs onTimeout on the main thread 5000 ms later. Nothing here removes the callback, so
        // it also runs if the view was destroyed first; onTimeout checks getActivity() for null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public final void run() {
                onTimeout(fragment);
            }
        }, 5000L);
    }
}
