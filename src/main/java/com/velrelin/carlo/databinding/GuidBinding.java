/*
 * Binds the guid layout's FrameLayout root to its close text, circle indicator and ViewPager2.
 * inflate always inflates without attaching and adds the view to the parent by hand only when
 * asked. Both paths end in bind, which looks each id up once and fails with the missing id's
 * resource name.
 */
package com.velrelin.carlo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.velrelin.carlo.views.Utils.circleindicator.CircleIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrelin.carlo.R;

/**
 * View binding for res/layout/guid.xml, written as the view-binding generator would write it
 * (the build has no generator).
 */
public final class GuidBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView closeText;

    @NonNull
    public final CircleIndicator indicator;

    @NonNull
    public final ViewPager2 viewPager;

    private GuidBinding(@NonNull FrameLayout rootView, @NonNull TextView closeText, @NonNull CircleIndicator indicator, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.closeText = closeText;
        this.indicator = indicator;
        this.viewPager = viewPager;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GuidBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuidBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here; the add below runs only when it is
        // requested.
        View root = inflater.inflate(R.layout.guid, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null; the one-argument inflate
            // always passes null together with false.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets each failed lookup jump straight to the shared throw, with id
        // still holding the id that was missing. For example, a layout without the indicator
        // reaches the throw with id equal to R.id.indicator.
        missingId: {
            id = R.id.close_text;
            TextView closeText = rootView.findViewById(id);
            if (closeText == null) {
                break missingId;
            }

            id = R.id.indicator;
            CircleIndicator indicator = rootView.findViewById(id);
            if (indicator == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws ClassCastException.
            return new GuidBinding((FrameLayout) rootView, closeText, indicator, viewPager);
        }
        // getResourceName turns the numeric id back into its package:type/name form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
