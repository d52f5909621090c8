package com.netease.nim.uikit.common.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the NetEase NIM UIKit's TViewHolder: one row of a TAdapter. Subclasses need a
 * public no-argument constructor.
 */
public abstract class TViewHolder {
    protected TAdapter adapter;
    protected View view;

    protected abstract int getResId();

    /** Looks up the row's views, once. */
    protected abstract void inflate();

    /** Shows an item. */
    protected abstract void refresh(Object item);

    protected TAdapter getAdapter() {
        return adapter;
    }

    protected View findView(int resId) {
        return view.findViewById(resId);
    }

    final View getView(LayoutInflater inflater) {
        view = inflater.inflate(getResId(), null);
        inflate();
        return view;
    }
}
