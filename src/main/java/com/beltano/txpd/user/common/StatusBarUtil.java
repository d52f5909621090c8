/*
 * Resolves the framework's status bar height dimension by name at run time.
 */
package com.beltano.txpd.user.common;

import android.content.Context;

/**
 * @explain: 状态栏工具类
 */
public class StatusBarUtil {

    /**
     * 获取状态栏高度（px），取不到时返回0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which leads to the 0 result.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
