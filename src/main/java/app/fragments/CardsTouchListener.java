/*
 * Keeps ancestor views from taking over a gesture that starts on the cards list, so the list can
 * scroll. It acts only on ACTION_DOWN and never consumes an event.
 */
package app.fragments;

import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;

public final class CardsTouchListener
        implements RecyclerView.OnItemTouchListener {

    CardsTouchListener() {
    }

    // Keeps the parent from intercepting touches that start on the cards list
    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = view.findViewById(ViewIds.cardsRecyclerView).getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves every event with the RecyclerView, so onTouchEvent below is never
        // called for this listener.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean z) {
    }
}
