/*
 * Shows the chosen doctor's profile before payment. Name, title, address, category and photo come
 * from the shared DoctorSelection state, while score, consultation count and strengths come from
 * the starting intent's extras. The overridden init methods find the views, attach this activity
 * as the click listener and fill the views. The pay button hands RESULT_OK back to the caller and
 * closes the screen. The back area closes it without calling setResult, so the caller sees the
 * default cancelled result.
 */
package com.beltano.txpd.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeDoctorOrderActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	
	// 返回按钮
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleText;
	
	private Button payButton;
	private CircleImageView expertPhoto;							// 专家头像
	private TextView expertName;									// 专家名字
	private TextView expertJob;										// 专家职称
	private TextView expertAddress;									// 专家地址
	private TextView expertClass;									// 专家类别
	private TextView expertScore;									// 专家评分
	private TextView expertReception;								// 接诊量
	private TextView expertAdvantage;								// 专家优势
	
	private String doctorId;
	
	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout)findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView)findViewById(R.id.tvTitleLeft);
		titleText = (TextView)findViewById(R.id.tvTitleName);
		
		titleLeftText.setText("返回");
		titleText.setText("我的家庭医生");
	}

	@Override
	public void initViews() {
		payButton = (Button)findViewById(R.id.btnPay);
		expertPhoto = (CircleImageView)findViewById(R.id.ivDoctorListExpertPhoto);
		expertName = (TextView)findViewById(R.id.tvDoctorListExpertName);
		expertJob = (TextView)findViewById(R.id.tvDoctorListExpertJob);
		expertAddress = (TextView)findViewById(R.id.tvDoctorListExpertAddress);
		expertClass = (TextView)findViewById(R.id.tvDoctorListExpertClass);
		expertScore = (TextView)findViewById(R.id.tvDoctorListExpertScore);
		expertReception = (TextView)findViewById(R.id.tvDoctorListExpertReception);
		expertAdvantage = (TextView)findViewById(R.id.tvDoctorListExpertAdvantage);
	}

	@Override
	public void initListeners() {
		titleLeftLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;
		
		// DoctorSelection must already hold the doctor picked on an earlier screen; the text views
		// show whatever its getters return at this moment.
		doctorId = DoctorSelection.getDoctorId();
		
		expertName.setText(DoctorSelection.getDoctorName());
		expertJob.setText(DoctorSelection.getDoctorJob());
		expertAddress.setText(DoctorSelection.getDoctorAddress());
		expertClass.setText(DoctorSelection.getDoctorClass());
		
		// 加载头像
		ImageLoader.getInstance().displayImage(DoctorSelection.getDoctorPhotoUrl(), expertPhoto);
		
		// 接收动态数据
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// Without extras, the score, consultation-count and strengths views keep their layout
		// text.
		if(bundle != null){
			// These three values are read with getString, so the caller must store them as String
			// extras; a key that is missing, or stored as another type such as an int, yields null
			// here.
			expertScore.setText(bundle.getString("Score"));
			expertReception.setText(bundle.getString("QuestionNum"));
			expertAdvantage.setText(bundle.getString("Advantage"));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llTitleLeft:
			// 返回
			finish();
			break;
		case R.id.btnPay:
			// 支付
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			break;
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that its views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.activity_home_doctor_order);
		super.onCreate(savedInstanceState);
	}

}
