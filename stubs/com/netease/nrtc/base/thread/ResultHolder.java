package com.netease.nrtc.base.thread;

/**
 * Stand-in for NRTC's ThreadUtils result slot (not in the tree): what callOnHandler's callable
 * returned on the handler's thread.
 */
final class ResultHolder {
    Object value;
}
