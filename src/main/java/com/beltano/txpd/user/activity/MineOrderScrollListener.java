/*
 * Keeps the pull labels of MineOrderListActivity's list in step with the scroll direction.
 * onScrollStateChanged compares the first visible row with the activity's loadCount to set
 * loadMore. Each onScroll then writes either the load-more or the refresh label set.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MineOrderScrollListener implements AbsListView.OnScrollListener {
    final MineOrderListActivity activity;

    MineOrderScrollListener(MineOrderListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (activity.loadMore) {
            activity.listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            activity.listView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            activity.listView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            activity.listView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            activity.listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            activity.listView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == view.getId()) {
            // Remember the scroll direction to choose the pull-up or pull-down labels
            int i = view.getFirstVisiblePosition();
            // Equal positions leave loadMore unchanged: moving the first row from 4 to 9 sets it
            // true, back to 2 sets it false, and stopping at 2 again keeps false.
            if (i > activity.loadCount) {
                activity.loadMore = true;
            } else if (i < activity.loadCount) {
                activity.loadMore = false;
            }
            activity.loadCount = i;
        }
    }
}
