/*
 * Shows a follow-up reminder built from the launching intent's extras: doctor name, creation date
 * and appointment date, plus the doctor id. Both action buttons pass that doctor id onward in two
 * ways, as the "activity_intent_data_id" extra and through DoctorSelection.setSelectedDoctorId,
 * then open either the appointment date screen or the consultation classify screen. The back item
 * finishes the activity.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.session.DoctorSelection;

/**
 * 健康随访跳转，复诊提醒界面
 * 
 */
public class HealthFollowDiagnosisActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	private Button appointmentButton;
	private Button onlineTreatmentButton;
	private TextView doctorNameText;
	private TextView createTimeText;
	private TextView timeText;

	/**
	 * Each field defaults to an empty string and keeps that value when the intent has no extras.
	 */
	private String trackLogId = "";
	private String pendingText = "";
	private String doctorId = "";

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("复诊提醒");
	}

	@Override
	public void initView() {
		appointmentButton = (Button) findViewById(R.id.btnAppointment);
		onlineTreatmentButton = (Button) findViewById(R.id.btnOnlineTreatment);

		doctorNameText = (TextView) findViewById(R.id.tvDoctorName);
		createTimeText = (TextView) findViewById(R.id.tvCreateTime);
		timeText = (TextView) findViewById(R.id.tvTime);

	}

	@Override
	public void initListener() {
		titleLeftLayout.setOnClickListener(this);
		appointmentButton.setOnClickListener(this);
		onlineTreatmentButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;

		// Each extra is read separately; a missing DOCTOR_ID key makes doctorId null instead of
		// its empty default, and that value is passed on.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			trackLogId = bundle.getString("TRACKLOGID");
			doctorNameText.setText(bundle.getString("DOCTOR_NAME"));
			createTimeText.setText(bundle.getString("CRATE_DATE"));
			timeText.setText(bundle.getString("ADODATE"));

			doctorId = bundle.getString("DOCTOR_ID");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_health_follow_diagnosis);
		super.onCreate(savedInstanceState);
	}

	private Context context;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		case R.id.btnAppointment:
			Intent appointmentIntent = new Intent(context, AppointmentDateActivity2.class);
			// The doctor id is also stored through DoctorSelection before the next screen starts,
			// so it is set by the time that screen is launched.
			appointmentIntent.putExtra("activity_intent_data_id", doctorId);
			DoctorSelection.setSelectedDoctorId(doctorId);
			startActivity(appointmentIntent);

			break;
		case R.id.btnOnlineTreatment:
			Intent intent = new Intent(context, ConsultClassifyActivity.class);
			intent.putExtra("activity_intent_data_id", doctorId);
			DoctorSelection.setSelectedDoctorId(doctorId);
			startActivity(intent);

			break;
		}
	}
}
