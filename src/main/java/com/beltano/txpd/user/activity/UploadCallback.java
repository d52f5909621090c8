/*
 * Extends com.c.a.c.a.d<String> with two a overrides for TextChatActivity, and both dismiss its
 * progressDialog first. The override given an exception shows a failure toast and logs the
 * exception message. The other reads response.a as text. When that text's "data" field parses to
 * an int above 0, it opens PayActivity for a result with the activity's orderId, doctor name and
 * priceText.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;

import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

class UploadCallback extends com.c.a.c.a.d<String> {
    final TextChatActivity activity;

    UploadCallback(TextChatActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(com.c.a.b.b exception, String t) {
        activity.progressDialog.dismiss();
        ToastUtil.showToast(activity.context, "咨询申请失败！");
        AppLog.debug("咨询申请失败: " + exception.getMessage());
    }

    @Override
    public void a(com.c.a.c.e<String> response) {
        activity.progressDialog.dismiss();
        String message = response.a.toString();
        if (ValidateUtils.isNotBlank(message)) {
            // Success needs data strictly above 0; a value of 0 or below gets the same retry toast
            // as a blank reply.
            if (new JsonParser().getInt(message, "data") > 0) {
                ToastUtil.showToast(activity.context, "咨询申请成功，请前去支付！");
                AppLog.debug("咨询申请成功: " + message);
                Intent intent = new Intent(activity.context,
                        PayActivity.class);
                // The id extra is the activity's existing orderId, not a value read from this
                // reply.
                intent.putExtra("id", activity.orderId);
                intent.putExtra("name", "图文问诊");
                intent.putExtra("describe", activity.doctorName
                        + "医生图文问诊费用");
                intent.putExtra("price", activity.priceText);
                activity.startActivityForResult(intent, 0);
            } else {
                ToastUtil.showToast(activity.context,
                        "咨询申请失败,请不要关闭页面，稍后再试！");
                AppLog.debug("咨询申请失败: " + message);
            }
        } else {
            ToastUtil.showToast(activity.context,
                    "咨询申请失败,请不要关闭页面，稍后再试！");
            AppLog.debug("咨询申请失败: " + message);
        }
    }
}
