/*
 * Binding for the third onboarding page, shaped like the second: a FrameLayout root holding one
 * ImageView with the id image, which bind finds and requires. Every inflate path ends in bind, so
 * a missing image shows up when the page is inflated.
 */
package com.velrelin.carlo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrelin.carlo.R;

/**
 * View binding for res/layout/onboarding_page3.xml, written as the view-binding generator would
 * write it (the build has no generator).
 */
public final class OnboardingPage3Binding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView image;

    private OnboardingPage3Binding(@NonNull FrameLayout rootView, @NonNull ImageView image) {
        this.rootView = rootView;
        this.image = image;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnboardingPage3Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnboardingPage3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout params here; attaching, when asked, happens just below
        // and requires a non-null parent.
        View root = inflater.inflate(R.layout.onboarding_page3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnboardingPage3Binding bind(@NonNull View rootView) {
        int id;
        // On a miss, id still holds R.id.image, and the throw after the block turns it into its
        // resource name.
        missingId: {
            id = R.id.image;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws ClassCastException.
            return new OnboardingPage3Binding((FrameLayout) rootView, image);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
