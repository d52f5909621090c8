/*
 * Turns pixel data into Bitmaps and JPEG files: it renders a View, writes a Bitmap to a path, and
 * builds QR codes with ZXing. createQrCode converts ZXing's bit matrix into a black-and-white
 * Bitmap. It can stamp a smaller image at the centre through overlayBitmap, then compresses the
 * result straight to a file. All methods are static and share no state. Failures are printed
 * rather than thrown, so callers see them only as a false result or a missing file.
 */
package com.beltano.txpd.user.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图像工具
 * 使用Google开源数字二维码Zxing生成二维码.
 */
public class ImageUtils {
    /**
     * Returns null when the bottom image is missing or has a zero size. Returns the bottom image
     * itself when the top is missing or zero-sized. Otherwise it returns a new bitmap of the
     * bottom's size with the top drawn over its centre.
     */
    private static Bitmap overlayBitmap(Bitmap bitmapBottom, Bitmap bitmapTop) {
        Bitmap resultBitmap = null;
        if (bitmapBottom == null) {
            return resultBitmap;
        }
        if (bitmapTop == null) {
            return bitmapBottom;
        }
        int widthBottom = bitmapBottom.getWidth();
        int heightBottom = bitmapBottom.getHeight();
        int widthTop = bitmapTop.getWidth();
        int heightTop = bitmapTop.getHeight();
        if (widthBottom == 0 || heightBottom == 0) {
            return resultBitmap;
        }
        if (widthTop == 0 || heightTop == 0) {
            return bitmapBottom;
        }
        // The top image is scaled to one fifth of the bottom's width: a bottom 500 wide and a top
        // 200 wide give 0.5, so the top ends up 100 pixels wide.
        float scale = ((float) widthBottom * 1.0f / 5.0f) / (float) widthTop;
        resultBitmap = Bitmap.createBitmap(widthBottom, heightBottom, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(bitmapBottom, 0.0f, 0.0f, null);
            // Scaling about the centre and then drawing at the unscaled centred offset keeps the
            // top centred: with the numbers above, offset 150 maps to 200 and the right edge at
            // 350 maps to 300.
            canvas.scale(scale, scale, (widthBottom / 2), (heightBottom / 2));
            canvas.drawBitmap(bitmapTop, (widthBottom - widthTop) / 2,
                    (heightBottom - heightTop) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            resultBitmap = null;
            e.getStackTrace();
        }
        return resultBitmap;
    }

    /**
     * 捕获视图
     *
     * @param view 视图
     * @return Bitmap
     */
    public static Bitmap captureView(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存图片到本地
     *
     * @param bitmap 图片
     * @param file   保存路径
     */
    public static void saveBitmap(Bitmap bitmap, String file) {
        File imageFile = new File(file);
        // Missing parent folders are created, and any existing file is deleted before a JPEG at
        // quality 90 is written.
        if (!imageFile.exists()) {
            File directory = imageFile.getParentFile();
            directory.mkdirs();
        }
        File targetFile = new File(file);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成二维码并保存为JPEG,二维码中间可添加自定义图片
     *
     * @param contents  内容
     * @param widthPix  Bitmap 二维码宽
     * @param heightPix Bitmap 二维码高
     * @param drawable  二维码中间图片
     * @param file      保存路径
     * @return 是否保存成功
     */
    public static boolean createQrCode(String contents, int widthPix, int heightPix,
                                       Bitmap drawable, String file) {
        boolean successfully = false;
        //生成二维码
        try {
            // Null or empty content skips encoding and returns false.
            if (contents != null && !"".equals(contents)) {
                // Level H is the highest error correction, which lets the code still scan while
                // the overlay covers its centre.
                Map<EncodeHintType, Object> map = new HashMap<>();
                //设置编码
                map.put(EncodeHintType.CHARACTER_SET, "utf-8");
                //选择纠错等级
                map.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                //生成二维码
                BitMatrix bitMatrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, widthPix,
                        heightPix, map);
                //二维矩阵转为一维像素数组
                int[] pixels = new int[widthPix * heightPix];
                for (int y = 0; y < heightPix; ++y) {
                    for (int x = 0; x < widthPix; ++x) {
                        if (bitMatrix.get(x, y)) {
                            // Pixels run row by row: with widthPix 200, the module at x 3, y 2
                            // lands at index 403.
                            pixels[y * widthPix + x] = Color.BLACK;
                        } else {
                            pixels[y * widthPix + x] = Color.WHITE;
                        }
                    }
                }
                //生成二维码Bitmap
                Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

                //中间添加图片
                if (drawable != null) {
                    bitmap = overlayBitmap(bitmap, drawable);
                }
                if (bitmap != null) {
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        successfully = bitmap.compress(Bitmap.CompressFormat.JPEG,
                                100, outputStream);
                    }
                }
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }
        return successfully;
    }
}
