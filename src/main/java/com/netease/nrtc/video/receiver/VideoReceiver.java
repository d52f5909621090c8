/*
 * Receives encoded video packets, buffers them, and decodes and renders them on a worker thread
 * that is created lazily. onReceivePacket parses each packet into a pooled EncodedVideoFrame and
 * pushes it into the JitterBuffer. The first parsed packet that arrives while a renderer is set
 * starts a HandlerThread, which runs StartWorkerRunnable first and then schedules FrameWorker and
 * the watchdog. FrameWorker pulls frames, rebuilds the codec on key frames when it is marked
 * dirty, renders through the native layer and reschedules itself with a delay paced by frame
 * timestamps. Small per-field locks guard the shared state, and workerLock owns the handler;
 * stopWorker tears the thread down until a later packet restarts it.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.pool.FramePool;
import com.netease.nrtc.base.thread.ThreadChecker;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.utility.CodecDebugConfig;
import com.netease.nrtc.utility.CompatFlags;
import com.netease.nrtc.utility.DeviceInfo;
import com.netease.nrtc.utility.DisplayUtils;
import com.netease.nrtc.video.EncodedVideoFrame;
import com.netease.nrtc.video.JitterBuffer;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.VideoNativeObserver;
import com.netease.nrtc.video.codec.HardwareDecoderSupport;
import com.netease.nrtc.video.core.CodecState;
import com.netease.nrtc.video.core.VideoReceiverListener;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;
import com.netease.nrtc.video.render.RendererEvents;
import com.netease.nrtc.video.render.SurfaceViewRender;
import com.netease.nrtc.video.stream.CodecTypeParser;
import com.netease.nrtc.video.stream.parser.FrameParser;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class VideoReceiver extends ReceiverBase implements VideoNativeObserver.Listener, RendererEvents {
    /**
     * Frame pump that runs on the worker handler. Each run polls until it either renders one frame
     * or finds the buffer empty, then reposts itself after delay ms. The fields below persist
     * between runs and adapt the pacing.
     */
    private final class FrameWorker implements Runnable {
        private int renderResult;
        /**
         * Wait in ms before the next run. It is 20 after an empty poll and clamped to 10..200 once
         * a timing base exists; otherwise it keeps its previous value, starting at 0.
         */
        private long delay;
        /**
         * Sequence of the last accepted frame. Starting at -1 lets any non-negative first sequence
         * through, and a frame with a lower sequence is dropped.
         */
        private long lastPts;
        /**
         * Receive time and timestamp of the first successfully handled frame; pacing uses them
         * only when both are positive.
         */
        private long baseLocalTime;
        private long basePts;
        /**
         * Consecutive successes and consecutive empty polls; each one resets the other. They push
         * renderDelay down by 10 after 61 successes in a row, or up by 60 after 8 empty polls in a
         * row.
         */
        private int goodFrames;
        private int emptyPolls;
        /**
         * Extra smoothing delay in ms added to the base time, kept between 0 and 300.
         */
        private int renderDelay;
        /**
         * stopWorker sets this so the loop ends and the runnable is not reposted.
         */
        AtomicBoolean stopped;

        private FrameWorker() {
            stopped = new AtomicBoolean(false);
            renderResult = -1;
            delay = 0;
            lastPts = -1;
            baseLocalTime = 0;
            basePts = 0;
            goodFrames = 0;
            emptyPolls = 0;
            renderDelay = 0;
        }

        @Override
        public final void run() {
            // Must run on the thread bound by StartWorkerRunnable, which runs first on this
            // looper.
            VideoReceiver.this.threadChecker.checkThread();
            while (!stopped.get()) {
                EncodedVideoFrame frame;
                JitterBuffer buffer;
                buffer = VideoReceiver.this.jitterBuffer;
                if (buffer.mode == 1) {
                    frame = buffer.pollDirect();
                } else {
                    frame = buffer.pollSmooth();
                }
                // Frames pushed out by overflow go back to the pool on every pass, including
                // passes that found no frame.
                if (VideoReceiver.this.jitterBuffer.hasOverflow()) {
                    VideoReceiver.this.framePool.recycle(VideoReceiver.this.jitterBuffer.pollOverflow());
                }
                if (frame == null) {
                    delay = 20;
                    emptyPolls++;
                    goodFrames = 0;
                    // Example: the 8th empty poll in a row raises renderDelay from 0 to 60 and
                    // restarts the count; five such steps reach the 300 cap.
                    if (emptyPolls > 7) {
                        renderDelay += 60;
                        emptyPolls = 0;
                        if (renderDelay > 300) {
                            renderDelay = 300;
                        }
                        Trace.debug(VideoReceiver.this.tag, "smooth render delay increase : " + renderDelay);
                    }
                    // An empty buffer ends this run, and the next run comes after 20 ms.
                    break;
                } else {
                    // A frame older than the last accepted sequence is recycled, and the loop
                    // polls again at once.
                    if (frame.sequence < lastPts) {
                        VideoReceiver.this.framePool.recycle(frame);
                    } else {
                        lastPts = frame.sequence;
                        int rotation;
                        if (VideoReceiver.this.isAutoRotate()) {
                            int orientation = VideoReceiver.this.getDeviceOrientation();
                            int displayRotation = DisplayUtils.getDisplayRotation(VideoReceiver.this.context);
                            // Example: orientation 90, frame rotation 90 and display rotation 0
                            // give (270 + 90 + 0) % 360 = 0. The outer modulo folds sums of 360 or
                            // more back into 0..359.
                            rotation = (((360 - orientation) + frame.rotation) + ((360 - displayRotation) % 360)) % 360;
                        } else {
                            rotation = 0;
                        }
                        // Frames with a non-positive area are dropped before any codec or render
                        // work; lastPts has already moved past them.
                        if ((frame.width * frame.height <= 0)) {
                            VideoReceiver.this.framePool.recycle(frame);
                            continue;
                        }
                        // onFirstFrameDecoded fires once per receiver, for the first frame with a
                        // valid size, before that frame is rendered. It is not re-armed when the
                        // worker restarts.
                        if (!VideoReceiver.this.sessionNotified && VideoReceiver.this.listener != null) {
                            VideoReceiver.this.listener.onFirstFrameDecoded(VideoReceiver.this.getSessionId());
                            VideoReceiver.this.sessionNotified = true;
                        }
                        synchronized (VideoReceiver.this.codecLock) {
                            // A dirty codec is rebuilt only on a key frame, at that frame's size,
                            // so delta frames keep the current codec until a key frame arrives.
                            if ((VideoReceiver.this.codecDirty) && (frame.keyFrame)) {
                                if ((VideoReceiver.this.configureCodec(frame.width, frame.height) != 0)) {
                                    Trace.error(VideoReceiver.this.tag, VideoReceiver.this.getSessionId(), "register codec failed!");
                                    // When a hardware mode fails to register, hardware decoding is
                                    // turned off globally and registration is retried once.
                                    // codecDirty is cleared afterwards even if the retry also
                                    // fails.
                                    if ((CodecState.isHardwareCodec(VideoReceiver.this.codecMode))) {
                                        Trace.error(VideoReceiver.this.tag, VideoReceiver.this.getSessionId(), "codec fallback to sw!");
                                        CodecState.setHardwareEnabled(false);
                                        CodecState.hardwarePreferred.set(false);
                                        VideoReceiver.this.configureCodec(frame.width, frame.height);
                                    }
                                }
                                VideoReceiver.this.codecDirty = false;
                            }
                        }
                        // While rendering is off the frame counts as a success without reaching
                        // the native layer, so pacing and the counters keep running.
                        if ((VideoReceiver.this.isRendering())) {
                            VideoNative nativeApi = VideoReceiver.this.nativeApi;
                            renderResult = nativeApi.onRemoteFrameRending(nativeApi.nativeHandle, frame.data, frame.dataLen, frame.keyFrame, frame.width, frame.height, rotation, frame.timestamp);
                        } else {
                            renderResult = 0;
                        }
                        if ((renderResult >= 0)) {
                            if ((baseLocalTime > 0) && (basePts > 0)) {
                                // Wait until the frame's timestamp lines up with local time plus the smoothing delay
                                long elapsed = SystemClock.elapsedRealtime() - (baseLocalTime + renderDelay);
                                // Example: baseLocalTime 1000, renderDelay 60 and now 1500 give
                                // elapsed 440; a timestamp 480 past basePts then gives delay 40,
                                // inside the 10..200 clamp.
                                delay = frame.timestamp - basePts - elapsed;
                                if (delay > 200) {
                                    delay = 200;
                                }
                                if (delay < 10) {
                                    delay = 10;
                                }
                            } else {
                                // The first successful frame sets the timing base from its receive
                                // time and timestamp, and delay is not recomputed for that frame.
                                baseLocalTime = frame.receiveTime;
                                basePts = frame.timestamp;
                            }
                            VideoReceiver.this.framePool.recycle(frame);
                            goodFrames++;
                            emptyPolls = 0;
                            // Example: the 61st success in a row lowers renderDelay by 10, with a
                            // floor of 0.
                            if (goodFrames > 60) {
                                renderDelay -= 10;
                                goodFrames = 0;
                                if (renderDelay <= 0) {
                                    renderDelay = 0;
                                }
                                Trace.debug(VideoReceiver.this.tag, "smooth render delay decrease : " + renderDelay);
                                // Both branches end the run here, so each run handles at most one
                                // successful frame.
                                break;
                            } else {
                                break;
                            }
                        } else {
                            // A render failure flags the codec for rebuild. In hardware mode, code
                            // -2000 calls setHardwareEnabled(false). Outside hardware mode, code
                            // -2001 with codecMode 1 sets swFallback, so configureCodec takes its
                            // software branch. The loop then polls the next frame at once.
                            if (VideoReceiver.this.isHardwareDecoding()) {
                                if ((renderResult == -2000)) {
                                    CodecState.setHardwareEnabled(false);
                                    synchronized (VideoReceiver.this.codecLock) {
                                        VideoReceiver.this.codecDirty = true;
                                    }
                                }
                            } else if ((renderResult == -2001)) {
                                synchronized (VideoReceiver.this.codecLock) {
                                    if ((VideoReceiver.this.codecMode == 1)) {
                                        VideoReceiver.this.swFallback = true;
                                        VideoReceiver.this.codecDirty = true;
                                    }
                                }
                            }
                            VideoReceiver.this.framePool.recycle(frame);
                        }
                    }
                }
            }
            Trace.debug(VideoReceiver.this.tag, VideoReceiver.this.getSessionId(), "video decoder wait " + delay);
            // A stopped worker is not rescheduled. The handler check under workerLock also skips
            // the repost once stopWorker has cleared the handler.
            if ((!stopped.get())) {
                synchronized (VideoReceiver.this.workerLock) {
                    if ((VideoReceiver.this.handler != null)) {
                        VideoReceiver.this.handler.postDelayed(this, delay);
                    }
                }
            }
        }
    }

    Context context;
    private HandlerThread workerThread;
    /**
     * Worker handler, null whenever no worker thread runs. Every access in this class holds
     * workerLock, and the null check decides whether events are posted or dropped.
     */
    Handler handler;
    /**
     * StartWorkerRunnable binds this to the worker thread and StopWorkerRunnable clears it.
     */
    ThreadChecker threadChecker;
    VideoNative nativeApi;
    private FrameWorker worker;
    private FramePool framePool;
    /**
     * Shared counter that gives worker threads distinct names across all receivers.
     */
    private static AtomicInteger threadCount;
    /**
     * Set after onFirstFrameDecoded so that callback fires only once.
     */
    private boolean sessionNotified;
    private long sessionId;
    private int videoFormat;
    private JitterBuffer jitterBuffer;
    /**
     * Elapsed-realtime ms of the last packet taken while receiving; the watchdog compares the
     * current time against it.
     */
    AtomicLong lastActivity;
    final Object workerLock;
    /**
     * Latency from the last setLatency call; StartWorkerRunnable replays it on each new worker.
     */
    long pendingLatency;
    private int deviceOrientation;
    private final Object orientationLock;
    private boolean autoRotate;
    private final Object autoRotateLock;
    private boolean rendering;
    private final Object renderingLock;
    private boolean receiving;
    private final Object receivingLock;
    String tag;
    private final Object protocolLock;
    private int protocolVersion;
    private int codecMode;
    /**
     * True when the decoder must be re-registered at the next key frame. It starts true and is set
     * again on worker stop, on a format change, by refreshCodec and on some render failures.
     */
    private boolean codecDirty;
    private final Object codecLock;
    /**
     * Once set, configureCodec takes its software branch, and no code in this class clears it.
     */
    private boolean swFallback;
    EglBase.Context sharedEglContext;
    EglBase eglBase;
    NativeVideoRenderer nativeRenderer;
    IVideoRender renderer;
    private FrameParser frameConverter;
    /**
     * Guards renderer and nativeRenderer between calling threads and the worker thread.
     */
    final Object renderLock;
    final Object latencyLock;
    private final Object sessionLock;
    VideoReceiverListener listener;
    private Runnable watchdog;

    static {
        threadCount = new AtomicInteger(0);
    }

    /**
     * Only sets up state. The worker thread and the native init call wait for the first packet
     * that arrives while receiving with a renderer set.
     */
    public VideoReceiver(Context context, EglBase.Context sharedContext, FramePool pool, final VideoReceiverListener listener, long sid, int protocol) {
        tag = "VideoReceiver_J";
        nativeApi = new VideoNative();
        sessionNotified = false;
        codecMode = 1;
        videoFormat = 5;
        codecDirty = true;
        swFallback = false;
        codecLock = new Object();
        lastActivity = new AtomicLong(0);
        workerLock = new Object();
        deviceOrientation = 0;
        orientationLock = new Object();
        autoRotate = true;
        autoRotateLock = new Object();
        rendering = false;
        renderingLock = new Object();
        receiving = false;
        receivingLock = new Object();
        sessionId = 0;
        sessionLock = new Object();
        protocolLock = new Object();
        latencyLock = new Object();
        watchdog = new WatchdogRunnable(this);
        nativeRenderer = null;
        renderer = null;
        renderLock = new Object();
        synchronized (workerLock) {
            this.context = context;
            this.listener = listener;
            sessionId = sid;
            protocolVersion = protocol;
            this.framePool = pool;
            // Buffer events from the jitter buffer reach listener through FrameEventListener.
            this.jitterBuffer = new JitterBuffer(sessionId, new FrameEventListener(this));
            threadChecker = new ThreadChecker();
            frameConverter = new FrameParser();
            sharedEglContext = sharedContext;
            Trace.info(tag, sessionId, "create receiver");
        }
    }

    /**
     * Chooses a decoder mode and registers it with the native layer at the given size, returning
     * the native status; FrameWorker treats non-zero as failure. The order of precedence is a
     * debug override codec string, then compat flag 5 (mode 4), then software mode 2 when the
     * protocol version is 0 or less or swFallback is set, then a hardware check.
     */
    private int configureCodec(final int width, final int height) {
        threadChecker.checkThread();
        boolean useSWCodec;
        CodecDebugConfig config;
        if ((getProtocolVersion() <= 0) || (swFallback)) {
            useSWCodec = true;
        } else {
            useSWCodec = false;
        }
        config = CodecDebugConfig.getInstance();
        if ((config.overrideEnabled) && (!TextUtils.isEmpty(config.overrideCodec))) {
            codecMode = CodecTypeParser.parse(CodecDebugConfig.getInstance().overrideCodec);
        } else if (CompatFlags.isSet(5L)) {
            codecMode = 4;
        } else if (useSWCodec) {
            codecMode = 2;
        } else {
            // In this branch useSWCodec becomes true when HardwareDecoderSupport reports
            // availability; true selects mode 4 and false selects mode 1.
            if (CodecState.hardwarePreferred.get()) {
                HardwareDecoderSupport.probe();
                useSWCodec = (HardwareDecoderSupport.isAvailable());
            } else if (width * height > 230400 && !(DeviceInfo.getCpuLevel() >= 7 && width * height <= 409920)) {
                useSWCodec = (HardwareDecoderSupport.isAvailable());
            } else {
                useSWCodec = false;
            }
            if ((useSWCodec)) {
                codecMode = 4;
            } else {
                codecMode = 1;
            }
        }
        return nativeApi.registerReceiveCodec(nativeApi.nativeHandle, codecMode, width, height);
    }

    /**
     * Runs callable on the worker thread and blocks until it finishes, returning its Boolean
     * result. It returns false at once when no worker exists.
     */
    private boolean runOnWorker(Callable callable) {
        final ResultHolder holder = new ResultHolder(this);
        final CountDownLatch latch = new CountDownLatch(1);
        synchronized (workerLock) {
            if ((handler == null)) {
                return false;
            }
            // Posting while holding workerLock keeps stopWorker from clearing the handler between
            // the null check and the post.
            handler.post(new CallableRunnable(this, holder, callable, latch));
        }
        // The wait happens outside the lock so that the worker, and stopWorker, can take
        // workerLock meanwhile.
        ThreadUtils.awaitLatchUninterruptibly(latch);
        return holder.result;
    }

    /**
     * Creates this receiver's own EglBase sharing sharedContext and passes its context to native
     * hardware acceleration, releasing any previous EglBase first. StartWorkerRunnable calls it on
     * the worker thread when compat flag 8 is set.
     */
    void setEglContext(EglBase.Context sharedContext) {
        if ((eglBase != null)) {
            Trace.error(tag, "Egl context already set.");
            eglBase.release();
        }
        eglBase = EglBase.create(sharedContext);
        EglBase.Context nativeContext = eglBase.getEglBaseContext();
        nativeApi.setVideoHwAcceleration(nativeApi.nativeHandle, nativeContext);
    }

    final long getSessionId() {
        synchronized (sessionLock) {
            return sessionId;
        }
    }

    private int getDeviceOrientation() {
        synchronized (orientationLock) {
            return deviceOrientation;
        }
    }

    private boolean isAutoRotate() {
        synchronized (autoRotateLock) {
            return autoRotate;
        }
    }

    /**
     * Stops the worker, blocks until the native teardown has run and then quits the looper. A
     * repeated call, or one made before any start, returns early.
     */
    final void stopWorker() {
        CountDownLatch latch = new CountDownLatch(1);
        HandlerThread thread;
        synchronized (workerLock) {
            if ((handler == null)) {
                Trace.info(tag, sessionId, "worker is already stopped");
                return;
            }
            // Marking the FrameWorker stopped first ends its current loop and stops it from
            // reposting.
            worker.stopped.set(true);
            // Teardown goes to the front of the queue so it runs before pending frame and event
            // tasks. Clearing handler right after makes every other path see no worker and lets
            // the next packet start a fresh one.
            handler.postAtFrontOfQueue(new StopWorkerRunnable(this, latch));
            handler = null;
            thread = workerThread;
        }
        synchronized (codecLock) {
            // The next worker must re-register its codec, because StopWorkerRunnable releases the
            // native receiver.
            codecDirty = true;
        }
        ThreadUtils.awaitLatchUninterruptibly(latch);
        // The looper quits only after the latch, once StopWorkerRunnable has run.
        thread.quit();
        Trace.info(tag, getSessionId(), "stop worker");
    }

    private int getProtocolVersion() {
        synchronized (protocolLock) {
            return protocolVersion;
        }
    }

    @Override
    public final void setProtocolVersion(int newProtocol) {
        Trace.info(tag, getSessionId(), "set protocol ver -> " + newProtocol);
        synchronized (protocolLock) {
            protocolVersion = newProtocol;
        }
    }

    /**
     * Installs, updates or removes the remote renderer. A null renderer detaches. A renderer
     * already bound to this session only gets mirror and scaling updates, and a new one is bound
     * to the session and initialized before it is installed. Returns false when binding or
     * initialization fails, and throws when the renderer is bound to another session.
     */
    @Override
    public final boolean attachRender(final IVideoRender remoteRender, boolean enableMirror, int scaleMode) {
        if (remoteRender == null) {
            CountDownLatch latch = new CountDownLatch(1);
            synchronized (workerLock) {
                // Without a worker the renderer is only stored; StartWorkerRunnable wires it into
                // native code once a worker starts.
                if ((handler == null)) {
                    setRenderer(remoteRender);
                    return true;
                }
                // The swap goes to the front of the queue so it takes effect before frames already
                // queued on the worker, and the caller waits for it.
                handler.postAtFrontOfQueue(new RenderAttachRunnable(this, remoteRender, latch));
            }
            ThreadUtils.awaitLatchUninterruptibly(latch);
            return true;
        } else if ((remoteRender.isAttachedToSession())) {
            if ((remoteRender.attachedSession() != getSessionId())) {
                throw new RuntimeException("render session conflict!");
            } else if ((remoteRender.isExternalRender())) {
                return true;
            } else {
                // A non-external renderer is treated as a SurfaceViewRender: mirror and scaling
                // are refreshed and a new layout is requested.
                SurfaceViewRender svRender = (SurfaceViewRender) remoteRender;
                svRender.setMirror(enableMirror);
                svRender.setScalingType(DisplayUtils.toScalingType(scaleMode));
                svRender.requestLayout();
                return true;
            }
        } else if ((!remoteRender.attachSession(getSessionId()))) {
            Trace.error(tag, getSessionId(), "try attach session error");
            return false;
        } else {
            if ((!remoteRender.isExternalRender())) {
                SurfaceViewRender svRender = (SurfaceViewRender) remoteRender;
                // The renderer gets the shared EGL context and this receiver as its
                // RendererEvents.
                svRender.init(sharedEglContext, this);
                svRender.setMirror(enableMirror);
                svRender.setScalingType(DisplayUtils.toScalingType(scaleMode));
                svRender.requestLayout();
            } else {
                if ((!remoteRender.initialize())) {
                    Trace.error(tag, getSessionId(), "render init error");
                    return false;
                }
            }
            CountDownLatch latch = new CountDownLatch(1);
            synchronized (workerLock) {
                // Same install path as the null case above.
                if ((handler == null)) {
                    setRenderer(remoteRender);
                    return true;
                }
                handler.postAtFrontOfQueue(new RenderAttachRunnable(this, remoteRender, latch));
            }
            ThreadUtils.awaitLatchUninterruptibly(latch);
            return true;
        }
    }

    /**
     * Releases the current renderer, if any, before storing the new one; RenderAttachRunnable
     * calls this while already holding renderLock.
     */
    void setRenderer(IVideoRender newRenderer) {
        synchronized (renderLock) {
            if ((renderer != null)) {
                renderer.release();
                renderer = null;
            }
            renderer = newRenderer;
        }
    }
    @Override
    public final void notifyReset() {
        synchronized (workerLock) {
            if ((handler != null)) {
                ResetEventRunnable runnable = new ResetEventRunnable(this);
                handler.post(runnable);
            }
        }
    }

    @Override
    public final void refreshCodec() {
        Trace.info(tag, getSessionId(), "refresh video codec");
        synchronized (codecLock) {
            codecDirty = true;
        }
    }

    /**
     * Turning receiving off stops the worker. Turning it on starts nothing, because the worker
     * starts lazily in onReceivePacket.
     */
    @Override
    public final void enableReceiving(boolean enable) {
        Trace.info(tag, getSessionId(), "enableReceiving ->" + enable);
        synchronized (receivingLock) {
            receiving = enable;
        }
        if ((!enable)) {
            stopWorker();
        }
    }

    /**
     * Marks the codec dirty only when the format actually changes, so repeating a format costs no
     * reconfiguration.
     */
    @Override
    public final void setVideoFormat(int format) {
        Trace.info(tag, getSessionId(), "set format -> " + format);
        synchronized (codecLock) {
            if ((videoFormat != format)) {
                videoFormat = format;
                codecDirty = true;
            }
        }
    }

    /**
     * Stops the worker, turns receiving and rendering off, releases the renderer, resets the
     * jitter buffer and releases the EGL base. The stop inside enableReceiving(false) finds no
     * handler and returns early.
     */
    @Override
    public final void dispose() {
        stopWorker();
        enableReceiving(false);
        enableRendering(false);
        synchronized (renderLock) {
            if ((renderer != null)) {
                renderer.release();
                renderer = null;
            }
        }
        jitterBuffer.reset();
        if ((eglBase != null)) {
            eglBase.release();
            eglBase = null;
        }
        Trace.info(tag, getSessionId(), "dispose receiver");
    }

    @Override
    public final void setDeviceOrientation(int aoritentation) {
        Trace.info(tag, getSessionId(), "setDeviceOrientation ->" + aoritentation);
        synchronized (orientationLock) {
            deviceOrientation = aoritentation;
        }
    }

    @Override
    public final void setAutoRotate(boolean aotoRotate) {
        Trace.info(tag, getSessionId(), "set video auto rotate");
        synchronized (autoRotateLock) {
            autoRotate = aotoRotate;
        }
    }

    /**
     * Stores the latency for future workers, then applies it on the current worker and returns the
     * native result. With no worker it returns false, and the stored value is applied when a
     * worker starts.
     */
    @Override
    public final boolean setLatency(long delay) {
        synchronized (latencyLock) {
            pendingLatency = delay;
        }
        return runOnWorker(new LatencyCallable(this, delay));
    }

    /**
     * Like notifyReset, notifySessionEvent and onFrameInfo, this only queues the listener call on
     * the worker thread; an event that arrives while no worker runs is dropped.
     */
    @Override
    public final void notifyModeEvent(final int priority) {
        synchronized (workerLock) {
            if ((handler != null)) {
                ModeEventRunnable runnable = new ModeEventRunnable(this, priority);
                handler.post(runnable);
            }
        }
    }

    /**
     * Schedules a native flush 10 ms ahead on the worker, only while receiving, rendering and a
     * worker exists. Returns whether the handler accepted the task.
     */
    @Override
    public final boolean requestFlush() {
        if ((!isReceiving()) || (!isRendering())) {
            return false;
        } else {
            synchronized (workerLock) {
                if ((handler == null)) {
                    return false;
                } else {
                    Runnable pendingFrameDropper =
                        new FlushRunnable(this);
                    return handler.postDelayed(pendingFrameDropper, 10);
                }
            }
        }
    }

    @Override
    public final boolean isReceiving() {
        synchronized (receivingLock) {
            return receiving;
        }
    }

    @Override
    public final boolean isHardwareDecoding() {
        synchronized (codecLock) {
            return CodecState.isHardwareCodec(codecMode);
        }
    }

    /**
     * FrameWorker reads this for each frame: while it is false, frames are consumed and paced but
     * not sent to native rendering.
     */
    @Override
    public final void enableRendering(boolean render) {
        Trace.info(tag, getSessionId(), "enableRending ->" + render);
        synchronized (renderingLock) {
            rendering = render;
        }
    }

    public final boolean isRendering() {
        synchronized (renderingLock) {
            return rendering;
        }
    }

    @Override
    public final void notifySessionEvent(final long text, final boolean flag, final String time) {
        synchronized (workerLock) {
            if ((handler != null)) {
                handler.post(new SessionEventRunnable(this, text, flag, time));
            }
        }
    }

    @Override
    public final void onFrameInfo(final int width, final int height, final int fps) {
        synchronized (workerLock) {
            if ((handler != null)) {
                handler.post(new StatsEventRunnable(this, width, height,
                             fps));
            }
        }
    }

    /**
     * Entry point for incoming packets, which are ignored while receiving is off. Otherwise it
     * records the activity time, parses the packet for the current protocol version into a pooled
     * frame of size bytes and pushes it into the jitter buffer. A packet that fails to parse
     * returns its frame to the pool.
     */
    @Override
    public final void onReceivePacket(final int format, byte[] data, int size) {
        int ret;
        ret = -1;
        if ((isReceiving())) {
            final long timeNow = SystemClock.elapsedRealtime();
            lastActivity.set(timeNow);
            EncodedVideoFrame receivedFrame = (EncodedVideoFrame) framePool.obtain(Integer.valueOf(size));
            // Protocol versions other than 0, 1 and 2 leave ret at -1, so the frame is recycled.
            switch (getProtocolVersion()) {
                case 0:
                    ret = frameConverter.parseV0(data, size, receivedFrame);
                    break;
                case 1:
                    ret = frameConverter.parseV1(data, size, receivedFrame);
                    break;
                case 2:
                    ret = frameConverter.parseV2(data, size, receivedFrame);
                    break;
            }
            if (ret > 0) {
                // The format argument becomes the frame's sequence, which FrameWorker uses to drop
                // frames that arrive behind the last accepted one.
                receivedFrame.sequence = format;
                receivedFrame.receiveTime = timeNow;
                // Only protocol 0 or below derives frameType from the payload; later versions keep
                // the value already in the frame.
                if (getProtocolVersion() <= 0) {
                    // the low five bits of byte 24 hold the NAL unit type; anything but 1 marks a key frame
                    if (1 != (data[24] & 0x1f)) {
                        receivedFrame.frameType = 1;
                    } else {
                        receivedFrame.frameType = 0;
                    }
                }
                receivedFrame.keyFrame = 1 == receivedFrame.frameType;
                // The worker starts only while a renderer is set, but the frame is pushed into the
                // jitter buffer either way.
                synchronized (renderLock) {
                    if ((renderer != null)) {
                        boolean started = false;
                        CountDownLatch barrier = new CountDownLatch(1);
                        synchronized (workerLock) {
                            if ((handler == null)) {
                                // Each worker thread gets a distinct name from the shared counter.
                                workerThread = new HandlerThread("nrtc_video_receiver_" + threadCount.getAndAdd(1), -8);
                                workerThread.start();
                                handler = new Handler(workerThread.getLooper());
                                worker = new FrameWorker();
                                // Setup goes to the front of the queue so it runs before the
                                // FrameWorker posted 10 ms later.
                                handler.postAtFrontOfQueue(new StartWorkerRunnable(this, barrier));
                                started = true;
                            }
                        }
                        if (started) {
                            barrier.countDown();
                            // The reset runs before this packet is pushed below, and the watchdog
                            // makes its first check 30 s after the start.
                            jitterBuffer.reset();
                            synchronized (workerLock) {
                                if ((handler != null)) {
                                    handler.postDelayed(worker, 10);
                                    handler.postDelayed(watchdog, 30000L);
                                }
                            }
                            Trace.info(tag, getSessionId(), "start worker");
                        }
                    }
                }
                jitterBuffer.push(receivedFrame);
                if ((jitterBuffer.hasOverflow())) {
                    framePool.recycle(jitterBuffer.pollOverflow());
                }
            } else {
                framePool.recycle(receivedFrame);
            }
        }
    }
}
