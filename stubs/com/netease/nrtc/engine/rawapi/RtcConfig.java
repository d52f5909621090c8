package com.netease.nrtc.engine.rawapi;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) RtcConfig: the optional session
 * parameters that SessionConfig reads from the server's reply.
 */
public class RtcConfig {
    /** The session's mode; 2 reports the peers' video mutes. */
    public int rtcMode;

    /** A bitrate and how to apply it (0 force, 1 upper bound, 2 lower bound). */
    public static class CodecBitrate {
        public int operation;
        public int value;
    }

    public static class NetOptionalParam {

        public static class P2PStatus {
            public boolean enable;
        }

        public static class DTunnel {
            public boolean enable;
        }

        public P2PStatus p2p;
        public DTunnel dTunnel;
    }

    public static class VideoOptionalParam {
        public CodecBitrate bitrateCellular;
        public CodecBitrate bitrateEthernet;
        public CodecBitrate bitrateWifi;
    }

    public static class AudioOptionalParam {
        public CodecBitrate bitrate2G;
        public CodecBitrate bitrate3G;
        public CodecBitrate bitrate4G;
        public CodecBitrate bitrateWifi;
    }
}
