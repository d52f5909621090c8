package com.netease.nrtc.video.receiver;

/**
 * Result slot for runOnWorker. It stays false unless the callable returns true.
 */
final class ResultHolder {
	ResultHolder(VideoReceiver paramVideoReceiver) {
		receiver = paramVideoReceiver;
	}

	final VideoReceiver receiver;

	public boolean result;

}
