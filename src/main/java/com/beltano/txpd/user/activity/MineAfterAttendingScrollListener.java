/*
 * Keeps the after-attending doctor list's header labels in line with scroll direction.
 * onScrollStateChanged compares the first visible row with the activity's itemIndex to set
 * loadingMore, then stores the row in itemIndex. onScroll reads loadingMore on each scroll frame
 * to choose the labels.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MineAfterAttendingScrollListener implements AbsListView.OnScrollListener {

    final MineAfterAttendingActivity activity;

    MineAfterAttendingScrollListener(MineAfterAttendingActivity mineAfterAttendingActivity) {
        activity = mineAfterAttendingActivity;
    }

    /**
     * With loadingMore the labels become "loading" and "pull up to load more"; without it they
     * become "refreshing" and "pull down to refresh". The release label is the same either way.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.loadingMore) {
            activity.doctorListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            activity.doctorListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            activity.doctorListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            activity.doctorListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            activity.doctorListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            activity.doctorListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == view.getId()) {
            int firstItem = view.getFirstVisiblePosition();
            // Example: itemIndex 4 and a first visible row of 8 sets loadingMore true, and a later
            // row 3 sets it false. An equal row keeps the flag.
            if (firstItem > activity.itemIndex) {
                activity.loadingMore = true;
            } else if (firstItem < activity.itemIndex) {
                activity.loadingMore = false;
            }
            activity.itemIndex = firstItem;
        }
    }
}
