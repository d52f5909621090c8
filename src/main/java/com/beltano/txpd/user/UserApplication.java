/*
 * Runs once per process, before any screen, and sets up app configuration and default settings,
 * logging, the cached notification toggle, the notification context and the shared image loader.
 * The toggle is read from SETTING_PREF under "notification_toggle" and defaults to true when
 * SettingActivity has never saved it.
 */
package com.beltano.txpd.user;

import android.app.Application;

import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.settings.AppSettings;
import com.beltano.txpd.user.util.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：在任何界面之前完成全局初始化
 */
public class UserApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // 应用配置与默认设置
        AppConfig.init(this);
        AppConfig.getInstance().initSettings();
        // AppLog gets the application context rather than an activity, so it stays valid for the
        // whole process.
        AppLog.setContext(this);
        // 消息提醒开关（系统设置中保存）
        AppSettings.NotificationCache.setNotificationToggle(getSharedPreferences(AppConfig.SETTING_PREF,
                MODE_PRIVATE).getBoolean("notification_toggle", true));

        // 通知配置所用的上下文
        NotificationConfigFactory.setContext(this);

        // 图片加载
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
