/*
 * Handles the two outcomes of saving a medical record for AddMedicalRecordActivity. The override
 * that receives e dismisses submitDialog, shows the save-failed toast and logs the message. The
 * other reads the response text from r.a and takes the integer under data as the new record id. A
 * positive id either leads to a follow-up submit or a success toast. A blank response or an id of
 * 0 or below shows the save-failed toast.
 */
package com.beltano.txpd.user.activity;

import android.os.AsyncTask;

import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

class SaveRecordCallback extends com.c.a.c.a.d<String> {
    final AddMedicalRecordActivity activity;

    SaveRecordCallback(AddMedicalRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.c.a.b.b e, String data) {
        activity.submitDialog.dismiss();
        ToastUtil.showToast(activity.context, "保存失败！");
        AppLog.debug("保存失败: " + e.getMessage());
    }

    @Override
    public void a(com.c.a.c.e<String> r) {
        String responseString = r.a.toString();

        if (ValidateUtils.isNotBlank(responseString)) {
            // Example: a response whose data is 42 gives recordId 42, which passes the positive
            // check below.
            int recordId = new JsonParser().getInt(responseString, "data");

            if (recordId > 0) {
                // Record type 1 copies the entered name, age, title, description and sex into
                // UserSession and keeps the id as a string on the activity. It then starts
                // RecordSubmitTask if the network is available. This path shows no success toast
                // here.
                if (activity.recordType.equals("1")) {
                    // 更新个人信息
                    UserSession.setName(activity.name);
                    UserSession.setAge(activity.age);
                    UserSession.setTitle(activity.title);
                    UserSession.setSelfDescription(activity.selfDescription);
                    UserSession.setSex(ValidateUtils.parseInt(activity.sex));
                    activity.recordId = String.valueOf(recordId);

                    if (NetworkHelper.isNetworkAvailable(activity.context)) {
                        activity.new RecordSubmitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ToastUtil.showNetworkUnavailable(activity.context);
                    }
                } else {
                    ToastUtil.showToast(activity.context, "保存成功！");
                    AppLog.debug("保存成功: " + responseString);
                }
            } else {
                ToastUtil.showToast(activity.context, "保存失败！");
                AppLog.debug("保存失败: " + responseString);
            }
        } else {
            ToastUtil.showToast(activity.context, "保存失败！");
            AppLog.debug("保存失败: " + responseString);
        }

        // Reached on every branch of this override. Because executeOnExecutor returns at once, for
        // record type 1 the dialog closes as soon as RecordSubmitTask is queued, not when it
        // finishes.
        activity.submitDialog.dismiss();
    }
}
