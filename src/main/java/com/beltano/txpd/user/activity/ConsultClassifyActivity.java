/*
 * Shows one doctor's profile, consultation prices and current queue number, along with that
 * doctor's consultation history in a pull-to-refresh list, and lets the user start a text, voice
 * or video consultation. initView must run before initListener and initData, because both use the
 * views it looks up, including the views of a patient-info dialog inflated on its own. initData
 * reads the doctor id, paging settings and user id, then starts the detail and history requests.
 * Each of the four AsyncTask classes posts a JSON body to server_url plus an API name on a pool
 * thread and handles the reply on the main thread. All four share loadingDialog and the activity's
 * fields.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.ConsultHistoryAdapter;
import com.beltano.txpd.user.columns.QuestionColumns;
import com.beltano.txpd.user.columns.UserProfileFields;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ListCache;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询分类界面
 */
public class ConsultClassifyActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Set to this activity at the start of initData; onRefresh, onClick and the tasks use it, so
	 * none of them may run before initData.
	 */
	private Context context;
	/**
	 * Doctor id taken from the launching intent's "activity_intent_data_id" extra and sent as "ID"
	 * (and as "did" on treatment creation) in every request.
	 */
	private String doctorId;
	/**
	 * Read from the user-info preferences with "" as the default, so a user with no stored id
	 * still sends "UID"/"cid" as an empty string.
	 */
	private String userId;
	/**
	 * Parsed reply of the doctor detail request; fillDoctorInfo reads only its first element.
	 */
	private List<Map<String, Object>> doctorInfoList;

	private TextView titleLeftText;
	private TextView titleText;
	private LinearLayout titleLeftLayout;
	private TextView attentionText;
	private ImageView doctorPhoto;
	private TextView doctorName;
	private TextView doctorJob;
	private TextView hospitalText;
	private TextView departmentText;
	private TextView consultTimeText;
	private RelativeLayout textChatLayout;
	private ImageView textChatPhoto;
	private TextView textChatTitle;
	private TextView textChatDesc;
	private TextView textChatPrice;
	private RelativeLayout voiceChatLayout;
	private ImageView voiceChatPhoto;
	private TextView voiceChatTitle;
	private TextView voiceChatDesc;
	private TextView voiceChatPrice;
	private RelativeLayout videoChatLayout;
	private ImageView videoChatPhoto;
	private TextView videoChatTitle;
	private TextView videoChatDesc;
	private TextView videoChatPrice;
	PullToRefreshListView historyListView;
	
	/**
	 * 1-based page of history to request next; onRefresh moves it and handleHistory steps it back
	 * by one when a page above 1 yields nothing.
	 */
	private int pageNumber;
	private int pageSize;
	/**
	 * Accumulates history rows across pages; a pull-down refresh clears it, and a next-page load
	 * appends to it.
	 */
	private List<Map<String, Object>> historyList;
	private ConsultHistoryAdapter historyAdapter;
	/**
	 * True while a pull-to-refresh request is in flight, so the handlers know to call
	 * onRefreshComplete and stop the list's indicator.
	 */
	private boolean refreshing = false;
	/**
	 * When true, onRefresh fetches the next page instead of restarting from page 1; this class
	 * only reads it.
	 */
	boolean loadingMore = false;
	/**
	 * One progress dialog shared by all four tasks: each task shows it in onPreExecute and
	 * dismisses it in its result handler.
	 */
	private Dialog loadingDialog;
	int pendingCount = 0;
	
	private View onlineDialogView;
	private Dialog onlineDialog;
	private EditText nameEdit;
	private LinearLayout sexLayout;
	private LinearLayout manLayout;
	private ImageView manCheckIcon;
	private LinearLayout girlLayout;
	private ImageView girlCheckIcon;
	private EditText ageEdit;
	private EditText phoneEdit;
	private EditText diseaseEdit;
	private EditText diseaseDescEdit;
	private TextView confirmView;
	private TextView cancelView;
	/**
	 * -1 means no sex chosen yet and blocks the confirm step; the two sex options set it to 1 or
	 * 0, and cancel resets it to -1.
	 */
	private int sex = -1;
	
	/**
	 * Captured from the dialog's edit fields when confirm passes; CreateTreatmentTask reads these
	 * fields from its background thread.
	 */
	private String patientName;
	private String patientAge;
	private String patientPhone;
	private String patientDisease;
	private String patientDesc;
	
	private TextView nowText;
	/**
	 * 1 selects video and 2 selects voice; it is set before DoctorStatusTask starts, and the
	 * confirm handler branches on it later.
	 */
	private int chatType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs, so view lookups made during
		// that call can already find these ids.
		setContentView(R.layout.activity_consult_classify);
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);
		
		titleLeftText.setText("返回");
		titleText.setText("视频咨询");
	}
	
	// 刷新
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-to-refresh is enabled at both ends, and both call this method; loadingMore decides
		// the branch, not the pull direction.
		if (loadingMore) {
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// Next page: for example, pageNumber 2 becomes 3, and the new rows are appended.
				// If page 3 comes back empty, handleHistory puts it back to 2.
				++pageNumber;
				new ConsultHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				ToastUtil.showNetworkError(context);
				// Without a network no task runs, so the flag and the list's refresh indicator are
				// reset here instead of in handleHistory.
				refreshing = false;
				historyListView.onRefreshComplete();
			}
		} else {
			// A full reload restarts at page 1 with 20 rows, overriding any page size read from
			// preferences in initData.
			pageNumber = 1;
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// Cleared before the request so that page 1 replaces the old rows instead of being
				// appended after them.
				historyList.clear();
				new ConsultHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				ToastUtil.showNetworkError(context);
				refreshing = false;
				historyListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void initView() {
		attentionText = (TextView) findViewById(R.id.tvAttention);
		doctorPhoto = (ImageView) findViewById(R.id.ivConsultClassifyPhoto);
		doctorName = (TextView) findViewById(R.id.tvConsultClassifyName);
		doctorJob = (TextView) findViewById(R.id.tvConsultClassifyJob);
		hospitalText = (TextView) findViewById(R.id.tvConsultClassifyHospital);
		departmentText = (TextView) findViewById(R.id.tvConsultClassifyDepartment);
		consultTimeText = (TextView) findViewById(R.id.tvConsultClassifyConsult);
		textChatLayout = (RelativeLayout) findViewById(R.id.rlConsultClassifyTextChat);
		textChatPhoto= (ImageView) findViewById(R.id.ivConsultClassifyTextChatPhoto);
		textChatTitle= (TextView) findViewById(R.id.tvConsultClassifyTextChat);
		textChatDesc= (TextView) findViewById(R.id.tvConsultClassifyTextChatDesc);
		textChatPrice= (TextView) findViewById(R.id.tvConsultClassifyTextChatPrice);
		voiceChatLayout = (RelativeLayout) findViewById(R.id.rlConsultClassifyVoiceChat);
		voiceChatPhoto= (ImageView) findViewById(R.id.ivConsultClassifyVoiceChatPhoto);
		voiceChatTitle= (TextView) findViewById(R.id.tvConsultClassifyVoiceChat);
		voiceChatDesc= (TextView) findViewById(R.id.tvConsultClassifyVoiceChatDesc);
		voiceChatPrice= (TextView) findViewById(R.id.tvConsultClassifyVoiceChatPrice);
		videoChatLayout = (RelativeLayout) findViewById(R.id.rlConsultClassifyVideoChat);
		videoChatPhoto= (ImageView) findViewById(R.id.ivConsultClassifyVideoChatPhoto);
		videoChatTitle= (TextView) findViewById(R.id.tvConsultClassifyVideoChat);
		videoChatDesc= (TextView) findViewById(R.id.tvConsultClassifyVideoChatDesc);
		videoChatPrice= (TextView) findViewById(R.id.tvConsultClassifyVideoChatPrice);
		historyListView = (PullToRefreshListView) findViewById(R.id.lvConsultClassifyHistory);
		// BOTH lets the list be pulled from its top and its bottom, and each pull ends up in
		// onRefresh.
		historyListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Inflated with no parent; initData attaches this view to onlineDialog, so it must exist
		// before initData runs.
		onlineDialogView = View.inflate(this, R.layout.dialog_view_online_user, null);
		nameEdit = (EditText) onlineDialogView.findViewById(R.id.etOnlineName);
		sexLayout = (LinearLayout) onlineDialogView.findViewById(R.id.llAppointmentEditSex);
		manLayout = (LinearLayout) onlineDialogView.findViewById(R.id.llAppointmentEditMan);
		manCheckIcon= (ImageView) onlineDialogView.findViewById(R.id.ivAppointmentEditMan);
		girlLayout = (LinearLayout) onlineDialogView.findViewById(R.id.llAppointmentEditGirl);
		girlCheckIcon= (ImageView) onlineDialogView.findViewById(R.id.ivAppointmentEditGirl);
		ageEdit = (EditText) onlineDialogView.findViewById(R.id.etOnlineAge);
		phoneEdit = (EditText) onlineDialogView.findViewById(R.id.etOnlinePhone);
		diseaseEdit = (EditText) onlineDialogView.findViewById(R.id.etOnlineDisease);
		diseaseDescEdit = (EditText) onlineDialogView.findViewById(R.id.etOnlineDiseaseDesc);
		confirmView = (TextView) onlineDialogView.findViewById(R.id.tvOnlineConfirm);
		cancelView = (TextView) onlineDialogView.findViewById(R.id.tvOnlineCancel);
		
		nowText = (TextView) findViewById(R.id.tvNow);
	}

	@Override
	public void initListener() {
		titleLeftLayout.setOnClickListener(this);
		textChatLayout.setOnClickListener(this);
		voiceChatLayout.setOnClickListener(this);
		videoChatLayout.setOnClickListener(this);
		historyListView.setOnRefreshListener(this);
		
		manLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		// The scroll listener receives this activity, which keeps loadingMore and the other
		// package-visible fields reachable from it.
		historyListView.setOnScrollListener(new ConsultClassifyScrollListener(this));
	}

	@Override
	public void initData() {
		
		context = this;
		doctorId = getIntent().getStringExtra("activity_intent_data_id");
		// 分页相关参数
		SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Paging defaults to page 1 of 20 rows when the settings preferences lack these keys.
		pageNumber = sharedPreferences.getInt("page_number", 1);
		pageSize = sharedPreferences.getInt("page_size", 20);
		userId = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE).getString("user_id", "");
		
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		onlineDialog = new Dialog(context, R.style.viewDialog);
		// Uses the view built in initView; the dialog closes on an outside touch as well as on
		// cancel.
		onlineDialog.setContentView(onlineDialogView);
		onlineDialog.setCanceledOnTouchOutside(true);
		
		historyList = new ArrayList<Map<String, Object>>();
		historyAdapter = new ConsultHistoryAdapter(context);
		historyListView.setAdapter(historyAdapter);
		
		SharedPreferences userSharedPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
		String realName = userSharedPref.getString("real_name", "");
		userSharedPref.getString("photo_url", "");
		String mobilePhone = userSharedPref.getString("mobile_phone", "");
		userSharedPref.getString("address", "");
		userSharedPref.getString("birthday", "");
		userSharedPref.getString("sex", "");
		
		// The dialog starts prefilled with the stored name and phone; age, disease, description
		// and sex must still be entered by the user.
		nameEdit.setText(realName);
		phoneEdit.setText(mobilePhone);
		
		// Both requests run in parallel on the thread pool. Each one shows the shared
		// loadingDialog, and whichever finishes first dismisses it.
		if (NetworkHelper.isNetworkAvailable(context)) {
			new DoctorDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			new ConsultHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			ToastUtil.showNetworkError(context);
		}
		
		attentionText.setText("即时视频流程："+"\n"
				+"1.选择医生，挂号申请； "+"\n"
				+"2.医生同意后，缴费； "+"\n"
				+"3.排队候诊； "+"\n"
				+"4.叫号，开始视频诊疗； "+"\n"
				+"5、结束诊疗，医生开出诊疗单； "+"\n\n"
				+"即时视频退费原则："+"\n"
				+"1.支付后若医生未处于诊疗其他患者状态并5分钟内未叫号则全额退款；"+"\n"
				+"2.医生叫号2次患者未接听，则全额退款；");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
		case R.id.llTitleLeft:   // 关闭界面
			finish();
			break;
			
		case R.id.rlConsultClassifyTextChat:   // 图文咨询
			
			// Text consultation opens its screen directly, with no status check and no extras.
			intent = new Intent(this, TextChatActivity.class);
			startActivity(intent);
			break;
			
		case R.id.rlConsultClassifyVoiceChat:   // 语音咨询
			
			// Voice and video both first ask whether the doctor is available; handleDoctorStatus
			// decides what happens next.
			chatType = 2;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new DoctorStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				ToastUtil.showNetworkError(context);
			}
			break;
			
		case R.id.rlConsultClassifyVideoChat:   // 视频咨询
			chatType = 1;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new DoctorStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				ToastUtil.showNetworkError(context);
			}
			break;
			
		case R.id.llAppointmentEditMan:   // 性别：男
			
			manCheckIcon.setVisibility(View.VISIBLE);
			girlCheckIcon.setVisibility(View.GONE);
			sex = 1;
			break;
			
		case R.id.llAppointmentEditGirl:   // 性别：女
			
			manCheckIcon.setVisibility(View.GONE);
			girlCheckIcon.setVisibility(View.VISIBLE);
			sex = 0;
			break;
			
		case R.id.tvOnlineConfirm:   // 咨询信息

			patientName = nameEdit.getText().toString();
			patientAge = ageEdit.getText().toString();
			patientPhone = phoneEdit.getText().toString();
			patientDisease = diseaseEdit.getText().toString();
			patientDesc = diseaseDescEdit.getText().toString();
			
			// The confirm step requires a chosen sex and five non-blank fields; if any is missing,
			// the dialog stays open and a prompt is shown.
			if (sex != -1 && ValidateUtils.isNotBlank(patientName) && ValidateUtils.isNotBlank(patientAge) && ValidateUtils.isNotBlank(patientPhone) && ValidateUtils.isNotBlank(patientDisease) && ValidateUtils.isNotBlank(patientDesc)) {
				onlineDialog.dismiss();
				// The entered values are copied into UserSession before any request, so they are
				// stored whether or not the later network call succeeds.
				UserSession.setName(patientName);
				UserSession.setAge(patientAge);
				UserSession.setDisease(patientDisease);
				UserSession.setDiseaseDesc(patientDesc);
				UserSession.setSex(sex);
				intent = new Intent();
				if (chatType == 1) {  // 视频咨询
					
					if (NetworkHelper.isNetworkAvailable(context)) {
						// The treatment is created in the background, and WaitChatActivity opens
						// right after without waiting for the task's reply, even when there is no
						// network.
						new CreateTreatmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					} else {
						ToastUtil.showNetworkError(context);
					}
					
					intent.setClass(context, WaitChatActivity.class);
					intent.putExtra("activity_intent_data_id", 21);
					startActivity(intent);
					
				} else if (chatType == 2) {   // 语音咨询

				}
			} else {
				ToastUtil.showToast(context, "请填写完整！");
			}
			break;
			
		case R.id.tvOnlineCancel:   // 放弃咨询
			// Clears the captured values; the edit fields keep their text and are read again on
			// the next confirm.
			sex = -1;
			patientName = null;
			patientAge = null;
			patientPhone = null;
			patientDisease = null;
			patientDesc = null;
			
			onlineDialog.dismiss();
			break;
			
		default:
			break;
		}
	}
	
	private void fillDoctorInfo() {
		
		// Every key read below must be present with a non-null value in the first row, because
		// each value has toString called on it directly.
		com.beltano.txpd.user.session.DoctorSelection.setId(doctorInfoList.get(0).get("Id").toString());
		com.beltano.txpd.user.session.DoctorSelection.setRealName(doctorInfoList.get(0).get("RealName").toString());
		com.beltano.txpd.user.session.DoctorSelection.setPositionName(doctorInfoList.get(0).get("PositionName").toString());
		com.beltano.txpd.user.session.DoctorSelection.setPhotoUrl(doctorInfoList.get(0).get("PhotoUrl").toString());
		com.beltano.txpd.user.session.DoctorSelection.setHospitalName(doctorInfoList.get(0).get("HospitalName").toString());
		com.beltano.txpd.user.session.DoctorSelection.setDepartmentId(doctorInfoList.get(0).get("DepartmentId").toString());
		com.beltano.txpd.user.session.DoctorSelection.setDepartmentName(doctorInfoList.get(0).get("DepartmentName").toString());
		com.beltano.txpd.user.session.DoctorSelection.setRoomId(doctorInfoList.get(0).get("RoomId").toString());
		// 医生头像
		ImageLoader.getInstance().displayImage(doctorInfoList.get(0).get("PhotoUrl").toString(), doctorPhoto);
		// The photo URL is also stored in DoctorSelection above, so other screens can use the same
		// value without a new request.
		AppLog.debug("医生头像:" + doctorInfoList.get(0).get("PhotoUrl"));
		// 姓名
		doctorName.setText(doctorInfoList.get(0).get("RealName").toString());
		// 职称
		doctorJob.setText(doctorInfoList.get(0).get("PositionName").toString());
		// 医院
		hospitalText.setText(doctorInfoList.get(0).get("HospitalName").toString());
		// 科室
		departmentText.setText(doctorInfoList.get(0).get("DepartmentName").toString());
		// 开诊时间
		consultTimeText.setText(doctorInfoList.get(0).get("ReceptionTime").toString());
		// 图文咨询填充
		textChatPrice.setText(ValidateUtils.parseDouble(doctorInfoList.get(0).get("PriceImageText").toString()) + "元");
		// 语音咨询填充
		voiceChatPrice.setText(ValidateUtils.parseDouble(doctorInfoList.get(0).get("PricePhone").toString()) + "元");
		// 视频咨询填充
		videoChatPrice.setText(ValidateUtils.parseDouble(doctorInfoList.get(0).get("PriceVideo").toString()) + "元");
		
		// The doctor's "line_number" value is shown as is in nowText.
		nowText.setText(doctorInfoList.get(0).get("line_number").toString());
	}
	
	// 请求医生详情的异步任务
	private class DoctorDetailTask extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object[] params) {
			// The varargs argument new String[0] is passed through as the params array, so its
			// runtime type is String[] and this cast succeeds.
			return requestDoctorDetail((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleDoctorDetail((String) result);
		}
		
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		
		// 请求医生详情的JSON数据
		protected String requestDoctorDetail(String... params) {
			String jsonString = null;
			String apiName = "TerminalsApi/Doctor_Detail";
			String urlString = getResources().getString(R.string.server_url) + apiName;
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject jsonObject = new JSONObject();
				// The body holds only the doctor id and the user id.
				jsonObject.put("ID", doctorId);
				jsonObject.put("UID", userId);
				
				AppLog.debug("医生详情地址: " + urlString + ", 参数: " + jsonObject.toString());
				// If posting or building the JSON throws, jsonString stays null, and
				// handleDoctorDetail treats the null as a failed request.
				jsonString = networkHelper.postJson(urlString, jsonObject.toString());
			} catch (IOException e) {
				// 打印异常信息
				e.printStackTrace();
			} catch (JSONException e) {
				// 打印异常信息
				e.printStackTrace();
			}

			AppLog.debug("医生详情JSON数据: " + jsonString);
			return jsonString;
		}

		// 处理获取到的 JSON 数据
		protected void handleDoctorDetail(String jsonString) {
			// 判断获取是否成功
			if (ValidateUtils.isNotBlank(jsonString)) {
				JsonParser jsonParser = new JsonParser();
				// Rows are parsed from the reply's "data" element using the two doctor-detail
				// column sets.
				doctorInfoList = jsonParser.parseNested(jsonString, null, "data",
						UserProfileFields.doctorDetailColumns, UserProfileFields.doctorDetailColumnsAlt);
				if (ValidateUtils.isNotEmptyList(doctorInfoList)) {
					// The parsed rows are put into the shared ListCache before the screen is
					// filled, so other screens can read them from there.
					ListCache.getInstance().setItems(doctorInfoList);
					fillDoctorInfo();
				} else {
					ToastUtil.showLoadError(context);
				}
			}
			
			// Dismissed on every path, including a blank reply, which ends without a toast.
			loadingDialog.dismiss();
		}
	}

	// 请求咨询历史的异步任务
	private class ConsultHistoryTask extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object[] params) {
			return requestHistory((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleHistory((String) result);
		}
		
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		
		// 请求咨询医生历史信息的JSON数据
		protected String requestHistory(String... params) {
			String jsonString = null;
			
			String apiName = "TerminalsApi/QuestionReplay_GetMyQuestionReplayList";
			String urlString = getResources().getString(R.string.server_url) + apiName;
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ID", doctorId);
				// Page and size are read when the background step runs, so they carry whatever
				// onRefresh set just before the task started.
				jsonObject.put("pageNumber", pageNumber);
				jsonObject.put("pageSize", pageSize);
				
				AppLog.debug("咨询历史地址: " + urlString + ", 参数: " + jsonObject.toString());
				jsonString = networkHelper.postJson(urlString, jsonObject.toString());
			} catch (IOException e) {
				// 打印异常信息
				e.printStackTrace();
			} catch (JSONException e) {
				// 打印异常信息
				e.printStackTrace();
			}

			AppLog.debug("咨询历史JSON数据: " + jsonString);
			return jsonString;
		}

		// 处理获取到的 JSON 数据
		protected void handleHistory(String jsonString) {
			// 判断获取是否成功
			if (ValidateUtils.isNotBlank(jsonString)) {
				JsonParser jsonParser = new JsonParser();
				// 解析JSON数据
				List<Map<String, Object>> tempList = jsonParser.parseNested(jsonString, null, "data",
						QuestionColumns.questionColumns, QuestionColumns.questionListColumns);
				// An empty or unparsable page leaves historyList and the adapter untouched.
				if (ValidateUtils.isNotEmptyList(tempList)) {
					for (int i = 0; i < tempList.size(); i++) {
						historyList.add(tempList.get(i));
					}
					
					// The adapter is handed the whole accumulated list each time, not just the new
					// page.
					historyAdapter.setItems(historyList);
				} else {
					// 未取到数据时页码回退
					if (pageNumber > 1) {
						// Undoes the increment from onRefresh: a failed load of page 2 returns
						// pageNumber to 1, so the next pull-up asks for page 2 again; page 1 never
						// drops below 1.
						--pageNumber;
					}
					AppLog.debug("咨询历史json数据解析错误");
				}
			} else if (pageNumber > 1) {
				// 获取失败时页码回退
				--pageNumber;
			}

			// This only applies to requests started from onRefresh; the first load from initData
			// leaves refreshing false and skips it.
			if (refreshing) {
				refreshing = false;
				historyListView.onRefreshComplete();
			}
			
			loadingDialog.dismiss();
		}
	}
	

	// 查询医生在线状态的异步任务
	private class DoctorStatusTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return requestDoctorStatus((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleDoctorStatus((String) result);
		}
		
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		
		// 请求医生状态的JSON数据
		protected String requestDoctorStatus(String... params) {
			String jsonString = null;
			
			// Uses the same endpoint and body as DoctorDetailTask; only the "status" field of the
			// reply is used here.
			String apiName = "TerminalsApi/Doctor_Detail";
			String urlString = getResources().getString(R.string.server_url) + apiName;
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ID", doctorId);
				jsonObject.put("UID", userId);
				
				AppLog.debug("咨询医生地址: " + urlString + ", 参数: " + jsonObject.toString());
				jsonString = networkHelper.postJson(urlString, jsonObject.toString());
			} catch (IOException e) {
				// 打印异常信息
				e.printStackTrace();
			} catch (JSONException e) {
				// 打印异常信息
				e.printStackTrace();
			}

			AppLog.debug("咨询医生JSON数据: " + jsonString);
			return jsonString;
		}

		// 处理获取到的 JSON 数据
		protected void handleDoctorStatus(String jsonString) {
			// The dialog is dismissed before parsing, so it closes on every outcome.
			loadingDialog.dismiss();
			// 判断获取是否成功
			if (ValidateUtils.isNotBlank(jsonString)) {
				JsonParser jsonParser = new JsonParser();
				String status = jsonParser.getStringWithLog(jsonString, "status");
				AppLog.debug("咨询医生状态:" + status);
				// "1" opens the medical-record screen with TYPE "1" and DOSSIER_TYPE "0"; "0"
				// means offline; any other value is reported as busy.
				if (status.equals("1")) {
					Intent intent = new Intent(context, AddMedicalRecordActivity.class);
					intent.putExtra("TYPE", "1");
					intent.putExtra("DOSSIER_TYPE", "0");
					startActivity(intent);
				}else if (status.equals("0")) {
					ToastUtil.showToast(context, "当前医生离线...");
				} else {
					ToastUtil.showToast(context, "当前医生忙碌...");
				}
			} else {
				// A blank or failed reply is reported the same way as status "0", as offline.
				ToastUtil.showToast(context, "当前医生离线...");
			}
		}
	}
	
	
	// 创建诊疗记录的异步任务
	private class CreateTreatmentTask extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object[] params) {
			return sendTreatment((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleTreatmentResult((String) result);
		}
		
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		
		// 提交诊疗信息并返回JSON数据
		protected String sendTreatment(String... params) {
			String jsonString = null;
			
			String apiName = "TerminalsApi/PatientPlatform_APPWritetreatment";
			String urlString = getResources().getString(R.string.server_url) + apiName;
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject jsonObject = new JSONObject();
				// Sex is sent as the int 1 or 0; the other patient fields are the strings captured
				// at confirm time.
				jsonObject.put("sex", sex);
				jsonObject.put("age", patientAge);
				jsonObject.put("cid", userId);
				jsonObject.put("info", patientDesc);
				jsonObject.put("name", patientName);
				jsonObject.put("title", patientDisease);
				jsonObject.put("qid", "");
				jsonObject.put("did", doctorId);
				// "qid", "tag" and "tid" are sent as fixed values, whatever the user entered.
				jsonObject.put("tag", 1);
				jsonObject.put("tid", -1);
				
				AppLog.debug("创建treatment地址: " + urlString + ", 参数: " + jsonObject.toString());
				jsonString = networkHelper.postJson(urlString, jsonObject.toString());
			} catch (IOException e) {
				// 打印异常信息
				e.printStackTrace();
			} catch (JSONException e) {
				// 打印异常信息
				e.printStackTrace();
			}

			AppLog.debug("创建treatmentJSON数据: " + jsonString);
			return jsonString;
		}

		// 处理获取到的 JSON 数据
		protected void handleTreatmentResult(String jsonString) {
			// 判断获取是否成功
			if (ValidateUtils.isNotBlank(jsonString)) {
				
			}

			// Stops the list's refresh indicator if a pull-to-refresh happens to be running when
			// this task finishes, because both tasks share the refreshing flag.
			if (refreshing) {
				refreshing = false;
				historyListView.onRefreshComplete();
			}
			
			loadingDialog.dismiss();
		}
	}
}
