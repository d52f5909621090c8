/*
 * Runs one audio or video call screen inside VideoBothActivity. onCreate reads the launch intent
 * and builds a CallSession on an inflated layout. It then accepts the incoming call or dials out,
 * registers the SDK observers and starts the ringtone. The helper observer classes read this
 * fragment's package-private callSession, inCalling and callEstablished and call its ringtone and
 * control methods, mostly ending the session with an end code. CallSession reports the end through
 * onCallFinish, which closes the activity, and onDestroy removes every registration made in
 * onCreate.
 */
package com.beltano.txpd.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.activity.VideoBothActivity;
import com.beltano.txpd.user.avchat.CallNotifier;
import com.beltano.txpd.user.avchat.receiver.CallReceiverManager;
import com.beltano.txpd.user.avchat.CallSession;
import com.beltano.txpd.user.avchat.constant.CallType;
import com.beltano.txpd.user.avchat.RingtonePlayer;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.Map;

/**
 * 音视频主界面
 */
public class VideoFragment extends Fragment implements CallSession.CallSessionListener,
        AVChatStateObserver {
    /**
     * The peer account for a dial-out; it stays null when the screen was opened from incoming call
     * data.
     */
    private String account;
    private int chatType;
    /**
     * Filled only for intent source 0.
     */
    private AVChatData callData;
    /**
     * Set by finishActivity; while it is true, onStop no longer pauses the ringtone.
     */
    private boolean finishing = false;
    /**
     * Stays null when onCreate closed the screen before building a session.
     */
    CallSession callSession;
    /**
     * True when the intent asks to accept an incoming call; the hang-up observer also reads it.
     */
    boolean inCalling = false;
    /**
     * Set by onCallEstablished, which lets the hang-up observer tell an unanswered incoming call
     * from a connected one.
     */
    boolean callEstablished = false;

    private Context context;
    private View rootView;
    private VideoBothActivity activity;

    private final static String TAG = "BothActivity";

    /**
     * 铃声播放
     */
    private RingtonePlayer ringtonePlayer;
    /**
     * ******************************* 监听 **********************************
     */
    private boolean wasPaused = false;


    /**
     * Each observer wraps this fragment; all except onlineStatusObserver are added and removed
     * together by observeCallNotifications.
     */
    Observer<AVChatCalleeAckEvent> calleeAckObserver = new CalleeAckObserver(this);

    Observer<AVChatTimeOutEvent> timeoutObserver = new CallTimeoutObserver(this);

    Observer<Integer> receiverStateObserver = new CallStatusObserver(this);

    Observer<AVChatControlEvent> controlObserver = new CallControlObserver(this);

    Observer<AVChatCommonEvent> hangUpObserver = new CallHangUpObserver(this);

    Observer<AVChatOnlineAckEvent> onlineAckObserver = new OnlineAckObserver(this);

    Observer<StatusCode> onlineStatusObserver = new OnlineStatusObserver(this);

    /**
     * 处理音视频切换请求
     */
    void handleControlEvent(final AVChatControlEvent event) {
        // Commands 3 to 8 are forwarded, and any other command is ignored. 7 switches to audio,
        // keeps the video preview and shows the rejection toast, while 8 also stops the preview
        // and shows no toast.
        switch (event.getControlCommand()) {
            case 3:
                callSession.onPeerVideoEnabled();
                break;
            case 4:
                callSession.onPeerVideoDisabled();
                break;
            case 5:
                callSession.onPeerSwitchAccepted();
                break;
            case 6:
                handleCalleeAccepted();
                break;
            case 7:
                callSession.switchCallType(CallType.AUDIO);
                Toast.makeText(getActivity(), R.string.avchat_switch_video_reject, Toast.LENGTH_SHORT).show();
                break;
            case 8:
                switchToAudio();
                break;
        }
    }

    /**
     * One flag drives both directions: true in onCreate and false in onDestroy. This fragment, as
     * the state observer, and the six notification observers are added or removed as one set.
     */
    private void observeCallNotifications(boolean register/*注册*/) {
        AVChatManager.getInstance().observeAVChatState(this, register);
        AVChatManager.getInstance().observeCalleeAckNotification(calleeAckObserver, register);
        AVChatManager.getInstance().observeControlNotification(controlObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, register);
        AVChatManager.getInstance().observeOnlineAckNotification(onlineAckObserver, register);
        AVChatManager.getInstance().observeTimeoutNotification(timeoutObserver, register);
        CallReceiverManager.getInstance().observeReceiver(receiverStateObserver, register);
    }

    /**
     * ****************************** 界面 ********************************
     */
    private boolean parseIntent() {
        boolean isValid = true;
        // Without a source extra the value is -1, which falls to the default branch and makes the
        // intent invalid.
        int source = getActivity().getIntent().getIntExtra("source", -1);
        switch (source) {
            case 0:
                // Source 0 is always valid once the call data is read.
                readCallConfig();
                break;
            case 1:
                readAccountAndType();
                // Source 1 is valid only when the stored type equals the AUDIO or VIDEO value.
                isValid = chatType == AVChatType.VIDEO.getValue() ||
                        chatType == AVChatType.AUDIO.getValue();
                break;
            default:
                isValid = false;
        }

        return isValid;
    }

    private void readCallConfig() {
        // The extra must be present, since getChatType is called on it straight away.
        callData = (AVChatData) getActivity().getIntent().getSerializableExtra("KEY_CALL_CONFIG");
        chatType = callData.getChatType().getValue();
    }

    private void readAccountAndType() {
        account = getActivity().getIntent().getStringExtra("KEY_ACCOUNT");
        chatType = getActivity().getIntent().getIntExtra("KEY_CALL_TYPE", -1);
    }

    /**
     * 接听等待中的来电
     */
    private void resumeIncomingCall() {
        // 接受来电
        callSession.acceptCall(callData);
    }

    /**
     * 拨打音视频
     */
    private void startOutgoingCall() {
        // Without network the screen closes at once and no call is placed.
        if (!NetworkUtil.isNetAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            finishActivity();
        } else {
            callSession.startCall(account, AVChatType.typeOfValue(chatType));
        }
    }

    /**
     * After notifying the session, the session's current call type is applied again.
     */
    private void handleCalleeAccepted() {
        callSession.onCalleeAccepted();
        callSession.switchCallType(callSession.getCallType());
    }

    /**
     * 切换到音频
     */
    private void switchToAudio() {
        // Unlike command 7, this path also stops the local video preview.
        callSession.switchCallType(CallType.AUDIO);
        callSession.stopVideoPreview();
    }

    // ------------------ ringtone player -----------------------
    private void pauseRingtone() {
        // Once finishing is set, a closing screen's onStop leaves the player alone, and onDestroy
        // silences it instead.
        if (ringtonePlayer != null && !finishing) {
            ringtonePlayer.setPaused(true);
        }
    }

    /**
     * Called from onResume and by the hang-up observer.
     */
    final void resumeRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.setPaused(false);
        }
    }

    /**
     * Used when the call connects, on hang-up of an unanswered incoming call, on an incoming
     * timeout and in onDestroy.
     */
    final void silenceRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.setSilenced(true);
        }
    }

    // ------------------ callSession listener ----------------------

    @Override
    public void onCallFinish() {
        // CallSession calls this once the call has ended, and the activity closes through the same
        // path as the early exits.
        finishActivity();
    }

    // ------------------------- rtc -----------------------------
    protected void onConnectResult(int sslCode) {
        // Results map to end codes: 200 only logs, 101 ends with 19, 417 with 14, and 401 or any
        // unlisted code with 10. A result of 500, for example, ends with 10.
        LogUtil.i(TAG, "result code->" + sslCode);
        if (sslCode == 200) {
            Log.d(TAG, "onConnectServer success");
        } else if (sslCode == 101) {
            callSession.endCall(19);
        } else if (sslCode == 401) {
            callSession.endCall(10);
        } else if (sslCode == 417) {
            callSession.endCall(14);
        } else {
            callSession.endCall(10);
        }
    }

    public void finishActivity() {
        // Set before finish so that the stop callbacks which follow see it.
        finishing = true;
        activity.finish();
    }

    /**
     * 音视频录制结束通知
     *
     * @param account 用户帐号
     * @param file    录制文件路径
     */
    @Override
    public void onAVRecordingCompletion(String account, String file) {
        // The detailed toast needs both an account and a non-empty path; otherwise a generic
        // "recording finished" toast is shown.
        if (account != null && file != null && file.length() > 0) {
            String content = "音视频录制已结束, 账号：" + account + " 录制文件已保存至：" + file;
            Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "录制已结束.", Toast.LENGTH_SHORT).show();
        }

        // The session may be null if onCreate closed early.
        if (callSession != null) {
            callSession.onRecordingComplete();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 音频录制结束通知
     *
     * @param file 录制文件路径
     */
    @Override
    public void onAudioRecordingCompletion(String file) {
        if (file != null && file.length() > 0) {
            String content = "音频录制已结束, 录制文件已保存至：" + file;
            Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "录制已结束.", Toast.LENGTH_SHORT).show();
        }

        if (callSession != null) {
            callSession.onRecordingComplete();
        }
    }

    @Override
    public void onAudioDeviceChanged(int device) {

    }

    @Override
    public void onAudioMixingEvent(int event) {

    }

    @Override
    public void onDeviceEvent(int code, String desc) {

    }

    @Override
    public void onJoinedChannel(int result, String channelName, String uid) {
        // The join result goes straight to onConnectResult, which decides whether the call
        // continues.
        onConnectResult(result);
    }

    /**
     * 音视频连接成功回调
     */
    @Override
    public void onCallEstablished() {
        Log.d(TAG, "onCallEstablished");
        // The call is connected, so the ringtone stops for good.
        silenceRingtone();

        // The start time is stamped only while it is still 0, so a repeated callback keeps the
        // original start.
        if (callSession.getStartTime() == 0) {
            callSession.setStartTime(SystemClock.elapsedRealtime());
        }
        // Any type other than AUDIO is treated as video, which starts the video stream before
        // switching the call type.
        if (chatType == AVChatType.AUDIO.getValue()) {
            callSession.switchCallType(CallType.AUDIO);
        } else {
            callSession.startVideoStream();
            callSession.switchCallType(CallType.VIDEO);
        }
        // Set last, after the session has switched type.
        callEstablished = true;
    }

    @Override
    public void onConnectionTypeChanged(int netType) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a VideoBothActivity, or the cast fails.
        activity = (VideoBothActivity) getActivity();
        context = getActivity();
        // Inflated without a parent here and handed back later by onCreateView.
        rootView = LayoutInflater.from(context).inflate(R.layout.avchat_activity, null);
        // The screen closes without a session while the static firstLaunch flag is true or the
        // intent is unusable; onDestroy sets that flag.
        if (VideoBothActivity.firstLaunch || !parseIntent()) {
            finishActivity();
        } else {
            inCalling = getActivity().getIntent().getBooleanExtra("KEY_IN_CALLING", false);
            callSession = new CallSession(context, rootView, this);
            // When initialisation fails, the method returns before the observers or the ringtone
            // are set up.
            if (!callSession.initialize()) {
                finishActivity();
                return;
            }
            if (inCalling) {
                resumeIncomingCall();
            } else {
                startOutgoingCall();
            }
            // Observers are registered only after the call has been accepted or started.
            observeCallNotifications(true);

            ringtonePlayer = new RingtonePlayer(getActivity());
            // The ringtone is given the dial-out account, or the caller from callData for an
            // incoming call.
            ringtonePlayer.start(account != null ? account : callData.getAccount());

            callEstablished = false;

            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate; inflater and container are not used.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistration runs even when onCreate closed early and never registered.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
        CallNotifier.getInstance().setEnabled(false);
        observeCallNotifications(false);
        // Silences the ringtone so it does not keep playing after the screen is gone.
        silenceRingtone();
        // A later onCreate closes at once while this flag stays true.
        VideoBothActivity.firstLaunch = true;
    }

    @Override
    public void onDisconnectServer() {
    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {
    }

    @Override
    public void onFirstVideoFrameRendered(String account) {
    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onLowStorageSpaceWarning(long availableSize) {
        if (callSession != null) {
            // Low storage stops any running recording.
            callSession.stopRecording();
        }
    }

    @Override
    public void onNetworkQuality(String account, int quality) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // wasPaused lets onResume restore the video only after this pause.
        callSession.pauseVideo();
        wasPaused = true;
    }

    @Override
    public void onProtocolIncompatible(int status) {

    }

    @Override
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The ringtone is unpaused on every resume, the first one included.
        resumeRingtone();
        if (wasPaused) {
            callSession.resumeVideo();
            wasPaused = false;
        }
    }

    @Override
    public void onStartLiveResult(int code) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with resumeRingtone in onResume and does nothing once finishing is set.
        pauseRingtone();
    }

    @Override
    public void onStopLiveResult(int code) {

    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {

    }

    /**
     * 对方加入频道
     *
     * @param account 用户account
     */
    @Override
    public void onUserJoined(String account) {
        Log.d(TAG, "onUserJoin -> " + account);
        // The peer account is recorded before the session is told the peer joined with the current
        // call type.
        callSession.setPeerAccount(account);
        callSession.onPeerJoined(callSession.getCallType());
    }

    /**
     * 对方离开频道
     *
     * @param account 用户account
     */
    @Override
    public void onUserLeave(String account, int event) {
        Log.d(TAG, "onUserLeave -> " + account);
    }

    @Override
    public void onVideoFpsReported(String uid, int fps) {

    }

    @Override
    public void onVideoFrameResolutionChanged(String uid, int width, int height, int rotate) {

    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame chatAudioFrame) {
        // Both frame filters return true for every frame.
        return true;
    }

    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame chatVideoFrame) {
        return true;
    }
}
