/*
 * Switches the pull-to-refresh labels of MineOfflineAppointmentListActivity's list between
 * load-more and refresh wording by scroll direction. onScrollStateChanged compares the first
 * visible position with the activity's position field, overwrites that field, and sets the
 * loadMore flag. onScroll reads loadMore on each call and relabels the loading layout.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MineOfflineAppointmentListScrollListener implements AbsListView.OnScrollListener {

    final MineOfflineAppointmentListActivity activity;

    MineOfflineAppointmentListScrollListener(MineOfflineAppointmentListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the refreshing and pull labels differ between the two modes; the release label is
        // the same.
        if (this.activity.loadMore) {
            this.activity.listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            this.activity.listView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            this.activity.listView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            this.activity.listView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            this.activity.listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            this.activity.listView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == view.getId()) {
            // Holds the first visible position, not the last.
            int lastItemPosition = view.getFirstVisiblePosition();
            // Example: position 3 and first visible 0 means an upward scroll, so loadMore becomes
            // false; equal values leave it unchanged.
            if (lastItemPosition > this.activity.position) {
                this.activity.loadMore = true;
            } else if (lastItemPosition < this.activity.position) {
                this.activity.loadMore = false;
            }
            // Next state change compares against this stored position.
            this.activity.position = lastItemPosition;
        }
    }
}
