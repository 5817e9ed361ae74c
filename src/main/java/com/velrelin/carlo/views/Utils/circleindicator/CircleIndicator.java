/*
 * Keeps a row of indicator dots in step with a ViewPager2. setViewPager builds the dots, registers
 * a page callback and selects the dot for the current page. Page positions are folded onto three
 * dots with modulo 3, so pages 0, 3 and 6 all mark the first dot. Dot creation, selection and
 * lastPosition come from BaseCircleIndicator.
 */
package com.velrelin.carlo.views.Utils.circleindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class CircleIndicator extends BaseCircleIndicator {

    private ViewPager2 viewPager;

    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Pager positions wrap onto the three indicator dots
            position %= 3;
            // Skips reselecting the dot that lastPosition already marks, and does nothing without
            // a pager, an adapter or any items.
            if (position == lastPosition || viewPager == null || viewPager.getAdapter() == null ||
                    viewPager.getAdapter().getItemCount() <= 0) {
                return;
            }

            selectIndicator(position);
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void refreshIndicators() {
        // The dot count is three whenever an adapter is set, whatever its item count, and zero
        // otherwise.
        int count = viewPager.getAdapter() == null ?
                0 : 3;
        int currentPosition = viewPager.getCurrentItem();
        createIndicators(count, currentPosition);
    }

    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (viewPager == null) {
                return;
            }

            RecyclerView.Adapter adapter = viewPager.getAdapter();
            int itemCount = adapter != null ? adapter.getItemCount() : 0;

            // Rebuilds only when the adapter's item count differs from the number of dot views
            // already added.
            if (itemCount == getChildCount()) {
                return;
            }

            // Keeps the current page as the selection while the old one fits the new count, else
            // resets to -1 so the next selection is not skipped.
            lastPosition = lastPosition < itemCount ? viewPager.getCurrentItem() : -1;

            refreshIndicators();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onChanged();
        }
    };

    /**
     * setViewPager does not register this observer, so the caller must attach it to the adapter to
     * get rebuilds on data changes.
     */
    public RecyclerView.AdapterDataObserver getAdapterDataObserver() {
        return adapterDataObserver;
    }

    /**
     * With a null pager or one without an adapter, only the reference is stored.
     */
    public void setViewPager(ViewPager2 viewPager) {
        this.viewPager = viewPager;
        if (viewPager != null && viewPager.getAdapter() != null) {
            lastPosition = -1;
            refreshIndicators();
            // Unregistering first stops repeated calls from adding the same callback twice.
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
            viewPager.registerOnPageChangeCallback(pageChangeListener);
            // Selects the current page's dot at once. With lastPosition at -1 the position check
            // cannot skip it: current item 4 gives 4 % 3 = 1, the second dot.
            pageChangeListener.onPageSelected(viewPager.getCurrentItem());
        }
    }
}
