package com.beltano.txpd.user.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 用于快捷显示提示信息的工具类
 */
public class ToastUtil {
    /**
     * Every message uses the short duration.
     */
    private static int duration = Toast.LENGTH_SHORT;
    private static String message1 = "服务器连接异常";
    private static String message2 = "连接失败";
    private static String message3 = "无可用网络";
    private static String message4 = "查询不到数据";
    private static String message5 = "账号不能为空";
    private static String message6 = "密码不能为空";
    private static String message7 = "账号或密码错误";
    private static String message8 = "登录成功";
    private static String message9 = "登录失败";
    private static String message10 = "上传数据成功";
    private static String message11 = "上传数据出错";
    private static String message12 = "请登录！";

    public static void showMessage3(Context context) {
        Toast.makeText(context, message3, duration).show();
    }

    /**
     * Shows any given text; the other methods show fixed messages from the fields above.
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, duration).show();
    }
    public static void showMessage4(Context context) {
        Toast.makeText(context, message4, duration).show();
    }

    public static void showMessage2(Context context) {
        Toast.makeText(context, message5, duration).show();
    }

    public static void showMessage6(Context context) {
        Toast.makeText(context, message6, duration).show();
    }

    public static void showMessage9(Context context) {
        Toast.makeText(context, message9, duration).show();
    }
    public static void showMessage10(Context context) {
        Toast.makeText(context, message10, duration).show();
    }
    public static void showMessage11(Context context) {
        Toast.makeText(context, message11, duration).show();
    }
    public static void showMessage12(Context context) {
        Toast.makeText(context, message12, duration).show();
    }

    // Other names the callers use for the messages above
    public static void showNoNetwork(Context context) { showMessage3(context); }
    public static void showNetworkUnavailable(Context context) { showMessage3(context); }
    public static void showNoNetworkToast(Context context) { showMessage3(context); }
    public static void showNetworkError(Context context) { showMessage3(context); }
    public static void showLoadFailed(Context context) { showMessage4(context); }
    public static void showLoadError(Context context) { showMessage4(context); }
    public static void showLoadFailedToast(Context context) { showMessage4(context); }
    public static void showRequestFailed(Context context) { showMessage4(context); }
    public static void showRequestFailedToast(Context context) { showMessage4(context); }
    public static void showDataError(Context context) { showMessage4(context); }
    public static void showNoData(Context context) { showMessage4(context); }
    public static void showLoginPrompt(Context context) { showMessage12(context); }
    public static void showLoginRequired(Context context) { showMessage12(context); }
    public static void showEmptyLoginName(Context context) { showMessage2(context); }
    public static void showEmptyPassword(Context context) { showMessage6(context); }
    public static void showLoginFailed(Context context) { showMessage9(context); }
    public static void showSubmitSuccess(Context context) { showMessage10(context); }
    public static void showSubmitFailure(Context context) { showMessage11(context); }
    public static void show(Context context, String message) { showToast(context, message); }
    public static void showEmptyInput(Context context) { showToast(context, "搜索内容不能为空"); }
}
