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

        // J, Y and Y1 are read as first visible, visible count and total, as the names show.
        int firstVisibleItemPosition = layoutManager.J();
        int visibleItemCount = layoutManager.Y();
        int totalItemCount = layoutManager.Y1();

        if (!isLastPage() && !isLoading()) {
            // Loads more only while not loading and not on the last page.
            if ((firstVisibleItemPosition + totalItemCount) >= visibleItemCount && totalItemCount >= 0) {
                loadMore();
            }
        }
    }

    protected abstract void loadMore();

    protected abstract boolean isLoading();

    protected abstract boolean isLastPage();

}
