/*
 * Writes an 800 by 800 QR code for the detail screen's trimmed appointmentId to the given file
 * path. Only if ImageUtils.createQrCode reports success does it post a
 * MineOfflineRegisterDetailImageShower to the UI thread, which shows the image.
 */
package com.beltano.txpd.user.activity;

import com.beltano.txpd.user.common.ImageUtils;

class MineOfflineRegisterDetailImageLoader implements Runnable {
    final MineOfflineRegisterDetail detail;
    final String path;

    MineOfflineRegisterDetailImageLoader(MineOfflineRegisterDetail detail, String path) {
        super();
        this.detail = detail;
        this.path = path;
    }

    @Override
    public void run() {
        boolean ret = ImageUtils.createQrCode(this.detail.appointmentId.trim(), 800, 800, null, this.path);
        // On false nothing is posted, so the QR image view is left as it was.
        if (ret) {
            this.detail.runOnUiThread(new MineOfflineRegisterDetailImageShower(this));
        }
    }
}
