/*
 * Extends TAdapter with one extra piece of state: a ViewHolderEventListener fixed at construction
 * and read back through getEventListener. The listener reports a click on, or a removal of, a
 * blacklisted user as a UserInfoProvider.UserInfo.
 */
package com.beltano.txpd.user.contact.activity;

import android.content.Context;

import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.List;

/**
 * 黑名单列表适配器，条目的点击和移除交给eventListener处理。
 */
public class BlackListAdapter extends TAdapter {

    /**
     * Assigned only in the constructor, and this class does no null check on it.
     */
    private ViewHolderEventListener eventListener;

    public BlackListAdapter(Context context, List<?> items, TAdapterDelegate delegate, ViewHolderEventListener eventListener) {
        super(context, items, delegate);
        this.eventListener = eventListener;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    /**
     * 黑名单条目事件
     */
    public interface ViewHolderEventListener {
        void onItemClick(UserInfoProvider.UserInfo user);

        void onRemove(UserInfoProvider.UserInfo user);
    }
}
