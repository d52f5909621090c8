/*
 * Shows one offline appointment fetched from the server and lets the user change the consultation
 * way, the disease and its description, then posts the changes back. initData reads the "id" extra
 * into appointmentId and starts LoadDetailTask. That task's reply is parsed into detailList, and
 * fillDetail copies it into the views and into the fields realName, sex, age, disease and content.
 * onClick reveals the editing controls and records consultWay; on confirm it copies the two text
 * boxes into disease and content before SubmitEditTask sends all of these fields under the same
 * appointmentId. initData also starts a separate thread that hands a new file path to
 * MineOfflineRegisterDetailImageLoader.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.columns.ScheduleColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineOfflineRegisterDetail extends BaseActivity implements View.OnClickListener {

	private Context appContext;
	private LinearLayout backLayout;
	private TextView titleLeftText;
	private TextView titleText;
	private Dialog loadingDialog;
	private Dialog submitDialog;
	/**
	 * Parsed detail rows; only the first map is read, and each load replaces the whole list.
	 */
	private List<Map<String, Object>> detailList;
	private TextView editConfirmView;
	private TextView stateText;
	private TextView wayText;
	private TextView editWayView;
	private TextView doctorNameText;
	private TextView doctorJobText;
	private TextView officeText;
	private TextView hospitalText;
	private TextView editSelfView;
	private TextView userNameText;
	private TextView userSexText;
	private TextView userAgeText;
	private TextView userPhoneText;
	private TextView editDiseaseView;
	private EditText diseaseEdit;
	private EditText diseaseDescEdit;
	private LinearLayout wayLayout;
	private LinearLayout voiceLayout;
	private ImageView voiceImage;
	private LinearLayout videoLayout;
	private ImageView videoImage;
	/**
	 * Appointment id from the launching intent; it stays empty if the intent has no extras, and
	 * both requests send it as "ID".
	 */
	String appointmentId = "";
	/**
	 * Sent as "WAY": the voice option sets 2 and the video option sets 1, and 1 is kept if the
	 * user never picks one.
	 */
	private int consultWay = 1;
	private String realName;
	/**
	 * 0 is shown as female and any other value as male; it is sent back unchanged as "SEX".
	 */
	private int sex;
	/**
	 * Set to 0 when the server's Age is blank.
	 */
	private int age;
	private String disease;
	private String content;
	ImageView qrcodeImage;
	private TextView assistantNameText;
	private TextView assistantPhoneText;
	private TextView timeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_offline_register_detail);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 修改预约信息内部类
	 *
	 *
	 */
	private class SubmitEditTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// submitDialog is created in initData, so this task must only start after initData has
			// run.
			submitDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return submitEdit(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleEditResult(result);
		}

		/**
		 * 发送修改后的预约信息到服务器
		 */
		private String submitEdit(String... params) {
			// Stays null if building the JSON or the post throws, and that null is what
			// handleEditResult receives.
			String result = null;
			String url = getResources()
					.getString(R.string.server_url)
					+ "TerminalsApi/DoctorSchedule_EditSubscribeInfo";
			NetworkHelper nh = new NetworkHelper();
			try {
				// Every editable field goes into each request, so values the user did not touch
				// are resent exactly as fillDetail loaded them.
				JSONObject obj = new JSONObject();
				obj.put("ID", appointmentId);
				obj.put("NAME", realName);
				obj.put("SEX", sex);
				obj.put("AGE", age);
				obj.put("WAY", consultWay);
				obj.put("DISEASE", disease);
				obj.put("CONTENT", content);
				AppLog.debug("修改预约信息地址: " + url + ", 参数: " + obj.toString());
				result = nh.post(url, obj.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("修改预约信息JSON数据: " + result);

			return result;
		}

		/**
		 * 处理修改结果
		 */
		private void handleEditResult(String result) {
			// Only a "data" value of true counts as success; a blank reply and a false flag both
			// show the failure toast.
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jp = new JsonParser();
				boolean data = jp.getBooleanWithLog(result, "data");
				AppLog.debug("修改预约信息" + data);
				if (data) {
					// On success the screen goes back to its read-only look, undoing the
					// visibility and background changes made by the edit buttons in onClick.
					editConfirmView.setVisibility(View.GONE);
					wayLayout.setVisibility(View.GONE);
					diseaseEdit.setBackgroundColor(Color.TRANSPARENT);
					diseaseDescEdit.setBackgroundColor(Color.TRANSPARENT);
					ToastUtil.showSubmitSuccess(appContext);
				}else{
					ToastUtil.showSubmitFailure(appContext);
				}
			} else {
				AppLog.debug("修改预约信息json数据解析错误");
				ToastUtil.showSubmitFailure(appContext);
			}
			// Dismissed after both the success and failure branches, so the upload dialog closes
			// whatever the outcome.
			submitDialog.dismiss();
		}
	}

	/**
	 * 加载预约详情内部类
	 *
	 *
	 */
	private class LoadDetailTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// loadingDialog is built in initData before this task is started there.
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestDetail(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDetailResult(result);
		}

		/**
		 * 请求个人预约信息
		 */
		private String requestDetail(String... params) {
			// Left null if an IOException or JSONException is caught.
			String result = null;
			String url = getResources()
					.getString(R.string.server_url)
					+ "TerminalsApi/DoctorOfflineSchedule_SubscribeInfo";
			NetworkHelper nh = new NetworkHelper();
			try {
				JSONObject obj = new JSONObject();
				obj.put("ID", appointmentId);
				AppLog.debug("预约详情地址: " + url + ", 参数: " + obj.toString());
				result = nh.post(url, obj.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("预约详情JSON数据: " + result);

			return result;
		}

		/**
		 * 处理预约详情结果
		 */
		private void handleDetailResult(String result) {

			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				// parseNested is given the "data" key and the two ScheduleColumns lists;
				// fillDetail later expects keys such as State, RealName and WorkDate in the first
				// map it returns.
				detailList = jsonParser.parseNested(result, null, "data",
						ScheduleColumns.orderColumns, ScheduleColumns.orderListColumns);
				// An empty list leaves the views as laid out and shows no toast; only a blank
				// reply shows the no-data toast.
				if (ValidateUtils.isNotEmptyList(detailList)) {
					fillDetail();
				}
			} else {
				AppLog.debug("预约详情json数据解析错误");
				ToastUtil.showNoData(appContext);
			}
			loadingDialog.dismiss();
		}
	}

	/**
	 * 填充详情数据
	 */
	private void fillDetail() {
		// Every key read below must be present in the first row, because toString is called on
		// each value directly.
		int state = Integer.valueOf(detailList.get(0).get("State")
				.toString());
		realName = detailList.get(0).get("RealName").toString();
		disease = detailList.get(0).get("Disease").toString();
		content = detailList.get(0).get("Content").toString();
		String userSex = detailList.get(0).get("Sex").toString();
		String userAge = detailList.get(0).get("Age").toString();

		// State codes map to labels in this order: -2 is pay overtime, any other value below 4
		// (for example 3 or -1) is not yet paid, 4 is waiting, 5 is finished, and anything above
		// 5, such as 6, is overdue.
		String stateStr = "";
		if (state == -2) {
			stateStr = getResources().getString(R.string.pay_overtime);
		} else if (state < 4) {
			stateStr = getResources().getString(R.string.examine_notpay);
		} else if (state == 4) {
			stateStr = getResources().getString(R.string.wait_appoinment);
		} else if (state == 5) {
			stateStr = getResources().getString(R.string.finish_appoinment);
		} else {
			stateStr = getResources().getString(R.string.overdue);
		}

		stateText.setText(stateStr);
		wayText.setText(detailList.get(0).get("Way").toString());
		doctorNameText.setText(detailList.get(0).get("DoctorName")
				.toString());
		doctorJobText.setText(detailList.get(0).get("PositionName")
				.toString());
		officeText.setText(detailList.get(0).get("DepartmentName")
				.toString());
		hospitalText.setText(detailList.get(0).get("Address")
				.toString());
		diseaseEdit.setText(disease);
		diseaseDescEdit.setText(content);
		// The label is fixed text meaning assistant phone, placed in the name view ahead of the
		// number.
		assistantNameText.setText("助理电话：");
        assistantPhoneText.setText(detailList.get(0).get("assistant_phone").toString());
        // Work date and start time are joined with a single space into one line.
        timeText.setText(detailList.get(0).get("WorkDate").toString()+" "+detailList.get(0).get("Stime").toString());

		userNameText.setText(realName);
		userPhoneText.setText(detailList.get(0).get("Phone")
				.toString());

		// A blank Sex clears the text but leaves the field sex at its previous value, which is 0
		// on the first load.
		if (ValidateUtils.isNotBlank(userSex)) {
			sex = Integer.valueOf(userSex);
			if (sex == 0) {
				userSexText.setText("女");
			} else {
				userSexText.setText("男");
			}
		} else {
			userSexText.setText("");
		}
		// Unlike sex, age is reset to 0 when blank, so a later edit submission sends AGE 0.
		if (ValidateUtils.isNotBlank(userAge)) {
			age = Integer.valueOf(userAge);
			userAgeText.setText(age + "");
		} else {
			age = 0;
			userAgeText.setText("");
		}
	}

	@Override
	public void initTitle() {
		backLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleText.setText("线下预约详情");
	}

	@Override
	public void initViews() {
		editConfirmView = (TextView) findViewById(R.id.tvAppiintmentDetailEditConfirm);
		stateText = (TextView) findViewById(R.id.tvAppoinmentDetailState);
		wayText = (TextView) findViewById(R.id.tvAppoinmentDetailWay);
		editWayView = (TextView) findViewById(R.id.tvAppoinmentDetailEditWay);
		doctorNameText = (TextView) findViewById(R.id.tvAppoinmentDetailDname);
		doctorJobText = (TextView) findViewById(R.id.tvAppoinmentDetailDjob);
		officeText = (TextView) findViewById(R.id.tvAppoinmentDetailDOffice);
		hospitalText = (TextView) findViewById(R.id.tvAppoinmentDetailHospital);
		editSelfView = (TextView) findViewById(R.id.tvAppoinmentDetailEditSelf);
		userNameText = (TextView) findViewById(R.id.tvAppoinmentDetailUname);
		userSexText = (TextView) findViewById(R.id.tvAppoinmentDetailUsex);
		userAgeText = (TextView) findViewById(R.id.tvAppoinmentDetailUage);
		userPhoneText = (TextView) findViewById(R.id.tvAppoinmentDetailUPhone);
		editDiseaseView = (TextView) findViewById(R.id.tvAppoinmentDetailEditDisease);
		diseaseEdit = (EditText) findViewById(R.id.etAppoinmentDetailDisease);
		diseaseDescEdit = (EditText) findViewById(R.id.etAppoinmentDetailDiseaseDesc);
		wayLayout = (LinearLayout) findViewById(R.id.llAppoinmentDetailWayLayout);
		voiceLayout = (LinearLayout) findViewById(R.id.llAppoinmentDetailVoice);
		voiceImage = (ImageView) findViewById(R.id.ivAppoinmentDetailVoice);
		videoLayout = (LinearLayout) findViewById(R.id.llAppoinmentDetailVideo);
		videoImage = (ImageView) findViewById(R.id.ivAppoinmentDetailVideo);
		qrcodeImage = (ImageView) findViewById(R.id.ivQrcode);
		assistantNameText = (TextView) findViewById(R.id.tvAssistantName);
        assistantPhoneText = (TextView) findViewById(R.id.tvAssistantPhone);
        timeText = (TextView) findViewById(R.id.tvTime);

		// Both edit boxes start with transparent backgrounds so they read as plain text until the
		// disease edit button gives them the edit drawable.
		diseaseEdit.setBackgroundColor(Color.TRANSPARENT);
		diseaseDescEdit.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void initListeners() {
		backLayout.setOnClickListener(this);
		editConfirmView.setOnClickListener(this);
		editDiseaseView.setOnClickListener(this);
		editSelfView.setOnClickListener(this);
		editWayView.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The dialogs are created before the load task starts because its onPreExecute shows
		// loadingDialog at once.
		appContext = this;
		detailList = new ArrayList<Map<String, Object>>();
		loadingDialog = new ProgressDialogHelper(appContext)
				.showLoadingDialog();
		submitDialog = new ProgressDialogHelper(appContext).showUploadDialog();

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			appointmentId = extra.getString("id");// 预约id
		}
		if (NetworkHelper.isNetworkAvailable(appContext)) {
			LoadDetailTask loadDetailTask = new LoadDetailTask();
			// THREAD_POOL_EXECUTOR lets this request run in parallel instead of queuing behind
			// other AsyncTasks on the default serial executor.
			loadDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(appContext);
		}

		// 在后台线程处理二维码图片文件
		String fileUri = getStoragePath(appContext) + File.separator + "qr_"
				+ System.currentTimeMillis() + ".jpg";
		// The file name carries the current time in milliseconds, so each opening of the screen
		// yields a new path under getStoragePath.
		new Thread(new MineOfflineRegisterDetailImageLoader(this, fileUri)).start();
	}

	/**
	 * 获取sd程序目录
	 */
	private String getStoragePath(Context mContext) {
		// Prefers the app's external files directory when storage is mounted, and falls back to
		// internal files when it is not mounted or getExternalFilesDir returns null.
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = mContext.getExternalFilesDir(null);

			if (file != null) {
				return file.getAbsolutePath();
			}
		}

		return mContext.getFilesDir().getAbsolutePath();
	}

	@Override
	public void onClick(View v) {
		// The edit buttons only reveal controls; nothing is sent until the confirm view is tapped.
		switch (v.getId()) {
		case R.id.llTitleLeft:// 返回
			finish();
			break;
		case R.id.tvAppiintmentDetailEditConfirm:// 提交修改
			if (NetworkHelper.isNetworkAvailable(appContext)) {
				// Only the disease and description are read from the screen here; name, sex and
				// age go out as fillDetail left them, because the self-edit button only shows the
				// confirm view.
				disease = diseaseEdit.getText().toString();
				content = diseaseDescEdit.getText().toString();
				SubmitEditTask submitEditTask = new SubmitEditTask();
				submitEditTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(appContext);
			}

			break;
		case R.id.tvAppoinmentDetailEditWay:
			// Shows the confirm button and the voice/video picker; consultWay changes only when
			// one of the two options is tapped.
			editConfirmView.setVisibility(View.VISIBLE);
			wayLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.llAppoinmentDetailVoice:
			voiceImage.setVisibility(View.VISIBLE);
			videoImage.setVisibility(View.GONE);
			consultWay = 2;
			break;
		case R.id.llAppoinmentDetailVideo:
			voiceImage.setVisibility(View.GONE);
			videoImage.setVisibility(View.VISIBLE);
			consultWay = 1;
			break;
		case R.id.tvAppoinmentDetailEditSelf:
			editConfirmView.setVisibility(View.VISIBLE);
			break;
		case R.id.tvAppoinmentDetailEditDisease:
			editConfirmView.setVisibility(View.VISIBLE);
			// Gives both boxes the edit drawable so they look editable; handleEditResult makes
			// them transparent again after a successful submit.
			diseaseEdit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_edit_text));
			diseaseDescEdit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_edit_text));
			break;
		}
	}

}
