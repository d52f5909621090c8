/*
 * Lazily created singleton that registers an account through AuthServiceImpl, passing the MD5 of
 * the password as the token. It then calls back on the main thread. registerAccount is another
 * name for register.
 */
package com.beltano.txpd.user.contact;

import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;

/**
 * @explain: 云信账号注册
 * 注册时token为密码的MD5，与随后登录时使用的token一致。
 */
public class ContactManager {
    private static ContactManager instance;

    private ContactManager() {
    }

    public static ContactManager getInstance() {
        // Created on the first getInstance call; there is no locking around this check.
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * 注册云信账号，结果在主线程回调
     *
     * @param account  账号
     * @param nickName 昵称
     * @param password 密码
     * @param callback 回调
     */
    public void register(String account, String nickName, String password, final Callback<Void> callback) {
        AuthServiceImpl.register(account, MD5.getStringMD5(password));
        // onSuccess is posted to the main looper, so it runs on a later pass of the main thread
        // even when register is called from that thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null);
            }
        });
    }

    public void registerAccount(String account, String nickName, String password, Callback<Void> callback) {
        register(account, nickName, password, callback);
    }

    /**
     * 注册结果回调
     */
    public interface Callback<T> {
        void onSuccess(T t);

        void onFailure(int code, String msg);
    }
}
