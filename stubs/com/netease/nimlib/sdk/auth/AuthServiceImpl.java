package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.b.Request;
import com.netease.nimlib.b.d_2;
import com.netease.nimlib.g.g;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NetEase NIM SDK's AuthService and AuthServiceObserver, with the IM accounts in
 * memory in place of NetEase's account server. An account exists once register(account, token)
 * has been called (the app server does this in the real set-up); login then compares the token:
 * 200 on a match, 302 on another token, 404 for an unknown account.
 */
public class AuthServiceImpl implements AuthService, AuthServiceObserver {
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static String loggedIn;

    private final List<Observer<StatusCode>> observers = new CopyOnWriteArrayList<Observer<StatusCode>>();

    /**
     * Creates the IM account, or gives an existing one a new token.
     */
    public static synchronized void register(String account, String token) {
        tokens.put(account, token);
    }

    static synchronized String tokenOf(String account) {
        return tokens.get(account);
    }

    /** The account logged in, null when none. */
    public static synchronized String account() {
        return loggedIn;
    }

    static synchronized void setAccount(String account) {
        loggedIn = account;
    }

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        LoginRequest request = new LoginRequest(this, info);
        d_2.a().a(request);
        return new g<LoginRequest>(request);
    }

    @Override
    public void logout() {
        setAccount(null);
        notifyStatus(StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    final void notifyStatus(final StatusCode status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer<StatusCode> observer : observers) {
                    observer.onEvent(status);
                }
            }
        });
    }

    static final class LoginRequest extends Request {
        private final AuthServiceImpl service;
        private final LoginInfo info;

        LoginRequest(AuthServiceImpl service, LoginInfo info) {
            this.service = service;
            this.info = info;
        }

        @Override
        protected int answer() {
            String token = tokenOf(info.getAccount());
            if (token == null) {
                return 404;
            }
            if (!token.equals(info.getToken())) {
                return 302;
            }
            result = info;
            setAccount(info.getAccount());
            service.notifyStatus(StatusCode.LOGINED);
            return 200;
        }
    }
}
