/*
 * Keeps the pull labels of SelfDiagnosisConsultListActivity's listView in step with the scroll
 * direction. onScrollStateChanged compares the first visible row with the activity's offset to set
 * loadingMore. Each onScroll then writes either the load-more or the refresh label set.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class SelfDiagnosisScrollListener implements AbsListView.OnScrollListener {
    final SelfDiagnosisConsultListActivity activity;

    SelfDiagnosisScrollListener(SelfDiagnosisConsultListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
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
            // Remember the scroll direction to choose the pull-up or pull-down labels
            int i = view.getFirstVisiblePosition();
            // Equal positions leave loadingMore unchanged: moving the first row from 2 to 6 sets
            // it true, back to 0 sets it false, and stopping at 0 again keeps false.
            if (i > activity.offset) {
                activity.loadingMore = true;
            } else if (i < activity.offset) {
                activity.loadingMore = false;
            }
            activity.offset = i;
        }
    }
}
