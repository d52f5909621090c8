/*
 * Runs a keyword search whenever the search box text changes to something non-empty. The text is
 * first saved as a String into the activity's searchKeyword, and then KeywordSearchTask starts if
 * a network is available.
 */
package com.beltano.txpd.user.activity;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.util.ToastUtil;

class HomeDoctorSearchTextWatcher implements TextWatcher {

    final HomeDoctorSearchActivity activity;

    HomeDoctorSearchTextWatcher(HomeDoctorSearchActivity homeDoctorSearchActivity) {
        activity = homeDoctorSearchActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When the box is cleared, no search runs and searchKeyword keeps its last value.
        if (s.length() > 0) { //有关键词则查询
            activity.searchKeyword = s + "";
            if (NetworkHelper.isNetworkAvailable(activity.context)) { //判断网络状态
                // THREAD_POOL_EXECUTOR lets tasks started by successive keystrokes run in parallel
                // instead of queueing on AsyncTask's default serial executor.
                activity.new KeywordSearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //查找
            } else { //提示没有网络
                // With no network, each keystroke shows the network-unavailable toast instead.
                ToastUtil.showNetworkUnavailable(activity.context);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
