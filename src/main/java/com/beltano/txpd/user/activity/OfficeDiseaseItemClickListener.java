/*
 * Handles a tap in OfficeDiseaseSelectActivity's department list. It highlights the row, sets
 * departmentId from its Id and records that Id and the row's Name in DoctorSelection. With a
 * network it starts LoadDiseasesTask on the thread pool with an empty argument array; otherwise it
 * shows the network-unavailable toast.
 */
package com.beltano.txpd.user.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.ToastUtil;

class OfficeDiseaseItemClickListener implements AdapterView.OnItemClickListener {
    final OfficeDiseaseSelectActivity activity;

    OfficeDiseaseItemClickListener(OfficeDiseaseSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Taps are ignored unless departments has rows.
        if (ValidateUtils.isNotEmptyList(activity.departments)) {
            activity.departmentAdapter.setSelectedPosition(position);
            activity.departmentAdapter.notifyDataSetChanged();
            activity.departmentId = activity.departments.get(position)
                    .get("Id").toString();
            String name = activity.departments.get(position).get("Name")
                    .toString();
            // DoctorSelection is updated before the network check, so the chosen department is
            // kept even when no reload happens.
            DoctorSelection.setDepartmentId(activity.departmentId);
            DoctorSelection.setDepartmentName(name);
            if (NetworkHelper.isNetworkAvailable(activity.context)) {
                activity.new LoadDiseasesTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                ToastUtil.showNetworkUnavailable(activity.context);
            }
        }
    }
}
