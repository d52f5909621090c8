/*
 * Switches the medical office doctor list's header labels by scroll direction.
 * onScrollStateChanged compares the first visible row with the activity's selectedIndex, sets
 * loadingMore, and stores the row back into selectedIndex. onScroll reads loadingMore on each
 * scroll frame.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MedicalOfficeScrollListener implements AbsListView.OnScrollListener {

    final MedicalOfficeActivity activity;

    MedicalOfficeScrollListener(MedicalOfficeActivity medicalOfficeActivity) {
        activity = medicalOfficeActivity;
    }

    /**
     * loadingMore gives the labels "loading" and "pull up to load more"; otherwise they are
     * "refreshing" and "pull down to refresh". The release label is fixed at "loading...".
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
            // Example: selectedIndex 0 and a first visible row of 3 sets loadingMore true, and a
            // later row 1 sets it false. An equal row leaves the flag as it was.
            if (firstItem > activity.selectedIndex) {
                activity.loadingMore = true;
            } else if (firstItem < activity.selectedIndex) {
                activity.loadingMore = false;
            }
            activity.selectedIndex = firstItem;
        }
    }
}
