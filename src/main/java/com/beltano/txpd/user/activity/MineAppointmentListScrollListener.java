/*
 * Updates the appointment list's pull-to-refresh labels by scroll direction. onScrollStateChanged
 * compares the first visible row with the activity's counter to set loadingMore and stores the new
 * row. onScroll reads loadingMore on each scroll frame and sets the labels.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MineAppointmentListScrollListener implements AbsListView.OnScrollListener {

    final MineAppointmentListActivity activity;

    MineAppointmentListScrollListener(MineAppointmentListActivity mineAppointmentListActivity) {
        activity = mineAppointmentListActivity;
    }

    /**
     * loadingMore true shows "loading" and "pull up to load more"; false shows "refreshing" and
     * "pull down to refresh". The release label is unchanged between the two.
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
            // Example: counter 6 and a first visible row of 10 sets loadingMore true, and a later
            // row 2 sets it false. An equal row leaves the flag unchanged.
            if (firstItem > activity.counter) {
                activity.loadingMore = true;
            } else if (firstItem < activity.counter) {
                activity.loadingMore = false;
            }
            activity.counter = firstItem;
        }
    }
}
