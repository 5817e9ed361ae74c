/*
 * createIndicators builds one plain View per page, sized from the config with fallbacks.
 * selectIndicator then moves the selection, deselecting lastPosition before selecting the new
 * index. lastPosition is the only state carried between calls, and -1 means nothing is selected.
 * Every dot change inflates and starts a new animator on that dot.
 */
package com.velrelin.carlo.views.Utils.circleindicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots laid out as IndicatorConfig says: the selected dot plays the "in" animator,
 * the one left plays the "out" animator (the "in" one reversed when none is set).
 */
public class BaseCircleIndicator extends LinearLayout {

    private static final int DEFAULT_INDICATOR_WIDTH_DP = 5;

    protected int lastPosition = -1;

    private final IndicatorConfig config = new IndicatorConfig();

    public BaseCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(config.orientation == VERTICAL ? VERTICAL : HORIZONTAL);
        setGravity(config.gravity);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, truncated
        // to 14.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    protected void createIndicators(int count, int currentPosition) {
        removeAllViews();
        config.count = count;
        // A negative config size means unset. The width falls back to 5 dp, and the height and
        // margin fall back to the width, so at density 2 an unset config gives 10×10 px dots with
        // 10 px on each side.
        int width = config.indicatorWidth < 0 ? dpToPx(DEFAULT_INDICATOR_WIDTH_DP) : config.indicatorWidth;
        int height = config.indicatorHeight < 0 ? width : config.indicatorHeight;
        int margin = config.indicatorMargin < 0 ? width : config.indicatorMargin;
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(config.indicatorBackground);
            LayoutParams params = new LayoutParams(width, height);
            if (getOrientation() == HORIZONTAL) {
                params.leftMargin = margin;
                params.rightMargin = margin;
            } else {
                params.topMargin = margin;
                params.bottomMargin = margin;
            }
            addView(dot, params);
            playAnimator(dot, i == currentPosition);
        }
        lastPosition = currentPosition;
    }

    protected void selectIndicator(int position) {
        // Both indices are range-checked, so -1, or a lastPosition past the end after fewer dots
        // were built, is skipped.
        if (lastPosition >= 0 && lastPosition < getChildCount()) {
            playAnimator(getChildAt(lastPosition), false);
        }
        if (position >= 0 && position < getChildCount()) {
            playAnimator(getChildAt(position), true);
        }
        lastPosition = position;
    }

    private void playAnimator(View dot, boolean selected) {
        Animator animator;
        // With no out animator, the in animator is reused with an interpolator of |1 - t|, so it
        // plays backwards: t = 0 yields 1, the end state, and t = 1 yields 0.
        if (selected || config.animatorOut == 0) {
            animator = AnimatorInflater.loadAnimator(getContext(), config.animatorIn);
            if (!selected) {
                animator.setInterpolator(value -> Math.abs(1.0f - value));
            }
        } else {
            animator = AnimatorInflater.loadAnimator(getContext(), config.animatorOut);
        }
        animator.setTarget(dot);
        animator.start();
    }
}
