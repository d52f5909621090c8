/*
 * Works as a menu: three tappable rows each open another screen, and the title bar's back link
 * closes this one. Two rows open SelfDiagnosisSelectActivity and the third opens
 * DrugsLibraryListActivity. Each row passes its own integer under "activity_intent_data_id", so
 * the opened screen can tell which row started it.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;

public class SelfDiagnosisActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	private RelativeLayout selfLayout;
	private RelativeLayout diseaseLayout;
	private RelativeLayout drugLayout;
	/**
	 * Set in initData and used as the source of every Intent built in onClick.
	 */
	private Context context;
	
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
		selfLayout = (RelativeLayout)findViewById(R.id.rlSelfDiagnosisSelf);
		diseaseLayout = (RelativeLayout)findViewById(R.id.rlSelfDiagnosisDisease);
		drugLayout = (RelativeLayout)findViewById(R.id.rlSelfDiagnosisDrug);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		selfLayout.setOnClickListener(this);
		diseaseLayout.setOnClickListener(this);
		drugLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_self_diagnosis);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		case R.id.rlSelfDiagnosisSelf:
			Intent selfIntent = new Intent(context, SelfDiagnosisSelectActivity.class);
			// The self and disease rows open the same activity, so 30 versus 31 is the only thing
			// that tells them apart.
			selfIntent.putExtra("activity_intent_data_id", 30);
			startActivity(selfIntent);
			break;
		case R.id.rlSelfDiagnosisDisease:
			Intent diseaseSelectIntent = new Intent(context, SelfDiagnosisSelectActivity.class);
			diseaseSelectIntent.putExtra("activity_intent_data_id", 31);
			startActivity(diseaseSelectIntent);
			break;
		case R.id.rlSelfDiagnosisDrug:
			// The drug row passes 32 even though its target activity differs from the other two
			// rows.
			Intent diseaseListIntent = new Intent(context, DrugsLibraryListActivity.class);
			diseaseListIntent.putExtra("activity_intent_data_id", 32);
			startActivity(diseaseListIntent);
			break;
		default:
			break;
		}
	}
}
