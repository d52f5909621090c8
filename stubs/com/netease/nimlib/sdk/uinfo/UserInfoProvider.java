package com.netease.nimlib.sdk.uinfo;

import java.io.Serializable;

/**
 * Stand-in for the NetEase NIM SDK's UserInfoProvider; only its nested UserInfo is used.
 */
public interface UserInfoProvider {

    interface UserInfo extends Serializable {
        String getAccount();
    }
}
