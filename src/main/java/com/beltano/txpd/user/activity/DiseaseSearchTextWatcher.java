/*
 * Runs a disease search as the user types. Each change that leaves the field non-empty copies the
 * text into activity.searchKeyword. If the network is available it starts a new SearchDiseaseTask
 * on AsyncTask's thread pool; otherwise it shows the network-unavailable toast. Clearing the field
 * starts nothing and leaves the last keyword in place.
 */
package com.beltano.txpd.user.activity;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.util.ToastUtil;

class DiseaseSearchTextWatcher implements TextWatcher {
    final DiseaseSearchActivity activity;

    DiseaseSearchTextWatcher(DiseaseSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            activity.searchKeyword = s + "";

            if (NetworkHelper.isNetworkAvailable(activity.context)) {
                // Each qualifying keystroke creates its own task, and the thread pool executor
                // lets several run at the same time.
                activity.new SearchDiseaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNetworkUnavailable(activity.context);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
