package com.netease.nim.uikit.common.util.file;

/**
 * Stand-in for the NetEase NIM UIKit's FileUtil.
 */
public class FileUtil {

    /** The text after the last dot, "" when there is none or nothing follows it. */
    public static String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }
}
