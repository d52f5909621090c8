/*
 * Captures camera frames, crops them, has the native layer encode and optionally render them, and
 * packs the encoded output for the transport. Frames pass from CapturerListener through two pooled
 * buffers and CaptureFrameTask to processFrame on a dedicated HandlerThread. There they are rate
 * limited, filtered and cropped, the codec is registered if needed, and the frame goes to native.
 * Encoded frames come back through onEncoded, which adds a versioned header and sends them.
 * Setters on other threads write lock-guarded fields and set dirty flags that the next frame acts
 * on.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.thread.ThreadChecker;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.engine.session.SessionClock;
import com.netease.nrtc.engine.session.Transport;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.utility.DeviceCompat;
import com.netease.nrtc.utility.DevicePerformance;
import com.netease.nrtc.utility.VideoUtils;
import com.netease.nrtc.utility.bitrate.BitrateManager;
import com.netease.nrtc.utility.bitrate.BitrateRange;
import com.netease.nrtc.video.EncodedFrame;
import com.netease.nrtc.video.FrameEncodedCallback;
import com.netease.nrtc.video.FrameRateController;
import com.netease.nrtc.video.VideoEventReporter;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.capture.CameraCapturer;
import com.netease.nrtc.video.capture.CaptureFormat;
import com.netease.nrtc.video.capture.CapturerObserver;
import com.netease.nrtc.video.capture.VideoCapturer;
import com.netease.nrtc.video.capture.camera.CameraDeviceCapturer;
import com.netease.nrtc.video.capture.camera.CameraEnumerator;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.VideoCallback;
import com.netease.nrtc.video.engine.VideoProfile;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.protocol.CodecParamSet;
import com.netease.nrtc.video.protocol.packet.VideoPacker;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;
import com.netease.nrtc.video.render.RendererEvents;
import com.netease.nrtc.video.render.SurfaceViewRender;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoSender
    extends AbstractVideoSender
    implements BitrateManager.Listener, FrameEncodedCallback, VideoEventReporter.Listener, RendererEvents {

    private static final String TAG = "VideoSender";
    /**
     * Base length of a statistics window in seconds; updateStatistics multiplies it by
     * statsInterval.
     */
    private static final int STATS_INTERVAL_SECONDS = 20;

    /**
     * Counts onEncoded calls; every 25th call is logged while trackCounter is below 10.
     */
    private int frameCounter = 0;
    /**
     * Number of tracking lines logged since the last reset. setVideoProfile and refreshCodec set
     * it back to 0.
     */
    private AtomicInteger trackCounter = new AtomicInteger(0);
    /**
     * Direct copy of the latest encoded frame. It is reused and replaced only when an incoming
     * buffer's capacity exceeds its own.
     */
    private ByteBuffer encodeBuffer;
    /**
     * Output array for the packed packet, sized to the encoded data capacity plus 24.
     */
    private byte[] encodeBytes;

    // Capturer related fields
    private VideoCapturer capturer;
    private int captureWidth;
    private int captureHeight;
    /**
     * Requested capture fps, guarded by formatLock. getTargetFps caps it by the current framerate
     * range.
     */
    int captureFps;
    private SurfaceView surfaceView;
    private SurfaceTextureHelper surfaceTextureHelper;
    private final Object captureLock = new Object();

    // Frame filter
    AtomicBoolean frameFilterEnabled = new AtomicBoolean(false);

    // Crop
    int lastWidth;
    /**
     * Size and rotation of the previous frame, taken after the filter ran. Any change forces the
     * crop to be recomputed.
     */
    int lastHeight;
    int lastRotation;
    /**
     * Last framerate range seen in processFrame, guarded by cropLock. getTargetFps caps the fps at
     * its max.
     */
    CaptureFormat.FramerateRange cropSize;
    /**
     * Size at which frames are sent, guarded by codecLock. registerCodec, refreshCodec and
     * getSendFormat read it.
     */
    int cropWidth;
    int cropHeight;

    /**
     * Sequence number stamped on sent frames. onEncoded advances it only for encodedType 1 and
     * wraps it to 0 at 127.
     */
    private byte frameSeq = 0;
    /**
     * Number of frames handed to the transport; dispose logs it.
     */
    private long sentCount = 0L;

    Context context;
    FrameRateController rateController;
    /**
     * Reusable description of the outgoing frame. processFrame replaces it with the new width and
     * height whenever the crop size changes, and onEncoded fills in the rest.
     */
    EncodedFrame frameInfo;
    VideoNative nativeApi;
    long channelId;
    VideoCallback callback = null;
    /**
     * Only processFrame reads and sets this, so onFirstFrameCaptured fires once per sender.
     */
    boolean codecRegistered = false;
    ThreadChecker threadChecker;

    /**
     * Stays -1 until CameraListener records the camera being opened.
     */
    int cameraId = -1;
    final Object cameraIdLock = new Object();

    /**
     * Two direct buffers that captured pixels are copied into; CapturerListener allocates them on
     * first use.
     */
    ByteBuffer frameBuffers[] = new ByteBuffer[2];
    /**
     * A true entry marks a free slot. acquireFrameBuffer clears it and releaseFrameBuffer sets it
     * again, both under bufferLock.
     */
    private boolean bufferInUse[] = new boolean[2];
    private final Object bufferLock = new Object();

    NativeVideoRenderer nativeRenderer = null;
    IVideoRender videoRender = null;
    /**
     * Guards videoRender and nativeRenderer. Both are changed by caller threads (setupLocalRender,
     * setChannelId, dispose) and by RenderTask on the sender thread.
     */
    final Object renderLock = new Object();

    private CapturerObserver captureListener = new CapturerListener(this);
    private CameraCapturer.CameraEventsHandler cameraEventListener = new CameraListener(this);
    private CameraCapturer.CameraSwitchHandler cameraSwitchListener = new CameraSwitchListener(this);
    private final Object handlerLock = new Object();
    private EglBase.Context eglContext;
    private Transport transport;
    private VideoPacker packer;

    /**
     * Guards captureWidth, captureHeight and captureFps.
     */
    final Object formatLock = new Object();
    /**
     * Guards lastWidth, lastHeight, lastRotation and cropSize.
     */
    final Object cropLock = new Object();
    /**
     * Crop ratio code, guarded by codecLock. 0 sends frames uncropped, 1 to 5 select the aspect
     * ratios listed in processFrame, and any other value only rounds the size down to block
     * multiples.
     */
    int fixedCropRatio = 0;
    /**
     * Stays true until a crop has been computed for the current ratio; setFixedCropRatio sets it
     * again.
     */
    boolean cropDirty = true;

    private HandlerThread thread;
    /**
     * dispose sets this to null under handlerLock. Every posting path checks it first, so calls
     * after dispose do nothing or report failure.
     */
    private Handler handler;

    // Codec related fields
    private int protocolVersion = 2;
    /**
     * Asks for the codec to be registered again on the next frame while sending is enabled. It is
     * set by crop size, format and codec type changes and by refreshFramerate for codec type 1.
     */
    boolean codecDirty = true;
    private int format = 5;
    /**
     * Copied into every packet. registerCodec sets it to 1 when the protocol is above 0 and the
     * codec type is 1, which makes frame types 0 and 1 important.
     */
    private int frameFlags = 0;
    /**
     * Codec type chosen by CodecSelector at the last registration. Type 1 changes how
     * refreshFramerate applies a new fps.
     */
    private int codecType = 1;
    /**
     * A value of 0 makes the next registration use the BitrateManager default.
     */
    private int bitrate = 0;
    private boolean frameSkip = false;
    final Object codecLock = new Object();
    /**
     * Frames to discard after the rate check. It starts at 2 and nothing resets it, so only the
     * first two frames are skipped.
     */
    int skipFrames = 2;

    // Sending
    private boolean sendingEnabled = false;
    private final Object sendLock = new Object();

    // Render
    private boolean renderingEnabled = false;
    private final Object renderLock2 = new Object();

    // Channel
    private final Object channelLock = new Object();

    // Orientation
    private int orientation = 0;
    private final Object orientationLock = new Object();
    /**
     * Base orientation of the capture device in degrees. It is combined into the native, encode
     * and render rotations.
     */
    private int captureBaseOrientation = 0;
    private final Object captureOrientationLock = new Object();

    // Capturer status
    AtomicBoolean capturing = new AtomicBoolean(false);

    // Stats
    int statsInterval = 1;
    /**
     * statsInterval multiplies the 20 second window. statsCount counts reports, and every second
     * report widens the window by one step.
     */
    int statsCount = 0;
    long statsStartTime = 0L;
    /**
     * Counters for the current window, all guarded by statsLock and reset after each report.
     */
    long cameraFrameCount = 0L;
    long dropByBufferCount = 0L;
    long dropByFpsCount = 0L;
    final Object statsLock = new Object();

    /**
     * A single VideoFrame reused for every frame-filter callback; only the sender thread fills it.
     */
    VideoFrame frame = new VideoFrame();

    /**
     * Starts the sender thread and runs InitTask on it before returning. The native layer is
     * therefore initialised, and the thread recorded, before any other task can be posted.
     */
    private VideoSender(Context context, EglBase.Context eglContext, Transport transport, VideoCallback callback) {
        synchronized (handlerLock) {
            this.context = context;
            this.transport = transport;
            this.callback = callback;
            rateController = new FrameRateController();
            packer = new VideoPacker();

            this.eglContext = eglContext;
            // -8: urgent display priority
            thread = new HandlerThread("nrtc_video_sender", -8);
            thread.start();
            handler = new Handler(thread.getLooper());
            threadChecker = new ThreadChecker();

            // Both buffer slots start free, ready for the first captured frames.
            Arrays.fill(bufferInUse, true);

            nativeApi = new VideoNative();
            // Blocks until InitTask has run. handlerLock stays held during the wait, and
            // runOnSenderThread's own synchronized block re-enters it.
            runOnSenderThread(new InitTask(this));
        }
    }

    /**
     * Only way to build a sender, because the constructor is private.
     */
    public static VideoSender create(Context context, EglBase.Context eglContext,
                                     Transport transport, VideoCallback callback) {
        return new VideoSender(context, eglContext, transport, callback);
    }

    /**
     * Runs on the sender thread for each queued frame. It owns the pooled slot bufferIndex and
     * releases it on every path. Steps: update the rate history, drop frames the controller
     * rejects, let the filter adjust or discard the frame, track size and range changes, recompute
     * the crop and register the codec when they are dirty, then hand the pixels to native for
     * encoding and rendering.
     */
    final void processFrame(int bufferIndex, int dataLen, int width, int height, int pixelFormat,
                            CaptureFormat.FramerateRange range, int rotation, boolean mirrored, long timestamp) {
        threadChecker.check();
        // Capture time is made relative to the session base time before it is given to the
        // encoder.
        long captureTime = timestamp - SessionClock.baseTime;
        FrameRateController controller = rateController;
        long now = SystemClock.elapsedRealtime();
        // keep the latest 90 frame times, newest first
        if (controller.frameTimes[0] != 0L) {
            // Skipped while slot 0 is still 0, that is for the very first frame. Copying 89
            // entries from index 0 to index 1 needs at least 90 slots.
            System.arraycopy(controller.frameTimes, 0, controller.frameTimes, 1, 89);
        }
        controller.frameTimes[0] = now;
        controller.update(now);
        if (!rateController.shouldDropFrame()) {
            // map the camera image format to the native frame format
            int frameFormat;
            // Only pixel formats 17 and 20 are mapped; any other value reaches native as 0.
            switch (pixelFormat) {
                case 17:
                    frameFormat = 13;
                    break;
                case 20:
                    frameFormat = 9;
                    break;
                default:
                    frameFormat = 0;
                    break;
            }
            // The filter may change size, format, rotation and length in the shared frame, and
            // those fields are read back. The pixels stay in frameBuffers[bufferIndex]. A false
            // return drops the frame.
            if (frameFilterEnabled.get() && callback != null) {
                frame.data = frameBuffers[bufferIndex];
                frame.width = width;
                frame.height = height;
                frame.dataLen = dataLen;
                frame.rotation = rotation;
                frame.format = frameFormat;
                if (!callback.onVideoFrameFilter(frame)) {
                    releaseFrameBuffer(bufferIndex);
                    return;
                }
                dataLen = frame.dataLen;
                width = frame.width;
                height = frame.height;
                frameFormat = frame.format;
                rotation = frame.rotation;
            }
            boolean rangeChanged = false;
            boolean sizeChanged;
            // A new size or rotation forces the crop to be recomputed below. A changed range,
            // though not the first one, triggers refreshFramerate so that the target fps follows
            // range.max.
            synchronized (cropLock) {
                if (lastWidth == width && lastHeight == height && lastRotation == rotation) {
                    sizeChanged = false;
                } else {
                    lastWidth = width;
                    lastHeight = height;
                    lastRotation = rotation;
                    sizeChanged = true;
                }
                if (cropSize == null) {
                    cropSize = new CaptureFormat.FramerateRange(range.min, range.max);
                } else if (!range.equals(cropSize)) {
                    cropSize = new CaptureFormat.FramerateRange(range.min, range.max);
                    rangeChanged = true;
                }
            }
            if (rangeChanged) {
                refreshFramerate();
            }
            int captureOrientation = getCaptureOrientation();
            // Combines the capture base orientation, inverted unless mirrored, with the frame
            // rotation. Base 90 with rotation 90, not mirrored, gives (270 + 90) % 360 = 0.
            // Mirrored with rotation 270 gives (90 + 270) % 360 = 0.
            int frameRotation = ((mirrored ? captureOrientation : 360 - captureOrientation) + rotation) % 360;
            int sendWidth;
            int sendHeight;
            boolean registerNeeded;
            synchronized (codecLock) {
                // The crop is recomputed only when requested or when the size or rotation changed;
                // it starts as the full frame.
                if (cropDirty || sizeChanged) {
                    int oldWidth = cropWidth;
                    int oldHeight = cropHeight;
                    cropWidth = width;
                    cropHeight = height;
                    // When DeviceCompat.has(6L) holds, the whole crop step is skipped. The send
                    // size stays the raw width and height, and cropDirty stays set.
                    if (!DeviceCompat.has(6L)) {
                        // A quarter-turn rotation swaps width and height so the crop is computed
                        // in the orientation in which the frame is sent.
                        if (frameRotation == 90 || frameRotation == 270) {
                            cropWidth = height;
                            cropHeight = width;
                        }
                        int srcWidth = cropWidth;
                        int srcHeight = cropHeight;
                        int ratioWidth = 0;
                        int ratioHeight = 0;
                        if (fixedCropRatio == 0) {
                            cropWidth = srcWidth;
                            cropHeight = srcHeight;
                        } else {
                            // crop in 16 pixel blocks, or 2 pixel blocks for small frames
                            int blocksX = srcWidth / 16;
                            // Blocks are 16 pixels only when both sides are at least 256 pixels,
                            // otherwise 2. For 640x480 that gives 40x30 blocks of 16; for 320x240
                            // it gives 160x120 blocks of 2.
                            int blocksY = srcHeight / 16;
                            int blockSize;
                            if (Math.min(Math.min(blocksY, blocksX), 16) < 16) {
                                blocksX = srcWidth / 2;
                                blocksY = srcHeight / 2;
                                blockSize = 2;
                            } else {
                                blockSize = 16;
                            }
                            // Orientation is judged from the block counts, so a square frame
                            // counts as portrait, and the ratio is flipped to match.
                            boolean portrait = blocksY >= blocksX;
                            switch (fixedCropRatio) {
                                case 1:
                                    ratioWidth = portrait ? 9 : 16;
                                    ratioHeight = portrait ? 16 : 9;
                                    break;
                                case 2:
                                    ratioWidth = portrait ? 3 : 4;
                                    ratioHeight = portrait ? 4 : 3;
                                    break;
                                case 3:
                                    ratioWidth = portrait ? 2 : 3;
                                    ratioHeight = portrait ? 3 : 2;
                                    break;
                                case 4:
                                    ratioHeight = 1;
                                    ratioWidth = 1;
                                    break;
                                case 5:
                                    ratioWidth = portrait ? 10 : 16;
                                    ratioHeight = portrait ? 16 : 10;
                                    break;
                                default:
                                    ratioHeight = 0;
                                    ratioWidth = 0;
                                    break;
                            }
                            // Fits the largest whole multiple of the ratio into the block grid.
                            // For 640x480 at 16:9 the units are 40/16 = 2 and 30/9 = 3; the
                            // smaller, 2, gives 32x18 blocks, so 512x288. For 320x240 the units
                            // are 160/16 = 10 and 120/9 = 13, giving 160x90 blocks of 2, so
                            // 320x180.
                            if (ratioHeight * ratioWidth != 0) {
                                int unitsX = blocksX / ratioWidth;
                                int unitsY = blocksY / ratioHeight;
                                blocksX = Math.min(unitsY, unitsX) * ratioWidth;
                                blocksY = Math.min(unitsY, unitsX) * ratioHeight;
                            }
                            cropWidth = blocksX * blockSize;
                            cropHeight = blocksY * blockSize;
                            // A zero-area result, as when a side has fewer blocks than its ratio
                            // part, falls back to the full frame and is logged as 1:1.
                            if (cropHeight * cropWidth == 0) {
                                cropWidth = srcWidth;
                                cropHeight = srcHeight;
                                ratioHeight = 1;
                                ratioWidth = 1;
                            }
                        }
                        Trace.info(TAG,
                                "video crop size (" + srcWidth + "x" + srcHeight + "->" + cropWidth + "x" + cropHeight
                                + "@" + ratioWidth + ":" + ratioHeight + ")");
                        cropDirty = false;
                    }
                    // Only a real size change passes the new resolution to BitrateManager and
                    // starts a fresh frameInfo with the new dimensions. It also marks the codec
                    // dirty so the encoder is registered again at the new size.
                    if (oldHeight != cropHeight || oldWidth != cropWidth) {
                        BitrateManager.getInstance().setResolution(cropWidth, cropHeight);
                        int newWidth = cropWidth;
                        int newHeight = cropHeight;
                        threadChecker.check();
                        frameInfo = new EncodedFrame();
                        frameInfo.format = 999;
                        frameInfo.width = newWidth;
                        frameInfo.height = newHeight;
                        codecDirty = true;
                    }
                }
                // Read under codecLock for use by the native call outside it.
                sendWidth = cropWidth;
                sendHeight = cropHeight;
                registerNeeded = codecDirty;
            }
            if (!codecRegistered && callback != null) {
                callback.onFirstFrameCaptured(channelId);
                codecRegistered = true;
            }
            // Registration waits until sending is enabled, and codecDirty stays set until then. It
            // is cleared before registering, so a failed registration is not retried on later
            // frames.
            if (registerNeeded && isSendingEnabled()) {
                synchronized (codecLock) {
                    codecDirty = false;
                }
                // When registration fails on a hardware codec, hardware encoding is disabled
                // globally and registration is tried once more. registerCodec asks CodecSelector
                // for the codec type again on that second call.
                if (registerCodec() != 0 && isHardwareCodec()) {
                    Trace.error(TAG, "register codec failed!");
                    Trace.error(TAG, "codec fallback to sw!");
                    CodecSelector.setHardwareEncode(false);
                    CodecSelector.hardwareEncodeAllowed.set(false);
                    if (registerCodec() != 0) {
                        Trace.error(TAG, "register codec failed again!");
                    }
                }
            }
            // The first two frames that pass the rate check are discarded after registration.
            if (skipFrames > 0) {
                skipFrames--;
                releaseFrameBuffer(bufferIndex);
                return;
            }
            VideoNative nativeApi = this.nativeApi;
            byte[] data = frameBuffers[bufferIndex].array();
            // Native returns 0 when it accepts the frame; only then is the frame encoded while
            // sending is on and rendered while rendering is on.
            if (nativeApi.onFrameCaptured(nativeApi.handle, data, dataLen, frameFormat, width, height,
                    frameRotation, sendWidth, sendHeight) == 0) {
                if (isSendingEnabled()) {
                    // Encode rotation adds the device orientation to the capture base orientation;
                    // for example 270 + 90 wraps to 0.
                    int encodeRotation = (getOrientation() + captureOrientation) % 360;
                    nativeApi.encodeCaptureFrame(nativeApi.handle, captureTime, encodeRotation, mirrored);
                }
                if (isRenderEnabled()) {
                    // Render rotation subtracts the display rotation, and +360 keeps the result
                    // non-negative; base 90 on display rotation 270 gives 180.
                    int renderRotation = (captureOrientation - VideoUtils.getDisplayRotation(context) + 360) % 360;
                    nativeApi.renderCaptureFrame(nativeApi.handle, renderRotation, mirrored);
                }
            }
        } else {
            synchronized (statsLock) {
                dropByFpsCount += 1L;
            }
        }
        // Releases the slot for frames that were passed to native or dropped by the rate
        // controller.
        releaseFrameBuffer(bufferIndex);
    }

    /**
     * Posts runnable to the sender thread and blocks until it has run. After dispose has cleared
     * the handler it returns at once without running it. The wait happens outside handlerLock
     * unless the caller already holds that lock, as the constructor and dispose do.
     */
    private void runOnSenderThread(Runnable runnable) {
        CountDownLatch barrier = new CountDownLatch(1);
        synchronized (handlerLock) {
            if (handler == null) {
                return;
            }
            handler.post(new RunAndSignal(this, runnable, barrier));
        }
        ThreadUtils.awaitLatchUninterruptibly(barrier);
    }

    /**
     * Works like runOnSenderThread but returns the callable's Boolean result, or false when the
     * handler is gone.
     */
    private boolean callOnSenderThread(final Callable runnable) {
        final ResultHolder holder = new ResultHolder(this);
        final CountDownLatch barrier = new CountDownLatch(1);
        synchronized (handlerLock) {
            if (handler == null) {
                return false;
            }
            handler.post(new CallableTask(this, holder, runnable, barrier));
        }
        ThreadUtils.awaitLatchUninterruptibly(barrier);
        return holder.success;
    }

    /**
     * Posts without waiting. It returns false after dispose or when Handler.post fails; the
     * runnable then never runs, and the caller must undo its own setup, as CapturerListener does
     * with its buffer slot.
     */
    boolean postTask(Runnable runnable) {
        boolean success;
        synchronized (handlerLock) {
            success = handler != null && handler.post(runnable);
        }
        return success;
    }

    /**
     * Marks a slot free again; indexes out of range, such as -1, are ignored.
     */
    final void releaseFrameBuffer(int bufferId) {
        synchronized (bufferLock) {
            if (bufferId >= 0 && bufferId < bufferInUse.length) {
                bufferInUse[bufferId] = true;
            }
        }
    }

    /**
     * Called from the capture callback for each copied frame. Once the current window has passed,
     * it logs and then resets the counters. The window is statsInterval times 20 s and widens
     * after every second report: 20, 20, 40, 40, 60 s and so on, until setVideoProfile sets
     * statsInterval back to 1.
     */
    final void updateStatistics() {
        synchronized (statsLock) {
            long timeElapsed = SystemClock.elapsedRealtime() - statsStartTime;
            if (timeElapsed >= statsInterval * STATS_INTERVAL_SECONDS * 1000) {
                int requestFps;
                synchronized (formatLock) {
                    requestFps = captureFps;
                }
                // Rounded frames per second over the window: 598 frames in 20000 ms give (598000 +
                // 10000) / 20000 = 30.
                int cameraFps = (int) ((cameraFrameCount * 1000L + timeElapsed / 2L) / timeElapsed);
                FrameRateController controller = rateController;
                controller.update(SystemClock.elapsedRealtime());
                // Controller input rate rounded to the nearest whole frame.
                int inputFps = (int) (controller.inputFps + 0.5F);
                int outputFps = rateController.getOutputFps();
                Trace.info(TAG, "Camera input:" + cameraFrameCount + ", dropByBuffer:" + dropByBufferCount
                        + ", dropByFPS:" + dropByFpsCount);
                Trace.info(TAG, "Camera Fps:" + cameraFps + ", Controller In:" + inputFps + ", Controller Out:"
                        + outputFps);
                Trace.info(TAG, "Request Fps:" + requestFps + ", Target Fps:" + getTargetFps());
                if (++statsCount % 2 == 0) {
                    statsInterval++;
                }
                cameraFrameCount = 0L;
                dropByFpsCount = 0L;
                dropByBufferCount = 0L;
                statsStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

    private void resetTrackCounter() {
        trackCounter.set(0);
    }

    /**
     * When DeviceCompat.has(7L) holds, the local render path is disabled entirely, as in
     * setupLocalRender.
     */
    final boolean isRenderEnabled() {
        if (DeviceCompat.has(7L)) {
            return false;
        }
        synchronized (renderLock2) {
            return renderingEnabled;
        }
    }

    /**
     * Applies the target fps on the sender thread. For codec type 1 it marks the codec to be
     * registered again on the next frame; for other types it passes the fps to native directly.
     */
    final void refreshFramerate() {
        threadChecker.check();
        int fps = getTargetFps();
        synchronized (codecLock) {
            if (codecType == 1) {
                codecDirty = true;
            } else {
                nativeApi.setFramerate(nativeApi.handle, fps);
            }
        }
    }

    /**
     * Returns the requested capture fps, lowered to the range max once a frame has reported a
     * range. A request of 30 with a range max of 24 gives 24.
     */
    final int getTargetFps() {
        int fps;
        synchronized (formatLock) {
            fps = captureFps;
        }
        synchronized (cropLock) {
            if (cropSize != null && fps > cropSize.max) {
                fps = cropSize.max;
            }
        }
        return fps;
    }

    /**
     * Registers the send codec with native, on the sender thread, using the current crop size and
     * target fps. It returns native's status, which processFrame treats as success when 0. Each
     * call picks the codec type afresh and maps the device performance level into three tiers.
     */
    final int registerCodec() {
        threadChecker.check();
        int targetFps = getTargetFps();
        synchronized (codecLock) {
            int preferCodecType = CodecSelector.selectCodecType(context, cropWidth, cropHeight);
            codecType = preferCodecType;
            BitrateManager.getInstance().setCodecType(codecType);

            int performanceLevel;
            // Levels 1-2 map to 0, levels 3-4 to 1, and anything else to 2.
            switch (DevicePerformance.getLevel()) {
                case 1:
                case 2:
                    performanceLevel = 0;
                    break;
                case 3:
                case 4:
                    performanceLevel = 1;
                    break;
                default:
                    performanceLevel = 2;
                    break;
            }

            String codecParamSet = "";
            // The parameter string is built, and frameFlags set to 1, only for codec type 1 with a
            // protocol above 0. Otherwise an empty string is passed.
            if (protocolVersion > 0 && codecType == 1) {
                frameFlags = 1;
                CodecParamSet conf = new CodecParamSet();
                conf.mode = 4;
                conf.size = 16;
                conf.limit = -1;
                // Frame skipping is on only when it was requested and the crop's resolutionLevel
                // is 4 or higher.
                conf.frameSkip = frameSkip && CodecSelector.resolutionLevel(cropWidth, cropHeight) >= 4;
                codecParamSet = conf.toParamString();
            }

            BitrateRange constraints = BitrateManager.getInstance().getBitrateRange();
            // A bitrate of 0 takes the range default, and any value below the minimum is raised to
            // it; with a minimum of 200, a setting of 150 becomes 200. The result is stored back,
            // so later registrations reuse it.
            bitrate = (bitrate == 0) ? constraints.defaultBitrate : bitrate;
            bitrate = bitrate < constraints.minBitrate ? constraints.minBitrate : bitrate;
            if (DeviceCompat.has(6L)) {
                nativeApi.encodeRawData(nativeApi.handle, true);
            }
            return nativeApi.registerSendCodec(nativeApi.handle, preferCodecType, cropWidth, cropHeight, targetFps,
                                               bitrate, 5242880, performanceLevel, codecParamSet);
        }
    }

    /**
     * Claims the first free slot and marks it held; returns -1 when both slots are held.
     */
    final int acquireFrameBuffer() {
        synchronized (bufferLock) {
            for (int i = 0; i < bufferInUse.length; ++i) {
                if (bufferInUse[i] == false) {
                    continue;
                }
                bufferInUse[i] = false;
                return i;
            }
        }
        return -1;
    }

    final int getOrientation() {
        synchronized (orientationLock) {
            return orientation;
        }
    }

    final int getCaptureOrientation() {
        synchronized (captureOrientationLock) {
            return captureBaseOrientation;
        }
    }

    final long getChannelId() {
        synchronized (channelLock) {
            return channelId;
        }
    }

    /**
     * Posted without waiting; does nothing after dispose.
     */
    @Override
    public final void requestKeyFrame() {
        postTask(new KeyFrameTask(this));
    }

    /**
     * Device orientation in degrees, added to the capture base orientation to form the encode
     * rotation.
     */
    @Override
    public final void setDeviceOrientation(int orientation) {
        synchronized (orientationLock) {
            this.orientation = orientation;
            Trace.info(TAG, new StringBuilder().append("device orientation->")
                                                    .append(orientation).toString());
        }
    }

    @Override
    public final void setCaptureBaseOrientation(int baseOrientation) {
        synchronized (captureOrientationLock) {
            captureBaseOrientation = baseOrientation;
            Trace.info(TAG, new StringBuilder().append("capture base orientation->")
                                                    .append(baseOrientation).toString());
        }
    }

    @Override
    public final void setFrameFilterEnabled(boolean enabled) {
        Trace.info(TAG, new StringBuilder().append("set frame filter ")
                                                .append(enabled).toString());
        frameFilterEnabled.set(enabled);
    }

    @Override
    public final boolean isFrameFilterEnabled() {
        return frameFilterEnabled.get();
    }

    /**
     * processFrame and onEncoded check this for every frame. Enabling it also lets a pending codec
     * registration go ahead.
     */
    @Override
    public final void setSendingEnabled(boolean sending) {
        synchronized (sendLock) {
            Trace.info(TAG, new StringBuilder().append(" enable sending -> ")
                                                    .append(sending).toString());
            sendingEnabled = sending;
        }
    }

    @Override
    public final boolean isSendingEnabled() {
        synchronized (sendLock) {
            return sendingEnabled;
        }
    }

    /**
     * Also attaches a local render that was set up before the channel id was known, because
     * setupLocalRender skips attaching while the id is 0.
     */
    @Override
    public final void setChannelId(long channelId) {
        Trace.info(TAG, "setChannelId->" + channelId);
        synchronized (channelLock) {
            this.channelId = channelId;
        }
        synchronized (renderLock) {
            if (videoRender != null && !videoRender.isAttachedToSession()) {
                videoRender.attachSession(channelId);
            }
        }
    }

    @Override
    public final boolean isCapturing() {
        return capturing.get();
    }

    @Override
    public final void setRenderingEnabled(boolean rendering) {
        synchronized (renderLock2) {
            Trace.info(TAG, new StringBuilder().append(" enable rending -> ")
                                                    .append(rendering).toString());
            renderingEnabled = rendering;
        }
    }

    @Override
    public final boolean isHardwareCodec() {
        synchronized (codecLock) {
            return CodecSelector.isHardwareCodec(codecType);
        }
    }

    /**
     * Reports the crop size once one has been computed, otherwise the requested capture size,
     * together with the controller's output fps.
     */
    @Override
    public final VideoProfile getSendFormat() {
        int width = 0;
        int height = 0;
        synchronized (codecLock) {
            if (cropWidth * cropHeight > 0) {
                width = cropWidth;
                height = cropHeight;
            }
        }
        if (width * height == 0) {
            synchronized (formatLock) {
                width = captureWidth;
                height = captureHeight;
            }
        }
        int fps = rateController.getOutputFps();
        return new VideoProfile(width, height, fps);
    }

    @Override
    public final VideoProfile getCaptureFormat() {
        int width, height, fps;
        synchronized (formatLock) {
            width = captureWidth;
            height = captureHeight;
            fps = captureFps;
        }
        return new VideoProfile(width, height, fps);
    }

    /**
     * Attaches a render for local preview, then runs RenderTask on the sender thread and waits for
     * it; a null render removes the current preview. It returns false when the system provides the
     * preview, after dispose, or when attaching or initialising fails. It throws when the render
     * is already attached but this sender has none, or when it belongs to another channel. Renders
     * that are not external must be SurfaceViewRender instances, because they are cast.
     */
    @Override
    public final boolean setupLocalRender(IVideoRender videoRender, boolean mirror, int mode) {
        boolean result = false;
        if (DeviceCompat.has(7L)) {
            Trace.info(TAG, "local preview provided by system");
        } else {
            synchronized (handlerLock) {
                if (handler == null) {
                    return result;
                }
            }
            synchronized (renderLock) {
                if (videoRender != null) {
                    // Already attached to this channel: only mirror and scaling are updated, and
                    // RenderTask is not run.
                    if (videoRender.isAttachedToSession()) {
                        if (this.videoRender == null) {
                            throw new RuntimeException("the canvas already attached a user");
                        }
                        if (videoRender.attachedSession() != getChannelId()) {
                            throw new RuntimeException("A render already exists");
                        }

                        if (videoRender.isExternalRender()) {
                            return true;
                        }
                        SurfaceViewRender sFView = (SurfaceViewRender) videoRender;
                        sFView.setMirror(mirror);
                        sFView.setScalingType(VideoUtils.toScalingType(mode));
                        sFView.requestLayout();
                        return true;
                    }

                    // Attaches only when a channel id is known; otherwise setChannelId attaches it
                    // later.
                    if (getChannelId() != 0L && !videoRender.attachSession(getChannelId())) {
                        Trace.error(TAG, getChannelId(), "try attach id error");
                        return result;
                    }

                    // A different render replaces the current one, and the current one is released
                    // only after the new one has been initialised. An external render that fails
                    // to initialise leaves the current one in place.
                    if (videoRender != this.videoRender) {
                        if (!videoRender.isExternalRender()) {
                            final SurfaceViewRender sFView = (SurfaceViewRender) videoRender;
                            sFView.init(eglContext, this);
                            sFView.setMirror(mirror);
                            sFView.setScalingType(VideoUtils.toScalingType(mode));
                            if (this.videoRender != null) {
                                this.videoRender.release();
                                this.videoRender = null;
                            }
                            sFView.requestLayout();
                        } else {
                            if (!videoRender.initialize()) {
                                Trace.error(TAG, getChannelId(), "render init error");
                                return result;
                            }
                            if (this.videoRender != null) {
                                this.videoRender.release();
                                this.videoRender = null;
                            }
                        }
                        this.videoRender = videoRender;
                    } else {
                        // Same render again: an external one needs nothing, while a view-based one
                        // gets the new mirror and scaling and still goes through RenderTask.
                        if (videoRender.isExternalRender()) {
                            return true;
                        }
                        ((SurfaceViewRender) this.videoRender).setMirror(mirror);
                        ((SurfaceViewRender) this.videoRender).setScalingType(VideoUtils.toScalingType(mode));
                        ((SurfaceViewRender) this.videoRender).requestLayout();
                    }
                }
            }
            // Rebuilds the native renderer around this.videoRender, or tears it down when that
            // field is null.
            runOnSenderThread(new RenderTask(this, videoRender));
            result = true;
        }
        return result;
    }

    @Override
    public final void setPreviewSurface(SurfaceView view) {
        synchronized (captureLock) {
            surfaceView = view;
        }
    }

    /**
     * Opens the front or back camera and starts capturing at the requested size and fps; a call
     * made while a capturer exists is ignored. Any failure in creating, initialising or starting
     * the capturer disposes what was built and reports onCapturerStarted(false). On success it
     * sets the rate controller's target, registers with BitrateManager for bitrate updates, and
     * starts the statistics window.
     */
    @Override
    public final void startCapture(boolean front, int width, int height, int fps) {
        Trace.info(TAG, "start : " + (front ? "front" : "back") + width + "x" + height + "@" + fps);
        synchronized (captureLock) {
            if (capturer != null) {
                Trace.error(TAG, "startSend : Capturer is running!");
                return;
            }
        }
        synchronized (formatLock) {
            captureWidth = width;
            captureHeight = height;
            captureFps = fps;
        }
        synchronized (captureLock) {
            final String cameraName = CameraEnumerator.getDeviceName(front ? 1 : 0);
            Trace.info(TAG, "startSend on camera : " + cameraName);
            try {
                capturer = new CameraDeviceCapturer(cameraName, cameraEventListener);
            } catch (Exception e) {
                Trace.error(TAG, e.getMessage());
            }
            if (capturer != null) {
                try {
                    surfaceTextureHelper = SurfaceTextureHelper.create("nrtc_video_input", null);
                    capturer.initialize(surfaceTextureHelper, context, captureListener, surfaceView);
                    capturer.startCapture(width, height, fps);
                } catch (Exception e) {
                    // Undoes a partial start so that a later startCapture can begin again from a
                    // null capturer.
                    capturer.dispose();
                    capturer = null;
                    if (surfaceTextureHelper != null) {
                        surfaceTextureHelper.dispose();
                        surfaceTextureHelper = null;
                    }
                    Trace.error(TAG, e.getMessage());
                }
            }
            if (capturer == null) {
                if (callback != null) {
                    callback.onCapturerStarted(false);
                }
                return;
            }
        }
        rateController.setTargetFps(fps);
        BitrateManager.getInstance().register(this, true);
        synchronized (statsLock) {
            statsStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Unregisters from BitrateManager, then stops and disposes the capturer. An interrupt during
     * the stop is printed and disposal still goes ahead. With no capturer it only logs an error
     * and disposes any leftover texture helper.
     */
    @Override
    public final void stopCapture() {
        Trace.info(TAG, "stop");
        BitrateManager.getInstance().register(this, false);
        synchronized (captureLock) {
            if (capturer == null) {
                Trace.error(TAG, "stopSend : capturer is null");
            } else {
                try {
                    capturer.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                capturer.dispose();
                capturer = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
        }
    }

    /**
     * With no capturer the failure is reported as event 11, the same code a switch error uses. A
     * capturer that is not a CameraCapturer is left alone and no callback is made.
     */
    @Override
    public final void switchCamera() {
        Trace.info(TAG, "switchCamera");
        synchronized (captureLock) {
            if (capturer == null) {
                if (callback != null) {
                    callback.onCameraEvent(getChannelId(), 11,
                            "switchCamera : capturer is null");
                }
            } else if (capturer instanceof CameraCapturer) {
                ((CameraCapturer) capturer).switchCamera(cameraSwitchListener);
            }
        }
    }

    /**
     * Selects the packet layout used in onEncoded (0, 1 or 2). Above 0 it also enables the codec
     * parameters and the important-frame rule, which take effect at the next registration and the
     * next encoded frame.
     */
    @Override
    public final void setProtocolVersion(int version) {
        synchronized (codecLock) {
            Trace.info(TAG, "set protocol ver -> " + version);
            protocolVersion = version;
        }
    }

    /**
     * Only a changed value marks the codec to be registered again.
     */
    @Override
    public final void setFormat(int format) {
        synchronized (codecLock) {
            if (this.format != format) {
                this.format = format;
                codecDirty = true;
            }
            Trace.info(TAG, "set format -> " + format);
        }
    }

    @Override
    public final void setCodecFrameSkip(boolean enabled) {
        synchronized (codecLock) {
            Trace.info(TAG, "set codec frame skip -> " + enabled);
            frameSkip = enabled;
        }
    }

    /**
     * A changed ratio marks the crop to be recomputed on the next frame; if the crop size then
     * changes, the codec is registered again.
     */
    @Override
    public final void setFixedCropRatio(int ratio) {
        synchronized (codecLock) {
            if (fixedCropRatio != ratio) {
                fixedCropRatio = ratio;
                cropDirty = true;
                Trace.info(TAG, "set fixed crop ratio : " + fixedCropRatio);
            }
        }
    }

    /**
     * Stores the bitrate for the next registration and also applies it to the running encoder by
     * posting BitrateTask, without waiting.
     */
    @Override
    public final void setBitrate(int bitrate) {
        synchronized (codecLock) {
            this.bitrate = bitrate;
            Trace.info(TAG, "set bitrate -> " + bitrate);
        }
        postTask(new BitrateTask(this, bitrate));
    }

    /**
     * A bitrate or level change from BitrateManager resets the bitrate to the new range default; a
     * format change alone does nothing here.
     */
    @Override
    public final void onConfigChanged(boolean bitrateChanged, boolean formatChanged, boolean levelChanged) {
        if (bitrateChanged || levelChanged) {
            setBitrate(BitrateManager.getInstance().getBitrateRange().defaultBitrate);
        }
    }

    /**
     * Changes the running capturer's format, or only the stored values when there is no capturer,
     * and updates the controller target. An fps change is applied on the sender thread through
     * FramerateTask. The statistics window also returns to 20 s and the tracking logs restart.
     */
    @Override
    public final void setVideoProfile(int width, int height, int frameRate) {
        final int fRate = frameRate;
        boolean fpsChanged = false;
        Trace.info(TAG, "setVideoProfile " + width + "x" + height + "@" + fRate);
        // The lock order is formatLock, then captureLock; any code that nests these two must take
        // them in the same order.
        synchronized (formatLock) {
            synchronized (captureLock) {
                if (capturer == null) {
                    Trace.error(TAG, "changeCaptureFormat : Capturer is null!");
                } else  {
                    capturer.changeCaptureFormat(width, height, fRate);
                }
            }
            if (fRate != captureFps) {
                fpsChanged = true;
            }
            captureWidth = width;
            captureHeight = height;
            captureFps = fRate;
        }
        rateController.setTargetFps(frameRate);

        if (fpsChanged) {
            postTask(new FramerateTask(this));
        }
        synchronized (statsLock) {
            statsInterval = 1;
        }
        resetTrackCounter();
    }

    @Override
    public final void refreshCodec() {
        synchronized (codecLock) {
            // Marks the codec dirty only when CodecSelector would now choose a different type for
            // the current crop size.
            if (codecType != CodecSelector.selectCodecType(context, cropWidth, cropHeight)) {
                codecDirty = true;
                Trace.info(TAG, "reset video codec");
            }
        }
        resetTrackCounter();
    }

    /**
     * Returns false when rendering is disabled or the task could not be posted.
     */
    @Override
    public final boolean resetRender() {
        if (!isRenderEnabled()) {
            return false;
        }
        return postTask(new ResetTask(this));
    }

    @Override
    public final int getCameraId() {
        synchronized (cameraIdLock) {
            return cameraId;
        }
    }

    /**
     * Blocks until native has taken the sync time; returns false after dispose.
     */
    @Override
    public final boolean setSyncTime(long timestamp) {
        return callOnSenderThread(new SyncCallable(this, timestamp));
    }

    /**
     * A second call returns at once because the handler is already null. ReleaseTask runs on the
     * sender thread and is waited for before the handler is cleared. From then on postTask and
     * both run helpers fail fast. Only after that are the looper quit, the renderers released and
     * the capturer stopped.
     */
    @Override
    public final void dispose() {
        Trace.info(TAG, "dispose");
        synchronized (handlerLock) {
            if (handler == null) {
                return;
            }
            runOnSenderThread(new ReleaseTask(this));
            handler = null;
        }
        thread.quit();

        synchronized (renderLock) {
            if (nativeRenderer != null) {
                nativeRenderer.dispose();
                nativeRenderer = null;
            }
            if (videoRender != null) {
                videoRender.release();
                videoRender = null;
            }
        }
        // Capture is stopped after the sender thread has quit; frames still arriving find postTask
        // failing and return their buffer slot.
        synchronized (captureLock) {
            if (capturer != null) {
                try {
                    capturer.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                capturer.dispose();
                capturer = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
            }
        }
        Trace.info(TAG, "statistics -> (send:" + sentCount + ")");
    }

    @Override
    public final void onFirstFrameRendered() {
        if (callback != null) {
            callback.onFirstFrameRendered(this.getChannelId());
        }
    }

    @Override
    public final void onRendererEvent(int event) {
        if (callback != null) {
            callback.onRendererEvent(this.getChannelId(), event);
        }
    }

    @Override
    public final void onFrameResolutionChanged(int width, int height, int rotation) {
        if (callback != null) {
            callback.onFrameResolutionChanged(getChannelId(), width, height, rotation);
        }
    }

    /**
     * Events from VideoEventReporter are reported with the current channel id; the id argument is
     * not passed on.
     */
    @Override
    public final void onSenderEvent(long id, boolean state, String message) {
        if (callback != null) {
            callback.onSenderEvent(getChannelId(), state, message);
        }
    }

    /**
     * Called on the sender thread with each encoded frame; always returns 0. It copies the frame
     * into encodeBuffer and fills in frameInfo, which processFrame must already have created when
     * the crop size was first set. While sending, it packs the frame for protocolVersion and sends
     * it with priority 2 for important frames and 0 for the rest. It also logs timing for up to 10
     * sampled frames.
     */
    @Override
    public final int onEncoded(ByteBuffer data, int dataLen, byte encodedType, byte frameType,
                               long timestamp, long captureTimeMillis, boolean flip, int rotation) {
        threadChecker.check();

        // The copy buffer follows the capacity of the incoming buffer, not dataLen, and is
        // replaced only when it is too small.
        if (encodeBuffer == null || encodeBuffer.capacity() < data.capacity()) {
            encodeBuffer = ByteBuffer.allocateDirect(data.capacity());
        }
        data.rewind();
        encodeBuffer.rewind();
        encodeBuffer.put(data);
        frameInfo.dataLen = dataLen;
        frameInfo.data = encodeBuffer;
        frameInfo.encodedType = encodedType;
        frameInfo.frameType = frameType;
        frameInfo.timestamp = timestamp;
        // A flipped frame reverses the rotation: 90 becomes 270, and 0 becomes 360, which version
        // 2 maps back to 0 quarter turns.
        frameInfo.rotation = (flip ? 360 - rotation : rotation);

        long sendTimeStamp = SystemClock.elapsedRealtime();
        if (isSendingEnabled()) {
            threadChecker.check();
            // The sequence advances only for encodedType 1 and wraps from 127 to 0, so it stays
            // within 0..126; 126 becomes 127, then 0.
            if (frameInfo.encodedType == 1) {
                frameSeq++;
                if (frameSeq == 127) {
                    frameSeq = 0;
                }
            }
            frameInfo.sequence = frameSeq;
            frameInfo.flags = frameFlags;
            frameInfo.important = false;
            // Important frames are those with encodedType 1, plus, when the protocol is above 0
            // and flags bit 0 is set, frame types 0 and 1.
            if (frameInfo.encodedType == 1 ||
                    protocolVersion > 0 &&
                            (frameFlags & 1) != 0 &&
                            (frameInfo.frameType == 0 || frameInfo.frameType == 1)) {
                frameInfo.important = true;
            }

            // The output array grows to the data capacity plus 24 and is otherwise reused.
            if (encodeBytes == null || encodeBytes.length < frameInfo.data.capacity() + 24) {
                encodeBytes = ByteBuffer.allocateDirect(frameInfo.data.capacity() + 24).array();
            }

            VideoPacker packer = this.packer;
            EncodedFrame info = frameInfo;
            byte[] out = encodeBytes;
            int payloadLen;
            switch (protocolVersion) {
                // Version 0 writes the length, timestamp, width, height and then the payload,
                // using a scratch buffer of dataLen plus 20.
                case 0: {
                    int size = info.dataLen + 20;
                    if (packer.buffer.capacity() < size) {
                        packer.buffer = ByteBuffer.allocateDirect(size);
                    }
                    packer.writer.wrap(packer.buffer.array());
                    packer.writer.put(info.dataLen).put(info.timestamp);
                    packer.writer.put(info.width).put(info.height);
                    packer.writer.put(info.data, info.dataLen);
                    payloadLen = packer.writer.copyTo(out);
                    break;
                }
                // Version 1 writes the constant 24, the timestamp, width and height cast to short,
                // sequence, encoded type, frame type, a zero byte, flags and then the payload.
                case 1: {
                    int size = info.dataLen + 24;
                    if (packer.buffer.capacity() < size) {
                        packer.buffer = ByteBuffer.allocateDirect(size);
                    }
                    packer.writer.wrap(packer.buffer.array());
                    packer.writer.put(24).put(info.timestamp);
                    packer.writer.put((short) info.width).put((short) info.height);
                    packer.writer.put(info.sequence).put(info.encodedType);
                    packer.writer.put(info.frameType).put((byte) 0);
                    packer.writer.put(info.flags);
                    packer.writer.put(info.data, info.dataLen);
                    payloadLen = packer.writer.copyTo(out);
                    break;
                }
                // Version 2 matches version 1 but puts the rotation, as quarter turns, where
                // version 1 has its zero byte.
                case 2: {
                    int size = info.dataLen + 24;
                    if (packer.buffer.capacity() < size) {
                        packer.buffer = ByteBuffer.allocateDirect(size);
                    }
                    packer.writer.wrap(packer.buffer.array());
                    packer.writer.put(24).put(info.timestamp);
                    packer.writer.put((short) info.width).put((short) info.height);
                    packer.writer.put(info.sequence).put(info.encodedType);
                    packer.writer.put(info.frameType);
                    // rotation is sent in quarter turns
                    int quarterTurns;
                    // A rotation other than 0, 90, 180, 270 or 360 is sent as 0.
                    switch (info.rotation) {
                        case 0:
                        case 360:
                            quarterTurns = 0;
                            break;
                        case 90:
                            quarterTurns = 1;
                            break;
                        case 180:
                            quarterTurns = 2;
                            break;
                        case 270:
                            quarterTurns = 3;
                            break;
                        default:
                            quarterTurns = 0;
                            break;
                    }
                    packer.writer.put((byte) quarterTurns);
                    packer.writer.put(info.flags);
                    packer.writer.put(info.data, info.dataLen);
                    payloadLen = packer.writer.copyTo(out);
                    break;
                }
                // Any other version leaves payloadLen at -1.
                default:
                    payloadLen = -1;
                    break;
            }
            // Without a transport the frame is packed but neither sent nor counted.
            if (transport != null) {
                transport.sendVideo(encodeBytes, payloadLen, frameInfo.important ? 2 : 0);

                sentCount++;
            }
        }
        // Logs every 25th encoded frame (0, 25, 50, ...) until 10 lines have been written.
        // frameCounter keeps counting, while setVideoProfile and refreshCodec restore the 10-line
        // allowance.
        if (trackCounter.get() < 10) {
            if (frameCounter++ % 25 == 0) {
                long current = SystemClock.elapsedRealtime();
                long frameDelay = current - timestamp - SessionClock.baseTime;
                long sendTime = current - sendTimeStamp;
                Trace.info(TAG, "tracking frame to send:" + frameDelay + " encTime:" +
                        captureTimeMillis + " sendTime:" + sendTime + " keyFrame:" + (encodedType == 1));
                trackCounter.incrementAndGet();
            }
        }
        return 0;
    }
}
