/*
 * Settings screen with a notification checkbox and the app's version number. The checkbox starts
 * from AppSettings.NotificationCache. Each change goes to that cache, to SETTING_PREF under
 * "notification_toggle" (which UserApplication reads back on the next start) and to NIMClient
 * straight away. The version is read from SETTING_PREF and shows 0 if it was never written.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.settings.AppSettings;
import com.beltano.txpd.user.util.AppConfig;
import com.netease.nimlib.sdk.NIMClient;

/**
 * 功能：系统设置（消息提醒开关、当前版本）
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Context context;

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;

	private CheckBox notifyCheck;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("系统设置");
	}

	@Override
	public void initViews() {
		notifyCheck = (CheckBox) findViewById(R.id.cbSettingNotify);
		versionText = (TextView) findViewById(R.id.tvSettingVersion);
	}

	@Override
	public void initData() {
		// The listener is set only after the stored state is shown, so showing it sends nothing
		// to NIM.
		notifyCheck.setChecked(AppSettings.NotificationCache.getNotificationToggle());
		notifyCheck.setOnCheckedChangeListener(this);
		// version_code is written by AppConfig.initSettings on every start.
		versionText.setText("当前版本：" + context.getSharedPreferences(AppConfig.SETTING_PREF,
				MODE_PRIVATE).getInt("version_code", 0));
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 消息提醒开关，登录时 UserLoginActivity 按此值设置云信通知
		AppSettings.NotificationCache.setNotificationToggle(isChecked);
		// commit writes synchronously, so the new value is stored before NIM is toggled.
		context.getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE).edit()
				.putBoolean("notification_toggle", isChecked).commit();
		// Applies the choice to the running NIM session at once, without waiting for the next
		// login.
		NIMClient.toggleNotification(isChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		}
	}
}
