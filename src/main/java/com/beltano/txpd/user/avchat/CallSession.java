/*
 * Drives one call from the call screen. initialize inflates the panel and wires the hang-up
 * button, then acceptCall (incoming) or startCall (outgoing) sends the SDK request. Later SDK and
 * UI events update callType, peerVideoOn and startTime. showState writes these into the state text
 * once startTime is non-zero. endCall acts at most once per instance: it hangs up when needed,
 * toasts a reason, removes the call notification and tells the listener to close the screen.
 */
package com.beltano.txpd.user.avchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.avchat.constant.CallType;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一次音视频通话：接听、拨打、挂断、音视频切换，并在通话面板中显示对方和通话状态。
 * 通话结束后通知 CallSessionListener 关闭界面。
 */
public class CallSession {

    public interface CallSessionListener {
        void onCallFinish();
    }

    /**
     * 控制命令：3 打开视频, 4 关闭视频, 6 同意切换到视频
     */
    private static final byte COMMAND_VIDEO_ON = 3;
    private static final byte COMMAND_VIDEO_OFF = 4;
    private static final byte COMMAND_SWITCH_TO_VIDEO_AGREE = 6;

    /**
     * CalleeAckObserver sets both when the callee agrees.
     */
    public AtomicBoolean agreedFlag = new AtomicBoolean(false);
    public boolean calleeAgreed = false;

    private Context context;
    private View root;
    private CallSessionListener listener;

    private TextView peerText;
    private TextView stateText;
    private View hangUpButton;

    private AVChatData callData;
    private String peerAccount;
    private CallType callType = CallType.VIDEO;
    private long startTime;
    private boolean peerVideoOn = true;
    private boolean finished = false;

    public CallSession(Context context, View root, CallSessionListener listener) {
        this.context = context;
        this.root = root;
        this.listener = listener;
    }

