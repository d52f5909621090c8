/*
 * Resolves names and profiles through UserServiceImpl's static field and fetch calls; it holds no
 * cache of its own.
 */
package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserServiceImpl;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * Stand-in for the NetEase NIM UIKit's NimUserInfoCache, over the stand-in UserService's profiles.
 */
public class NimUserInfoCache {
    private static final NimUserInfoCache instance = new NimUserInfoCache();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    /** The nickname, else the account. */
    public String getUserDisplayName(String account) {
        Object name = UserServiceImpl.field(account, UserInfoFieldEnum.Name);
        return name != null ? name.toString() : account;
    }

    public void getUserInfoFromRemote(String account, RequestCallback<NimUserInfo> callback) {
        UserServiceImpl.fetch(account, callback);
    }
}
