package com.netease.nrtc.utility;

import android.content.Context;
import com.netease.nrtc.video.render.SurfaceViewRender;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoUtils, the sender's name for
 * DisplayUtils' two helpers.
 */
public final class VideoUtils {

    public static int getDisplayRotation(Context context) {
        return DisplayUtils.getDisplayRotation(context);
    }

    public static SurfaceViewRender.ScalingType toScalingType(int mode) {
        return DisplayUtils.toScalingType(mode);
    }
}