    /**
     * Must run before acceptCall, startCall or setPeerAccount, because those write to the views
     * found here. It always returns true.
     */
    public boolean initialize() {
        // The avchat_activity root is an empty frame; the call panel goes into it.
        View.inflate(context, R.layout.avchat_call_panel, (ViewGroup) root);
        peerText = (TextView) root.findViewById(R.id.tvAvchatPeer);
        stateText = (TextView) root.findViewById(R.id.tvAvchatState);
        hangUpButton = root.findViewById(R.id.btnAvchatHangUp);
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall(0);
            }
        });
        return true;
    }

    /**
     * 接听来电
     */
    public void acceptCall(AVChatData data) {
        callData = data;
        setPeerAccount(data.getAccount());
        // Any chat type other than AUDIO is treated as video.
        callType = data.getChatType() == AVChatType.AUDIO ? CallType.AUDIO : CallType.VIDEO;
        stateText.setText("正在接通...");
        // The callback matters only on failure, which ends the call with code 10 ("连接失败").
        AVChatManager.getInstance().accept(data, new CallRequestCallback<Void>());
    }

    /**
     * 拨打对方
     */
    public void startCall(String account, AVChatType type) {
        setPeerAccount(account);
        callType = type == AVChatType.AUDIO ? CallType.AUDIO : CallType.VIDEO;
        stateText.setText("正在呼叫...");
        // callData stays null until this request succeeds. If endCall runs before that, it skips
        // the SDK hang-up, and pauseVideo and resumeVideo send nothing.
        AVChatManager.getInstance().call(account, type, null, new CallRequestCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                callData = data;
            }
        });
    }

    /**
     * 结束通话。code: 0 本方挂断, 2 对方挂断, 5 对方拒绝, 6 对方忙或手机来电, 8 网络断开, 19 超时,
     * 10 连接失败, 14 版本不兼容, -1 已在其他端处理
     */
    public void endCall(int code) {
        // Several notices can end the same call; only the first one counts.
        if (finished) {
            return;
        }
        // Set before anything else, so later calls return at once. It is never cleared, so an
        // instance cannot be reused after its call ends.
        finished = true;
        // The peer has already left after its own hang-up.
        if (code != 2 && callData != null) {
            AVChatManager.getInstance().hangUp(callData.getChatId(), null);
        }
        String message;
        switch (code) {
            case 2:
                message = "对方已挂断";
                break;
            case 5:
                message = "对方拒绝接听";
                break;
            case 6:
                // Code 6 relies on the reason stored in CallStatusTracker. PEER_BUSY gives
                // "对方正在忙", while null gives "来电中断了通话".
                message = CallStatusTracker.getInstance().getEndReason() == CallStatusTracker.CallEndReason.PEER_BUSY
                        ? "对方正在忙" : "来电中断了通话";
                break;
            case 8:
                message = "网络已断开";
                break;
            case 19:
                message = "无人接听";
                break;
            case 10:
            case 14:
                message = "连接失败";
                break;
            // Codes 0 and -1, and any code not listed, land here. For example, a local hang-up (0)
            // shows "通话已结束".
            default:
                message = "通话已结束";
                break;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        CallNotifier.getInstance().setEnabled(false);
        // Called last, after the notification is removed, so the screen closes with no ongoing
        // notice left behind.
        listener.onCallFinish();
    }

    /**
     * 对方同意了本方切换到视频的请求
     */
    public void onCalleeAccepted() {
        callType = CallType.VIDEO;
    }

    public void onPeerVideoEnabled() {
        peerVideoOn = true;
        showState();
    }

    public void onPeerVideoDisabled() {
        peerVideoOn = false;
        showState();
    }

    /**
     * 对方请求切换到视频：同意并切换
     */
    public void onPeerSwitchAccepted() {
        // The agreement command is sent only when the chat id is known; the local switch to video
        // happens either way.
        if (callData != null) {
            AVChatManager.getInstance().sendControlCommand(callData.getChatId(), COMMAND_SWITCH_TO_VIDEO_AGREE, null);
        }
        switchCallType(CallType.VIDEO);
    }

    /**
     * 对方进入通话
     */
    public void onPeerJoined(CallType type) {
        // init has to come before setEnabled, which does nothing while the notifier has no
        // context.
        CallNotifier.getInstance().init(context, peerAccount);
        CallNotifier.getInstance().setEnabled(true);
        switchCallType(type);
    }

    public CallType getCallType() {
        return callType;
    }

    public void switchCallType(CallType type) {
        callType = type;
        showState();
    }

    public void stopVideoPreview() {
        // 本方视频停止，仅语音
        callType = CallType.AUDIO;
        showState();
    }

    public void startVideoStream() {
        callType = CallType.VIDEO;
        showState();
    }

    /**
     * 界面进入后台时告知对方本方视频已关闭
     */
    public void pauseVideo() {
        // A non-zero startTime serves as "connected". Before that, or during an audio call, no
        // command is sent. resumeVideo applies the same test.
        if (callType == CallType.VIDEO && callData != null && startTime != 0) {
            AVChatManager.getInstance().sendControlCommand(callData.getChatId(), COMMAND_VIDEO_OFF, null);
        }
    }

    public void resumeVideo() {
        if (callType == CallType.VIDEO && callData != null && startTime != 0) {
            AVChatManager.getInstance().sendControlCommand(callData.getChatId(), COMMAND_VIDEO_ON, null);
        }
    }

    /**
     * 本应用不录制通话，录制结束和停止录制都无需处理
     */
    public void onRecordingComplete() {
    }

    public void stopRecording() {
    }

    public long getStartTime() {
        // Zero until setStartTime stores a non-zero value. showState, pauseVideo and resumeVideo
        // all treat zero as not yet connected.
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPeerAccount(String account) {
        peerAccount = account;
        peerText.setText(account);
    }

    private void showState() {
        // Before connection, the "正在呼叫..." or "正在接通..." text set at the start stays in place.
        if (startTime == 0) {
            return;
        }
        if (callType == CallType.AUDIO) {
            stateText.setText("语音通话中");
        } else {
            // For example, after onPeerVideoDisabled a video call shows the camera-off text, and
            // after onPeerVideoEnabled it goes back to "视频通话中".
            stateText.setText(peerVideoOn ? "视频通话中" : "视频通话中（对方已关闭摄像头）");
        }
    }

    /**
     * 请求失败时结束通话（连接失败）
     */
    private class CallRequestCallback<T> implements RequestCallback<T> {
        @Override
        public void onSuccess(T param) {
        }

        @Override
        public void onFailed(int code) {
            endCall(10);
        }

        @Override
        public void onException(Throwable exception) {
            endCall(10);
        }
    }
}
