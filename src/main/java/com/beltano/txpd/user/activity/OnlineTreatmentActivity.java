/*
 * Entry screen for appointment treatment, with a back button in the title bar and two choices.
 * onClick sends each tap by view id: one choice opens DoctorListActivity with a fixed title extra,
 * and the other opens OfficeDiseaseSelectActivity.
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
 * 在线诊疗
 */
public class OnlineTreatmentActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;	
	private TextView titleNameText;
	
	private LinearLayout doctorLayout;
	private LinearLayout officeLayout;
	
	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		
		titleLeftText.setText("返回");
		titleNameText.setText("预约诊疗");
	}

	@Override
	public void initViews() {
		doctorLayout = (LinearLayout) findViewById(R.id.llOnlineTreatmentDoctor);
		officeLayout = (LinearLayout) findViewById(R.id.llOnlineTreatmentOffice);
	}

	@Override
	public void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		doctorLayout.setOnClickListener(this);
		officeLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// onClick builds its intents from context, so context has to be set before any tap is
		// handled.
		context = this;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		case R.id.llOnlineTreatmentDoctor: // 选择医生
			// The extra passes a fixed label string under the key activity_intent_data_id to the
			// doctor list screen.
			startActivity(new Intent(context, DoctorListActivity.class).putExtra("activity_intent_data_id", "推荐医生列表"));
			break;
		case R.id.llOnlineTreatmentOffice: // 选择科室
			startActivity(new Intent(context, OfficeDiseaseSelectActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate runs, which is the same order the doctor
		// list screen uses.
		setContentView(R.layout.activity_online_treatment);
		super.onCreate(savedInstanceState);
	}

}
