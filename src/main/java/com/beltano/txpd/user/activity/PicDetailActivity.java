/*
 * Shows one chat image full screen. BaseActivity's hooks set the title, find the ImageView and
 * pass the "pic" extra to the shared ImageLoader that UserApplication initialises. Tapping either
 * the back area or the image closes the screen.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 功能：查看聊天图片（extra "pic" 为图片的完整地址）
 */
public class PicDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context context;

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;

	private ImageView picImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pic_detail);
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("查看图片");
	}

	@Override
	public void initViews() {
		picImage = (ImageView) findViewById(R.id.ivPicDetail);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		// The image shares the click handler with the back area, so tapping it also closes the
		// screen.
		picImage.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// 图片地址为 pic_server_url + 文件名
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic"), picImage);
	}

	/**
	 * Both registered views lead here, so no id check is needed and finish is the only action.
	 */
	@Override
	public void onClick(View v) {
		// 点击返回或图片都关闭界面
		finish();
	}
}
