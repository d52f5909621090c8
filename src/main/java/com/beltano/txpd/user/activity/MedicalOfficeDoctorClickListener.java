/*
 * Handles taps on the medical office doctor list, gated on the is_login flag in the setting
 * preferences. When the user is logged in and the doctor list is non-empty, the tapped doctor's Id
 * is saved through DoctorSelection and the screen chosen by searchType opens. Otherwise a
 * login-required toast is shown and UserLoginActivity starts.
 */
package com.beltano.txpd.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.listener.OnViewItemClickListener;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.ToastUtil;

class MedicalOfficeDoctorClickListener implements OnViewItemClickListener {

    final MedicalOfficeActivity activity;

    MedicalOfficeDoctorClickListener(MedicalOfficeActivity medicalOfficeActivity) {
        activity = medicalOfficeActivity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Login state is read from preferences again on every tap and defaults to false when the
        // key has never been written.
        SharedPreferences settingPref = activity.context.getSharedPreferences(AppConfig.SETTING_PREF, Activity.MODE_PRIVATE);
        if (settingPref.getBoolean("is_login", false)) {
            if (ValidateUtils.isNotEmptyList(activity.doctorList)) {
                // searchType 4 opens ConsultClassifyActivity2 and also passes the Id as the
                // activity_intent_data_id extra. position indexes doctorList directly, with no
                // offset.
                if (activity.searchType == 4) {
                    Intent intent = new Intent(activity.context, ConsultClassifyActivity2.class);
                    intent.putExtra("activity_intent_data_id", activity.doctorList.get(position).get("Id").toString());
                    DoctorSelection.setSelectedDoctorId(activity.doctorList.get(position).get("Id").toString()); //把医生id存在session中
                    activity.startActivity(intent);

                } else {

                    // Any other searchType opens DoctorDetailActivity with no extras; the doctor
                    // Id reaches it only through DoctorSelection.
                    Intent intent = new Intent(activity.context, DoctorDetailActivity.class);
                    DoctorSelection.setSelectedDoctorId(activity.doctorList.get(position).get("Id").toString()); //把医生id存在session中
                    activity.startActivity(intent);
                }
            }
        } else {
            ToastUtil.showLoginRequired(activity.context);
            Intent intent2 = new Intent(activity.context, UserLoginActivity.class);
            activity.startActivity(intent2);
        }
    }
}
