/*
 * Handles taps on the home doctor list. A logged-in user with a non-empty doctorList has the
 * tapped doctor's Id stored through DoctorSelection, and then DoctorDetailActivity starts. A
 * logged-out user sees the login-required toast and is sent to UserLoginActivity.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.ToastUtil;

class HomeDoctorItemClickListener implements AdapterView.OnItemClickListener {

    final HomeDoctorListActivity activity;

    HomeDoctorItemClickListener(HomeDoctorListActivity homeDoctorListActivity) {
        activity = homeDoctorListActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.isLoggedIn) {
            if (ValidateUtils.isNotEmptyList(activity.doctorList)) {
                Intent intent = new Intent(activity.context, DoctorDetailActivity.class);
                // The tap position is shifted by one, so position 1 stores the Id from doctorList
                // element 0. The Id is stored before startActivity is called.
                DoctorSelection.setSelectedDoctorId(activity.doctorList.get(position - 1).get("Id").toString()); //把医生id存在session中
                activity.startActivity(intent);
            }
        } else {
            ToastUtil.showLoginRequired(activity.context);
            Intent intent2 = new Intent(activity.context, UserLoginActivity.class);
            activity.startActivity(intent2);
        }
    }
}
