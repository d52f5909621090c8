/*
 * Shows one doctor's profile card, the consultation entries allowed by the intent's "type" extra,
 * and a paged pull-to-refresh list of consultation history. initData reads the doctor id and type,
 * builds the loading and patient-info dialogs, and starts DoctorDetailTask, whose result fills
 * doctorData, goes into ListCache, and is copied by showDoctorInfo into DoctorSelection and the
 * card views. Every click goes through onClick; the video entry runs DoctorStatusTask, which opens
 * the patient-info dialog only for an available doctor. Pulling the list calls onRefresh, which
 * sets pageNumber and runs QuestionReplayTask, which appends rows to replayList and pushes them to
 * the adapter. Each task shows the shared loadingDialog before its request and dismisses it in its
 * result handler, so initData must run, after findViews and initView, before any task starts.
 */
package com.beltano.txpd.user.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.ConsultHistoryAdapter;
import com.beltano.txpd.user.columns.QuestionColumns;
import com.beltano.txpd.user.columns.UserProfileFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ListCache;
import com.beltano.txpd.user.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the activity's views and the views inside the patient-info dialog, and
 * one onRefresh serves pulls from either end of the history list.
 */
public class ConsultClassifyActivity2 extends BaseActivity implements OnClickListener,OnRefreshListener<ListView>{
	// 标题栏
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleText;
	// 添加患者信息页面
	private EditText nameEdit;
	private LinearLayout manLayout;
	private LinearLayout girlLayout;
	private EditText ageEdit;
	private EditText phoneEdit;
	private EditText diseaseEdit;
	private EditText diseaseDescEdit;
	private ImageView manCheckImage;
	private ImageView girlCheckImage;
	private TextView confirmText;
	private TextView cancelText;
	/**
	 * Dialog whose content is dialogView, the patient-info form; created in initData and shown by
	 * DoctorStatusTask when the doctor's status is 1.
	 */
	private Dialog onlineDialog;
	private LinearLayout sexLayout;
	// 其他信息页面
	private TextView attentionText;
	// 专家信息
	private ImageView doctorPhoto;
	private TextView doctorNameText;
	private TextView doctorJobText;
	private TextView doctorHospitalText;
	private TextView doctorDepartmentText;
	private TextView questionCountText;
	// 图文问诊
	private RelativeLayout textChatLayout;
	private ImageView textChatPhoto;
	private TextView textChatText;
	private TextView textChatDescText;
	private TextView textChatPriceText;

	// 页面按钮
	private RelativeLayout videoChatLayout;
	private ImageView videoChatPhoto;
	private TextView videoChatText;
	private TextView videoChatDescText;
	private TextView videoChatPriceText;

	private RelativeLayout voiceChatLayout;
	private ImageView voiceChatPhoto;
	private TextView voiceChatText;
	private TextView voiceChatDescText;
	private TextView voiceChatPriceText;

	// 线下问诊
	private RelativeLayout offlineLayout;
	// 历史记录列表
	PullToRefreshListView historyListView;
	// 预约问诊
	private RelativeLayout onlinePreLayout;// 在线预约
	private RelativeLayout offlinePreLayout;// 线下预约
	private TextView offlinePrePriceText; // 线下预约价格
	private TextView onlinePrePriceText;// 在线预约价格

	// 页面初始数据
	private List<Map<String, Object>> doctorData;
	/**
	 * History rows from every loaded page; cleared on a reload from page 1, appended to by
	 * handleReplayResult, and passed to replayAdapter after each append.
	 */
	private List<Map<String, Object>> replayList;
	// 医生信息页面字符串变量
	private String doctorId;
	/**
	 * Snapshots of the form text taken when confirm is pressed; the cancel button sets them back
	 * to null.
	 */
	private String nameValue;
	private String ageValue;
	private String phoneValue;
	private String diseaseValue;
	private String diseaseDescValue;

