package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * Stand-in for the NetEase NIM SDK's NimUserInfo: a user's IM profile.
 */
public interface NimUserInfo extends UserInfoProvider.UserInfo {
}
