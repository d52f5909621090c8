/*
 * A feedback screen holding a text field and a submit control below a title bar whose left item
 * reads "返回". Clicks on the back item and on the submit control both go to onClick, which finishes
 * the activity only when the back item is pressed.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;

public class FeedbackSuggestionsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	private EditText feedbackEdit;
	private TextView submitText;
	
	private Context context;

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("意见反馈");
	}
	
	@Override
	public void initView() {
		feedbackEdit = (EditText) findViewById(R.id.etFeedbackSuggestions);
		submitText = (TextView) findViewById(R.id.tvFeedbackSuggestions);
	}

	@Override
	public void initListener() {
		titleLeftLayout.setOnClickListener(this);
		submitText.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so its views exist for any lookups made during
		// the base class's creation.
		setContentView(R.layout.activity_feedback_suggestions);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; the submit control's id falls through to default.
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		default:
			break;
		}
	}
}
