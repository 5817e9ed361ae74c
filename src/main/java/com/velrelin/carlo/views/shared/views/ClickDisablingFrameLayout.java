/*
 * A single flag decides touch handling. While it is false, onInterceptTouchEvent claims every
 * gesture from the children and onTouchEvent consumes it without acting; while it is true, both
 * defer to FrameLayout.
 */
package com.velrelin.carlo.views.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A FrameLayout that swallows every touch while it is disabled, so its children get none. */
public class ClickDisablingFrameLayout extends FrameLayout {
    private boolean clickableEnabled = true;

    public ClickDisablingFrameLayout(Context context) {
        super(context);
    }

    public ClickDisablingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickableEnabled(boolean enabled) {
        this.clickableEnabled = enabled;
    }

    public boolean isClickableEnabled() {
        return clickableEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true diverts the gesture to this layout's onTouchEvent, which then also
        // returns true.
        return !clickableEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !clickableEnabled || super.onTouchEvent(event);
    }
}
