/*
 * Implements AVChatService by building a request object for each call, attaching this.b() to it
 * and submitting it through d_2.a().a. Accept, reject and hang-up also update the local call
 * record that c.a finds by chat id, and save it through d.a. Most methods return null rather than
 * a future. joinChannelByName and call return a g wrapper whose abort cancels the underlying
 * request.
 */
package com.netease.nimlib.avchat.a.d;

import com.netease.nimlib.avchat.AVChatService;
import com.netease.nimlib.avchat.a.b.a.e;
import com.netease.nimlib.avchat.a.b.a.g;
import com.netease.nimlib.avchat.a.b.a.h;
import com.netease.nimlib.avchat.b_2;
import com.netease.nimlib.avchat.c;
import com.netease.nimlib.avchat.d;
import com.netease.nimlib.avchat.f;
import com.netease.nimlib.b.d_2;
import com.netease.nimlib.g.i;
import com.netease.nimlib.i.b;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 网易云信音视频通话相关服务的实现类
 */
public class a_2 extends i implements AVChatService {

    @Override
    public InvocationFuture<Void> accept(b_2 chatData) {
    	// A null chatData sends nothing and changes no record.
    	if(chatData!=null){
    		// The final flag is true here and false in reject, so one request type carries both
    		// answers.
    		com.netease.nimlib.avchat.a.b.a.a_2 accept = new com.netease.nimlib.avchat.a.b.a.a_2(chatData.getAccount(), (byte) chatData.getChatType().getValue(), chatData.getChatId(), true);
            accept.a(this.b());
            d_2.a().a(accept);
            
            // If there is no record for this chat id, the request is still sent and no state is
            // saved.
            com.netease.nimlib.avchat.i info = c.a(chatData.getChatId());
    		if(info != null){
    			info.a(AVChatRecordState.Success);
    			d.a(info);
    		}
    	}
		return null;
    }
    
    @Override
    public InvocationFuture<Void> reject(b_2 chatData) {
    	if(chatData!=null){
    		// Same request type as accept, with false marking the refusal.
    		com.netease.nimlib.avchat.a.b.a.a_2 accept = new com.netease.nimlib.avchat.a.b.a.a_2(chatData.getAccount(), (byte) chatData.getChatType().getValue(), chatData.getChatId(), false);
            accept.a(this.b());
            d_2.a().a(accept);
            
            com.netease.nimlib.avchat.i info = c.a(chatData.getChatId());
    		if(info != null){
    			info.a(AVChatRecordState.Rejected);
    			d.a(info);
    		}
    	}
		return null;
    }

    @Override
    public InvocationFuture<f> sendKeepCallingNotifyToIOS(b_2 chatData) {
        // Uses chatData.a() for the account, where accept and reject use getAccount().
        com.netease.nimlib.avchat.a.b.a.f f = new com.netease.nimlib.avchat.a.b.a.f(chatData.a(), (byte) chatData.getChatType().getValue(), chatData.getChatId());
        f.a(this.b());
        d_2.a().a(f);
        return null;
    }

    @Override
    public InvocationFuture<Void> sendControlCommand(long chatId, byte command) {
        b.c("AVChatService", "send control command: " + command);
        com.netease.nimlib.avchat.a.b.a.b request = new com.netease.nimlib.avchat.a.b.a.b(chatId, command);
        request.a(this.b());
        d_2.a().a(request);
        return null;
    }

    @Override
    public AbortableFuture<b_2> joinChannelByName(String channelName, boolean unidirectional) {
        // The request is final so that the anonymous future below can reach it.
        final e e = new e(channelName, unidirectional);
        e.a(this.b());
        d_2.a().a(e);
        return new com.netease.nimlib.g.g<e>(e) {
            @Override
            public final boolean abort() {
            	// Abort tells the request to stop through e.d(), but always reports false to the
            	// caller.
            	e.d();
                return false;
            }
        };
    }

    @Override
    public InvocationFuture<com.netease.nimlib.avchat.a_2> createChannelByName(String channelName, String pasword) {
        com.netease.nimlib.avchat.a.b.a.c c = new com.netease.nimlib.avchat.a.b.a.c(channelName, pasword);
        c.a(this.b());
        d_2.a().a(c);
        return null;
    }

    @Override
    public AbortableFuture<b_2> call(String account, AVChatType chatType, AVChatNotifyOption option) {
        // The request takes a list of accounts, so the single callee is wrapped in a one-element
        // list.
        ArrayList<String> array = new ArrayList<String>(1);
        array.add(account);
        final h h = new h(array, (byte)chatType.getValue(), option);
        h.a(this.b());
        d_2.a().a(h);
        return new com.netease.nimlib.g.g<h>(h) {
            @Override
            public final boolean abort() {
            	// Cancels through h.f() and, as in joinChannelByName, always returns false.
            	h.f();
                return false;
            }
        };
    }
    
    @Override
    public InvocationFuture<Void> hangUp(long chatId) {
    	com.netease.nimlib.avchat.a.b.a.d hangUp = new com.netease.nimlib.avchat.a.b.a.d(chatId);
    	hangUp.a(this.b());
        d_2.a().a(hangUp);
        
        com.netease.nimlib.avchat.i info = c.a(chatId);
        // Only a record in the Success state, meaning an accepted call, gets a duration. Rejected
        // or missing records are left unchanged.
        if(info!=null && info.getState() == AVChatRecordState.Success){
	        // The difference is in milliseconds from info.b(). For example, 65,500 ms becomes 65
	        // seconds after integer division, and any negative result is raised to 0 by Math.max.
	        int duration = (int)(System.currentTimeMillis() - info.b());
	        info.a(Math.max(duration / 1000, 0));
	        d.a(info);
        }
    	return null;
	}

    @Override
    public void uploadNetDetectResult(String result) {
        com.netease.nimlib.avchat.a.b.a.i request = new com.netease.nimlib.avchat.a.b.a.i(result);
        request.a(this.b());
        d_2.a().a(request);
    }

    @Override
    public void queryUserAccountUidMapping(String name, List<Long> uids) {
        // The local g is the imported request class com.netease.nimlib.avchat.a.b.a.g, built from
        // the name and the uid list.
        g request = new g(name, uids);
        request.a(this.b());
        d_2.a().a(request);
    }

}
