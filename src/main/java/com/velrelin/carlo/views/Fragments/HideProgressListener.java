/*
 * Animation listener that hides a SignUpFragment2's progress indicator when a fade ends, by
 * reading the fragment's package-private progressIndicator field directly.
 */
package com.velrelin.carlo.views.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideProgressListener extends AnimatorListenerAdapter {
    private final SignUpFragment2 fragment;

    HideProgressListener(SignUpFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.progressIndicator.setVisibility(View.GONE);
    }
}
