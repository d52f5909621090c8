/*
 * Runs a patient's online video consultation from registration through payment to the call. On
 * entry it loads the chosen doctor from ListCache and the user from shared preferences, then logs
 * into the NIM chat service, while a main-thread Handler schedules pollRunnable. OnlineStatusTask
 * sends the last known status to the server, and handleOnlineStatus turns the reply's status code
 * and queue list into panel changes: one RegisterTask, capture of the order id, or opening
 * AVChatActivity. Payment goes through PayActivity and comes back through onActivityResult to
 * PayOrderTask. lastStatus and runTag carry state between polls, and most final statuses stop
 * polling by removing pollRunnable from the handler.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltano.txpd.user.NotificationConfigFactory;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.avchat.activity.AVChatActivity;
import com.beltano.txpd.user.settings.AppSettings;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.columns.BaseIdFields;
import com.beltano.txpd.user.columns.QuestionColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.contact.ContactManager;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ListCache;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.views.CircleImageView;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络问诊-开始挂号界面
 */
public class WaitChatActivity extends BaseActivity implements View.OnClickListener {

	static final String TAG = WaitChatActivity.class.getSimpleName();
	Context context;

	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread;
	 * every stop path removes pollRunnable from this handler.
	 */
	Handler handler = new Handler();
	
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleText;
	private LinearLayout titleRightLayout;
	private TextView titleRightText;
	TextView waitInfoText;
	private TextView infoText;
	private TextView doctorText;
	private TextView wayText;
	private TextView feeText;
	private TextView payInfoText;
	private Button payButton;
	private Button goButton;
	private Button finishButton;
	private LinearLayout payInfoLayout;
	private LinearLayout goLayout;
	private CircleImageView doctorPhoto;
	private LinearLayout finishLayout;
	private String threadId = "";
	
	private Dialog progressDialog;
	
	/**
	 * Status code from the previous poll reply, sent back as "status" on the next poll; starts at
	 * 0 in initData.
	 */
	private int lastStatus;
	/**
	 * Sent as "runtag": 1 right after the status changed, 0 when two polls in a row return the
	 * same status.
	 */
	private int runTag;
	/**
	 * Set once the server answers status 2 (accepted) or 1 (rejected), so those branches run only
	 * once.
	 */
	private boolean doctorConfirmed;
	/**
	 * Cleared after the one RegisterTask is started or once status 2 or 3 arrives; it also steers
	 * the empty-rows branches of handleOnlineStatus.
	 */
	private boolean pendingCheck; // 是否仍需挂号
	private String userName;
	private String userId;
	private String mobilePhone;
	private String realName;
	private String orderId;
	private String doctorId;
	private String accountId;
	/**
	 * Payment method and balance part returned by PayActivity, forwarded to PayOrderTask.
	 */
	private int payWay = 0;
	private Double balanceToPay = 0.0;
	/**
	 * Kept as the raw cached PriceVideo string and sent unchanged as "price" in the payment
	 * request.
	 */
	private String videoPrice = "0.0";
	private List<Map<String, Object>> doctorList;
	boolean registering = false;
	/**
	 * The first poll that reports TAG 1.0 only sets this flag; AVChatActivity can open only from
	 * the next such poll onward.
	 */
	private boolean firstPoll = false; // 是否已收到过叫号
	/**
	 * Reset to true on every onResume and cleared when AVChatActivity is launched, so the call
	 * screen opens at most once per return to this screen.
	 */
	private boolean canLaunchAvChat = false; // 控制音视频界面启动
	private int avChatCount = 0; // 最多只打开音视频界面3次
	
	// 定时轮询在线状态
	private Runnable pollRunnable = new ChatPollRunnable(this);
	/**
	 * Hex MD5 via the NIM UIKit helper; login uses it to derive the password from the lowercased
	 * account id.
	 */
	private String md5(String str) {
		return MD5.getStringMD5(str);
	}

	AbortableFuture<LoginInfo> loginFuture;

	final void saveLoginInfo(final String account, final String token) {
		AppSettings.AccountStore.setAccount(account);
		AppSettings.AccountStore.setPassword(token);
	}

	/**
	 * 登录
	 */
	final void login() {
		DialogMaker.showProgressDialog(this, null, getString(R.string.logining), true, new WaitChatCancelListener(this))
				.setCanceledOnTouchOutside(false);

		// The account id is lowercased before hashing, so the password is the MD5 of the lowercase
		// form. An empty user_id in preferences gives an empty account.
		final String uid = accountId.toLowerCase();
		final String pwd = md5(uid);
		// The returned future is kept so cancelLogin can drop it; the outcome is handled by
		// WaitChatLoginCallback.
		loginFuture = NimUIKit.doLogin(new LoginInfo(uid, pwd), new WaitChatLoginCallback(this, uid, pwd));
	}

