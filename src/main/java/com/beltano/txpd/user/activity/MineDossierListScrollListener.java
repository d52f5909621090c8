/*
 * Switches the pull-to-refresh labels of MineDossierListActivity's pullListView between load-more
 * and refresh wording by scroll direction. onScrollStateChanged compares the first visible
 * position with the activity's totalPages field, which it overwrites with that position, and sets
 * the hasMore flag. onScroll reads hasMore on each call to choose the labels.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MineDossierListScrollListener implements AbsListView.OnScrollListener {

    final MineDossierListActivity activity;

    MineDossierListScrollListener(MineDossierListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the refreshing and pull labels differ between the modes; the release label is
        // shared.
        if (this.activity.hasMore) {
            this.activity.pullListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            this.activity.pullListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            this.activity.pullListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            this.activity.pullListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            this.activity.pullListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            this.activity.pullListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == view.getId()) {
            // Holds the first visible position despite the name.
            int lastItemPosition = view.getFirstVisiblePosition();
            // Example: totalPages 1 and first visible 5 sets hasMore true; 5 then 0 sets it false;
            // equal values keep it.
            if (lastItemPosition > this.activity.totalPages) {
                this.activity.hasMore = true;
            } else if (lastItemPosition < this.activity.totalPages) {
                this.activity.hasMore = false;
            }
            // totalPages is reused here as the last recorded first visible position.
            this.activity.totalPages = lastItemPosition;
        }
    }
}
