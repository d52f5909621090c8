/*
 * Shows one appointment's details and lets the user change the treatment way, the disease and the
 * description, then send the change back. loadData opens the shared context and both dialogs, then
 * starts LoadDetailTask, which posts the session ID and hands the JSON to fillDetail. fillDetail
 * fills the views and keeps realName, sex, age, disease and content in fields. The edit links only
 * reveal the confirm button and editors. Confirm copies the two editors into the fields and starts
 * EditAppointmentTask, which posts every field together with consultWay. On success the editing
 * controls are hidden again.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约详情 
 */
public class MineAppointmentDetail extends BaseActivity  implements View.OnClickListener{
	
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	private TextView stateText;								//审核状态
	private TextView wayText;								//诊疗方式
	private TextView doctorNameText;						//医生姓名
	private TextView positionText;							//医生职位	
	private TextView departmentText;						//医生科室
	private TextView hospitalText;							//医生所属医院
	private TextView realNameText;							//患者姓名
	private TextView sexText;								//性别
	private TextView ageText;								//年龄
	private TextView phoneText;								//电话
	private EditText diseaseEdit;							//疾病
	private EditText diseaseDescEdit;						//描述信息
	
	private TextView editWayText;							//修改诊疗方式
	private TextView editSelfText;							//修改患者信息
	private TextView editDiseaseText;						//修改患者疾病
	private TextView confirmEditText;						//确认修改信息
	private LinearLayout wayLayout;							//诊疗方式布局
	private LinearLayout voiceLayout;						//语音布局
	private ImageView voiceImage;							//语音图片
	private LinearLayout videoLayout;						//视频布局
	private ImageView videoImage;							//视频图片
	/**
	 * Holds the loaded age, or 0 when the server sends a blank value; it is sent back unchanged
	 * because this screen has no age editor.
	 */
	private int age;										//年龄
	private String realName;								//患者姓名
	private int sex;										//性别：1：男，0：女
	private String disease;									//患病
	private String content;									//描述信息
	private int consultWay = 1;								//咨询方式：1：视频，2，语音
	/**
	 * Rows parsed from the detail response; only the first row is read, so a non-empty list is
	 * needed before fillDetail runs.
	 */
	private List<Map<String, Object>> detailData;
	/**
	 * Set in loadData, so loadData must run before any click on confirm, because the network check
	 * uses this context.
	 */
	private Context context;
	/**
	 * Shown in LoadDetailTask.onPreExecute and dismissed after its result is handled, whether that
	 * result is good or bad.
	 */
	private Dialog loadDialog; 
	/**
	 * Shown while an edit is posted and dismissed at the end of handleEditResult.
	 */
	private Dialog editDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while BaseActivity's
		// onCreate runs.
		setContentView(R.layout.activity_mine_appointment_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("预约详情");
	}

