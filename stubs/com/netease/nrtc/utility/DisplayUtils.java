package com.netease.nrtc.utility;

import android.content.Context;
import android.view.WindowManager;
import com.netease.nrtc.video.render.SurfaceViewRender;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) DisplayUtils.
 */
public final class DisplayUtils {

    /** The default display's rotation in degrees. */
    public static int getDisplayRotation(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getRotation() * 90;
    }

    /** 0 fit, 1 fill, other balanced. */
    public static SurfaceViewRender.ScalingType toScalingType(int mode) {
        switch (mode) {
            case 0:
                return SurfaceViewRender.ScalingType.SCALE_ASPECT_FIT;
            case 1:
                return SurfaceViewRender.ScalingType.SCALE_ASPECT_FILL;
            default:
                return SurfaceViewRender.ScalingType.SCALE_ASPECT_BALANCED;
        }
    }
}
