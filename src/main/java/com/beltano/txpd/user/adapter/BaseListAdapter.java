/*
 * Abstract root for the list adapters here; its setData hook does nothing unless overridden.
 */
package com.beltano.txpd.user.adapter;

import android.widget.BaseAdapter;

/**
 * 抽象基类适配器。
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public void setData(Object data) {}
}
