/*
 * Handles the reply to the hospital appointment's consult request. Both overloads dismiss the
 * progress dialog first. The overload taking b logs the exception's message and shows a failure
 * toast. The overload taking e reads the body and treats a true "rows" value as success, which
 * closes the screen; otherwise it shows the server's "msg" text or a fixed retry hint.
 */
package com.beltano.txpd.user.activity;

import com.c.a.b.b;
import com.c.a.c.a.d;
import com.c.a.c.e;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

class HospitalConsultCallback extends d<String> {

    final AppointmentHospitalActivity activity;

    HospitalConsultCallback(AppointmentHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(b exception, String strMsg) {
        activity.progressDialog.dismiss();
        ToastUtil.showToast(activity.context, "咨询申请失败！");
        AppLog.debug("咨询申请失败: " + exception.getMessage());
    }

    @Override
    public void a(e<String> responseInfo) {
        activity.progressDialog.dismiss();
        String strResult = responseInfo.a.toString();
        if (ValidateUtils.isNotBlank(strResult)) {
            Boolean isSuccess = new JsonParser().getBooleanWithLog(strResult, "rows");
            if (isSuccess) {
                ToastUtil.showToast(activity.context, "咨询申请成功！");
                AppLog.debug("咨询申请成功: " + strResult);
                ((AppointmentHospitalActivity) activity.context).finish();
            } else {
                // When the flag is false, the server's "msg" text is added to the toast so the
                // user sees the stated reason.
                ToastUtil.showToast(activity.context, "咨询申请失败," + new JsonParser().getStringWithLog(strResult, "msg"));
                AppLog.debug("咨询申请失败: " + strResult);
            }
        } else {
            // A blank body carries no server message, so a fixed hint asks the user to keep the
            // page open and try again later.
            ToastUtil.showToast(activity.context, "咨询申请失败,请不要关闭页面，稍后再试！");
            AppLog.debug("咨询申请失败: " + strResult);
        }
    }
}
