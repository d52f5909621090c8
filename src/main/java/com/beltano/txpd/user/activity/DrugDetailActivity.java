/*
 * Shows one drug's details, passed in as intent extras, and lets the user go from it to the online
 * treatment doctor list. initData fills the name, usage, pharmacological action and function
 * fields from the extras, and the button starts MineOnlineTreatmentDoctorList.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;

public class DrugDetailActivity extends BaseActivity implements OnClickListener {

	private Context context;
	
	private LinearLayout backLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	
	private Button onlineTreatmentButton;
	
	private TextView usageText;

	private TextView pharmacologyText;

	private TextView functionText;

	private TextView nameText;
	@Override
	public void initTitle() {
		backLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		
		titleLeftText.setText("返回");
		titleNameText.setText("药品详情");
	}

	@Override
	public void findViews() {
		onlineTreatmentButton = (Button) findViewById(R.id.btnOnlineTreatment);
		
		usageText = (TextView) findViewById(R.id.tvUSAGE);

		pharmacologyText = (TextView) findViewById(R.id.tvPHARMACOLOGICAL_ACTION);

		functionText = (TextView) findViewById(R.id.tvFUNCTIONS);

		nameText = (TextView) findViewById(R.id.tvName);
	}
	

	@Override
	public void setListeners() {
		backLayout.setOnClickListener(this);
		
		onlineTreatmentButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this; 
		// Keys are matched exactly as written, with "name" in lower case unlike the others.
		// Without extras the fields keep the layout's text.
		Bundle bundle=this.getIntent().getExtras();
		if (bundle != null) {		
			usageText.setText(bundle.getString("USAGE"));
			pharmacologyText.setText(bundle.getString("PHARMACOLOGICAL_ACTION"));
			functionText.setText(bundle.getString("FUNCTIONS"));
			nameText.setText(bundle.getString("name"));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {		
			case R.id.llTitleLeft: 
				finish(); break;
				
			case R.id.btnOnlineTreatment:
				// The new screen gets no extras from here, so the drug being viewed is not passed
				// on.
				startActivity(new Intent(context,MineOnlineTreatmentDoctorList.class));
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views exist if the base class looks them
		// up during creation.
		setContentView(R.layout.activity_drug_detail);
		super.onCreate(savedInstanceState);
	}

}
