/*
 * Posted to the UI thread by MineOfflineRegisterDetailImageLoader; decodes the QR code file at the
 * loader's path and sets it on the detail screen's qrcodeImage view.
 */
package com.beltano.txpd.user.activity;

import android.graphics.BitmapFactory;

class MineOfflineRegisterDetailImageShower implements Runnable {
    final MineOfflineRegisterDetailImageLoader loader;

    MineOfflineRegisterDetailImageShower(MineOfflineRegisterDetailImageLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void run() {
        // 获取二维码
        this.loader.detail.qrcodeImage.setImageBitmap(BitmapFactory.decodeFile(this.loader.path));
    }
}
