/*
 * Logs a user in to the server and then to the NIM instant-messaging SDK. The login button posts
 * the typed name and password on a background thread. On success, the returned account fields go
 * into two SharedPreferences files and a JPush alias is set. The activity then either starts the
 * NIM login with the server user ID or first asks for a real name, which SaveNameTask saves before
 * that login. The fields userId and realName are filled only by a successful LoginTask, so doLogin
 * and register must run after it, and progressDialog must be built in initData before either task
 * starts.
 */
package com.beltano.txpd.user.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.beltano.txpd.user.NotificationConfigFactory;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.settings.AppSettings;
import com.beltano.txpd.user.columns.UserAccountFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.contact.ContactManager;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener{
	static final String TAG = UserLoginActivity.class.getSimpleName();
	/**
	 * Assigned in initData and used as the Context for toasts, intents, preferences and JPush
	 * calls; it is null until initData runs.
	 */
	Context context;
	private LinearLayout titleLeftLayout;// 标题栏左边的布局
	private TextView titleLeftText;// 标题栏左边的文本控件
	private TextView titleNameText;// 标题栏名称
	
	private EditText loginNameEdit;// 登录姓名
	private EditText passwordEdit;// 密码
	
	private LinearLayout loginLayout;// 登录
	private TextView registerText;// 用户注册
	private ImageView weixinImage;// 微信登录
	private ImageView qqImage;// QQ登录
	
	/**
	 * Built once in initData; each task shows it in onPreExecute and dismisses it on every path
	 * through onPostExecute.
	 */
	private Dialog progressDialog;
	
	/**
	 * Read from the edit fields on the UI thread when the login button is clicked, then read by
	 * LoginTask on its background thread.
	 */
	private String loginName;// 登录名
	private String password;// 登录密码
	/**
	 * Null until a login response with account rows is parsed; doLogin and register call
	 * toLowerCase on it and would throw before then.
	 */
	private String userId;// 直接登录的用户ID
	
	String realName;
	
	/** 保存UI线程中发送的token，用于记录被处理过的logining回调。 */
	AbortableFuture<LoginInfo> loginFuture;
	
	/**
	 * Set true by register and reset to false at the start of each LoginTask background run.
	 */
	boolean registering = false;

	private TextView mTvForget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, so any view lookups the base class makes
		// during that call can find the inflated views.
		setContentView(R.layout.activity_user_login);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 对字符串进行MD5加码
	 */
	private String md5(String string) {
		// doLogin uses this digest of the lowercased user ID as the NIM token.
		return MD5.getStringMD5(string);
	}
	
	/**
	 * 用于在第一次登陆成功以后保存账号和密码，以便自动登录
	 * 
	 * @param account
	 *            用户的帐号
	 * @param token
	 *            用户的密码或者token
	 */
	final void saveAccount(String account, String token) {
		// Stores the account and token as a pair in AppSettings.AccountStore.
		AppSettings.AccountStore.setAccount(account);
		AppSettings.AccountStore.setToken(token);
	}
	
	final void resetLoginState() {
		// Dropping the future releases the pending NIM login; the progress dialog opened by
		// doLogin is closed as well.
		loginFuture = null;
		DialogMaker.dismissProgressDialog();
	}
	
	final void updateNotificationConfig() {
		// init notification
		NIMClient.toggleNotification(AppSettings.NotificationCache.getNotificationToggle());
		
		// If no status-bar config is cached, a default one is created and saved, so later calls
		// reuse it instead of building a new one.
		StatusBarNotificationConfig sbnc = AppSettings.NotificationCache.getStatusBarConfig();
		if (sbnc == null) {
			sbnc = NotificationConfigFactory.createDefaultConfig();
			AppSettings.NotificationCache.saveStatusBarConfig(sbnc);
		}
		NIMClient.updateStatusBarNotificationConfig(sbnc);
	}
	
	/**
	 * 登录
	 */
	final void doLogin() {
		// The dialog can be cancelled, which runs the cancel listener, but tapping outside it does
		// not cancel it.
		DialogMaker.showProgressDialog(this, null, getString(R.string.logining), true,
        		new UserLoginCancelListener(this)).setCanceledOnTouchOutside(false);
		
		// For example, a userId of "AB12" logs in as account "ab12" with token md5("ab12");
		// register uses the same lowercased account.
		String lName = userId.toLowerCase();
		String lPwd = md5(lName);
		// The returned future is kept so a pending login can still be referenced, or cleared by
		// resetLoginState.
		loginFuture = NimUIKit.doLogin(new LoginInfo(lName, lPwd),
				new UserLoginCallback(this, lName, lPwd));
	}
	
	/**
	 * 注册
	 */
	final void register() {
		registering = true;
		if (!NetworkUtil.isNetAvailable(UserLoginActivity.this)) {
            Toast.makeText(UserLoginActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        } else {
        	// 注册
			DialogMaker.showProgressDialog(UserLoginActivity.this,
					getString(R.string.registering), false);

			// Both the account and the password are the lowercased user ID, and the nickname is
			// the name returned by the server or entered by the user.
			String account = userId.toLowerCase();
			String nickName = realName;
			String password = userId.toLowerCase();
			ContactManager.getInstance().register(account, nickName, password, new UserRegisterResultCallback(this));
		}
	}

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("登录");
	}

	@Override
	public void initViews() {
		loginNameEdit = (EditText) findViewById(R.id.etUserLoginName);
		passwordEdit = (EditText) findViewById(R.id.etUserLoginPassword);
		
		loginLayout = (LinearLayout) findViewById(R.id.llUserLogin);
		registerText = (TextView) findViewById(R.id.tvUserLoginRegister);
		
		weixinImage = (ImageView) findViewById(R.id.ivUserLoginByWeixin);
		qqImage = (ImageView) findViewById(R.id.ivUserLoginByqq);
		mTvForget = (TextView) findViewById(R.id.tvForgetPwd);
	}

	@Override
	public void initListeners() {
		titleLeftLayout.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		registerText.setOnClickListener(this);
		mTvForget.setOnClickListener(this);
		
		weixinImage.setOnClickListener(this);
		qqImage.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Must run before any click or task, since both read context and progressDialog.
		context = this;
		
		ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(context);
		progressDialog = progressDialogHelper.showLoginDialog();
		
		SharedPreferences userInfoPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
		// Prefills the last login name saved by a successful LoginTask; shows an empty field when
		// none has been stored.
		String userLoginName = userInfoPref.getString("user_login_name", "");
		loginNameEdit.setText(userLoginName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		case R.id.llUserLogin:
			// Connectivity is checked before the fields are read, so an offline tap only shows a
			// toast.
			if (NetworkHelper.isNetworkAvailable(UserLoginActivity.this))
			{
				loginName = loginNameEdit.getText().toString();
				password = passwordEdit.getText().toString();
				if (ValidateUtils.isNotEmpty(loginName) && ValidateUtils.isNotEmpty(password))
				{
					// Running on the thread-pool executor lets the request run alongside other
					// AsyncTasks instead of waiting in the default serial queue.
					new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
				else if (ValidateUtils.isEmpty(loginName))
				{
					ToastUtil.showEmptyLoginName(UserLoginActivity.this);
				}
				else
				{
					ToastUtil.showEmptyPassword(UserLoginActivity.this);
				}
			}
			else
				ToastUtil.showNoNetwork(context);
			break;
		case R.id.tvForgetPwd://忘记密码
			Intent intent = new Intent(context, ForgetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tvUserLoginRegister:
			Intent mRegisterIntent = new Intent(context, UserRegisterActivity.class);
			startActivity(mRegisterIntent);
			break;
		default:
			break;
		}
	}
	
	// 登录
	class LoginTask extends AsyncTask
	{
		final UserLoginActivity activity = UserLoginActivity.this;
		private LoginTask() {}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			// Stays null if building the JSON or the POST throws; the exception is printed and
			// null is returned to onPostExecute.
			String jsonResult = null;
			registering = false;
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/User_Login";
			NetworkHelper networkHelper = new NetworkHelper();
			try {
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("user_name", loginName);
				jsonParams.put("user_pwd", password);
				// 日志中不输出密码
				JSONObject logParams = new JSONObject();
				logParams.put("user_name", loginName);
				logParams.put("user_pwd", "***");
				AppLog.debug("用户登录地址: " + url + "参数: " + logParams.toString());
				jsonResult = networkHelper.postJson(url, jsonParams.toString());
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("用户登录JSON数据: " + jsonResult);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(Object result) {
			String jsonResult = (String) result;
			if (ValidateUtils.isNotEmpty(jsonResult))
			{
				JsonParser jsonParser = new JsonParser();
				// The LoginSucceed flag in the response decides success; on failure the server's
				// Message text is shown instead.
				boolean isSuccess = jsonParser.getBoolean(jsonResult, "LoginSucceed");
				if (isSuccess)
				{
					List<Map<String, Object>> userAccount = new ArrayList<Map<String, Object>>();
					// Maps the "data" part of the response into rows keyed by the account column
					// names; only the first row is used below.
					userAccount = jsonParser.parseList(jsonResult, null, "data", UserAccountFields.accountColumns, UserAccountFields.accountColumnsAlt);
					if (ValidateUtils.hasItems(userAccount))
					{
						SharedPreferences userInfoPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
                        SharedPreferences settingPref = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
                        SharedPreferences.Editor userInfoEditor = userInfoPref.edit();
                        SharedPreferences.Editor settingEditor = settingPref.edit();
                        // 保存用户基本信息到SharedPreferences集合中
                        settingEditor.putBoolean("is_login", true);
                        userInfoEditor.putString("user_login_name", loginName);
                        userInfoEditor.putString("user_login_pwd", password);
                        // Each field is read from the first row and converted with toString, so
                        // every key used here must be present in that row.
                        userInfoEditor.putString("user_id", userAccount.get(0).get("UserId").toString());
                        // userId and realName are set here, before doLogin or the name dialog
                        // needs them.
                        userId = userAccount.get(0).get("UserId").toString();
                        realName = userAccount.get(0).get("Name").toString();
                        userInfoEditor.putString("user_name", userAccount.get(0).get("UserName").toString());
                        userInfoEditor.putString("user_password", userAccount.get(0).get("PassWord").toString());
                        userInfoEditor.putString("real_name", realName);
                        userInfoEditor.putString("email", userAccount.get(0).get("EMail").toString());
                        userInfoEditor.putString("mobile_phone", userAccount.get(0).get("Phone").toString());
                        userInfoEditor.putString("user_type", userAccount.get(0).get("UserType").toString());// 用户类型
                        userInfoEditor.putString("id_number", userAccount.get(0).get("IdNumber").toString());// 身份证号码
                        userInfoEditor.putString("photo_url", userAccount.get(0).get("PhotoUrl").toString());// 头像地址
                        userInfoEditor.putString("address", userAccount.get(0).get("Address").toString());// 地址
                        userInfoEditor.putString("birthday", userAccount.get(0).get("Birthday").toString());// 出生日期
                        userInfoEditor.putString("sex", userAccount.get(0).get("Sex").toString());// 性别
                        // Both editors are committed synchronously on the UI thread, so the saved
                        // values are on disk before the NIM login starts.
                        settingEditor.commit();
                        userInfoEditor.commit();

						//登录成功后重新设置 alias
						JPushInterface.setDebugMode(true);// 设置开启日志,发布时请关闭日志
						JPushInterface.init(context);// 初始化 JPush
						// Push is resumed if it was stopped, so the alias set next can take
						// effect.
						if(JPushInterface.isPushStopped(context)){
							JPushInterface.resumePush(context);
						}
						// The push alias is the server user ID, the same value stored under
						// user_id.
						JPushInterface.setAlias(context, userAccount.get(0).get("UserId").toString(), new JPushTagCallback(this));

						// 直接登录如果没有姓名需要填写姓名才让登录成功
						if (ValidateUtils.isEmpty(realName))
						{
							// 初始化AlertDialog
							AlertDialog dialog = new AlertDialog.Builder(
									context).create();
							// 给每个添加的对话框设置个View
							dialog.setView(LayoutInflater.from(context).inflate(
									R.layout.dialog_user_name, null));
							// The dialog is shown before its window content is replaced, and the
							// buttons and input are then looked up in that replaced layout.
							dialog.show();
							dialog.getWindow().setContentView(R.layout.dialog_user_name);
							
							TextView btn = (TextView) dialog.findViewById(R.id.btn_add);
							TextView btn2 = (TextView) dialog.findViewById(R.id.btn_cancel);
							EditText et = (EditText) dialog.findViewById(R.id.et_content);
							
							// Confirm and cancel get their own listeners, which receive the
							// entered text field and the dialog.
							btn.setOnClickListener(new BindInputConfirmListener(this, et, dialog));
							btn2.setOnClickListener(new BindInputCancelListener(this, dialog));
						}
						else
						{
							// NIM登录
							doLogin();
						}
					}
					else
					{
						// A successful flag with no account rows is treated as a failed request.
						ToastUtil.showRequestFailed(context);
					}
				}
				else
				{
                    String message = jsonParser.getString(jsonResult, "Message");
                    ToastUtil.show(context, message);
                }
			}
			else
			{
                ToastUtil.showRequestFailed(context);
			}
			// Reached on every path, so the progress dialog shown in onPreExecute is always
			// dismissed.
			progressDialog.dismiss();
		}
	}

	/**
	 * 保存用户输入的姓名
	 */
	class SaveNameTask extends AsyncTask
	{
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			String jsonResult = null;
			// Posts the stored userId as UID and the current realName as name.
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/user_SaveMyName";
			NetworkHelper networkHelper = new NetworkHelper();
			try
			{
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("UID", userId);
				jsonParams.put("name", realName);
				AppLog.debug("地址: " + url + "参数: " + jsonParams.toString());
				jsonResult = networkHelper.postJson(url, jsonParams.toString());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			AppLog.debug("JSON数据: " + jsonResult);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(Object result) {
			String jsonResult = (String) result;
			if (ValidateUtils.isNotEmpty(jsonResult))
			{
				JsonParser jsonParser = new JsonParser();
				// Success is read from the "data" field of the response.
				boolean isSuccess = jsonParser.getResultFlag(jsonResult, "data");
				// 修改成功
				if (isSuccess)
				{
					ToastUtil.show(context, "设置成功");
					// 保存用户基本信息到SharedPreferences集合中
					SharedPreferences userInfoPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
					SharedPreferences.Editor userInfoEditor = userInfoPref.edit();
					// Only the real name is updated locally; the other account fields saved by
					// LoginTask are kept.
					userInfoEditor.putString("real_name", realName);
					userInfoEditor.commit();
					// 登录
					doLogin();
					progressDialog.dismiss();
					return;
				}
			}
			
			// Reached when the response is empty or the result flag is false.
			ToastUtil.showRequestFailed(context);
			progressDialog.dismiss();
		}
	}
}
