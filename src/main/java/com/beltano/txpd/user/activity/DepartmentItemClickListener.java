/*
 * Responds to a tap in SelfDiagnosisSelectActivity's department list. It highlights the tapped row
 * and stores that row's Id as parentId. If a network is available it starts DiseaseLoadTask on the
 * shared thread pool; otherwise it shows the network-unavailable toast.
 */
package com.beltano.txpd.user.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.ToastUtil;

class DepartmentItemClickListener implements AdapterView.OnItemClickListener {
    final SelfDiagnosisSelectActivity activity;

    DepartmentItemClickListener(SelfDiagnosisSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Taps are ignored unless departmentList has rows.
        if (ValidateUtils.isNotEmptyList(activity.departmentList)) {
            activity.departmentAdapter.setSelectedPosition(position);
            activity.departmentAdapter.notifyDataSetChanged();
            activity.parentId = activity.departmentList.get(position).get("Id")
                    .toString();
            if (NetworkHelper.isNetworkAvailable(activity.context)) {
                activity.new DiseaseLoadTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNetworkUnavailable(activity.context);
            }
        }
    }
}
