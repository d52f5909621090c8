/*
 * Runs incoming calls end to end through the SDK's call manager. A helper opens the waiting
 * screen, has the peer place a call, and returns the call screen once it shows the caller and the
 * in-call text, storing the call in a field. One test steps a video call through peer control
 * bytes, checks each label change, then hangs up and checks that the screen and its embedded
 * message list close. The other test opens five calls in turn and ends each with a different peer
 * event. Every later peer action reads the chat id of the call the helper placed last.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.beltano.txpd.user.activity.VideoBothActivity;
import com.beltano.txpd.user.avchat.activity.AVChatActivity;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * I3: the doctor calls while the patient waits on AVChatActivity (which WaitChatActivity opens when the
 * doctor calls the patient's turn); VideoBothActivity accepts, the call switches and ends.
 */
public class CallTest extends AppTest {
    /**
     * Shared by the helper and both tests; its peer methods act as the remote side of each call.
     */
    private static final AVChatManager NIM = AVChatManager.getInstance();

    /**
     * Overwritten by each run of incoming and read afterwards for its chat id, so a peer action
     * always targets the call opened last.
     */
    private AVChatData call;

    /** The doctor 20001 calls; the waiting screen hands the call to VideoBothActivity, which accepts it. */
    private VideoBothActivity incoming(AVChatType type) {
        AVChatActivity waiting = open(AVChatActivity.class);
        // The call is placed only after the waiting screen is open, because the test then expects
        // that screen to finish and start the call screen.
        call = NIM.peerCall("20001", type);
        await(waiting::isFinishing);
        VideoBothActivity video = next(waiting, VideoBothActivity.class);
        // Returns only once both the caller's account and the in-call text are shown, so every
        // test starts from a call that has been accepted.
        await(() -> texts(video).contains("20001") && texts(video).contains("通话中"));
        return video;
    }

    @Test
    public void videoCallAcceptedSwitchedAndHungUp() {
        VideoBothActivity video = incoming(AVChatType.VIDEO);
        assertEquals(true, texts(video).contains("视频通话中"));
        // connected, the ringtone stays silent when the call screen is shown again
        int rung = ShadowToneGenerator.getPlayedTones().size();
        // The tone count is taken just before the screen is shown again, and an equal count
        // afterwards means no new tone played for a call that is already connected.
        reshow(video);
        assertEquals(rung, ShadowToneGenerator.getPlayedTones().size());
        // Each control byte is followed by a wait for the label the screen must show next: 4 adds
        // the closed-camera note, 3 removes it, 8 and 7 lead to the voice label, and 5 leads back
        // to video.
        NIM.peerControl(call.getChatId(), (byte) 4);
        await(() -> texts(video).contains("视频通话中（对方已关闭摄像头）"));
        NIM.peerControl(call.getChatId(), (byte) 3);
        await(() -> !texts(video).contains("对方已关闭摄像头"));
        NIM.peerControl(call.getChatId(), (byte) 8);
        await(() -> texts(video).contains("语音通话中"));
        NIM.peerControl(call.getChatId(), (byte) 5);
        await(() -> texts(video).contains("视频通话中"));
        NIM.peerControl(call.getChatId(), (byte) 7);
        await(() -> texts(video).contains("语音通话中"));
        click(video, R.id.btnAvchatHangUp);
        awaitToast("通话已结束");
        // By the time the end toast is up, the hang-up must already have finished the screen.
        assertEquals(true, video.isFinishing());
        // Fetched before leaving, because the chat activity embedded at index 0 of the message
        // list must be destroyed together with the call screen.
        Activity chat = embedded(video, R.id.nim_message_list, 0);
        leave(video);
        assertEquals(true, chat.isDestroyed());
    }

    @Test
    public void audioCallEndsOnPeerHangUpRejectBusyAndTimeouts() {
        VideoBothActivity video = incoming(AVChatType.AUDIO);
        assertEquals(true, texts(video).contains("语音通话中"));
        // A peer hang-up ends the audio call with its own toast and finishes the screen.
        NIM.peerHangUp(call.getChatId());
        awaitToast("对方已挂断");
        await(video::isFinishing);

        // Each new incoming run replaces the call field, so the reject, busy and timeout events
        // below each reach only the screen just opened.
        VideoBothActivity rejected = incoming(AVChatType.VIDEO);
        NIM.peerAck(call.getChatId(), AVChatEventType.CALLEE_ACK_REJECT);
        awaitToast("对方拒绝接听");
        await(rejected::isFinishing);

        VideoBothActivity busy = incoming(AVChatType.VIDEO);
        NIM.peerAck(call.getChatId(), AVChatEventType.CALLEE_ACK_BUSY);
        awaitToast("对方正在忙");
        await(busy::isFinishing);

        VideoBothActivity unanswered = incoming(AVChatType.VIDEO);
        NIM.peerTimeout(AVChatTimeOutEvent.INCOMING_TIMEOUT);
        awaitToast("无人接听");
        await(unanswered::isFinishing);

        VideoBothActivity broken = incoming(AVChatType.VIDEO);
        NIM.peerTimeout(AVChatTimeOutEvent.NET_BROKEN_TIMEOUT);
        awaitToast("网络已断开");
        await(broken::isFinishing);
    }
}
