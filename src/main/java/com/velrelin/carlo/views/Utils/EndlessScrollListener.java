/*
 * Scroll listener that asks a subclass for the next page when a linear list is scrolled to its
 * end. Subclasses say whether a load is running or the last page is reached. They must report
 * loading while fetching, or loadMore runs again on every scroll callback.
 */
package com.velrelin.carlo.views.Utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLastPage() && !isLoading()) {
            // E.g. 4 visible items from index 6 of 10 gives 10 >= 10, so a load starts; index -1
            // on an empty list is skipped.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMore();
            }
        }
    }

    protected abstract void loadMore();

    protected abstract boolean isLoading();

    protected abstract boolean isLastPage();

}
