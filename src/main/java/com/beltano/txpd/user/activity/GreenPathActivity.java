/*
 * A menu screen with three entries and a back item in the title bar. Each entry opens another
 * activity: offline-appointment doctors, online-appointment doctors or hospital appointments, and
 * the back item finishes this screen. The title text comes from the green_path string resource.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;

/**
 * 绿色通道
 * 
 */
public class GreenPathActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;

	private LinearLayout offlineAppointmentLayout;
	private LinearLayout onlineAppointmentLayout;
	private LinearLayout hospitalAppointmentLayout;

	private Context context;


	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
		titleNameText.setText(getResources().getString(R.string.green_path));
	}

	@Override
	public void initView() {
		offlineAppointmentLayout = (LinearLayout) findViewById(R.id.ll1);
		onlineAppointmentLayout = (LinearLayout) findViewById(R.id.ll2);
		hospitalAppointmentLayout = (LinearLayout) findViewById(R.id.ll3);
	}

	@Override
	public void initListener() {
		titleLeftLayout.setOnClickListener(this);

		offlineAppointmentLayout.setOnClickListener(this);
		onlineAppointmentLayout.setOnClickListener(this);
		hospitalAppointmentLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// onClick builds its intents with this context, so initData must run before any entry is
		// tapped.
		context = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so its views exist for any lookups made during
		// the base class's creation.
		setContentView(R.layout.activity_green_path);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View arg0) {
		// Each entry's id is mapped to one target activity; any other id is ignored.
		switch (arg0.getId()) {
		case R.id.ll1:
			// 找医生
			Intent searchDoctorIntent = new Intent(context, OfflineAppointmentDoctorListActivity.class);
			startActivity(searchDoctorIntent);
			break;
		case R.id.ll2:

			// 找医生
			Intent searchDoctorIntent12 = new Intent(context, OnlineAppointmentDoctorListActivity.class);
			startActivity(searchDoctorIntent12);
			break;
		case R.id.ll3:

			Intent check3 = new Intent(context, AppointmentHospitalActivity.class);
			startActivity(check3);
			break;
		case R.id.llTitleLeft:
			finish();
			break;
		}
	}
}
