package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

import java.util.List;

/**
 * Stand-in for the NetEase AVChat SDK's internal AVChatService, the calls that go to the server.
 * The tree's com.netease.nimlib.avchat.a.d.a_2 implements it; AVChatManager calls it.
 */
public interface AVChatService {
    InvocationFuture<Void> accept(b_2 chatData);

    InvocationFuture<Void> reject(b_2 chatData);

    InvocationFuture<f> sendKeepCallingNotifyToIOS(b_2 chatData);

    InvocationFuture<Void> sendControlCommand(long chatId, byte command);

    AbortableFuture<b_2> joinChannelByName(String channelName, boolean unidirectional);

    InvocationFuture<a_2> createChannelByName(String channelName, String password);

    AbortableFuture<b_2> call(String account, AVChatType chatType, AVChatNotifyOption option);

    InvocationFuture<Void> hangUp(long chatId);

    void uploadNetDetectResult(String result);

    void queryUserAccountUidMapping(String name, List<Long> uids);
}
