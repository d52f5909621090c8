/*
 * Shows one disease's name, type and description, taken from the launching intent's extras, and
 * links onward to doctors and related questions. initData binds an empty question list to
 * SelfDiagnosisConsultAdapter. Tapping the consult area opens DoctorListActivity, and the
 * questions' "more" row opens SelfDiagnosisConsultListActivity with data id 31. The back link
 * closes the screen.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.SelfDiagnosisConsultAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelfDiagnosisDiseaseDetailActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	private TextView diseaseNameText;
	private TextView diseaseSubNameText;
	private TextView diseaseDescText;
	private RelativeLayout moreLayout;
	private ListView treatListView;
	private ListView questionListView;
	private RelativeLayout questionMoreLayout;
	private LinearLayout consultLayout;
	
	private Context context;
	private SelfDiagnosisConsultAdapter questionAdapter;
	private List<Map<String, Object>> treatList;
	/**
	 * Starts empty when it is bound to questionAdapter in initData.
	 */
	private List<Map<String, Object>> questionList;

	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout)findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView)findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView)findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("疾病信息");
	
	}

	@Override
	public void initViews() {
		diseaseNameText = (TextView)findViewById(R.id.tvSelfDiagnosisDiseaseName);
		diseaseSubNameText = (TextView)findViewById(R.id.tvSelfDiagnosisDiseaseSubName);
		diseaseDescText = (TextView)findViewById(R.id.tvSelfDiagnosisDiseaseDesc);
		moreLayout = (RelativeLayout)findViewById(R.id.rlSelfDiagnosisDiseaseMore);
		treatListView = (ListView)findViewById(R.id.lvSelfDiagnosisDiseaseTreat);
		questionListView = (ListView)findViewById(R.id.lvSelfDiagnosisDiseaseQuestion);
		questionMoreLayout = (RelativeLayout)findViewById(R.id.rlSelfDiagnosisDiseaseQuestionMore);
		consultLayout = (LinearLayout) findViewById(R.id.llSelfDiagnosisConsult);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		questionMoreLayout.setOnClickListener(this);
		consultLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;
		treatList = new ArrayList<Map<String, Object>>();
		questionList = new ArrayList<Map<String, Object>>();
		questionAdapter = new SelfDiagnosisConsultAdapter(context);
		questionAdapter.setItems(questionList);
		questionListView.setAdapter(questionAdapter);
		// DiseaseItemClickListener hands on the tapped disease.
		diseaseNameText.setText(getIntent().getStringExtra("Name"));
		diseaseSubNameText.setText(getIntent().getStringExtra("DiseaseType"));
		diseaseDescText.setText(getIntent().getStringExtra("DiseaseConnent"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_self_diagnosis_disease);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		case R.id.llSelfDiagnosisConsult:
			Intent intent1 = new Intent();
			// Here the key carries a String rather than an int, so the receiving screen has to
			// read it with a string getter; an int getter would not find it.
			intent1.putExtra("activity_intent_data_id",
					"疾病对应的医生列表");
			intent1.setClass(context,
					DoctorListActivity.class);
			startActivity(intent1);
			break;
		case R.id.rlSelfDiagnosisDiseaseQuestionMore:
			Intent questionMoreIntent = new Intent(context, SelfDiagnosisConsultListActivity.class);
			// SelfDiagnosisConsultListActivity reads this value with getIntExtra and falls back to
			// 0 if it is missing.
			questionMoreIntent.putExtra("activity_intent_data_id", 31);
			startActivity(questionMoreIntent); 
			break;
		default:
			break;
		}
	}

}
