package com.netease.nim.uikit;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.Serializable;

/**
 * Stand-in for the NetEase NIM UIKit's NimUIKit: login and the P2P chat screen.
 */
public final class NimUIKit {

    /** The stand-in chat screen takes no customization, so this stays null. */
    public static Serializable commonP2PSessionCustomization;

    /** Call once from the Application: starts the SDK's foreground watcher. */
    public static void init(Context context) {
        com.netease.nimlib.a.a_2.a(context);
    }

    /** The callback runs on the main thread after this returns. */
    public static AbortableFuture<LoginInfo> doLogin(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(callback);
        return future;
    }

    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("customization", commonP2PSessionCustomization);
        context.startActivity(intent);
    }
}
