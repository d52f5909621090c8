package com.netease.nim.uikit.common.adapter;

/**
 * Stand-in for the NetEase NIM UIKit's TAdapterDelegate: row types of a TAdapter.
 */
public interface TAdapterDelegate {
    int getViewTypeCount();

    Class<? extends TViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}
