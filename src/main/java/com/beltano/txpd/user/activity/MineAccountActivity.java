/*
 * Shows the signed-in user's account, with name, photo and contact fields read from the user-info
 * preferences, and taps that lead to profile editing or password change.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的帐户
 */
public class MineAccountActivity extends BaseActivity implements
        View.OnClickListener {
	private Context context;
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText, titleNameText;
	private RelativeLayout editLayout;
	private RelativeLayout changePwdLayout;
	private CircleImageView photoView;
	private TextView nameText, mobilePhoneText, phoneText, weChatText,
			emailText;

	/**
	 * 创建视图
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_account);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("我的账户");
	}

	@Override
	public void initViews() {
		editLayout = (RelativeLayout) findViewById(R.id.rlMineAccountEdit);
		changePwdLayout=(RelativeLayout) findViewById(R.id.rlChangepwd);
		photoView = (CircleImageView) findViewById(R.id.ivMineAccountPhoto);
		nameText = (TextView) findViewById(R.id.tvMineAccountName);
		mobilePhoneText = (TextView) findViewById(R.id.tvMineAccountMobilePhone);
		phoneText = (TextView) findViewById(R.id.tvMineAccountPhone);
		weChatText = (TextView) findViewById(R.id.tvMineAccountWeiXin);
		emailText = (TextView) findViewById(R.id.tvMineAccountEmail);
	}

	@Override
	public void initListeners() {
		titleLeftLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		weChatText.setOnClickListener(this);
		emailText.setOnClickListener(this);
		changePwdLayout.setOnClickListener(this);

	}

	@Override
	public void initData() {
		context = this;
		// Values come only from stored preferences, so a missing key shows as an empty string and
		// no network request is made.
		SharedPreferences dataPref = getSharedPreferences(AppConfig.USER_INFO_PREF,
				Context.MODE_PRIVATE);
		String realName = dataPref.getString("real_name", "");
		String iconUrl = dataPref.getString("photo_url", "");
		String mobilePhone = dataPref
				.getString("mobile_phone", "");
		String email=dataPref
				.getString("email", "");

		AppLog.debug("头像地址: " + iconUrl);
		// Universal Image Loader fetches the photo asynchronously from the stored URL into the
		// circular view.
		ImageLoader.getInstance().displayImage(iconUrl, photoView);
		nameText.setText(realName);
		mobilePhoneText.setText(mobilePhone);
		// The mobile number fills both mobilePhoneText and phoneText; weChatText is not given a
		// value here.
		phoneText.setText(mobilePhone);
		emailText.setText(email);

	}

	@Override
	public void onClick(View v) {
		// Only the back, edit and change-password ids lead anywhere; clicks from the other
		// registered views fall through the switch.
		switch (v.getId()) {
		case R.id.llTitleLeft:
			this.finish();
			break;
		case R.id.rlMineAccountEdit:
			startActivity(new Intent(context, MineAccountEditActivity.class));
			break;
		case R.id.rlChangepwd:
			startActivity(new Intent(context, ChangePwdActivity.class));
			break;

		}
	}
}
