package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.b.Request;
import com.netease.nimlib.b.d_2;
import com.netease.nimlib.g.g;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase NIM SDK's UserService, with the profiles in memory in place of
 * NetEase's server. An update goes to the logged-in account's profile when answered.
 */
public class UserServiceImpl implements UserService {
    private static final Map<String, Map<UserInfoFieldEnum, Object>> profiles = new HashMap<String, Map<UserInfoFieldEnum, Object>>();

    @Override
    public InvocationFuture<Void> updateUserInfo(final Map<UserInfoFieldEnum, Object> fields) {
        Request request = new Request() {
            @Override
            protected int answer() {
                fieldsOf(AuthServiceImpl.account()).putAll(fields);
                return 200;
            }
        };
        d_2.a().a(request);
        return new g<Request>(request);
    }

    /** A profile field, null when not set. */
    public static Object field(String account, UserInfoFieldEnum field) {
        return fieldsOf(account).get(field);
    }

    /** Fetches the account's profile; the callback gets it on the main thread. */
    public static void fetch(final String account, RequestCallback<NimUserInfo> callback) {
        Request request = new Request() {
            @Override
            protected int answer() {
                result = new Profile(account);
                return 200;
            }
        };
        request.a(callback);
        d_2.a().a(request);
    }

    private static synchronized Map<UserInfoFieldEnum, Object> fieldsOf(String account) {
        Map<UserInfoFieldEnum, Object> fields = profiles.get(account);
        if (fields == null) {
            fields = new EnumMap<UserInfoFieldEnum, Object>(UserInfoFieldEnum.class);
            profiles.put(account, fields);
        }
        return fields;
    }

    static final class Profile implements NimUserInfo {
        private final String account;

        Profile(String account) {
            this.account = account;
        }

        @Override
        public String getAccount() {
            return account;
        }
    }
}
