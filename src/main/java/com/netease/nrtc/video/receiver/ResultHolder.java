package com.netease.nrtc.video.receiver;

/**
 * Result slot for runOnWorker. It stays false unless the callable returns true.
 * Also the slot for VideoSender's callOnSenderThread (owner, success).
 */
final class ResultHolder {
	ResultHolder(VideoReceiver paramVideoReceiver) {
		receiver = paramVideoReceiver;
		owner = null;
	}

	final VideoReceiver receiver;

	public boolean result;

	/**
	 * success starts false and is written on the sender thread. The caller reads it after the latch,
	 * which makes the write visible.
	 */
	public boolean success;

	final VideoSender owner;
	ResultHolder(VideoSender owner) {
		this.owner = owner;
		receiver = null;
	}
}
