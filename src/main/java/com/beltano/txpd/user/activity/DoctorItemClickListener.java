/*
 * Opens a doctor's detail screen when a row of DoctorListActivity's list is tapped. For a
 * logged-in user with a non-empty doctor list, the tapped doctor's Id is stored in DoctorSelection
 * before DoctorDetailActivity starts. A user who is not logged in sees the login-required toast
 * and is sent to UserLoginActivity instead.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.ToastUtil;

class DoctorItemClickListener implements AdapterView.OnItemClickListener {
    final DoctorListActivity activity;

    DoctorItemClickListener(DoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.isLogin) {
            if (ValidateUtils.isNotEmptyList(activity.doctors)) {
                Intent intent = new Intent(activity.context, DoctorDetailActivity.class);
                // List positions run one ahead of the doctors list, so tapping position 3 reads
                // doctors.get(2). The intent carries no extras, so the id travels only through
                // DoctorSelection.
                DoctorSelection.setDoctorId(activity.doctors.get(position - 1).get("Id").toString());
                activity.startActivity(intent);
            }
        } else {
            ToastUtil.showLoginRequired(activity.context);
            activity.startActivity(new Intent(activity.context, UserLoginActivity.class));
        }
    }
}
