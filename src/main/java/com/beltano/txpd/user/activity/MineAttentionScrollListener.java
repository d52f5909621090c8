/*
 * Relabels the attention list's pull-to-refresh header by scroll direction. onScrollStateChanged
 * compares the first visible row with the activity's loadCount, sets isLoadingMore, and saves the
 * row into loadCount. onScroll reads isLoadingMore on each scroll frame to choose the labels.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class MineAttentionScrollListener implements AbsListView.OnScrollListener {

    final MineAttentionListActivity activity;

    MineAttentionScrollListener(MineAttentionListActivity mineAttentionListActivity) {
        activity = mineAttentionListActivity;
    }

    /**
     * isLoadingMore selects "loading" and "pull up to load more"; otherwise the labels read
     * "refreshing" and "pull down to refresh". The release label is the same in both branches.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.isLoadingMore) {
            activity.attentionListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            activity.attentionListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            activity.attentionListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            activity.attentionListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            activity.attentionListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            activity.attentionListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == view.getId()) {
            int firstItem = view.getFirstVisiblePosition();
            // Example: loadCount 2 and a first visible row of 7 sets isLoadingMore true, and a
            // later row 1 sets it false. An equal row keeps the flag.
            if (firstItem > activity.loadCount) {
                activity.isLoadingMore = true;
            } else if (firstItem < activity.loadCount) {
                activity.isLoadingMore = false;
            }
            activity.loadCount = firstItem;
        }
    }
}
