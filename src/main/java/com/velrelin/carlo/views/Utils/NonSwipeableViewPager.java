/*
 * View pager that ignores touch, so pages change only through code, and it animates those changes
 * over a fixed time. Both touch handlers return false, so swipes are neither intercepted nor
 * consumed.
 */
package com.velrelin.carlo.views.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initScroller();
    }

    // Replaces the pager's internal scroller with one that uses a fixed duration
    private void initScroller() {
        try {
            // Relies on the private field name mScroller. If that field is absent, the exception
            // is printed and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new NonSwipeableViewPager.FixedScroller(this.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public class FixedScroller extends Scroller {

        public FixedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so every scroll takes 350 ms.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
}
