/*
 * Handles the outcome of saving account edits. Both overrides first dismiss the activity's loading
 * dialog, then report with a toast and a debug log. Success requires a non-blank response whose
 * data key parses as true. Only then are the activity's emailValue and addressValue, plus the
 * response's msg value as photo_url, written to the user info preferences.
 */
package com.beltano.txpd.user.activity;

import android.app.Activity;
import android.content.SharedPreferences;

import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

class MineAccountEditCallback extends com.c.a.c.a.d<String> {

    final MineAccountEditActivity activity;

    MineAccountEditCallback(MineAccountEditActivity mineAccountEditActivity) {
        activity = mineAccountEditActivity;
    }

    /**
     * This overload shows the save-failed toast and logs the exception's message.
     */
    @Override
    public void a(com.c.a.b.b ex, String exceptionMessage) {
        activity.loadingDialog.dismiss(); //取消加载
        ToastUtil.showToast(activity.context, "保存失败！");
        AppLog.debug("保存失败: " + ex.getMessage());
    }

    @Override
    public void a(com.c.a.c.e<String> result) {
        activity.loadingDialog.dismiss(); //取消加载
        // The response text comes from the result's a field. A blank string takes the same failure
        // path as data being false.
        String jsonString = result.a.toString();
        if (ValidateUtils.isNotBlank(jsonString)) {
            JsonParser jsonParser = new JsonParser();
            boolean isSuccess = jsonParser.getBooleanWithLog(jsonString, "data");
            if (isSuccess) { //保存成功后将值更新到session
                ToastUtil.showToast(activity.context, "已成功保存！");
                AppLog.debug("已成功保存: " + jsonString);
                SharedPreferences settings = activity.getSharedPreferences(AppConfig.USER_INFO_PREF, Activity.MODE_PRIVATE);
                // Each key is committed separately and synchronously, so every commit finishes
                // before the next key is written.
                settings.edit().putString("email", activity.emailValue).commit();     //邮箱
                settings.edit().putString("address", activity.addressValue).commit(); //地址
                settings.edit().putString("photo_url", new JsonParser().getStringWithLog(jsonString, "msg")).commit(); //照片地址
            } else {
                ToastUtil.showToast(activity.context, "保存失败！");
                AppLog.debug("保存失败: " + jsonString);
            }
        } else {
            ToastUtil.showToast(activity.context, "保存失败！");
            AppLog.debug("保存失败: " + jsonString);
        }
    }
}
