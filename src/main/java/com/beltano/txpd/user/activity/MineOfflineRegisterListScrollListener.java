/*
 * Switches the pull-to-refresh labels of MineOfflineRegisterListActivity's list between load-more
 * and refresh wording by scroll direction. onScrollStateChanged compares the first visible
 * position with the activity's counter field, overwrites counter, and sets the isLoadingMore flag.
 * onScroll reads isLoadingMore on each call to choose which labels the loading layout shows.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MineOfflineRegisterListScrollListener implements AbsListView.OnScrollListener {
    final MineOfflineRegisterListActivity activity;

    MineOfflineRegisterListScrollListener(MineOfflineRegisterListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The release label is identical in both branches; the refreshing and pull labels carry
        // the mode.
        if (this.activity.isLoadingMore) {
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
            // Despite its name, this is the first visible position.
            int lastItemPosition = view.getFirstVisiblePosition();
            // Example: counter 2 and first visible 6 sets isLoadingMore true; 6 then 1 sets it
            // false; equal positions keep the flag.
            if (lastItemPosition > this.activity.counter) {
                // 即将加载更多
                this.activity.isLoadingMore = true;
            } else if (lastItemPosition < this.activity.counter) {
                // 即将下拉刷新
                this.activity.isLoadingMore = false;
            }
            // counter always ends up holding the latest first visible position, the baseline for
            // the next change.
            this.activity.counter = lastItemPosition;
        }


    }

}