	// 历史列表分页
	private int pageNumber;
	/**
	 * Seeded from the settings preferences in initData (defaults 1 and 20); a reload from page 1
	 * in onRefresh sets them back to 1 and 20.
	 */
	private int pageSize;
	// 性别数值
	private int selectedSex = -1;
	// 历史列表上下拉标识
	private boolean isRefreshing = false;
	/**
	 * When true, onRefresh loads the next page and appends it; when false, it reloads from page 1.
	 * The pull direction itself is not checked.
	 */
	boolean isLoadingMore = false;
	int lastIndex = 0;
	// 加载动画
	private Dialog loadingDialog;
	/*上下文*/
	Context context;
	// 历史列表适配器
	private ConsultHistoryAdapter replayAdapter;
	// 咨询类型
	private int consultType = 4;
	// 应该跳转的视频页面
	private int pendingVideoType;
	private Double price = 0.0;
	private int lastStatus = 0;
	/**
	 * Inflated once in findViews and set as onlineDialog's content in initData, so findViews must
	 * run before initData.
	 */
	private View dialogView;

	
	/**
	 * Posts the doctor id and user id to the doctor-detail endpoint and reads only the integer
	 * "status". Status 1 opens the patient-info dialog, 0 shows an offline toast, and any other
	 * value shows a busy toast. A blank or null response is treated as offline.
	 */
	private class DoctorStatusTask extends AsyncTask<String, Void, Object> {

		@Override
		protected void onPreExecute() {
			// loadingDialog is created in initData; handleDoctorStatus dismisses it.
			ConsultClassifyActivity2.this.loadingDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			// onClick starts the task without arguments; the request body is built from fields,
			// not from params.
			String response = requestDoctorStatus(params);
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			// result is the String from doInBackground, which is null when the post threw.
			handleDoctorStatus((String) result);
		}

