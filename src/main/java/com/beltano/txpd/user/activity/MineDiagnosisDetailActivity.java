/*
 * Shows one entry from the user's record folder, filling the title bar and five text fields from
 * intent extras and making no network request. MineDiagnosisListActivity puts these extras when a
 * row is tapped. The layout is set in onCreate, initTitle and findViews look up the views,
 * setListeners wires the back button, and initData copies the extras into the views. The views
 * must therefore be found before initData runs.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineDiagnosisDetailActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText, titleText, timeText, doctorText,
			diseaseText, diagnosisDoctorText, prescriptionText;
	private Context context;
	private List<Map<String, Object>> dataList;

	private Dialog loadingDialog;

	private String dataId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that any findViewById call made during the
		// base class's setup finds this screen's views.
		setContentView(R.layout.activity_mine_diagnosis_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
		titleText.setText("诊疗详情");

	}

	@Override
	public void findViews() {
		timeText = (TextView) findViewById(R.id.tvTime);
		doctorText = (TextView) findViewById(R.id.tvDoctor);
		diseaseText = (TextView) findViewById(R.id.tvDisease);
		diagnosisDoctorText = (TextView) findViewById(R.id.tvDiagnosisDetailDoctor);
		prescriptionText = (TextView) findViewById(R.id.tvDiagnosisDetailPrescription);

	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;
		dataList = new ArrayList<Map<String, Object>>();
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

		Intent intent = getIntent();
		// The record ID is stored, but the visible fields come only from the other extras. Each
		// key here must match the key the list screen puts, including the spelling CRATE_DATE.
		dataId = intent.getStringExtra("activity_intent_data_id"); // 病历夹ID

		timeText.setText(intent.getStringExtra("CRATE_DATE")); // 诊疗日期
		doctorText.setText(intent.getStringExtra("doctor_name")); // 诊疗医生
		diseaseText.setText(intent.getStringExtra("ILLNESS")); // 疾病
		diagnosisDoctorText.setText(intent.getStringExtra("TENTATIVE_DIAGNOSIS")); // 初步诊断
		prescriptionText.setText(intent.getStringExtra("CONTENT")); // 处置建议

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			// The back area in the title bar only finishes this screen; no result is returned.
			finish();
			break;
		default:
			break;
		}
	}
}
