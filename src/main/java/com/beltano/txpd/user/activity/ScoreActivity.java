/*
 * Lets the user rate a consultation on a five-step scale, add a free-text remark, and post both to
 * the server. The five tiles set grade and leave one tick icon visible. The title bar's right
 * button copies the remark into detail and starts SaveScoreTask. The task posts userID, grade,
 * doctorId, consultId and detail as JSON on a pool thread, then checks the boolean "s" in the
 * reply on the UI thread. On success the activity finishes with RESULT_OK; any failure leaves the
 * screen open and shows a toast.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout titleLeftLayout;
	private LinearLayout titleRightLayout;
	private TextView titleLeftText;
	private TextView titleRightText;
	private TextView titleNameText;
	private RelativeLayout scoreLayout1;
	private RelativeLayout scoreLayout2;
	private RelativeLayout scoreLayout3;
	private RelativeLayout scoreLayout4;
	private RelativeLayout scoreLayout5;
	private ImageView scoreIcon1;
	private ImageView scoreIcon2;
	private ImageView scoreIcon3;
	private ImageView scoreIcon4;
	private ImageView scoreIcon5;
	private EditText infoInput;
	private Dialog loadingDialog;
	private Context context;
	/**
	 * Both ids are overwritten in initData from the intent extras "ID" and "doctor_id", and
	 * getStringExtra gives null when an extra is absent.
	 */
	private String consultId = "";
	private String doctorId = "";
	private String detail = "";
	/**
	 * Grade sent to the server: tile n sets it to 2n, giving 2, 4, 6, 8 or 10, and 10 is sent if
	 * no tile was tapped.
	 */
	private int grade = 10;
	
	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout)findViewById(R.id.llTitleLeft);
		titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
		titleLeftText = (TextView)findViewById(R.id.tvTitleLeft);
		titleRightText = (TextView) findViewById(R.id.tvTitleRight);
		titleNameText = (TextView)findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("评分");
		titleRightText.setText("保存");
	}

	@Override
	public void initViews() {
		scoreLayout1 = (RelativeLayout)findViewById(R.id.rlScore1);
		scoreLayout2 = (RelativeLayout)findViewById(R.id.rlScore2);
		scoreLayout3 = (RelativeLayout)findViewById(R.id.rlScore3);
		scoreLayout4 = (RelativeLayout)findViewById(R.id.rlScore4);
		scoreLayout5 = (RelativeLayout)findViewById(R.id.rlScore5);
		scoreIcon1 = (ImageView) findViewById(R.id.ivScore1);
		scoreIcon2 = (ImageView) findViewById(R.id.ivScore2);
		scoreIcon3 = (ImageView) findViewById(R.id.ivScore3);
		scoreIcon4 = (ImageView) findViewById(R.id.ivScore4);
		scoreIcon5 = (ImageView) findViewById(R.id.ivScore5);
		infoInput = (EditText) findViewById(R.id.etInfo);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		scoreLayout1.setOnClickListener(this);
		scoreLayout2.setOnClickListener(this);
		scoreLayout3.setOnClickListener(this);
		scoreLayout4.setOnClickListener(this);
		scoreLayout5.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;
		// This one dialog is reused: SaveScoreTask shows it before posting and dismisses it once a
		// result is handled.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		consultId = getIntent().getStringExtra("ID");
		doctorId = getIntent().getStringExtra("doctor_id");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_score);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		case R.id.llTitleRight: {
			// The remark is copied here on the UI thread, so the background thread reads a plain
			// string and never touches the EditText.
			detail = infoInput.getText().toString();
			// Uses the shared thread pool instead of AsyncTask's default serial executor, so the
			// save does not queue behind other tasks.
			new SaveScoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
		// Each tile case sets grade and hides the other four ticks, so after any tap the visible
		// tick matches the grade; tapping the third tile sends 6.
		case R.id.rlScore1:
			grade = 2;
			scoreIcon1.setVisibility(View.VISIBLE);
			scoreIcon2.setVisibility(View.GONE);
			scoreIcon3.setVisibility(View.GONE);
			scoreIcon4.setVisibility(View.GONE);
			scoreIcon5.setVisibility(View.GONE);
			break;
		case R.id.rlScore2:
			grade = 4;
			scoreIcon1.setVisibility(View.GONE);
			scoreIcon2.setVisibility(View.VISIBLE);
			scoreIcon3.setVisibility(View.GONE);
			scoreIcon4.setVisibility(View.GONE);
			scoreIcon5.setVisibility(View.GONE);
			break;
		case R.id.rlScore3:
			grade = 6;
			scoreIcon1.setVisibility(View.GONE);
			scoreIcon2.setVisibility(View.GONE);
			scoreIcon3.setVisibility(View.VISIBLE);
			scoreIcon4.setVisibility(View.GONE);
			scoreIcon5.setVisibility(View.GONE);
			break;
		case R.id.rlScore4:
			grade = 8;
			scoreIcon1.setVisibility(View.GONE);
			scoreIcon2.setVisibility(View.GONE);
			scoreIcon3.setVisibility(View.GONE);
			scoreIcon4.setVisibility(View.VISIBLE);
			scoreIcon5.setVisibility(View.GONE);
			break;
		case R.id.rlScore5:
			grade = 10;
			scoreIcon1.setVisibility(View.GONE);
			scoreIcon2.setVisibility(View.GONE);
			scoreIcon3.setVisibility(View.GONE);
			scoreIcon4.setVisibility(View.GONE);
			scoreIcon5.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
	 * thread, so the dialog and toasts are touched only there.
	 */
	private class SaveScoreTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			return saveScore(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handleSaveResult(result);
		}
		protected String saveScore(String... params) {
			String jsonStr = null;
			String requestUrl = getResources().getString(R.string.server_url) + "TerminalsApi/user_SaveScore";
			// The user id comes from the private user-info preferences and is an empty string if
			// it was never stored.
			String name = getSharedPreferences(AppConfig.USER_INFO_PREF,
					Context.MODE_PRIVATE).getString("user_id", "");
			NetworkHelper netHelper = new NetworkHelper();
			try {
				JSONObject json = new JSONObject();
				json.put("userID", name);
				json.put("grade", grade);
				json.put("doctorId", doctorId);
				json.put("consultId", consultId);
				json.put("detail", detail);
				AppLog.debug("我的医生地址: " + requestUrl + ", 参数: " + json.toString());
				// On IOException or JSONException jsonStr stays null, and handleSaveResult treats
				// that as a failed request.
				jsonStr = netHelper.post(requestUrl, json.toString());
			} catch (IOException e2) {
				e2.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的医生JSON数据: " + jsonStr);
			return jsonStr;
		}
		protected void handleSaveResult(String result) {
			// A blank or null reply and a reply whose "s" flag is false both end in the same
			// request-failed toast.
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				boolean statusStr = jsonParser.getBooleanWithLog(
						result, "s");
				if (statusStr) {
					// On success the toast is shown, RESULT_OK tells the launching activity the
					// score was stored, and the screen then closes.
					ToastUtil.showToast(context, "保存成功");
					((ScoreActivity) context).setResult(RESULT_OK);
					((ScoreActivity) context).finish();
				} else {
					ToastUtil.showRequestFailed(context);
				}
			} else {
				ToastUtil.showRequestFailed(context);
			}
			// Reached on every path, so the dialog does not stay up after a result.
			loadingDialog.dismiss();
		}
	}
}
