/*
 * Handles the reply to the consult request on the text and picture chat screen. Both overloads of
 * a dismiss the loading dialog first. The overload taking b and a message shows an error toast and
 * logs the exception's message. The overload taking e reads the response body as a string and
 * checks its "data" flag; when the flag is true it reloads the questions through
 * LoadQuestionsTask.
 */
package com.beltano.txpd.user.activity;

import android.os.AsyncTask;

import com.c.a.b.b;
import com.c.a.c.a.d;
import com.c.a.c.e;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

class ConsultRequestCallback extends d<String> {

    final TextPicChatActivity activity;

    ConsultRequestCallback(TextPicChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(b exception, String strMsg) {
        activity.loadingDialog.dismiss();
        ToastUtil.showToast(activity.context, "添加图片失败！");
        AppLog.debug("咨询申请失败: " + exception.getMessage());
    }

    @Override
    public void a(e<String> responseInfo) {
        activity.loadingDialog.dismiss();
        String strResult = responseInfo.a.toString();
        // A blank body and a false "data" flag both end in the same error toast, and the raw body
        // is logged.
        if (ValidateUtils.isNotBlank(strResult)) {
            Boolean isSuccess = new JsonParser().getBooleanWithLog(strResult, "data");
            if (isSuccess) {
                AppLog.debug("咨询申请成功: " + strResult);
                activity.new LoadQuestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showToast(activity.context, "添加图片失败！");
                AppLog.debug("咨询申请失败: " + strResult);
            }
        } else {
            ToastUtil.showToast(activity.context, "添加图片失败！");
            AppLog.debug("咨询申请失败: " + strResult);
        }
    }
}
