/*
 * Process-wide singleton that holds the app's storage directory and seeds its settings
 * preferences. init builds the single instance from a Context and must run before getInstance,
 * which otherwise returns null. initSettings then writes first-run defaults and the current
 * version code.
 */
package com.beltano.txpd.user.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.beltano.txpd.user.R;

public class AppConfig {

    public static String USER_INFO_PREF = "beltano.txpd.user.userinfo";

    public static String SETTING_PREF = "beltano.txpd.user.setting";

    private static AppConfig instance;

    private Context context;

    private String storagePath;

    /**
     * The path is fixed here: with external storage mounted it is the external root plus the
     * package name, as in <root>/<package name>; otherwise it is the app's internal files
     * directory.
     */
    private AppConfig(Context context) {
        this.context = context;

        // 外部存储卡可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storagePath = Environment.getExternalStorageDirectory().getPath() + "/" + this.context.getPackageName();
        } else {
            storagePath = this.context.getFilesDir().getPath();
        }
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls and their contexts are ignored.
     */
    public static void init(Context context) {

        if (instance == null) {
            instance = new AppConfig(context);
        }
    }

    public void initSettings() {

        try {

            // 读取设置
            SharedPreferences messagesPref = context.getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor messagesEditor = messagesPref.edit();

            // 如果未初始化设置，则初始化
            if (!messagesPref.getBoolean("setting_init_done", false)) {

                // 登录状态
                messagesEditor.putBoolean("is_login", false);

                // 初始化完成
                messagesEditor.putBoolean("setting_init_done", true);

                // 设置默认设置
                messagesEditor.putString("server_url", context.getResources().getString(R.string.server_url));

                messagesEditor.putInt("page_number", 1);
                messagesEditor.putInt("page_size", 20);

            }

            // 记录当前版本号
            messagesEditor.putInt("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionCode);

            // 应用配置
            messagesEditor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getStoragePath() {
        return storagePath;
    }

    public String getStorageDir() { return getStoragePath(); }
}
