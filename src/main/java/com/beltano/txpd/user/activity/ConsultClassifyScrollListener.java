/*
 * Keeps the pull-to-refresh labels of ConsultClassifyActivity's history list in step with the
 * scroll direction. onScrollStateChanged compares the first visible row with
 * activity.pendingCount, the position seen at the previous state change, and sets
 * activity.loadingMore. onScroll reads that flag on every scroll callback and chooses the
 * load-more labels or the refresh labels.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class ConsultClassifyScrollListener implements AbsListView.OnScrollListener {
    final ConsultClassifyActivity activity;

    ConsultClassifyScrollListener(ConsultClassifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.loadingMore) {
            activity.historyListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            activity.historyListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            activity.historyListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            activity.historyListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            activity.historyListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            activity.historyListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == view.getId()) {
            int currentFirstVisibleItem = view.getFirstVisiblePosition();

            // Example: pendingCount 2 and first visible row 5 means the list moved down, so
            // loadingMore becomes true. Equal positions leave the flag as it was.
            if (currentFirstVisibleItem > activity.pendingCount) {
                activity.loadingMore = true;
            } else if (currentFirstVisibleItem < activity.pendingCount) {
                activity.loadingMore = false;
            }

            activity.pendingCount = currentFirstVisibleItem;
        }
    }
}
