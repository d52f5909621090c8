/*
 * Binds one blacklist row: an avatar, the display name and a remove button. refresh stores the
 * row's user in info and attaches new click listeners. The listeners read info from this holder
 * when clicked and forward it to the adapter's event listener, so a row reused for another user
 * reports the user it now shows.
 */
package com.beltano.txpd.user.contact.blacklist;

import android.widget.Button;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.contact.activity.BlackListAdapter;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class BlackListViewHolder extends TViewHolder {
    private HeadImageView avatar;
    private TextView nameView;
    private Button removeButton;
    /**
     * Package-private so ItemClickListener and RemoveClickListener can read it. It is replaced on
     * every refresh.
     */
    UserInfoProvider.UserInfo info;

    /**
     * Casts the inherited adapter field, which must be a BlackListAdapter, otherwise this throws
     * ClassCastException.
     */
    protected final BlackListAdapter getBlackListAdapter() {
        return (BlackListAdapter) adapter;
    }

    @Override
    protected TAdapter getAdapter() {
        return getBlackListAdapter();
    }

    @Override
    protected int getResId() {
        return R.layout.black_list_item;
    }

    @Override
    protected void inflate() {
        avatar = (HeadImageView) findView(R.id.head_image);
        nameView = (TextView) findView(R.id.account);
        removeButton = (Button) findView(R.id.remove);
    }

    @Override
    protected void refresh(Object obj) {
        // The bound item must be a NimUserInfo; the display name comes from the shared
        // NimUserInfoCache by account.
        info = (NimUserInfo) obj;
        nameView.setText(NimUserInfoCache.getInstance().getUserDisplayName(info.getAccount()));
        avatar.loadBuddyAvatar(info.getAccount());
        // Fresh listeners are created on each bind. They hold the holder, not the user, so they
        // see the current info.
        view.setOnClickListener(new ItemClickListener(this));
        removeButton.setOnClickListener(new RemoveClickListener(this));
    }
}
