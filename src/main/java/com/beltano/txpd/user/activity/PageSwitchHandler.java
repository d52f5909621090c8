/*
 * Handler for the test screen: on message 100 it moves the view pager to the activity's
 * currentPage, and it takes no action of its own on any other message.
 */
package com.beltano.txpd.user.activity;

import android.os.Handler;
import android.os.Message;

class PageSwitchHandler extends Handler {

    final WlsTestActivity activity;

    PageSwitchHandler(WlsTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 100) { // 切换到指定页
            activity.viewPager.setCurrentItem(activity.currentPage);
        }
    }
}
