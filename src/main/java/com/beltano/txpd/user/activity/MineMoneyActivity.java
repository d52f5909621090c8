/*
 * Shows the user's balance and the actions around it. The balance string arrives in the "balance"
 * extra. Tapping recharge reveals the hidden payment-method area, the pay button opens
 * PayActivity, and cash-out asks for confirmation in a dialog whose two buttons are handled by
 * separate listener classes.
 */
package com.beltano.txpd.user.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;

/**
 * 功能：我的余额
 */
public class MineMoneyActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	//普通文本变量
	private LinearLayout leftLayout;
	private TextView leftText;
	private TextView titleText;

	private TextView balanceText;
	private LinearLayout refillLayout;
	private LinearLayout cashOutLayout;
	private LinearLayout payLayout;
	private Button payButton;
	/**
	 * 获取标题组件，并设置组件内容
	 */
	@Override
	public void initTitle() {
		leftLayout=(LinearLayout) findViewById(R.id.llTitleLeft);
		leftText=(TextView)findViewById(R.id.tvTitleLeft);
		titleText=(TextView)findViewById(R.id.tvTitleName);
		//设置标题显示内容
		leftText.setText("返回");
		titleText.setText("余额");
	}
	/**
	 * 获取界面组件
	 */
	@Override
	public void initView() {
		balanceText=(TextView)findViewById(R.id.tvBalance);
		payButton=(Button)findViewById(R.id.btnPay);
		refillLayout=(LinearLayout)findViewById(R.id.llRefill);
		cashOutLayout=(LinearLayout)findViewById(R.id.llCashOut);
		payLayout=(LinearLayout)findViewById(R.id.llPay);
	}
	/**
	 * 设置监听事件
	 */
	@Override
	public void initListener() {
		// payLayout gets no listener here; it is only made visible by the recharge tap.
		leftLayout.setOnClickListener(this);
		refillLayout.setOnClickListener(this);
		cashOutLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context=this;
		Bundle bundle=getIntent().getExtras();
		// With no extras the balance view keeps the text from the layout. A bundle without the
		// "balance" key yields null.
		if(bundle!=null){
			String balance=bundle.getString("balance");//余额
			balanceText.setText(balance);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnPay://去支付
				Intent payIntent=new Intent(context, PayActivity.class);
				startActivity(payIntent);
				break;
			case R.id.llTitleLeft://返回
				finish();
				break;
			case R.id.llRefill://充值
				//显示支付方式布局
				payLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.llCashOut://提现
				// Both dialog listeners receive this activity; what confirming does is decided in
				// MineMoneyDialogClickListenerOne.
				new AlertDialog.Builder(this).setTitle("确认提现吗？").setMessage("提交管理员审核，审核通过后将把余额退回到您的充值账户")
						.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new MineMoneyDialogClickListenerOne(this))
						.setNegativeButton("返回", new MineMoneyDialogClickListenerTwo(this))
						.show();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views exist during the base class's
		// creation.
		setContentView(R.layout.activity_mine_money);
		super.onCreate(savedInstanceState);
	}
}
