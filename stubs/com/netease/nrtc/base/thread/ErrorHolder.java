package com.netease.nrtc.base.thread;

/**
 * Stand-in for NRTC's ThreadUtils error slot (not in the tree): what callOnHandler's callable
 * threw on the handler's thread.
 */
final class ErrorHolder {
    Exception error;
}
