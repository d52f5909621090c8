package com.netease.nimlib.sdk.uinfo.constant;

/**
 * Stand-in for the NetEase NIM SDK's UserInfoFieldEnum: the profile fields the app edits.
 */
public enum UserInfoFieldEnum {
    Name,
    GENDER,
    BIRTHDAY
}
