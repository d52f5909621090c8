/*
 * The two call kinds; CallSession maps every SDK chat type other than AUDIO to VIDEO.
 */
package com.beltano.txpd.user.avchat.constant;

/**
 * 通话类型：语音或视频
 */
public enum CallType {
    AUDIO,
    VIDEO
}
