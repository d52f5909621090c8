package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the NetEase NIM UIKit's ImageUtil.
 */
public class ImageUtil {

    /**
     * Writes srcFile to dstFile, its longer side scaled down to at most dstMaxWH, compressed in the
     * given format and quality. False when the source is no image or the write fails.
     */
    public static boolean scaleImage(File srcFile, File dstFile, int dstMaxWH, Bitmap.CompressFormat compressFormat, int quality) {
        Bitmap src = BitmapFactory.decodeFile(srcFile.getPath());
        if (src == null) {
            return false;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        float ratio = Math.min(1f, (float) dstMaxWH / Math.max(width, height));
        Bitmap dst = src;
        if (ratio < 1f) {
            dst = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dstFile);
            return dst.compress(compressFormat, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the bitmap is written already
                }
            }
        }
    }
}
