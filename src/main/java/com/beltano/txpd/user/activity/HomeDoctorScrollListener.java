/*
 * Relabels the home doctor list's pull-to-refresh header by scroll direction. onScrollStateChanged
 * sets loadMore by comparing the first visible row with the activity's counter and then saves that
 * row into counter. onScroll applies labels from loadMore on each scroll frame.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class HomeDoctorScrollListener implements AbsListView.OnScrollListener {

    final HomeDoctorListActivity activity;

    HomeDoctorScrollListener(HomeDoctorListActivity homeDoctorListActivity) {
        activity = homeDoctorListActivity;
    }

    /**
     * When loadMore is true the labels are "loading" and "pull up to load more"; otherwise they
     * are "refreshing" and "pull down to refresh". The release label is the same in both branches.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.loadMore) {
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
            // Example: counter 2 and a first visible row of 6 sets loadMore true, and a later row
            // 1 sets it false. An equal row changes nothing but the stored counter.
            if (firstItem > activity.counter) {
                activity.loadMore = true;
            } else if (firstItem < activity.counter) {
                activity.loadMore = false;
            }
            activity.counter = firstItem;
        }
    }
}
