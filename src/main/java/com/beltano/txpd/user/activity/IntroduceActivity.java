/*
 * Shows a feature introduction chosen by a type string in the starting intent, with login and
 * register buttons. initData picks a logo, a title and step-by-step text for one of six types.
 * onResume checks the saved login flag and closes the page whenever it is true, so coming back
 * here with the flag set dismisses it.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.util.AppConfig;

/**
 * 功能介绍（已登录时关闭）
 *
 */
public class IntroduceActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	
	private LinearLayout backButton;
	private TextView titleLeftText;
	private TextView titleText;
	
	private TextView titleView;
	private TextView infoText;
	private ImageView logoImage;
	private TextView loginButton;
	private TextView registerButton;
	
	@Override
	public void initTitle() {
		backButton = (LinearLayout)findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView)findViewById(R.id.tvTitleLeft);
		titleText = (TextView)findViewById(R.id.tvTitleName);
		
		titleLeftText.setText("返回");
		titleText.setText("功能简介");
	}

	@Override
	public void initViews() {
		titleView = (TextView)findViewById(R.id.tvTitle);
		infoText = (TextView)findViewById(R.id.tvInfo);
		loginButton = (TextView)findViewById(R.id.tvLogin);
		registerButton = (TextView)findViewById(R.id.tvRegister);
		logoImage = (ImageView)findViewById(R.id.ivLogo);
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The intent must carry extras with a type string; missing extras, or a null type reaching
		// the string switch, throws NullPointerException.
		String type = extras.getString("type");
		
		// Cases compare exact label strings; a type that matches none of them leaves the layout's
		// default logo and text.
		switch(type){
		case "在线诊疗":
			logoImage.setImageResource(R.mipmap.img_online_chat);
			titleView.setText(getString(R.string.online_diagnosis_treatment));
			infoText.setText("即时视频，申请专家进行在线诊疗 \n"
							+"1.选择医生，挂号申请；"
							+" \n"
							+"2.医生同意后，缴费；" 
							+" \n"
							+"3.排队候诊；"
							+" \n"
							+"4.叫号，开始视频诊疗；"
							+" \n"
							+"5.结束诊疗，医生开出诊疗单；"
							+" \n");
			break;
		case "预约诊疗":
			logoImage.setImageResource(R.mipmap.img_appointment_chat);
			titleView.setText(getString(R.string.appointment_diagnosis_treatment));
			infoText.setText("专家视频，预约专家进行在线诊疗"
							+" \n"
							+"1.申请专家及时间段(需提前至少1小时提出申请）；"
							+" \n"
							+"2.支付；" 
							+" \n"
							+"3.等待短信通知进行看病；"
							+" \n"
							+"4.开始视频诊疗；" 
							+" \n"
							+"5.结束诊疗，医生开出诊疗单；" 
							+" \n");
			break;
		case "诊后关怀":
			logoImage.setImageResource(R.mipmap.img_search_office);
			titleView.setText(getString(R.string.tips_chat_text));
			infoText.setText(" 专业医师通过用户上传的图片、文字对用户进行诊疗，并给出诊疗结果"
							+" \n"
							+"1、申请图文咨询"
							+" \n"
							+"2、支付；" 
							+" \n"
							+"3、24小时内向医生咨询有效。" 
							+" \n");
			break;
		case "绿色通道":
			logoImage.setImageResource(R.mipmap.img_home_doctor);
			titleView.setText("绿色通道");
			// This type gets a logo and a title but an empty description.
			infoText.setText("");
			break;
		case "专家面诊":
			logoImage.setImageResource(R.mipmap.img_mine_diagnosis);
			titleView.setText(getString(R.string.offline_diagnosis_treatment));
			infoText.setText("专家面诊，预约专家线下面对面诊疗"
							+" \n"
							+"1.申请专家及时间段(需提前至少1小时提出申请）；"
							+" \n"
							+"2.支付；" 
							+" \n"
							+"3.在手机app中获取看病二维码；"
							+" \n"
							+"4、在预定时间和地点，找医生扫码看病，若无法找到医生请联系客服电话；"
							+" \n");
			break;
		case "家庭医生":
			logoImage.setImageResource(R.mipmap.img_search_doctor);
			titleView.setText("家庭医生");
			infoText.setText("成为家庭医生定制会员，享受在线诊疗、预约诊疗、图文咨询等打包优惠，即将推出，敬请期待！");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llTitleLeft:
			// 返回
			finish();
			break;
		case R.id.tvLogin:
			// 登录
			Intent intent = new Intent(context, UserLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.tvRegister:
			// 注册
			intent = new Intent(context, UserRegisterActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that its views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.activity_introduce);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 已登录则关闭本页
		SharedPreferences sharedPreferences = context.getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		boolean loginFlag = sharedPreferences.getBoolean("is_login", false);
		
		if(loginFlag){
			finish();
		}
	}
}
