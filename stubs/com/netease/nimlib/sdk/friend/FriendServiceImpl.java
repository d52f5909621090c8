package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.b.Request;
import com.netease.nimlib.b.d_2;
import com.netease.nimlib.g.g;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the NetEase NIM SDK's FriendService, with the friend lists in memory in place of
 * NetEase's server. Each change is sent through the link and takes effect when answered (always
 * with success). A friend request that needs verification is sent but never agreed to.
 */
public class FriendServiceImpl implements FriendService {
    /**
     * These sets are shared by every account that logs in on this instance and are lost when the
     * process ends, unlike the NIM SDK, whose friend, blacklist and notify data belong to the
     * logged-in account.
     */
    private final Set<String> friends = new HashSet<String>();
    private final Set<String> blackList = new HashSet<String>();
    private final Set<String> muted = new HashSet<String>();

    @Override
    public InvocationFuture<Void> addFriend(final AddFriendData data) {
        return send(new Request() {
            @Override
            protected int answer() {
                if (data.getVerifyType() == VerifyType.DIRECT_ADD) {
                    friends.add(data.getAccount());
                }
                return 200;
            }
        });
    }

    @Override
    public InvocationFuture<Void> deleteFriend(final String account) {
        return send(new Request() {
            @Override
            protected int answer() {
                friends.remove(account);
                return 200;
            }
        });
    }

    @Override
    public boolean isMyFriend(String account) {
        return friends.contains(account);
    }

    @Override
    public InvocationFuture<Void> addToBlackList(final String account) {
        return send(new Request() {
            @Override
            protected int answer() {
                blackList.add(account);
                return 200;
            }
        });
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(final String account) {
        return send(new Request() {
            @Override
            protected int answer() {
                blackList.remove(account);
                return 200;
            }
        });
    }

    @Override
    public boolean isInBlackList(String account) {
        return blackList.contains(account);
    }

    @Override
    public InvocationFuture<Void> setMessageNotify(final String account, final boolean notify) {
        return send(new Request() {
            @Override
            protected int answer() {
                if (notify) {
                    muted.remove(account);
                } else {
                    muted.add(account);
                }
                return 200;
            }
        });
    }

    @Override
    public boolean isNeedMessageNotify(String account) {
        return !muted.contains(account);
    }

    private static InvocationFuture<Void> send(Request request) {
        d_2.a().a(request);
        return new g<Request>(request);
    }
}
