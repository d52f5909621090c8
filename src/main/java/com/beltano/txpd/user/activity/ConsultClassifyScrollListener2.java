/*
 * Switches the pull labels of ConsultClassifyActivity2's history list between a load-more set and
 * a refresh set according to scroll direction. onScrollStateChanged compares the first visible
 * position with activity.lastIndex to infer the direction and records it in
 * activity.isLoadingMore. onScroll applies the matching labels each time the list scrolls.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class ConsultClassifyScrollListener2 implements AbsListView.OnScrollListener {
    final ConsultClassifyActivity2 activity;

    ConsultClassifyScrollListener2(ConsultClassifyActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.isLoadingMore) {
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
            final int currentIndex = view.getFirstVisiblePosition();

            // Example: lastIndex 4 and currentIndex 1 means the user scrolled back up, so
            // isLoadingMore becomes false and the refresh labels show.
            if (currentIndex > activity.lastIndex) {
                activity.isLoadingMore = true;
            } else if (currentIndex < activity.lastIndex) {
                activity.isLoadingMore = false;
            }

            // Saved on every state change, even when unchanged, so the next comparison uses the
            // most recent position.
            activity.lastIndex = currentIndex;
        }
    }
}
