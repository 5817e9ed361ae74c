/*
 * A SwipeRefreshLayout that stops claiming a gesture once the finger has moved sideways more than
 * the system touch slop, so children that scroll horizontally keep the touch. Each down event
 * records the starting X and resets the drag flag. Later move events are measured against that X.
 */
package com.velrelin.carlo.views.Other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * X position where the current gesture went down.
     */
    private float initialX;
    /**
     * Latches to true once horizontal travel passes the slop and stays true until the next down,
     * so later small moves are still not intercepted.
     */
    private boolean isDragging;
    private int touchSlop;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is a distance scaled to the device's screen density, in pixels.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // Horizontal drags beyond the touch slop are left to the children instead of starting a refresh.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialX = MotionEvent.obtain(ev).getX();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // For example, with a slop of 24 px, a down at x=100 and a move to x=130 give 30 >
                // 24, so interception is declined for the rest of the gesture.
                float x = Math.abs(ev.getX() - initialX);
                if (isDragging || x > touchSlop) {
                    isDragging = true;
                    return false;
                }
        }
        // Down events, small moves and every other action fall through to the normal
        // pull-to-refresh detection.
        return super.onInterceptTouchEvent(ev);
    }
}
