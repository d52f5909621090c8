/*
 * Turns a doctor page address into a QR code image file and shows it in the fragment's large QR
 * image view. The bitmap is handed over through View.post, so setImageBitmap runs on the view's UI
 * thread.
 */
package com.beltano.txpd.user.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beltano.txpd.user.common.ImageUtils;

/**
 * 生成二维码图片并显示
 */
class AvatarLoader implements Runnable{
    final MineFragment fragment;
    final String url;
    final String path;
    
    
    AvatarLoader(MineFragment fragment , String url , String path) {
        this.fragment = fragment;
        this.url = url;
        this.path = path;
    }
    
    @Override
    public void run() {
        // The trimmed url is appended to a fixed page prefix, so surrounding spaces in the stored
        // value are not encoded.
        String content = "http://wx.clinic.example/doctorintroduce/index/" + url.trim();
        boolean result = ImageUtils.createQrCode(content , 800 , 800 , null , path);
        // The file at path is read back only when createQrCode reports success.
        if (result) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            fragment.qrcodeBigImage.post(() -> fragment.qrcodeBigImage.setImageBitmap(bitmap));
        }
    }
}