	/**
	 * 注册
	 */
	final void register() {
		// Set before the network check, so it stays true even when no request is sent.
		registering = true;
		if (!NetworkUtil.isNetAvailable(WaitChatActivity.this)) {
			Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();

			return;
		}

		DialogMaker.showProgressDialog(this, getString(R.string.registering), false);

		final String account = accountId.toLowerCase();
		final String nickName = realName;
		final String registerName = accountId.toLowerCase();
		ContactManager.getInstance().registerAccount(account, nickName, registerName,
				new WaitChatRegisterCallback(this));
	}

	/**
	 * 清除登录任务并关闭进度框
	 */
	final void cancelLogin() {
		// Only drops the reference and the shared DialogMaker dialog opened by login or register;
		// it does not call abort on the future.
		this.loginFuture = null;
		DialogMaker.dismissProgressDialog();
	}

	/**
	 * 配置通知
	 */
	final void setupNotification() {
		boolean enable = AppSettings.NotificationCache.isNotificationEnabled();
		NIMClient.toggleNotification(enable);

		// If no config is cached, a default is created and stored, so later calls reuse the same
		// instance.
		StatusBarNotificationConfig config = AppSettings.NotificationCache.getConfig();
		if (config == null) {
			config = NotificationConfigFactory.createDefaultConfig();
			AppSettings.NotificationCache.setConfig(config);
		}
		NIMClient.updateStatusBarNotificationConfig(config);
	}

	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);
		titleRightText = (TextView) findViewById(R.id.tvTitleRight);
		
		titleLeftText.setText("返回");
		titleText.setText("门诊大厅");
	}

	@Override
	public void initContentViews() {
		waitInfoText = (TextView) findViewById(R.id.tvWaitInfo);
		infoText = (TextView) findViewById(R.id.tvInfo);
		doctorText = (TextView) findViewById(R.id.tvDoctor);
		wayText = (TextView) findViewById(R.id.tvWay);
		feeText = (TextView) findViewById(R.id.tvFee);
		payInfoText = (TextView) findViewById(R.id.tvPayInfo);
		payButton = (Button) findViewById(R.id.btnPay);
		goButton = (Button) findViewById(R.id.btnGo);
		payInfoLayout = (LinearLayout) findViewById(R.id.llPayInfo);
		goLayout = (LinearLayout) findViewById(R.id.llGo);
		doctorPhoto = (CircleImageView) findViewById(R.id.ivDoctorPhoto);
		finishLayout = (LinearLayout) findViewById(R.id.llFinish);
		finishButton = (Button) findViewById(R.id.btnFinish);
	}
	
	@Override
	public void bindListeners() {
		payButton.setOnClickListener(this);
		goButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		titleLeftLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		context = this;
		
		// Overwritten by the first cached doctor's RealName below when the doctor list is not
		// empty.
		userName = DoctorSelection.getDoctorName();
		lastStatus = 0;
		runTag = 0;
		doctorConfirmed = false;
		pendingCheck = true;
		
		doctorText.setText(userName);
		// One loading dialog is built here and shown again by RegisterTask and PayOrderTask in
		// their onPreExecute.
		progressDialog = new ProgressDialogHelper(context).showLoadingDialog();
		doctorList = ListCache.getInstance().getItems();
		SharedPreferences userInfoPref = getSharedPreferences(AppConfig.USER_INFO_PREF, MODE_PRIVATE);
		userId = userInfoPref.getString("user_id", "");
		mobilePhone = userInfoPref.getString("mobile_phone", "");
		realName = userInfoPref.getString("real_name", "");
		// Chat account and server user id are the same value; login and register lowercase it,
		// while the queue match ignores case.
		accountId = userId;
		// Only the first cached entry is used, and the pay button also reads index 0. The keys
		// PhotoUrl, Id, RealName and PriceVideo must be present, because toString is called on
		// each value.
		if (ValidateUtils.isNotEmptyList(doctorList)) {
			ImageLoader.getInstance().displayImage(doctorList.get(0).get("PhotoUrl").toString(), doctorPhoto);
			doctorId = doctorList.get(0).get("Id").toString();
			doctorText.setText("医生：" + doctorList.get(0).get("RealName").toString());
			videoPrice = doctorList.get(0).get("PriceVideo").toString();
			// The displayed fee goes through ValidateUtils.parseInt, but the amount paid uses the
			// unparsed videoPrice string.
			feeText.setText("需缴费：" + ValidateUtils.parseInt(doctorList.get(0).get("PriceVideo").toString()) + "元");
		}

		Bundle b = this.getIntent().getExtras();
		if (null != b) {
			threadId = b.getString("tid");
		}
		
		// Login starts as the last step of initData, after accountId has been set from
		// preferences.
		login();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Request code 0 is the one btnPay passes to startActivityForResult; cancelled
            // payments (any other result code) are ignored.
            case 0: // 在新开窗口选择完支付方式并支付后回调
            	if (resultCode == RESULT_OK) {
		            Bundle b = data.getExtras();
		            payWay = b.getInt("payWay");
		            balanceToPay = b.getDouble("dbalanceToPay");
		            if (NetworkHelper.isNetworkAvailable(context)) {
		            	// THREAD_POOL_EXECUTOR lets the payment request run in parallel with poll
		            	// and register tasks, not queued behind them.
		            	new PayOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		            }  else {
						ToastUtil.showNoNetwork(context);
					}
            	}
                break;
            default:
                break;
        }
    }
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.llTitleLeft:
			// Each exit path removes pending poll posts before leaving, so no poll fires for a
			// screen that is going away.
			handler.removeCallbacks(pollRunnable);
			finish();
			break;
		case R.id.btnPay: 
			intent = new Intent(context, PayActivity.class);
			intent.putExtra("id", orderId);
			intent.putExtra("name", "在线诊疗");
			// orderId is null until a poll returns status 2, so tapping Pay earlier passes a null
			// id.
			intent.putExtra("describe", doctorList.get(0).get("RealName").toString() + "医生视频诊疗费用");
			intent.putExtra("price", doctorList.get(0).get("PriceVideo").toString());
			startActivityForResult(intent, 0); // 0为请求码，在回调中识别
			break;
		case R.id.btnGo: 
			handler.removeCallbacks(pollRunnable);
			// 进入聊天界面
    		NimUIKit.startP2PSession(context, DoctorSelection.getDoctorAccountId());
			break;
		case R.id.btnFinish: 
			handler.removeCallbacks(pollRunnable);
			// 返回首页
			startActivity(new Intent(context, IndexActivity.class));  
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views exist for any setup BaseActivity runs
		// there.
		setContentView(R.layout.activity_wait_chat);
		super.onCreate(savedInstanceState);
        // 启动轮询
        handler.postDelayed(pollRunnable, 5000);
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(pollRunnable);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first key-down of a held Back key is handled; the event is consumed so the
		// default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 处理事件
			handler.removeCallbacks(pollRunnable);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;

		// Posts again on every resume, including after returning from PayActivity, the chat
		// session or AVChatActivity.
		handler.postDelayed(pollRunnable, 0);
		
		canLaunchAvChat = true; // 可以启动视频界面
	}
	
	/** 更新并查询病人在线状态 */
	class OnlineStatusTask extends AsyncTask {
		
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return postOnlineStatus((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object response) {
			handleOnlineStatus((String) response);
		}
    	
    	/**
    	 * On an IO or JSON error the exception is printed and null is returned to onPostExecute.
    	 */
    	protected String postOnlineStatus(String... params) {
    		String respString = null;
    		String commandUrl = getResources().getString(R.string.server_url) + "TerminalsApi/UserLife_APPPatientOnLine2";
    		NetworkHelper networkHelper = new NetworkHelper();
    		try {
    			JSONObject jsonObject = new JSONObject();
    			jsonObject.put("userid", userId);
    			jsonObject.put("doctor_id", doctorId);
    			jsonObject.put("dypar", doctorId);
    			// The server receives the status seen last time together with runtag, so it can
    			// tell a fresh change from a repeated one.
    			jsonObject.put("status", lastStatus);
    			jsonObject.put("runtag", runTag);
    			AppLog.debug("病人在线状态更新地址: " + commandUrl + ", 参数: " + jsonObject.toString());
    			respString = networkHelper.post(commandUrl, jsonObject.toString());
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
			AppLog.debug("病人在线状态更新JSON数据: " + respString);
    		return  respString;
    	}

    	protected void handleOnlineStatus(String respString) {
    		
    		if (ValidateUtils.isNotBlank(respString)) {
    			boolean isok = new JsonParser().getBooleanWithLog(respString, "isok");
    			String msg = new JsonParser().getStringWithLog(respString, "amsg");
        		int status = new JsonParser().getInt(respString, "status");
        		
    			if (isok) {
    				List<Map<String, Object>> listMap = new JsonParser().parseNested(
    						respString, null, "line", QuestionColumns.idColumns, QuestionColumns.idListColumns);
	        		
    				// 当前用户在排队列表中的位置
    				int count = 0;
	        		boolean found = false;
	        		if (ValidateUtils.isNotEmptyList(listMap)) {
	        			for (int i = 0; i < listMap.size(); i++) {
	        				if (listMap.get(i).get("CUSTOMER_ID").toString().toUpperCase().equals(userId.toUpperCase())) {
	        					count = i;
	        					found = true;
	        					break;
	        				}
	        			}
	        		}
	        		if (!found) {
	        			count = 0;
	        		}
	        		
    				List<Map<String, Object>> msgList = new JsonParser().parseNested(
    						respString, null, "rows", BaseIdFields.idColumns, BaseIdFields.idColumnsAlt);
	        	
	        		// A non-empty "rows" list means an order record exists; the empty-rows branch
	        		// below covers timeouts and registration.
	        		if (ValidateUtils.isNotEmptyList(msgList)) {
	        			// Status 2 (doctor accepted) stores the order id from the first row and
	        			// reveals the payment panel. Polling continues so the paid state is
	        			// noticed later.
	        			if (status == 2 && ! doctorConfirmed) { // 问诊确认
		        			orderId = msgList.get(0).get("ID").toString();
		        			doctorConfirmed = true;
		        			waitInfoText.setText("医生已确认，请缴费：");
		        			payInfoLayout.setVisibility(View.VISIBLE);
		        			pendingCheck = false;
	        			} else if (status == 1 && ! doctorConfirmed) { // 问诊拒绝
		        			doctorConfirmed = true;
		        			waitInfoText.setText("医生忙拒绝了您的申请，请返回选择其他医生");
		        			handler.removeCallbacks(pollRunnable);
	        			
	        			} else if (status == 3) {
	        				pendingCheck = false;
	        				// The TAG value is matched against the raw response text, including
	        				// the space after the colon. A reply with other formatting matches
	        				// neither branch and leaves the view unchanged.
	        				if (respString.contains("\"TAG\": 0.0")) {
			        			goLayout.setVisibility(View.GONE);
			        			payInfoLayout.setVisibility(View.GONE);
			        			waitInfoText.setText("缴费完成，等待医生叫号，您前面还有" + count + "个用户");
	        				} else if (respString.contains("\"TAG\": 1.0")) {

			        			goLayout.setVisibility(View.VISIBLE);
			        			payInfoLayout.setVisibility(View.GONE);
			        			waitInfoText.setVisibility(View.GONE);
			        			finishLayout.setVisibility(View.GONE);
			        			
			        			// The first TAG 1.0 poll only shows the chat button. A later poll
			        			// opens AVChatActivity if onResume has re-armed canLaunchAvChat,
			        			// and at most 3 times over the activity's life.
			        			if (! firstPoll) {
			        				firstPoll = true;
			        			} else {
			        				if (canLaunchAvChat && avChatCount < 3) {
			        					Intent intent = new Intent();
						                intent.setClass(context, AVChatActivity.class);
						                startActivity(intent);
						                canLaunchAvChat = false;
						                avChatCount++;
			        				}
			        			}
	        				}
	        				
	        			} else if (status == 0) {
	        				finishLayout.setVisibility(View.VISIBLE);
		        			goLayout.setVisibility(View.GONE);
		        			handler.removeCallbacks(pollRunnable);
	        			}
	        		} else {
    					// Status 10 and 11 are checked first, so these two codes always stop
    					// polling when no rows come back.
    					if (status == 10) { // 付款超时
    						waitInfoText.setText("支付超时！订单已取消，请重新挂号！");
    						payInfoLayout.setVisibility(View.GONE);
    	            		handler.removeCallbacks(pollRunnable);
						} else if (status == 11) { // 医生长时间未叫号
							waitInfoText.setText("医生长时间未叫号/叫号不成功，请重新选择医生挂号，你支付的款项将原路返回！");
    	            		handler.removeCallbacks(pollRunnable);
    	            	} else if (status <= 0 && pendingCheck) {
	            			if (NetworkHelper.isNetworkAvailable(context)) {
	    	            		new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]); // 新开一个线程做挂号的异步联网操作
	    	            		pendingCheck = false; // 只挂号一次
	    	            	}  else {
	    						ToastUtil.showNoNetwork(context);
	    					}
		        		} else if (status <= 1 && ! pendingCheck && doctorConfirmed) {
		        			finishLayout.setVisibility(View.VISIBLE);
		        			goLayout.setVisibility(View.GONE);
	            			handler.removeCallbacks(pollRunnable);
            			} else if (status <= 0 && ! pendingCheck && ! doctorConfirmed) {
            				waitInfoText.setText("医生忙拒绝了您的申请，请选择其他医生");
            				handler.removeCallbacks(pollRunnable);
            			}
		        	
	        		}
		        	
	        		// Example: lastStatus 0 and reply 2 gives lastStatus 2 and runTag 1; a second
	        		// reply of 2 sets runTag back to 0. This runs only when isok is true.
	        		if (lastStatus != status) {
	        			lastStatus = status;
	        			runTag = 1;
	        		} else {
	        			runTag = 0;
	        		}
        			
        		} else {
	    			ToastUtil.showToast(context, msg);
        		}
    		}
    	}
	}
	
	/** 挂号 */
	private class RegisterTask extends AsyncTask {
		
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return postRegister((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object response) {
			onRegisterResult((String) response);
		}
    	
    	/**
    	 * Registers this user with doctorId using the fixed type 1; like the poll request, errors
    	 * yield null.
    	 */
    	protected String postRegister(String... params) {
    		String respString = null;
    		String commandUrl = getResources().getString(R.string.server_url) + "TerminalsApi/PatientPlatform_AppPatientRegister";
    		NetworkHelper networkHelper = new NetworkHelper();
    		try {
    			JSONObject jsonObject = new JSONObject();
    			jsonObject.put("userid", userId);
    			jsonObject.put("did", doctorId);
    			jsonObject.put("ntype", 1);
    			AppLog.debug("挂号地址: " + commandUrl + ", 参数: " + jsonObject.toString());
    			respString = networkHelper.post(commandUrl, jsonObject.toString());
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
			AppLog.debug("挂号JSON数据: " + respString);
    		return  respString;
    	}

    	protected void onRegisterResult(String respString) {
    		if (ValidateUtils.isNotBlank(respString)) {
    			boolean isok = new JsonParser().getBooleanWithLog(respString, "success");
    			String msg = new JsonParser().getStringWithLog(respString, "msg");
    			// Success needs no UI change here: the next polls show the resulting status.
    			if (isok) {
    				// 不在这里处理，而轮询处理
    			} else {
	    			ToastUtil.showToast(context, msg);
    			}
    		}
    		// Dismissed on every outcome, including a blank response, since onPreExecute always
    		// showed it.
    		progressDialog.dismiss();
    	}
	}

	/** 支付 */
	private class PayOrderTask extends AsyncTask {
		
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return postPayOrder((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object response) {
			onPayResult((String) response);
		}
    	
    	protected String postPayOrder(String... params) {
    		String respString = null;
    		String commandUrl = getResources().getString(R.string.server_url) + "TerminalsApi/PatientPlatform_APPOrderFinshPay";
    		NetworkHelper networkHelper = new NetworkHelper();
    		try {
    			JSONObject jsonObject = new JSONObject();
    			// orderId comes from the status-2 poll reply, and payWay and balanceToPay come
    			// from PayActivity's result.
    			jsonObject.put("ord", orderId);
    			jsonObject.put("otype", "");
    			jsonObject.put("way", payWay);
    			jsonObject.put("userID", userId);
    			jsonObject.put("price", videoPrice);
    			jsonObject.put("dbalanceToPay", balanceToPay);
    			AppLog.debug("缴费地址: " + commandUrl + ", 参数: " + jsonObject.toString());
    			respString = networkHelper.post(commandUrl, jsonObject.toString());
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
			AppLog.debug("缴费JSON数据: " + respString);
    		return  respString;
    	}

    	protected void onPayResult(String respString) {
    		if (ValidateUtils.isNotBlank(respString)) {
    			boolean isok = new JsonParser().getBooleanWithLog(respString, "success");
    			String msg = new JsonParser().getStringWithLog(respString, "msg");
    			if (isok) {
		        	goLayout.setVisibility(View.GONE);
        			payInfoLayout.setVisibility(View.GONE);
        			// The queue position is not shown here; the next status-3 poll replaces this
        			// text with the count.
        			waitInfoText.setText("缴费完成，等待医生叫号");
    			} else {
    				ToastUtil.showToast(context, msg);
    			}
    		} else {
    			// Unlike the other tasks, an empty response here gives feedback, because the
    			// payment outcome would otherwise be silent.
    			ToastUtil.showToast(context, "缴费结果提交失败，请检查网络后重试");
    		}
    		progressDialog.dismiss();
    	}
	}
	
}
