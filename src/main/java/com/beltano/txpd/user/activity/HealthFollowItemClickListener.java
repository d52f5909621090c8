/*
 * Opens a detail screen for a tapped health follow row, choosing the screen by the activity's
 * followType. A logged-in user with a non-empty dataList gets a type-specific activity that
 * carries fields of the tapped row map as extras. A logged-out user gets a "log in first" toast
 * and is sent to UserLoginActivity. A tap on an empty list does nothing.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.ToastUtil;

class HealthFollowItemClickListener implements AdapterView.OnItemClickListener {

    final HealthFollowListActivity activity;

    HealthFollowItemClickListener(HealthFollowListActivity healthFollowListActivity) {
        activity = healthFollowListActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.isLoggedIn) {
            if (ValidateUtils.isNotEmptyList(activity.dataList)) {
                // followType is matched as a string, so it must be non-null, and values other than
                // "0" to "3" open nothing.
                switch (activity.followType) {
                    case "0":
                        Intent intent = new Intent(activity.context, HealthFollowDrugsActivity.class);
                        // Rows are read at position - 1, so the tap position must be at least 1,
                        // and position 1 reads dataList element 0. Every key read must map to a
                        // non-null value, because toString is called on it directly.
                        intent.putExtra("TRACKLOGID", activity.dataList.get(position - 1).get("TRACKLOGID").toString());
                        intent.putExtra("DOCTOR_NAME", activity.dataList.get(position - 1).get("DOCTOR_NAME").toString());
                        intent.putExtra("CRATE_DATE", activity.dataList.get(position - 1).get("CRATE_DATE").toString());
                        intent.putExtra("ADOINFO", activity.dataList.get(position - 1).get("ADOINFO").toString());
                        intent.putExtra("ADODATE", activity.dataList.get(position - 1).get("ADODATE").toString());
                        String str = activity.dataList.get(position - 1).get("PRESCRIPTIONID").toString();
                        intent.putExtra("PRESCRIPTIONID", str);
                        activity.startActivity(intent);
                        break;
                    // Type "1" also passes TRACKDOCTOR as the DOCTOR_ID extra and sends no
                    // PRESCRIPTIONID.
                    case "1":
                        Intent intent2 = new Intent(activity.context, HealthFollowDiagnosisActivity.class);
                        intent2.putExtra("TRACKLOGID", activity.dataList.get(position - 1).get("TRACKLOGID").toString());
                        intent2.putExtra("DOCTOR_ID", activity.dataList.get(position - 1).get("TRACKDOCTOR").toString());
                        intent2.putExtra("DOCTOR_NAME", activity.dataList.get(position - 1).get("DOCTOR_NAME").toString());
                        intent2.putExtra("CRATE_DATE", activity.dataList.get(position - 1).get("CRATE_DATE").toString());
                        intent2.putExtra("ADOINFO", activity.dataList.get(position - 1).get("ADOINFO").toString());
                        // For this type the ADODATE extra is filled from the row's NEXT_TIME
                        // field, not from ADODATE.
                        intent2.putExtra("ADODATE", activity.dataList.get(position - 1).get("NEXT_TIME").toString());
                        activity.startActivity(intent2);
                        break;
                    // Type "2" reads no row data and starts HealthFollowRenewActivity with no
                    // extras.
                    case "2":
                        Intent intent3 = new Intent(activity.context, HealthFollowRenewActivity.class);
                        activity.startActivity(intent3);
                        break;
                    // Type "3" sends the same six extras as type "0", but to
                    // HealthFollowFeedbackActivity.
                    case "3":
                        Intent intent4 = new Intent(activity.context, HealthFollowFeedbackActivity.class);
                        intent4.putExtra("TRACKLOGID", activity.dataList.get(position - 1).get("TRACKLOGID").toString());
                        intent4.putExtra("DOCTOR_NAME", activity.dataList.get(position - 1).get("DOCTOR_NAME").toString());
                        intent4.putExtra("CRATE_DATE", activity.dataList.get(position - 1).get("CRATE_DATE").toString());
                        intent4.putExtra("ADOINFO", activity.dataList.get(position - 1).get("ADOINFO").toString());
                        intent4.putExtra("ADODATE", activity.dataList.get(position - 1).get("ADODATE").toString());
                        String str1 = activity.dataList.get(position - 1).get("PRESCRIPTIONID").toString();
                        intent4.putExtra("PRESCRIPTIONID", str1);
                        activity.startActivity(intent4);
                        break;
                }
            }
        } else {
            // The login check relies on the activity's isLoggedIn field rather than reading
            // preferences on each tap.
            ToastUtil.showToast(activity.context, "请先登录");
            activity.startActivity(new Intent(activity.context, UserLoginActivity.class));
        }
    }
}