	@Override
	public void initViews() {
		confirmEditText = (TextView) findViewById(R.id.tvAppiintmentDetailEditConfirm);
		stateText = (TextView) findViewById(R.id.tvAppoinmentDetailState);
		wayText = (TextView) findViewById(R.id.tvAppoinmentDetailWay);
		editWayText = (TextView) findViewById(R.id.tvAppoinmentDetailEditWay);
		doctorNameText = (TextView) findViewById(R.id.tvAppoinmentDetailDname);
		positionText = (TextView) findViewById(R.id.tvAppoinmentDetailDjob);
		departmentText = (TextView) findViewById(R.id.tvAppoinmentDetailDOffice);
		hospitalText = (TextView) findViewById(R.id.tvAppoinmentDetailHospital);
		editSelfText = (TextView) findViewById(R.id.tvAppoinmentDetailEditSelf);
		realNameText = (TextView) findViewById(R.id.tvAppoinmentDetailUname);
		sexText = (TextView) findViewById(R.id.tvAppoinmentDetailUsex);
		ageText = (TextView) findViewById(R.id.tvAppoinmentDetailUage);
		phoneText = (TextView) findViewById(R.id.tvAppoinmentDetailUPhone);
		editDiseaseText = (TextView) findViewById(R.id.tvAppoinmentDetailEditDisease);
		diseaseEdit = (EditText) findViewById(R.id.etAppoinmentDetailDisease);
		diseaseDescEdit = (EditText) findViewById(R.id.etAppoinmentDetailDiseaseDesc);
		wayLayout = (LinearLayout) findViewById(R.id.llAppoinmentDetailWayLayout);
		voiceLayout = (LinearLayout) findViewById(R.id.llAppoinmentDetailVoice);
		voiceImage = (ImageView) findViewById(R.id.ivAppoinmentDetailVoice);
		videoLayout = (LinearLayout) findViewById(R.id.llAppoinmentDetailVideo);
		videoImage = (ImageView) findViewById(R.id.ivAppoinmentDetailVideo);
		//将Edit控件背景色设置为透明色
		diseaseEdit.setBackgroundColor(Color.TRANSPARENT);
		diseaseDescEdit.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		confirmEditText.setOnClickListener(this);
		editDiseaseText.setOnClickListener(this);
		editSelfText.setOnClickListener(this);
		editWayText.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		context = this;
		detailData = new ArrayList<Map<String,Object>>();
		// Both dialogs are built here once and reused by every run of their task.
		loadDialog = new ProgressDialogHelper(context).showLoadingDialog();//加载数据对话框
		editDialog = new ProgressDialogHelper(context).showUploadDialog();
		//加载网络数据
		if (NetworkHelper.isNetworkConnected(context)) {
			// The empty String array passed here reaches doInBackground as its params. A String[]
			// can stand in for Object[] varargs, so the cast there holds.
			new LoadDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			// Without a network no task runs and the views keep their layout defaults.
			ToastUtil.showNoNetwork(context);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft:
				finish();
				break;
			// Reveals the voice/video picker; the choice is only stored in consultWay when one of
			// the two layouts is tapped.
			case R.id.tvAppoinmentDetailEditWay:
				confirmEditText.setVisibility(View.VISIBLE);
				wayLayout.setVisibility(View.VISIBLE);
				break;
			// Only reveals the confirm button; name, sex and age are sent back as loaded.
			case R.id.tvAppoinmentDetailEditSelf:
				confirmEditText.setVisibility(View.VISIBLE);
				break;
			// Gives the two editors a visible edit background in place of the transparent one set
			// in initViews; a successful edit restores transparency.
			case R.id.tvAppoinmentDetailEditDisease:
				confirmEditText.setVisibility(View.VISIBLE);
				diseaseEdit.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.bg_edit_text));
				diseaseDescEdit.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.bg_edit_text));
				break;
			// The picker starts from consultWay's default of 1 (video), not from the loaded Way,
			// so it sends 1 unless voice is tapped.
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
			case R.id.tvAppiintmentDetailEditConfirm:
				if (NetworkHelper.isNetworkConnected(context)) {
					// Only disease and content are read from the screen; the other fields sent
					// come from fillDetail or their defaults.
					disease = diseaseEdit.getText().toString();
					content = diseaseDescEdit.getText().toString();
					new EditAppointmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					ToastUtil.showNoNetwork(context);
				}
				break;
		}
	}
	
	/**
	 * 展示预约详情
	 */
	private void fillDetail() {
		// Every key read below must be present in the first row, because toString is called on
		// each value. State must be numeric, or Integer.valueOf throws.
		int state = Integer.valueOf(detailData.get(0).get("State").toString());
		realName = detailData.get(0).get("RealName").toString();
		disease = detailData.get(0).get("Disease").toString();
		content = detailData.get(0).get("Content").toString();
		String sexValue = detailData.get(0).get("Sex").toString();
		String ageValue = detailData.get(0).get("Age").toString();
		// Stays empty for any state other than -1 or 0; for example, state 1 leaves stateText
		// blank.
		String appointmentState = "";
		//审核状态为0或-1：审核未通过
		if (state == -1 || state == 0) {
			appointmentState = getResources().getString(R.string.examine_not_pass);
		} 	
		stateText.setText(appointmentState);
		// Way is shown as the raw server value and does not change consultWay.
		wayText.setText(detailData.get(0).get("Way").toString());
		doctorNameText.setText(detailData.get(0).get("DoctorName").toString());
		positionText.setText(detailData.get(0).get("PositionName").toString());
		departmentText.setText(detailData.get(0).get("DepartmentName").toString());
		hospitalText.setText(detailData.get(0).get("HospitalName").toString());
		diseaseEdit.setText(disease);
		diseaseDescEdit.setText(content);
		realNameText.setText(realName);
		phoneText.setText(detailData.get(0).get("Phone").toString());
		//处理性别
		if (ValidateUtils.isNotBlank(sexValue)) {
			// Any numeric value other than 0 is shown as 男: 1 gives 男, and 2 also gives 男.
			sex = Integer.valueOf(sexValue);
			if (sex == 0) {
				sexText.setText("女");
			} else {
				sexText.setText("男");
			}
		} else {
			// For a blank Sex the field keeps its earlier value, 0 at first, and that value is
			// what an edit sends.
			sexText.setText("");
		}
		//处理年龄
		if (ValidateUtils.isNotBlank(ageValue)) {
			age = Integer.valueOf(ageValue);
			ageText.setText(age + "");
		} else {
			// A blank Age is reset to 0, so an edit then sends AGE 0.
			age = 0;
			ageText.setText("");
		}
	}
	
	/**
	 * 加载预约详情任务类
	 *
	 */
	private class LoadDetailTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			loadDialog.show();
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return requestDetail((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleDetailResult((String)result);
		}
		
		/**
		 * 网络请求加载预约详情
		 */
		protected String requestDetail(String... params) {
			String result = null;
			// The endpoint is the server_url resource with the API path appended.
			String url = getResources().getString(R.string.server_url)+"TerminalsApi/DoctorSchedule_SubscribeInfo";
			NetworkHelper networkHelper = new NetworkHelper();
			JSONObject requestBody = null;
			try {
				requestBody = new JSONObject();
				// Only the session user's ID is sent; no appointment ID is part of the request.
				requestBody.put("ID", UserSession.getId());
				AppLog.debug("预约详情地址: " + url + ", 参数: " + requestBody.toString());
				result = networkHelper.post(url, requestBody.toString());
			} catch (IOException e) {
				// IO and JSON failures are only printed; result stays null, and handleDetailResult
				// treats that as blank and shows the no-data toast.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("预约详情JSON数据: " + result);
			return result;
		}
		
		/**
		 * 解析网络请求返回的数据
		 */
		protected void handleDetailResult(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				// The rows come from the "data" part of the response, shaped by the two
				// ScheduleColumns lists.
				detailData = jsonParser.parseNested(result, null, "data", 
						ScheduleColumns.orderColumns,ScheduleColumns.orderListColumns);
				// An empty parse result shows no toast; the dialog is still dismissed and the
				// views keep their defaults.
				if (ValidateUtils.isNotEmptyList(detailData)) {
					fillDetail();
				}
			} else {
				AppLog.debug("预约详情json数据解析错误");
				ToastUtil.showNoData(context);
			}
			loadDialog.dismiss();
		}

	}
	
	/**
	 * 修改预约信息任务类
	 *
	 */
	private class EditAppointmentTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			editDialog.show();
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			// Gets the same empty String array as LoadDetailTask, so this cast holds in the same
			// way.
			return requestEdit((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleEditResult((String)result);
		}
		
		/**
		 * 网络请求提交修改的预约信息
		 */
		protected String requestEdit(String... params) {
			String result = null;
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/DoctorSchedule_EditSubscribeInfo";
			NetworkHelper networkHelper = new NetworkHelper();
			JSONObject requestBody = null;
			try {
				requestBody = new JSONObject();
				// Sends the whole record. realName, sex and age are the values loaded by
				// fillDetail, and disease and content were just read from the editors.
				requestBody.put("ID", UserSession.getId());
				requestBody.put("NAME", realName);//患者姓名
				requestBody.put("SEX", sex);//性别
				requestBody.put("AGE", age);//年龄
				requestBody.put("WAY", consultWay);//诊疗方式：1，视频，2，语音
				requestBody.put("DISEASE", disease);//疾病
				requestBody.put("CONTENT", content);//描述信息
				AppLog.debug("修改预约信息地址: " + url + ", 参数: " + requestBody.toString() );
				result = networkHelper.post(url, requestBody.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("修改预约信息JSON数据: " + result);
			return result;
		}
		
		/**
		 * 解析网络请求返回的数据
		 */
		protected void handleEditResult(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				// The "data" value of the response decides success.
				boolean state = jsonParser.getBooleanWithLog(result, "data");
				AppLog.debug("修改预约信息" + state);
				//判断修改结果
				if (state) {
					// On success the editing state is undone: confirm and the picker are hidden,
					// and the editors become transparent again.
					confirmEditText.setVisibility(View.GONE);
					wayLayout.setVisibility(View.GONE);
					diseaseEdit.setBackgroundColor(Color.TRANSPARENT);
					diseaseDescEdit.setBackgroundColor(Color.TRANSPARENT);
					ToastUtil.showSubmitSuccess(context);
				} else {
					// On failure the edit controls stay open, so the user can press confirm again.
					ToastUtil.showSubmitFailure(context);
				}
			} else {
				AppLog.debug("修改预约信息json数据解析错误");
				ToastUtil.showSubmitFailure(context);
			}
			// Dismissed on every path, including a null result from a failed request.
			editDialog.dismiss();
		}

	}
	
}
