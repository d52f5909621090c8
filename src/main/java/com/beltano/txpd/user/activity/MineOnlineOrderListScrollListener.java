/*
 * Switches the pull-to-refresh labels of MineOnlineOrderListActivity's orderListView between
 * load-more and refresh wording by scroll direction. onScrollStateChanged compares the first
 * visible position with the activity's scrollPosition field, overwrites it, and sets the
 * loadingMore flag. onScroll reads loadingMore on each call to choose the labels.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MineOnlineOrderListScrollListener implements AbsListView.OnScrollListener {

    final MineOnlineOrderListActivity activity;

    MineOnlineOrderListScrollListener(MineOnlineOrderListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Both branches set the same release label; only the refreshing and pull labels depend on
        // loadingMore.
        if (this.activity.loadingMore) {
            this.activity.orderListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            this.activity.orderListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            this.activity.orderListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            this.activity.orderListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            this.activity.orderListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            this.activity.orderListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == view.getId()) {
            // Despite its name this holds the first visible position.
            int lastItemPosition = view.getFirstVisiblePosition();
            // Example: scrollPosition 1 and first visible 5 sets loadingMore true; 5 then 2 sets
            // it false; equal positions keep the flag.
            if (lastItemPosition > this.activity.scrollPosition) {
                // 即将加载更多
                this.activity.loadingMore = true;
            } else if (lastItemPosition < this.activity.scrollPosition) {
                // 即将下拉刷新
                this.activity.loadingMore = false;
            }
            // Next scroll-state change measures direction from this stored position.
            this.activity.scrollPosition = lastItemPosition;
        }
    }
}
