package com.netease.nimlib.sdk.friend.constant;

/**
 * Stand-in for the NetEase NIM SDK's VerifyType: how a friend is added.
 */
public enum VerifyType {
    /** at once */
    DIRECT_ADD,
    /** the other side has to agree */
    VERIFY_REQUEST
}
