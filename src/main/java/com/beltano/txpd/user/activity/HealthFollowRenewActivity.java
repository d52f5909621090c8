/*
 * Shows a renewal reminder screen: its back area closes the screen and its pay button opens
 * PayActivity. initListeners uses the views found by initTitleViews and initViews, so both of
 * those must run first.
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

public class HealthFollowRenewActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleText;
	
	private Button payButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_health_follow_renew);
		// The layout is set before the base onCreate, so the lookups in the init methods can find
		// the views.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initTitleViews() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);
		
		titleLeftText.setText("返回");
		// Fixed Chinese labels for the back area and the screen title.
		titleText.setText("续费提醒");
	}

	@Override
	public void initViews() {
		payButton = (Button) findViewById(R.id.btnPay);
	}

	@Override
	public void initListeners() {
		titleLeftLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft:
				finish();
				break;
				
			case R.id.btnPay:
				// context comes from initData; no extras are passed to the pay screen.
				Intent intent = new Intent(context, PayActivity.class);
				startActivity(intent);
				break;
		}
	}

}
