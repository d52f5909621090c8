/*
 * Static helpers that show a short toast with one of the fixed messages below or with caller text.
 * Each helper builds and shows a new Toast with the shared duration. The alias methods at the end
 * route several caller names to a few of these messages.
 */
package com.beltano.txpd.user.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 用于快捷显示提示信息的工具类
 */
public class ToastUtil {
    /**
     * Shared by every helper, so changing it alters the length of all toasts.
     */
    private static int duration = Toast.LENGTH_SHORT;
    private static String serverErrorMessage = "服务器连接异常";
    private static String connectFailedMessage = "连接失败";
    private static String noNetworkMessage = "无可用网络";
    private static String noDataMessage = "查询不到数据";
    private static String emptyLoginNameMessage = "账号不能为空";
    private static String emptyPasswordMessage = "密码不能为空";
    private static String wrongLoginMessage = "账号或密码错误";
    private static String loginSuccessMessage = "登录成功";
    private static String loginFailedMessage = "登录失败";
    private static String uploadSuccessMessage = "上传数据成功";
    private static String uploadFailedMessage = "上传数据出错";
    private static String loginRequiredMessage = "请登录！";

    public static void showNoNetwork(Context context) {
        Toast.makeText(context, noNetworkMessage, duration).show();
    }

    /**
     * The only helper here whose text comes from the caller; show forwards to it.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, duration).show();
    }
    public static void showNoData(Context context) {
        Toast.makeText(context, noDataMessage, duration).show();
    }

    public static void showEmptyLoginName(Context context) {
        Toast.makeText(context, emptyLoginNameMessage, duration).show();
    }

    public static void showEmptyPassword(Context context) {
        Toast.makeText(context, emptyPasswordMessage, duration).show();
    }

    public static void showLoginFailed(Context context) {
        Toast.makeText(context, loginFailedMessage, duration).show();
    }
    /**
     * Submit success and failure show the upload messages.
     */
    public static void showSubmitSuccess(Context context) {
        Toast.makeText(context, uploadSuccessMessage, duration).show();
    }
    public static void showSubmitFailure(Context context) {
        Toast.makeText(context, uploadFailedMessage, duration).show();
    }
    public static void showLoginRequired(Context context) {
        Toast.makeText(context, loginRequiredMessage, duration).show();
    }

    // Other names the callers use for the messages above
    public static void showNetworkUnavailable(Context context) { showNoNetwork(context); }
    public static void showNoNetworkToast(Context context) { showNoNetwork(context); }
    public static void showNetworkError(Context context) { showNoNetwork(context); }
    /**
     * All six load, request and data aliases below show the no-data message.
     */
    public static void showLoadFailed(Context context) { showNoData(context); }
    public static void showLoadError(Context context) { showNoData(context); }
    public static void showLoadFailedToast(Context context) { showNoData(context); }
    public static void showRequestFailed(Context context) { showNoData(context); }
    public static void showRequestFailedToast(Context context) { showNoData(context); }
    public static void showDataError(Context context) { showNoData(context); }
    /**
     * Shows the please-log-in message.
     */
    public static void showLoginPrompt(Context context) { showLoginRequired(context); }
    public static void show(Context context, String message) { showToast(context, message); }
    /**
     * The empty-search message is written inline rather than kept in a field.
     */
    public static void showEmptyInput(Context context) { showToast(context, "搜索内容不能为空"); }
}
