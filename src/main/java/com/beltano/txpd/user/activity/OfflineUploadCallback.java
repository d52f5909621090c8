/*
 * Handles the outcome of an offline appointment request for the owning AppointmentOfflineActivity.
 * Every path first dismisses that activity's progressDialog and then shows a toast and logs. Only
 * a non-blank response whose "rows" value is true finishes the screen; every other outcome leaves
 * it open so the user can try again.
 */
package com.beltano.txpd.user.activity;

import com.c.a.b.b;
import com.c.a.c.a.d;
import com.c.a.c.e;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

/**
 * Handles the result of a 线下预约 request.
 */
class OfflineUploadCallback extends d<String> {

    final AppointmentOfflineActivity activity;

    OfflineUploadCallback(AppointmentOfflineActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows a generic failure toast and logs only the exception's message; strMsg is not used.
     */
    @Override
    public void a(b exception, String strMsg) {
        activity.progressDialog.dismiss();
        ToastUtil.showToast(activity.context, "预约申请失败！");
        AppLog.debug("预约申请失败: " + exception.getMessage());
    }

    @Override
    public void a(e<String> responseInfo) {
        activity.progressDialog.dismiss();
        // A blank string here leads to the retry-later toast in the outer else branch.
        String strResult = responseInfo.a.toString();
        if (ValidateUtils.isNotBlank(strResult)) {
            // Success is read from the boolean at key "rows", as for the hospital request.
            Boolean isSuccess = new JsonParser().getBooleanWithLog(strResult, "rows");
            if (isSuccess) {
                ToastUtil.showToast(activity.context, "预约申请成功！");
                AppLog.debug("预约申请成功: " + strResult);
                ((AppointmentOfflineActivity) activity.context).finish();
            } else {
                // A false "rows" value appends the server's "msg" text to the failure toast.
                ToastUtil.showToast(activity.context, "预约申请失败," + new JsonParser().getStringWithLog(strResult, "msg"));
                AppLog.debug("预约申请失败: " + strResult);
            }
        } else {
            ToastUtil.showToast(activity.context, "预约申请失败,请不要关闭页面，稍后再试！");
            AppLog.debug("预约申请失败: " + strResult);
        }
    }
}
