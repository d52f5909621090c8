package com.netease.nrtc.video.receiver;

/**
 * success starts false and is written on the sender thread. The caller reads it after the latch,
 * which makes the write visible.
 */
final class ResultHolder
{
    public boolean success;

    final VideoSender owner;
    ResultHolder(VideoSender owner) {
        this.owner = owner;
    }
}
