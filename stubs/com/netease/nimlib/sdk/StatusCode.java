package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase NIM SDK's StatusCode: the online status that AuthServiceObserver
 * reports. The stand-in knows only logged in and logged out.
 */
public enum StatusCode {
    UNLOGIN,
    LOGINED;

    /**
     * The stand-in never logs in again by itself, so a logged-out status stays so.
     */
    public boolean wontAutoLogin() {
        return this == UNLOGIN;
    }
}
