/*
 * Extends com.c.a.c.a.d<String> with two a overrides that act on AppointmentDateActivity2, and
 * both first dismiss its submitDialog. The override given an exception shows a failure toast and
 * logs the exception message. The override given a response reads response.a as text. If that
 * text's "data" field is true, it locks the form, stores the returned Id as orderId and opens
 * PayActivity for a result; a false or blank reply only shows a toast.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;

import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

class AppointmentDateCallback extends com.c.a.c.a.d<String> {
    final AppointmentDateActivity2 activity;

    AppointmentDateCallback(AppointmentDateActivity2 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(com.c.a.b.b exception, String t) {
        activity.submitDialog.dismiss();
        ToastUtil.showToast(activity.context, "咨询申请失败！");
        AppLog.debug("咨询申请失败: " + exception.getMessage());
    }

    @Override
    public void a(com.c.a.c.e<String> response) {
        activity.submitDialog.dismiss();
        String message = response.a.toString();
        if (ValidateUtils.isNotBlank(message)) {
            if (new JsonParser().getBooleanWithLog(message, "data")) {
                // Disabling the confirm button and both disease inputs keeps the form from being
                // submitted again once an order id exists.
                activity.tvConfirm.setEnabled(false);
                activity.etDiseaseName.setEnabled(false);
                activity.etDiseaseDesc.setEnabled(false);
                activity.orderId = new JsonParser().getStringWithLog(message,
                        "Id");
                ToastUtil.showToast(activity.context, "预约申请成功，前去支付！");
                Intent intent = new Intent(activity.context,
                        PayActivity.class);
                intent.putExtra("id", activity.orderId);
                intent.putExtra("name", "专家视频");
                // The description uses RealName from the first doctorDetail row, so doctorDetail
                // must hold at least one row by the time a reply arrives.
                intent.putExtra("describe", activity.doctorDetail.get(0)
                        .get("RealName").toString() + "医生专家视频费用");
                intent.putExtra("price", activity.price);
                // PayActivity's result comes back to this activity under request code 0.
                activity.startActivityForResult(intent, 0);
            } else {
                ToastUtil.showToast(activity.context,
                        "预约申请失败，"
                                + new JsonParser().getStringWithLog(
                                        message, "mag"));
            }
        } else {
            ToastUtil.showToast(activity.context, "预约申请失败，稍后再试！");
            AppLog.debug("预约申请失败: " + message);
        }
    }
}
