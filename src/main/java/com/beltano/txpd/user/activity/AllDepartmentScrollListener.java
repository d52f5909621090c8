/*
 * Tracks which way the user last scrolled the activity's pull-to-refresh list and relabels its
 * loading header to match. onScrollStateChanged compares the first visible row with the activity's
 * lastPage and sets loadingMore. onScroll reads that flag on each scroll frame, so both methods
 * share loadingMore and lastPage on the activity.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class AllDepartmentScrollListener implements AbsListView.OnScrollListener {

    final AllDepartmentListActivity activity;

    AllDepartmentScrollListener(AllDepartmentListActivity allDepartmentListActivity) {
        activity = allDepartmentListActivity;
    }

    /**
     * With loadingMore set, the labels read "loading" and "pull up to load more"; otherwise they
     * read "refreshing" and "pull down to refresh". The release label is "loading..." in both
     * cases.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.loadingMore) {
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
            int firstItem = view.getFirstVisiblePosition();
            // Example: lastPage 3 and a first visible row of 7 sets loadingMore true, and a later
            // row 2 sets it false. An equal row leaves the flag unchanged.
            if (firstItem > activity.lastPage) {
                activity.loadingMore = true;
            } else if (firstItem < activity.lastPage) {
                activity.loadingMore = false;
            }
            activity.lastPage = firstItem;
        }
    }
}
