/*
 * Binding for the first onboarding page, which wraps only the FrameLayout root. inflate adds the
 * page to the parent itself when asked, and bind just checks for null and casts the given view.
 */
package com.velrelin.carlo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrelin.carlo.R;

/**
 * View binding for res/layout/onboarding_page1.xml, written as the view-binding generator would
 * write it (the build has no generator). The layout has no views with ids, so only the root is
 * bound.
 */
public final class OnboardingPage1Binding {
    @NonNull
    private final FrameLayout rootView;

    private OnboardingPage1Binding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnboardingPage1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnboardingPage1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.onboarding_page1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnboardingPage1Binding bind(@NonNull View rootView) {
        // With no child views to look up, this null check is the only validation, and it fails
        // with the message "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a FrameLayout throws ClassCastException here.
        return new OnboardingPage1Binding((FrameLayout) rootView);
    }
}
