/*
 * Keeps the health follow list's loading header labels in step with scroll direction.
 * onScrollStateChanged compares the first visible row with the activity's counter to set loadMore,
 * then stores that row. onScroll reads loadMore on every scroll frame to pick the labels, so both
 * methods share these two activity fields.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class HealthFollowScrollListener implements AbsListView.OnScrollListener {
    final HealthFollowListActivity activity;

    HealthFollowScrollListener(HealthFollowListActivity healthFollowListActivity) {
        activity = healthFollowListActivity;
    }

    /**
     * loadMore selects "loading" and "pull up to load more"; otherwise the labels are "refreshing"
     * and "pull down to refresh". The release label stays "loading..." either way.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.loadMore) {
            activity.refreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            activity.refreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            activity.refreshListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            activity.refreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            activity.refreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            activity.refreshListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if (listView.getId() == listView.getId()) {
            int firstItem = listView.getFirstVisiblePosition();
            // Example: counter 5 and a first visible row of 9 sets loadMore true, and a later row
            // 4 sets it false. An unchanged row keeps the previous value.
            if (firstItem > activity.counter) {
                activity.loadMore = true;
            } else if (firstItem < activity.counter) {
                activity.loadMore = false;
            }
            activity.counter = firstItem;
        }
    }
}
