/*
 * Drives the header labels of the second appointment doctor list from scroll direction.
 * onScrollStateChanged compares the first visible row with the activity's counter, sets
 * loadingMore, and saves the row. onScroll reads loadingMore on every scroll frame.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MineAppointmentList2ScrollListener implements AbsListView.OnScrollListener {

    final MineAppointmentDoctorList2 activity;

    MineAppointmentList2ScrollListener(MineAppointmentDoctorList2 mineAppointmentDoctorList2) {
        activity = mineAppointmentDoctorList2;
    }

    /**
     * loadingMore picks "loading" and "pull up to load more"; otherwise the labels are
     * "refreshing" and "pull down to refresh". The release label stays "loading...".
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
            // Example: counter 1 and a first visible row of 5 sets loadingMore true, and a later
            // row 0 sets it false. An unchanged row leaves it alone.
            if (firstItem > activity.counter) {
                activity.loadingMore = true;
            } else if (firstItem < activity.counter) {
                activity.loadingMore = false;
            }
            activity.counter = firstItem;
        }
    }
}
