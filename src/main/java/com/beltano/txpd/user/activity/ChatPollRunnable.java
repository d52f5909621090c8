/*
 * Polls online status on the waiting-for-chat screen every five seconds. Each run adds a dot to
 * the wait text, then starts OnlineStatusTask if the network is up or shows a no-network toast if
 * it is not, and finally posts itself again.
 */
package com.beltano.txpd.user.activity;

import android.os.AsyncTask;

import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.util.ToastUtil;

class ChatPollRunnable implements Runnable {

    final WaitChatActivity activity;

    ChatPollRunnable(WaitChatActivity activity) {
        this.activity = activity;
    }

    void refreshLoading() {
        activity.waitInfoText.setText(activity.waitInfoText.getText() + ".");
        if (NetworkHelper.isNetworkAvailable(activity.context)) {
            activity.new OnlineStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            ToastUtil.showNoNetworkToast(activity.context);
        }
    }

    @Override
    public void run() {
        refreshLoading();
        // The repost happens whether or not the network is up, so polling goes on until this
        // runnable is removed from the handler.
        activity.handler.postDelayed(this, 5000);
    }
}
