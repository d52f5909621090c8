package com.netease.nrtc.engine.session;

import android.os.Handler;

import com.netease.nrtc.engine.rawapi.RtcConfig;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) SessionEvents, which passes engine
 * events to its listener on the handler's thread (the tree's SessionEvents$1 to $22). The
 * stand-in's engine raises none; only a network type change is passed on (handleConnectionType).
 * Event codes are passed on as they are. No anonymous classes here: the tree's SessionEvents$N
 * files hold those names.
 */
public class SessionEvents {

    public interface Listener {
        void onConnectionTypeChanged(int type);

        void onDeviceEvent(int code, String desc);

        void onAudioMixingEvent(int event);

        void onReportSpeaker(int id, long[] speakerIds, int[] speakerVolumes, int level);

        void onFirstVideoFrameAvailable(long uid);

        void onFirstVideoFrameRendered(long uid);

        void onVideoFrameResolutionChanged(long uid, int width, int height, int rotation);

        void onVideoFpsReported(long uid, int fps);

        void onVideoCapturerStarted(boolean success);

        void onVideoCapturerStopped();

        void onTakeSnapshotResult(long uid, boolean success, String file);

        void onLowStorageSpaceWarning(long availableSize);

        void onAVRecordingCompletion(long uid, String file);

        void onAudioRecordingCompletion(String file);

        void onUserMuteAudio(long uid, boolean mute);

        void onUserMuteVideo(long uid, boolean mute);

        void onUserSwitchToAudio(long uid);

        void onUserSwitchToVideo(long uid);
    }

    public Listener listener;
    public RtcConfig rtcConfig = new RtcConfig();
    long[] speakerIds = new long[0];
    int[] speakerVolumes = new int[0];

    private final Handler handler;

    public SessionEvents(Handler handler) {
        this.handler = handler;
    }

    static void handleConnectionType(SessionEvents events, int type) {
        events.handler.post(new SessionEvents$10(events, type));
    }

    static int toDeviceEventCode(int code) {
        return code;
    }

    static int toVoiceDeviceEventCode(int code) {
        return code;
    }

    static int toAudioMixingEventCode(int code) {
        return code;
    }

    /** Forgets the speakers last reported. */
    void resetState() {
        speakerIds = new long[0];
        speakerVolumes = new int[0];
    }
}
