/*
 * Keeps the chat list's pull labels in step with the scroll direction. onScrollStateChanged
 * compares the first visible position with the one saved in retryCount and sets isPullingUp from
 * the result. onScroll then applies either the load-more labels or the refresh labels to match
 * that flag.
 */
package com.beltano.txpd.user.activity;

import android.widget.AbsListView;

class TextPicScrollListener implements AbsListView.OnScrollListener {

    final TextPicChatActivity activity;

    TextPicScrollListener(TextPicChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This runs on every scroll callback, so the labels follow the most recent direction flag.
        if (activity.isPullingUp) {
            activity.chatListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            activity.chatListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            activity.chatListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        } else {
            activity.chatListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            activity.chatListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            activity.chatListView.getLoadingLayoutProxy().setReleaseLabel("正在加载...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == view.getId()) {
            int lastItem = view.getFirstVisiblePosition();
            // Example: with 3 saved, a new position of 7 sets isPullingUp to true and a new
            // position of 1 sets it to false; an equal position leaves the flag unchanged. In each
            // case the new position is saved for the next comparison.
            if (lastItem > activity.retryCount) {
                activity.isPullingUp = true; // 向上滚动
            } else if (lastItem < activity.retryCount) {
                activity.isPullingUp = false; // 向下滚动
            }
            activity.retryCount = lastItem;
        }
    }
}