		protected String requestDoctorStatus(String... params) {
			// Remains null when either exception is caught, and the handler then takes its offline
			// branch.
			String responseBody = null;
	    	JSONObject jsonObject = null;
			// 构造服务器请求接口
	    	String requestUrl = getResources().getString(R.string.server_url) + "TerminalsApi/Doctor_Detail";
			// 构造请求参数
	    	SharedPreferences sharedPreference = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
	    	// Falls back to an empty string when no user id is stored, and that value is still
	    	// sent as UID.
	    	String userId = sharedPreference.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();
			
			try {
				jsonObject = new JSONObject();
				jsonObject.put("ID", doctorId);
				jsonObject.put("UID", userId);
				
				AppLog.debug("咨询医生地址: " + requestUrl + ", 参数: " + jsonObject.toString());
			
				// Runs on the AsyncTask worker thread, so the network call stays off the UI
				// thread.
				responseBody = networkHelper.post(requestUrl, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		AppLog.debug("咨询医生JSON数据: " + responseBody);
		return responseBody;
		}
		
		protected void handleDoctorStatus(String responseBody) {
			// Dismissed before branching so that every outcome, including a blank response, closes
			// the spinner.
			loadingDialog.dismiss();
			if (ValidateUtils.isNotBlank(responseBody)) {
				JsonParser parser = new JsonParser();
				// For example, a status of 2 is neither 1 nor 0, so it falls through to the busy
				// toast.
				int status = parser.getInt(responseBody, "status");
				AppLog.debug("咨询医生状态:" + status);
				if (status == 1) {
					onlineDialog.show();
				} else if (status == 0) {
					ToastUtil.showToast(context, "当前医生离线...");
				} else {
					ToastUtil.showToast(context, "当前医生忙碌...");
				}
			} else {
				ToastUtil.showToast(context, "当前医生离线...");
			}
		}
		
	}

	/**
	 * Loads the full doctor record from the same endpoint used by DoctorStatusTask and parses its
	 * "data" section into doctorData.
	 */
	private class DoctorDetailTask extends AsyncTask<String, Void, Object> {

		@Override
		protected void onPreExecute() {
			ConsultClassifyActivity2.this.loadingDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			String response = requestDoctorDetail(params);
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			handleDoctorDetail((String) result);
		}
		
		protected String requestDoctorDetail(String... params) {
			String responseBody = null;
	    	JSONObject jsonObject = null;
			// 构造服务器请求接口
	    	String requestUrl = getResources().getString(R.string.server_url) + "TerminalsApi/Doctor_Detail";
			// 构造请求参数
	    	SharedPreferences sharedPreference = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
	    	String userId = sharedPreference.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();
			
			try {
				jsonObject = new JSONObject();
				jsonObject.put("ID", doctorId);
				jsonObject.put("UID", userId);
				
				AppLog.debug("医生详情地址: " + requestUrl + ", 参数: " + jsonObject.toString());
			
				responseBody = networkHelper.post(requestUrl, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("医生详情JSON数据: " + responseBody);
			return responseBody;
		}
		
		protected void handleDoctorDetail(String responseBody) {
			if (ValidateUtils.isNotBlank(responseBody)) {
				JsonParser parser = new JsonParser();
				// The parsed list replaces doctorData as a whole on each successful call.
				doctorData = parser.parseNested(responseBody, null, "data", UserProfileFields.doctorDetailColumns, UserProfileFields.doctorDetailColumnsAlt);
				if (ValidateUtils.isNotEmptyList(doctorData)) {
					// Gives the list to the ListCache instance returned by getInstance before the
					// card is filled.
					ListCache.getInstance().setItems(doctorData);// 存储数据
					showDoctorInfo();
				} else {
					// This runs only when the response is non-blank but parses to nothing. A blank
					// response skips both branches and leaves doctorData unchanged, which is null
					// on the first load.
					ToastUtil.showNoData(context);
				}
			}
			// Dismissed after both branches, including the blank-response case.
			loadingDialog.dismiss();
		}

	}
	
	// 专家信息
	private void showDoctorInfo() {
		// 设置患者端医生信息
		DoctorSelection.setDoctorId(doctorData.get(0).get("Id").toString());
		// Only the first record is used. Every key read below must be present in it, because
		// toString is called on each value. Copying the values into DoctorSelection lets later
		// screens read the chosen doctor.
		DoctorSelection.setDoctorName(doctorData.get(0).get("RealName").toString());
		DoctorSelection.setPositionName(doctorData.get(0).get("PositionName").toString());
		DoctorSelection.setPhotoUrl(doctorData.get(0).get("PhotoUrl").toString());
		DoctorSelection.setHospitalName(doctorData.get(0).get("HospitalName").toString());
		DoctorSelection.setDepartmentId(doctorData.get(0).get("DepartmentId").toString());

		DoctorSelection.setDepartmentName(doctorData.get(0).get("DepartmentName").toString());
		DoctorSelection.setRoomId(doctorData.get(0).get("RoomId").toString());
		// ImageLoader loads the photo in the background and sets it on doctorPhoto when it
		// arrives.
		ImageLoader.getInstance().displayImage(doctorData.get(0).get("PhotoUrl").toString(), doctorPhoto);
		AppLog.debug("医生头像:" + doctorData.get(0).get("PhotoUrl"));
		doctorNameText.setText(doctorData.get(0).get("RealName").toString());
		doctorJobText.setText(doctorData.get(0).get("PositionName").toString());
		doctorHospitalText.setText(doctorData.get(0).get("HospitalName").toString());
		doctorDepartmentText.setText(doctorData.get(0).get("DepartmentName").toString());
		questionCountText.setText(doctorData.get(0).get("QuestionNum").toString());
		// 预约价格
		onlinePrePriceText.setText(ValidateUtils.parseDouble(doctorData.get(0).get("PriceOnlinePre").toString()) + "元");
		offlinePrePriceText.setText(ValidateUtils.parseDouble(doctorData.get(0).get("PriceRegisterPre").toString()) + "元");
		textChatPriceText.setText(ValidateUtils.parseDouble(doctorData.get(0).get("PriceImageText").toString()) + "元");
		voiceChatPriceText.setText(ValidateUtils.parseInt(doctorData.get(0).get("PricePhone").toString()) + "元");
		videoChatPriceText.setText(ValidateUtils.parseInt(doctorData.get(0).get("PriceVideo").toString()) + "元");
	}

	// 初始化
	@Override
	public void initView() {
		// Sets up only the title bar; initData later writes the screen title into titleText
		// according to the consult type.
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Loading more: the page number is raised before the task starts, so requestReplayList
		// sends the next page. For example, page 3 sends 4, and if the network is down it is
		// lowered back to 3 right away.
		if (isLoadingMore) {
			isRefreshing = true;
			pageNumber++;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new QuestionReplayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				pageNumber--;
				isRefreshing = false;
				historyListView.onRefreshComplete();
				ToastUtil.showNoNetwork(context);
			}
		} else {
			// Reload: this sets paging back to page 1 with 20 rows and replaces the values read
			// from preferences.
			pageNumber = 1;
			pageSize = 20;
			// Marks a pull in progress so handleReplayResult knows to call historyListView.onRefreshComplete()
			// once the request ends.
			isRefreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// Cleared before the request so that handleReplayResult's append starts from an
				// empty list.
				replayList.clear();
				new QuestionReplayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				isRefreshing = false;
				historyListView.onRefreshComplete();
				ToastUtil.showNoNetwork(context);
			}
		}
	}

	@Override
	public void findViews() {
		// 线下问诊
		offlineLayout = (RelativeLayout) findViewById(R.id.rlConsultClassifyOffline);
		// 页面配置
		attentionText = (TextView) findViewById(R.id.tvAttention);
		// 专家信息
		doctorPhoto = (ImageView) findViewById(R.id.ivConsultClassifyPhoto);
		doctorNameText = (TextView) findViewById(R.id.tvConsultClassifyName);
		doctorJobText = (TextView) findViewById(R.id.tvConsultClassifyJob);
		doctorHospitalText = (TextView) findViewById(R.id.tvConsultClassifyHospital);
		doctorDepartmentText = (TextView) findViewById(R.id.tvConsultClassifyDepartment);
		questionCountText = (TextView) findViewById(R.id.tvConsultClassifyConsult);
		// 语音 图片 视频信息列表
		textChatLayout = (RelativeLayout) findViewById(R.id.rlConsultClassifyTextChat);
		textChatPhoto = (ImageView) findViewById(R.id.ivConsultClassifyTextChatPhoto);
		textChatText = (TextView) findViewById(R.id.tvConsultClassifyTextChat);
		textChatDescText = (TextView) findViewById(R.id.tvConsultClassifyTextChatDesc);
		textChatPriceText = (TextView) findViewById(R.id.tvConsultClassifyTextChatPrice);

		voiceChatLayout = (RelativeLayout) findViewById(R.id.rlConsultClassifyVoiceChat);
		voiceChatPhoto = (ImageView) findViewById(R.id.ivConsultClassifyVoiceChatPhoto);
		voiceChatText = (TextView) findViewById(R.id.tvConsultClassifyVoiceChat);
		voiceChatDescText = (TextView) findViewById(R.id.tvConsultClassifyVoiceChatDesc);
		voiceChatPriceText = (TextView) findViewById(R.id.tvConsultClassifyVoiceChatPrice);

		videoChatLayout = (RelativeLayout) findViewById(R.id.rlConsultClassifyVideoChat);
		videoChatPhoto = (ImageView) findViewById(R.id.ivConsultClassifyVideoChatPhoto);
		videoChatText = (TextView) findViewById(R.id.tvConsultClassifyVideoChat);
		videoChatDescText = (TextView) findViewById(R.id.tvConsultClassifyVideoChatDesc);
		videoChatPriceText = (TextView) findViewById(R.id.tvConsultClassifyVideoChatPrice);
		// 历史记录列表
		historyListView = (PullToRefreshListView) findViewById(R.id.lvConsultClassifyHistory);
		// Enables pulls from both ends; onRefresh chooses reload or next page from isLoadingMore,
		// not from which end was pulled.
		historyListView.setMode(Mode.BOTH);
		// 个人详细信息
		dialogView = View.inflate(this, R.layout.dialog_view_online_user, null);
		nameEdit = (EditText) dialogView.findViewById(R.id.etOnlineName);
		sexLayout = (LinearLayout) dialogView.findViewById(R.id.llAppointmentEditSex);
		manLayout = (LinearLayout) dialogView.findViewById(R.id.llAppointmentEditMan);
		manCheckImage = (ImageView) dialogView.findViewById(R.id.ivAppointmentEditMan);
		girlLayout = (LinearLayout) dialogView.findViewById(R.id.llAppointmentEditGirl);
		girlCheckImage = (ImageView) dialogView.findViewById(R.id.ivAppointmentEditGirl);
		ageEdit = (EditText) dialogView.findViewById(R.id.etOnlineAge);
		phoneEdit = (EditText) dialogView.findViewById(R.id.etOnlinePhone);
		diseaseEdit = (EditText) dialogView.findViewById(R.id.etOnlineDisease);
		diseaseDescEdit = (EditText) dialogView.findViewById(R.id.etOnlineDiseaseDesc);
		confirmText = (TextView) dialogView.findViewById(R.id.tvOnlineConfirm);
		cancelText = (TextView) dialogView.findViewById(R.id.tvOnlineCancel);
		// 预约问诊
		offlinePreLayout = (RelativeLayout) findViewById(R.id.rlConsultClassifyOfflinePre);
		onlinePreLayout = (RelativeLayout) findViewById(R.id.rlConsultClassifyOnlinePre);
		onlinePrePriceText = (TextView) findViewById(R.id.tvPriceOnlinePre);
		offlinePrePriceText = (TextView) findViewById(R.id.tvPriceOfflinePre);
		
	}

	@Override
	public void bindListeners() {
		// 通用
		titleLeftLayout.setOnClickListener(this);

		textChatLayout.setOnClickListener(this);

		offlineLayout.setOnClickListener(this);
		voiceChatLayout.setOnClickListener(this);
		videoChatLayout.setOnClickListener(this);

		historyListView.setOnRefreshListener(this);

		// 添加个人信息
		manLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		cancelText.setOnClickListener(this);

		// 预约问诊
		onlinePreLayout.setOnClickListener(this);
		offlinePreLayout.setOnClickListener(this);

		// 历史列表的附加监听
		historyListView.setOnScrollListener(new ConsultClassifyScrollListener2(this));

	}

	@Override
	public void initData() {
		// Set first so that the dialogs, toasts and tasks created afterwards all use it.
		context = this;
		// 设置医生卡片
		doctorId = getIntent().getStringExtra("activity_intent_data_id");
		// Type 4, the text consultation, is used when the extra is absent.
		consultType = getIntent().getIntExtra("type", 4);
		// 设置标题
		switch (consultType) {
			case 2:
				titleText.setText(getResources().getString(R.string.appointment_diagnosis_treatment));
				break;
			case 3:
				titleText.setText(getResources().getString(R.string.offline_diagnosis_treatment));
				break;
			case 4:
				titleText.setText(getResources().getString(R.string.tips_chat_text));
				break;
			case 5:
				titleText.setText(getResources().getString(R.string.online_appointment));
				break;
			case 6:
				titleText.setText(getResources().getString(R.string.offline_appointment));
				break;
			default:
				titleText.setText(getResources().getString(R.string.tips_chat_text));
		}
		
		// 获取分页设置
    	SharedPreferences sharedPreference = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
    	// Read from the settings preferences, with defaults of 1 and 20 when nothing is stored.
    	pageNumber = sharedPreference.getInt("page_number", 1);
    	pageSize = sharedPreference.getInt("page_size", 20);
		
		// 初始化变量
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		// 患者信息弹窗
		onlineDialog = new Dialog(context, R.style.viewDialog);
		onlineDialog.setContentView(dialogView);
		onlineDialog.setCanceledOnTouchOutside(true);
		
		// History rows are not requested here; the list is filled only after the user pulls it.
		replayList = new ArrayList<Map<String, Object>>();
		replayAdapter = new ConsultHistoryAdapter(context);
		historyListView.setAdapter(replayAdapter);
		
		// Without a network, no detail request is made and doctorData stays null, so the text-chat
		// guard in onClick shows its no-data toast.
		if (NetworkHelper.isNetworkAvailable(context)) {
			// 初始化页面所需的数据
			new DoctorDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}
		// 按类型显示入口和说明
		switch (consultType) {
			case 2:
				voiceChatLayout.setVisibility(View.VISIBLE);
				offlineLayout.setVisibility(View.GONE);
				textChatLayout.setVisibility(View.GONE);
				onlinePreLayout.setVisibility(View.GONE);
				offlinePreLayout.setVisibility(View.GONE);
				// 专家视频流程
				attentionText.setText("专家视频流程：\n1.申请专家及时间段(需提前至少1小时提出申请）； \n2.支付； \n3.等待短信通知进行看病； \n4.开始视频诊疗； \n5.结束诊疗，医生开出诊疗单； \n\n专家视频退费原则：\n1.医生叫号患者未接听，则过期后全额退款；\n2.诊疗结束之后24小时医生未填写诊疗单则全额退款；");
				break;
			case 3:
				voiceChatLayout.setVisibility(View.GONE);
				offlineLayout.setVisibility(View.VISIBLE);
				textChatLayout.setVisibility(View.GONE);
				onlinePreLayout.setVisibility(View.GONE);
				offlinePreLayout.setVisibility(View.GONE);
				attentionText.setText("专家面诊流程：\n1.申请专家及时间段(需提前至少1小时提出申请）； \n2.支付； \n3.在手机app中获取看病二维码； \n4、在预定时间和地点，找医生扫码看病，若无法找到医生请联系客服电话； \n\n专家面诊退费原则：\n1.医生未扫描患者二维码，则过期后退一半余额；");
				break;
			// 预约专家视频流程
			case 5:
				voiceChatLayout.setVisibility(View.GONE);
				offlineLayout.setVisibility(View.GONE);
				textChatLayout.setVisibility(View.GONE);
				onlinePreLayout.setVisibility(View.VISIBLE);
				offlinePreLayout.setVisibility(View.GONE);
				attentionText.setText("预约专家视频流程：\n1.选择医生，填写期望看病时间； \n2.医生审核并确定最终看病时间； \n3.用户确认并支付订单； \n4.用户按约定时间登陆APP等待医生叫号看病；\n5.医生视频看病并为用户填写诊疗单(开药)；\n6.用户查看诊疗结果并对订单进行评价；\n\n专家视频退费原则：\n1.医生叫号患者未接听，则过期后全额退款；\n2.诊疗结束之后24小时医生未填写诊疗单则全额退款；");
				break;
			// 预约专家面诊流程
			case 6:
				voiceChatLayout.setVisibility(View.GONE);
				offlineLayout.setVisibility(View.GONE);
				textChatLayout.setVisibility(View.GONE);
				onlinePreLayout.setVisibility(View.GONE);
				offlinePreLayout.setVisibility(View.VISIBLE);
				attentionText.setText("预约专家面诊流程：\n1.选择医生，填写期望看病时间；\n2.医生审核并确定最终看病时间和看病地点；\n3.用户确认并支付订单； \n4.按约定时间和地点找医生扫码看病； \n5.用户对订单进行评价； \n\n专家面诊退费原则：\n1.医生未扫描患者二维码，则过期后退一半余额；");
				break;
			default:
				// 图文问诊
				voiceChatLayout.setVisibility(View.GONE);
				offlineLayout.setVisibility(View.GONE);
				textChatLayout.setVisibility(View.VISIBLE);
				onlinePreLayout.setVisibility(View.GONE);
				offlinePreLayout.setVisibility(View.GONE);
				attentionText.setText("图文问诊流程：\n1、申请图文咨询 \n2、填写图文咨询内容\n3、支付\n4、24小时内向医生咨询有效\n\n图文问诊退费流程：\n1、图文问诊暂不支持退费");
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 图文问诊申请成功返回后弹出提示
		if (requestCode == 0 && resultCode == RESULT_OK) {
			new AlertDialog.Builder(context).setTitle("图文问诊申请成功").setIcon(
					android.R.drawable.ic_dialog_info).setPositiveButton("查看",
					new OpenConsultListListener(this)).setNegativeButton("取消",
					new ConsultClassify2CancelListener(this)).show();
		}
	}

	// 监听事件
	@Override
	public void onClick(View v) {
		// A single switch on view id covers the title bar, the entry layouts, the appointment
		// layouts and the patient-info dialog's controls.
		switch (v.getId()) {
			case R.id.llTitleLeft :
				finish();
				break;
			case R.id.rlConsultClassifyTextChat :
				if (!ValidateUtils.isNotEmptyList(doctorData)) {
					ToastUtil.showNoData(context);
					break;
				}
				Intent textChatIntent = new Intent(context,
						TextChatActivity.class);
				// Needs doctorData from a successful DoctorDetailTask. Until then the check above
				// leaves this case early.
				textChatIntent.putExtra("DoctorName",doctorData.get(0).get("RealName").toString());
				textChatIntent.putExtra("PriceImageText",doctorData.get(0).get("PriceImageText").toString());
				startActivityForResult(textChatIntent, 0);
				break;
			// 专家视频
			case R.id.rlConsultClassifyVoiceChat :
				// Passes only doctorId, so this entry works even before the detail request has
				// finished.
				Intent voiceChatIntent = new Intent(this, AppointmentDateActivity2.class);
				voiceChatIntent.putExtra("activity_intent_data_id", doctorId);
				startActivity(voiceChatIntent);
				break;
				// 线上视频
			case R.id.rlConsultClassifyVideoChat :
				pendingVideoType = 1;
				// The patient-info dialog opens only after DoctorStatusTask reports status 1.
				if (NetworkHelper.isNetworkAvailable(context)) {
					new DoctorStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					ToastUtil.showNoNetwork(context);
				}
				break;
			case R.id.rlConsultClassifyOffline :
				Intent offlineIntent = new Intent(this, DoctorRegisterActivity2.class);
				offlineIntent.putExtra("activity_intent_data_id", doctorId);
				startActivity(offlineIntent);
				break;
				// 预约视频
			case R.id.rlConsultClassifyOnlinePre :
				Intent onlinePreIntent = new Intent(context, AppointmentOnlineActivity.class);
				onlinePreIntent.putExtra("activity_intent_data_id", doctorId);
				// Reads the price from doctorData, so a completed DoctorDetailTask is required
				// before this entry is used.
				onlinePreIntent.putExtra("price", doctorData.get(0).get("PriceOnlinePre").toString());
				startActivity(onlinePreIntent);
				break;
				// 预约面诊
			case R.id.rlConsultClassifyOfflinePre :
				Intent offlinePreIntent = new Intent(context, AppointmentOfflineActivity.class);
				offlinePreIntent.putExtra("activity_intent_data_id", doctorId);
				// Uses the same doctorData requirement as the online case, but with the
				// registration appointment price.
				offlinePreIntent.putExtra("price", doctorData.get(0).get("PriceRegisterPre").toString());
				startActivity(offlinePreIntent);
				break;
				// 患者信息弹窗
			case R.id.llAppointmentEditMan :
				// selectedSex is 1 for the man option, 0 for the girl option, and -1 when nothing
				// has been picked; only the chosen option's check image is shown.
				manCheckImage.setVisibility(View.VISIBLE);
				girlCheckImage.setVisibility(View.GONE);
				selectedSex = 1;
				break;
			case R.id.llAppointmentEditGirl :
				manCheckImage.setVisibility(View.GONE);
				girlCheckImage.setVisibility(View.VISIBLE);
				selectedSex = 0;
				break;
			case R.id.tvOnlineConfirm :
				nameValue = nameEdit.getText().toString();
				ageValue = ageEdit.getText().toString();
				phoneValue = phoneEdit.getText().toString();
				diseaseValue = diseaseEdit.getText().toString();
				diseaseDescValue = diseaseDescEdit.getText().toString();
				// Confirm succeeds only when a sex has been picked and all five fields are
				// non-blank; phone is checked only for blankness.
				if (selectedSex == -1 || !ValidateUtils.isNotBlank(nameValue) || !ValidateUtils.isNotBlank(ageValue) || !ValidateUtils.isNotBlank(phoneValue) || !ValidateUtils.isNotBlank(diseaseValue) || !ValidateUtils.isNotBlank(diseaseDescValue)) {
					ToastUtil.showToast(context, "请填写完整！");
				} else {
					onlineDialog.dismiss();
					// Copied into UserSession so later screens can read the patient details.
					UserSession.setName(nameValue);
					UserSession.setAge(ageValue);
					UserSession.setDisease(diseaseValue);
					UserSession.setDiseaseDesc(diseaseDescValue);
					UserSession.setSex(selectedSex);
					Intent onlineIntent = new Intent();
				}
				break;
			case R.id.tvOnlineCancel :
				// Cancel clears the sex choice and the captured values but not the edit texts or
				// check images. A reopened dialog still shows the old input, yet confirm needs a
				// sex to be picked again.
				selectedSex = -1;
				nameValue = null;
				ageValue = null;
				phoneValue = null;
				diseaseValue = null;
				diseaseDescValue = null;
				onlineDialog.dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_consult_classify_text);
		super.onCreate(savedInstanceState);
	}

	// 问题回复列表
	private class QuestionReplayTask extends AsyncTask<String, Void, Object> {

		/**
		 * Posts the doctor id with the current pageNumber and pageSize to the question-reply list
		 * endpoint and appends the parsed rows to replayList.
		 */
		@Override
		protected void onPreExecute() {
			ConsultClassifyActivity2.this.loadingDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			String response = requestReplayList(params);
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			handleReplayResult((String) result);
		}
		
		protected String requestReplayList(String... params) {
	    	String responseBody = null;
	    	JSONObject jsonObject = null;

	    	String requestUrl = getResources().getString(R.string.server_url) + "TerminalsApi/QuestionReplay_GetMyQuestionReplayList";
	    	NetworkHelper networkHelper = new NetworkHelper();
	    	
	    	try {
	    		jsonObject = new JSONObject();
	    		jsonObject.put("ID", doctorId);
	    		// pageNumber is read when the task runs, so it already includes the increment made
	    		// by onRefresh when loading more.
	    		jsonObject.put("pageNumber", pageNumber);
	    		jsonObject.put("pageSize", pageSize);
	    		
				AppLog.debug("咨询历史地址: " + requestUrl + ", 参数: " + jsonObject.toString());
				responseBody = networkHelper.post(requestUrl, jsonObject.toString());
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
    		AppLog.debug("咨询历史JSON数据: " + responseBody);
	    	return responseBody;
	    }
		
		protected void handleReplayResult(String responseBody) {
			if (ValidateUtils.isNotBlank(responseBody)) {
				JsonParser parser = new JsonParser();
				List<Map<String, Object>> temporalList = parser.parseNested(responseBody, null,
						"data", QuestionColumns.questionColumns, QuestionColumns.questionListColumns);
				if (ValidateUtils.isNotEmptyList(temporalList)) {
					// 追加更多的新元素
					for (int i = 0; i < temporalList.size(); i++) {
						replayList.add(temporalList.get(i));
					}
					// 推送数据
					replayAdapter.setItems(replayList);
				} else {
					// An empty page undoes the earlier increment, so the next pull requests the
					// same page again; page 1 is never lowered below 1.
					if (pageNumber > 1) {
						pageNumber--;
					}
					AppLog.debug("咨询历史json数据解析错误");
				}
			} else {
				// A blank response also undoes the increment, by the same rule as an empty page.
				if (pageNumber > 1) {
					pageNumber--;
				}
			}
			// Only pulls set isRefreshing, so onRefreshComplete is called only for requests
			// started by onRefresh.
			if (isRefreshing) {
				isRefreshing = false;
				historyListView.onRefreshComplete();
			}
			loadingDialog.dismiss();
		}
	}

}
