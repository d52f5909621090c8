/*
 * Toggles DoctorListActivity's pull labels by scroll direction. onScrollStateChanged compares the
 * first visible position with activity.currentIndex to set activity.loadingMore. onScroll applies
 * the load-more labels while that flag is true and the refresh labels otherwise.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class DoctorListScrollListener implements AbsListView.OnScrollListener {
    final DoctorListActivity activity;

    DoctorListScrollListener(DoctorListActivity activity) {
        this.activity = activity;
    }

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
            //获取第一个显示界面的索引

            final int currentFirstVisibleItem = view.getFirstVisiblePosition();
            // 判断上下滑动

            if (currentFirstVisibleItem > activity.currentIndex) {
                // Example: currentIndex 1 and a new first row of 4 is a downward move, so
                // loadingMore turns true; moving back to 0 turns it false.
                activity.loadingMore = true;
            } else if (currentFirstVisibleItem < activity.currentIndex) {
                activity.loadingMore = false;
            }

            // Updated after the comparison, so the next state change is measured against this
            // position.
            activity.currentIndex = currentFirstVisibleItem;
        }
    }
}
