/*
 * Sets the pull labels of DoctorDetailActivity's comment list by scroll direction.
 * onScrollStateChanged compares the first visible position with activity.offset and writes the
 * result into activity.hasMore. onScroll reads that flag to pick the load-more labels after a
 * downward move and the refresh labels after an upward one.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class DoctorDetailScrollListener implements AbsListView.OnScrollListener {
    final DoctorDetailActivity activity;

    DoctorDetailScrollListener(DoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.hasMore) {
            activity.commentList.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            activity.commentList.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            activity.commentList.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            activity.commentList.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            activity.commentList.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            activity.commentList.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == view.getId()) {
            final int currentIndex = view.getFirstVisiblePosition();

            // offset holds the first visible row from the previous state change. For example,
            // offset 3 and row 8 sets hasMore true.
            if (currentIndex > activity.offset) {
                activity.hasMore = true;
            } else if (currentIndex < activity.offset) {
                activity.hasMore = false;
            }

            activity.offset = currentIndex;
        }
    }
}
