/*
 * Appends a tapped symptom's ID and Name to SelfDiagnosticsSymptomActivity's selections, empties
 * its symptom and disease lists and, with a network, reruns its LoadTask on the thread pool. A
 * symptom that is already chosen only shows a toast.
 */
package com.beltano.txpd.user.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.ToastUtil;

class DiagnosticsSymptomClickListener implements AdapterView.OnItemClickListener {
    final SelfDiagnosticsSymptomActivity activity;

    DiagnosticsSymptomClickListener(SelfDiagnosticsSymptomActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Wrapping both sides in commas matches whole ids only: with symptomId "12,5", id "2"
        // becomes ",2," and is not found in ",12,5,", while "5" is found.
        if (("," + activity.symptomId + ",")
                .contains("," + activity.symptomList.get(position).get("ID")
                        .toString() + ",")) {
            ToastUtil.showToast(activity.context, "已无更多选择！");
        } else {
            // Selected ids and names are kept as comma-separated lists
            if (!ValidateUtils.isBlank(activity.symptomId)) {
                // The separator goes in only when something is already chosen, so the ids grow as
                // "7", then "7,9", with no leading comma.
                activity.symptomId += ",";
                activity.symptomNames += ",";
            }
            activity.symptomId += activity.symptomList.get(position).get("ID")
                    .toString();
            activity.symptomNames += activity.symptomList.get(position)
                    .get("Name").toString();
            activity.symptomList.clear();
            activity.diseaseList.clear();
            if (NetworkHelper.isNetworkAvailable(activity.context)) {
                activity.new LoadTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNetworkUnavailable(activity.context);
            }
        }
    }
}
