/*
 * Shows one disease from fields passed in the launch extras, with no network request. It displays
 * the name, the type and a description cut to 72 characters that expands on tap. It also has
 * cause, clinical and complication sections that open and close on tap. The doctor row opens the
 * doctor list.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.ValidateUtils;

public class DiseaseDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;

	private TextView nameText;
	private TextView typeText;
	private TextView remarkText;
	private TextView remarkAllText;

	private LinearLayout nosogenesisLayout;
	private TextView nosogenesisText;
	private LinearLayout clinicalLayout;
	private TextView clinicalText;
	private LinearLayout complicationLayout;
	private TextView complicationText;

	private LinearLayout doctorLayout;
	private LinearLayout consultLayout;

	private String diseaseId;
	private String diseaseName;
	private String departmentId;
	private String departmentName;
	private String diseaseContent;
	private String diseaseReason;
	private String diseasePerformance;
	private String diseaseOther;
	private String diseaseType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_disease_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
	}

	@Override
	public void findViews() {
		nameText = (TextView) findViewById(R.id.tvDiseaseDetailName);
		typeText = (TextView) findViewById(R.id.tvDiseaseDetailType);
		remarkText = (TextView) findViewById(R.id.tvDiseaseDetailRemark);
		remarkAllText = (TextView) findViewById(R.id.tvDiseaseDetailRemarkAll);
		nosogenesisLayout = (LinearLayout) findViewById(R.id.llDiseaseDetailNosogenesis);
		nosogenesisText = (TextView) findViewById(R.id.tvDiseaseDetailNosogenesis);
		clinicalLayout = (LinearLayout) findViewById(R.id.llDiseaseDetailClinical);
		clinicalText = (TextView) findViewById(R.id.tvDiseaseDetailClinical);
		complicationLayout = (LinearLayout) findViewById(R.id.llDiseaseDetailComplication);
		complicationText = (TextView) findViewById(R.id.tvDiseaseDetailComplication);
		doctorLayout = (LinearLayout) findViewById(R.id.llDiseaseDetailDoctor);
		consultLayout = (LinearLayout) findViewById(R.id.llDiseaseDetailConsult);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		remarkAllText.setOnClickListener(this);
		nosogenesisLayout.setOnClickListener(this);
		clinicalLayout.setOnClickListener(this);
		complicationLayout.setOnClickListener(this);
		doctorLayout.setOnClickListener(this);
		consultLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;

		// Every field starts as "", so each is non-null when there are no extras.
		diseaseId = "";
		diseaseName = "";
		departmentId = "";
		departmentName = "";
		diseaseContent = "";
		diseaseReason = "";
		diseasePerformance = "";
		diseaseOther = "";
		diseaseType = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With extras, each field takes getString's value, which is null for a missing key.
			// DiseaseConnent must be present, since its length is read below.
			diseaseId = bundle.getString("ID");
			diseaseName = bundle.getString("Name");
			departmentId = bundle.getString("DepartmentId");
			departmentName = bundle.getString("DepartmentName");
			diseaseContent = bundle.getString("DiseaseConnent");
			diseaseReason = bundle.getString("DiseaseReason");
			diseasePerformance = bundle.getString("DiseasePerform");
			diseaseOther = bundle.getString("DiseaseOther");
			diseaseType = bundle.getString("DiseaseType");
		}

		// Descriptions over 72 characters show the first 72 and reveal the expand link. For
		// example, 100 characters shows 72 with the link; 60 characters shows all 60 with the link
		// hidden.
		if (diseaseContent.length() > 72) {
			remarkAllText.setVisibility(View.VISIBLE);
			remarkText.setText(diseaseContent.substring(0, 72));
		} else {
			remarkAllText.setVisibility(View.GONE);
			remarkText.setText(diseaseContent);
		}
		typeText.setText(diseaseType);
		// The name and the title both fall back to "疾病详情" when the name is blank.
		nameText.setText(ValidateUtils.isBlank(diseaseName) ? "疾病详情"
				: diseaseName);
		titleNameText.setText(ValidateUtils.isBlank(diseaseName) ? "疾病详情"
				: diseaseName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		case R.id.tvDiseaseDetailRemarkAll:
			// The shown length decides the toggle. With 72 or fewer characters the text is cut, so
			// the full text and the hide label replace it. With more, it is expanded, so it is cut
			// back to 72. The link shows only for text over 72, so the two states always differ.
			if (remarkText.getText().length() <= 72) {
				remarkAllText.setText("点击隐藏部分内容");
				remarkText.setText(diseaseContent);
			} else {
				remarkAllText.setText("点击查看全部内容");
				remarkText.setText(diseaseContent.substring(0, 72));
			}
			break;
		case R.id.llDiseaseDetailNosogenesis:
			// A section's text is filled in only when the section opens; closing just hides it.
			if (nosogenesisText.getVisibility() == View.GONE) {
				nosogenesisText.setVisibility(View.VISIBLE);
				nosogenesisText.setText(diseaseReason);
			} else {
				nosogenesisText.setVisibility(View.GONE);
			}
			break;
		case R.id.llDiseaseDetailClinical:
			if (clinicalText.getVisibility() == View.GONE) {
				clinicalText.setVisibility(View.VISIBLE);
				clinicalText.setText(diseasePerformance);
			} else {
				clinicalText.setVisibility(View.GONE);
			}
			break;
		case R.id.llDiseaseDetailComplication:
			if (complicationText.getVisibility() == View.GONE) {
				complicationText.setVisibility(View.VISIBLE);
				complicationText.setText(diseaseOther);
			} else {
				complicationText.setVisibility(View.GONE);
			}
			break;
		case R.id.llDiseaseDetailDoctor:
			Intent intent = new Intent(context, DoctorListActivity.class);
			// The doctor list receives a fixed label as activity_intent_data_id; no disease id is
			// sent.
			intent.putExtra("activity_intent_data_id", "疾病对应的医生列表");
			startActivity(intent);
			break;
		}
	}

}
