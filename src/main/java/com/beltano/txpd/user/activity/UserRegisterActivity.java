/*
 * Drives a phone-number sign-up screen. The user requests an SMS code, fills in the form, and on
 * submit the entries are checked locally and posted to the server's register endpoint. A
 * successful registration leads straight into a server login task, which writes the returned user
 * record to shared preferences and then starts the instant-messaging login in doLogin. Each
 * network step is an AsyncTask that posts JSON through NetworkHelper on the thread pool and hands
 * the response string to a handler on the UI thread. All tasks share one progress dialog built in
 * initData and read the activity's form fields, so initData must run before any click is handled.
 */
package com.beltano.txpd.user.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltano.txpd.user.NotificationConfigFactory;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.settings.AppSettings;
import com.beltano.txpd.user.columns.UserAccountFields;
import com.beltano.txpd.user.columns.UserProfileFields;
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
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    // log tag
    final static String TAG = UserRegisterActivity.class.getSimpleName();

    // 登录状态
    AbortableFuture<LoginInfo> loginFuture;

    // context
    Context context;

    /**
     * Filled from the UserId field of the server login response; doLogin and doRegister lowercase
     * it, so it must be set before either runs.
     */
    private String userAccount;

    /**
     * Produces a hex digest with the UI kit's MD5 helper; doLogin uses it to derive the IM token
     * from the account, not from the typed password.
     */
    private String encryptMd5(String src) {
        return MD5.getStringMD5(src);
    }

    /**
     * Taken from the Name field of the login response and passed as the display name in
     * doRegister.
     */
    private String realName;

    /**
     * Persists the account and its derived token into the settings store, with the token kept in
     * the password slot.
     */
    final void saveCredentials(String account, String token) {
        AppSettings.AccountStore.setAccount(account);
        AppSettings.AccountStore.setPassword(token);
    }

    /**
     * Called on every IM login outcome and on cancel, so neither the future nor the progress
     * dialog outlives one attempt.
     */
    final void resetLoginState() {
        loginFuture = null;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Applies the cached on/off switch first, then the cached status-bar config. When no config is
     * cached, a default is created and stored, so later calls reuse that stored object.
     */
    final void initNotificationConfig() {
        NIMClient.toggleNotification(AppSettings.NotificationCache.isNotificationEnabled());
        StatusBarNotificationConfig config = AppSettings.NotificationCache.getConfig();
        if (config == null) {
            config = NotificationConfigFactory.createDefault();
            AppSettings.NotificationCache.setConfig(config);
        }
        NIMClient.updateStatusBarNotificationConfig(config);
    }



    /**
     * Starts the IM login once the server login has set userAccount. Account and token both come
     * from the same lowercased ID: for an ID "AB12" the account is "ab12" and the token is the MD5
     * of "ab12". The returned future is kept so the cancel listener can abort it.
     */
    final void doLogin() {
        // The dialog can be cancelled, but setCanceledOnTouchOutside(false) stops a tap outside it
        // from aborting the login.
        DialogMaker.showProgressDialog(this, null, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginFuture != null) {
                    loginFuture.abort();
                    resetLoginState();
                }
            }
        }).setCanceledOnTouchOutside(false);

        final String account = userAccount.toLowerCase();
        final String token = encryptMd5(account);

        // 登录
        loginFuture = NimUIKit.doLogin(new LoginInfo(account, token), new UserRegisterLoginCallback(this, account, token));
    }

    /**
     * IM login callback. Every branch clears the pending state first; success saves credentials
     * and opens the main screen, and failures are routed by code.
     */
    class IMLogin implements RequestCallback<LoginInfo> {

        private String account;
        private String token;

        public IMLogin(String account, String token) {
            this.account = account;
            this.token = token;
        }

        @Override
        public void onSuccess(LoginInfo param) {
            resetLoginState();
            // Stores exactly the pair sent in the LoginInfo. Notifications are then forced on, but
            // initNotificationConfig re-applies the cached switch, so the final on/off state
            // follows the cached setting.
            saveCredentials(account, token);
            // 初始化消息提醒
            NIMClient.toggleNotification(true);
            // 初始化消息提醒配置
            initNotificationConfig();
            // 进入主界面
            Intent intent = new Intent(UserRegisterActivity.this, IndexActivity.class);
            startActivity(intent);
        }

        @Override
        public void onFailed(int code) {
            resetLoginState();
            // Codes 302 and 404 only show a failure toast and keep the user on this screen; any
            // other code opens the login screen instead.
            if (code == 302 || code == 404) {
                Toast.makeText(context, R.string.login_failed, Toast.LENGTH_SHORT).show();
            } else {
                // 登录失败自动转为本地登录
                Intent intent = new Intent(UserRegisterActivity.this, UserLoginActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onException(Throwable exception) {
            // An exception gets a toast only, with no change of screen.
            resetLoginState();
            Toast.makeText(context, R.string.login_exception, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers through ContactManager with the lowercased userAccount as both account and
     * password, and realName as the name. The registering flag is set before the network check, so
     * it stays true when the check fails and the method returns early. The progress dialog here is
     * the non-cancellable DialogMaker one, not the shared task dialog.
     */
    final void doRegister() {
        registering = true;
        if (!NetworkUtil.isNetAvailable(context)) {
            Toast.makeText(context, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.registering), false);
        final String account = userAccount.toLowerCase();
        final String name = realName;
        final String password = userAccount.toLowerCase();
        ContactManager.getInstance().register(account, name, password, new UserRegisterResultCallback2(this));
    }

    /**
     * Set by doRegister and cleared at the start of the server login request, which runs on a
     * background thread.
     */
    boolean registering = false;

    // title related
    private LinearLayout titleLeftLayout;
    private TextView titleLeftText;
    private TextView titleText;

    /**
     * The left title area works as a back button through the llTitleLeft case in onClick.
     */
    @Override
    public void initTitle() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleText = (TextView) findViewById(R.id.tvTitleName);
        titleLeftText.setText("返回");
        titleText.setText("注册");
    }

    private EditText loginNameInput, passwordInput, confirmPasswordInput, userNameInput, userIdInput, emailInput;
    private EditText identifyCodeInput;
    private LinearLayout loginLayout;
    private LinearLayout inviterLayout;
    TextView inviterText;
    Button identifyCodeButton;
    /**
     * identifyCode and sentCode start empty rather than null, so the comparison in onClick can run
     * before any SMS request; the non-blank check there then rejects the empty pair.
     */
    private String phone, userName, password, email, identifyCode = "", sentCode = "";
    private String idNumber;
    /**
     * Stay empty unless an inviter is picked; the register request sends them either way.
     */
    String presenterId = "", presenterName = "";

    /**
     * setListeners uses identifyCodeButton and the three layouts looked up here, so this method
     * must run first.
     */
    @Override
    public void findViews() {
        identifyCodeButton = (Button) findViewById(R.id.btnIdentifyCode);
        identifyCodeInput = (EditText) findViewById(R.id.etIdentifyCode);
        loginNameInput = (EditText) findViewById(R.id.etUserLoginName);
        passwordInput = (EditText) findViewById(R.id.etUserLoginPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.etUserLoginPassword2);
        loginLayout = (LinearLayout) findViewById(R.id.llUserLogin);
        userNameInput = (EditText) findViewById(R.id.etUserName);
        userIdInput = (EditText) findViewById(R.id.etUserID);
        emailInput = (EditText) findViewById(R.id.etUserEmail);
        inviterLayout = (LinearLayout) findViewById(R.id.llInviter);
        inviterText = (TextView) findViewById(R.id.etRoomName);

    }

    @Override
    public void setListeners() {
        // All four clickable views share this activity as their listener, and onClick tells them
        // apart by view ID.
        identifyCodeButton.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        inviterLayout.setOnClickListener(this);
    }

    /**
     * One dialog shared by all four AsyncTasks: each shows it in onPreExecute and dismisses it in
     * its result handler.
     */
    private Dialog progressDialog;

    /**
     * Sets context and keeps the Dialog returned by showLoginDialog for the tasks to show and
     * dismiss. ADJUST_PAN pans the window to keep the focused field above the keyboard instead of
     * resizing the layout.
     */
    @Override
    public void initData() {
        context = this;
        progressDialog = new ProgressDialogHelper(context).showLoginDialog();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The inviter row fetches the list of possible inviters and shows a picker for them.
            case R.id.llInviter:
                PresenterListTask presenterListTask = new PresenterListTask();
                // The String[0] is passed as the whole varargs array, so doInBackground receives a
                // String[] and its cast succeeds; none of the tasks read the array.
                presenterListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                break;
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llUserLogin:
                // The register button reads every field, then checks rules in a fixed order, so
                // the first failing rule picks the message: name, password strength, password
                // match, required fields, then the SMS code.
                if (NetworkHelper.isNetworkAvailable(UserRegisterActivity.this)) {
                    // 如果网络可用
                    phone = loginNameInput.getText().toString();
                    email = emailInput.getText().toString();
                    password = passwordInput.getText().toString();
                    String password2 = confirmPasswordInput.getText().toString();
                    idNumber = userIdInput.getText().toString();
                    userName = userNameInput.getText().toString();
                    identifyCode = identifyCodeInput.getText().toString();

                    if (ValidateUtils.isValidName(userName)) {
                        if (ValidateUtils.isValidPassword(password)){
                            if (password2.equals(password)) {
                                if (ValidateUtils.isNotBlank(phone) && ValidateUtils.isNotBlank(password) && ValidateUtils.isNotBlank(userName)) {
                                    // The typed code must equal the code returned by the SMS
                                    // request, and that code must be non-blank. Before any request
                                    // both are empty and "" equals "", so only the blank check
                                    // rejects that case.
                                    if (identifyCodeInput.getText().toString().equals(sentCode) && ValidateUtils.isNotBlank(sentCode)) {
                                        // 手机验证码验证通过
                                        RegisterTask registerTask = new RegisterTask();
                                        // RegisterTask reads the values just stored in the
                                        // activity's fields, not the views.
                                        registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                                    } else {
                                        ToastUtil.showToast(context, "短信验证码不正确！");
                                    }
                                } else {
                                    ToastUtil.showToast(context, "电话号码、密码、姓名均为必填！");
                                }
                            } else {
                                ToastUtil.showToast(context, "2次输入密码不一致！");
                            }
                        } else {
                            ToastUtil.showToast(context, "密码必须包含大写字母、小写字母、数字，限6-12位字符！");
                        }
                    }else {
                        ToastUtil.showToast(context, "姓名限2-6个字符！");
                    }
                }else {
                    ToastUtil.showNetworkUnavailable(this);
                }
                break;
            case R.id.btnIdentifyCode:
                // Requires a non-blank phone. The button is disabled before the request, and the
                // countdown runnable is first posted one second later.
                phone = loginNameInput.getText().toString();
                // 如果电话号码非空
                if (ValidateUtils.isNotBlank(phone)) {
                    // 获取短信验证码
                    identifyCodeButton.setEnabled(false);
                    SmsCodeTask smsCodeTask = new SmsCodeTask();
                    smsCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    handler.postDelayed(countdownRunnable, 1000);
                } else {
                    ToastUtil.showToast(context, "请填写电话号码");
                }
                break;
        }
    }

    /**
     * Starting value of the countdown. The runnable is built with a reference to this activity and
     * posted through handler from onClick.
     */
    int countdownSeconds = 60;
    /**
     * A Handler created without arguments binds to the looper of the thread that constructs the
     * activity, which is the main thread, so posted runnables run on the UI thread.
     */
    Handler handler = new Handler();
    Runnable countdownRunnable = new VerifyCodeCountdownRunnable(this);

    /**
     * The layout is set before super.onCreate, so any view lookups made inside the superclass's
     * onCreate resolve against this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_register);
        super.onCreate(savedInstanceState);
    }

    /**
     * Posts the phone number to the SMS-code endpoint and stores the returned code in sentCode,
     * which onClick later compares with the typed code.
     */
    private class SmsCodeTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestSmsCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSmsCodeResult((String) result);
        }

        /**
         * 请求短信验证码
         * @param owt 网络资源请求动作
         * @return JSON
         */
        protected String requestSmsCode(String... owt) {
            // 请求答案
            String answer = null;

            // 待远程请求的HTTP地址
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/User_GetSmsCode";
            // 网络交互工具对象
            NetworkHelper nh = new NetworkHelper();
            // 待发送的授权参数
            JSONObject credentials;
            // On an I/O or JSON error the exception is only printed and answer stays null; the
            // result handler passes that to isNotBlank.
            try {
                credentials = new JSONObject();
                credentials.put("phone", phone);

                AppLog.debug("用户登录地址: " + url + "参数: " + credentials.toString());
                answer = nh.post(url, credentials.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("用户登录JSON数据: " + answer);
            // 返回请求到的JSON字符串
            return answer;
        }

        /**
         * 处理短信验证码请求结果
         * @param result 短信验证码JSON字符串
         */
        protected void onSmsCodeResult(String result) {
            // A non-blank response replaces sentCode with its verification field. A blank one
            // keeps the earlier sentCode and shows a toast. The dialog is dismissed in both cases.
            if (ValidateUtils.isNotBlank(result)) {
                JsonParser jsonParser = new JsonParser();
                sentCode = jsonParser.getStringWithLog(result, "verification");

            } else {
                ToastUtil.showToast(context, "短信验证码发送失败");
            }

            //关闭ProgressDialog
            progressDialog.dismiss();
        }
    }

    /**
     * Logs into the app server with the name and password just registered, saves the returned user
     * record, then starts the IM login.
     */
    private class LoginTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestLogin((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoginResult((String) result);
        }

        /**
         * 请求用户登录
         * @param owt 网络资源请求动作
         * @return JSON
         */
        protected String requestLogin(String... owt) {
            // Clears the registering flag on the background thread, before the request is sent.
            registering = false;
            // 请求答案
            String answer = null;

            // 待远程请求的HTTP地址
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/User_Login";
            // 网络交互工具对象
            NetworkHelper nh = new NetworkHelper();
            // 待发送的授权参数
            JSONObject credentials;
            try {
                credentials = new JSONObject();
                // Sends the form's user name as user_name; the phone number is not part of this
                // request.
                credentials.put("user_name", userName);
                credentials.put("user_pwd", password);

                AppLog.debug("用户登录地址: " + url);
                answer = nh.post(url, credentials.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("用户登录JSON数据: " + answer);
            // 返回请求到的JSON字符串
            return answer;
        }

        /**
         * 处理用户登录结果
         * @param result 用户登录JSON字符串
         */
        protected void onLoginResult(String result) {
            List<Map<String, Object>> aUser = new ArrayList<>();

            // There are three outcomes. A blank response or empty data gives the generic
            // login-failed toast, LoginSucceed false shows the server's Message, and success
            // stores the record and calls doLogin.
            if (ValidateUtils.isNotBlank(result)) {
                JsonParser jsonParser = new JsonParser();
                if (jsonParser.getBoolean(result, "LoginSucceed")) {
                    aUser = jsonParser.parseNested(result, null, "data", UserAccountFields.accountColumns, UserAccountFields.accountColumnsAlt);
                    if (ValidateUtils.isNotEmptyList(aUser)) {
                        // The is_login flag goes to the settings file and the user record to the
                        // user-info file. Both editors commit synchronously before doLogin, so the
                        // data is written by the time the IM login starts.
                        SharedPreferences sp_user_info = getSharedPreferences(
                                AppConfig.USER_INFO_PREF, MODE_PRIVATE);
                        SharedPreferences.Editor editor = getSharedPreferences(
                                AppConfig.SETTING_PREF,
                                Context.MODE_PRIVATE).edit();
                        SharedPreferences.Editor sp_user_info_editor = sp_user_info
                                .edit();
                        editor.putBoolean("is_login", true);
                        // 保存登录用户信息
                        sp_user_info_editor
                                .putString("user_login_name", userName);
                        sp_user_info_editor.putString("user_login_pwd", password);
                        // Only the first record is used, and toString is called on every listed
                        // value, so each key must be present in it.
                        sp_user_info_editor.putString("user_id", aUser.get(0).get("UserId").toString());
                        // userAccount and realName are set here for doLogin and doRegister to
                        // read.
                        userAccount = aUser.get(0).get("UserId").toString();
                        realName = aUser.get(0).get("Name").toString();
                        sp_user_info_editor.putString("user_name",
                                aUser.get(0).get("UserName").toString());
                        sp_user_info_editor.putString("user_password", aUser.get(0).get("PassWord").toString());
                        sp_user_info_editor.putString("real_name", realName);
                        sp_user_info_editor.putString("email", aUser.get(0).get("EMail").toString());
                        sp_user_info_editor.putString("mobile_phone", aUser.get(0).get("Phone").toString());
                        sp_user_info_editor.putString("user_type", aUser.get(0).get("UserType").toString());
                        sp_user_info_editor.putString("id_number", aUser.get(0).get("IdNumber").toString());
                        sp_user_info_editor.putString("photo_url", aUser.get(0).get("PhotoUrl").toString());
                        sp_user_info_editor.putString("address", aUser.get(0).get("Address").toString());
                        sp_user_info_editor.putString("birthday", aUser.get(0).get("Birthday").toString());
                        sp_user_info_editor.putString("sex", aUser.get(0).get("Sex").toString());
                        editor.commit();
                        sp_user_info_editor.commit();

                        doLogin();
                    } else {
                        ToastUtil.showLoginFailed(context);
                    }
                } else {
                    String message = jsonParser.getString(result, "Message");
                    ToastUtil.showToast(context, message);
                }
            } else {
                ToastUtil.showLoginFailed(context);
            }

            //关闭ProgressDialog
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the validated form plus the inviter fields to the register endpoint and, on success,
     * starts the server login.
     */
    private class RegisterTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestRegister((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRegisterResult((String) result);
        }

        /**
         * 请求用户注册
         * @param owt 网络资源请求动作
         * @return JSON
         */
        protected String requestRegister(String... owt) {
            // 请求答案
            String answer = null;

            // 待远程请求的HTTP地址
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/User_APPRegister";
            // 网络交互工具对象
            NetworkHelper nh = new NetworkHelper();
            // 待发送的授权参数
            JSONObject credentials;
            try {
                credentials = new JSONObject();
                credentials.put("email", email);
                credentials.put("idNumber", idNumber);
                credentials.put("name", userName);
                credentials.put("password", password);
                credentials.put("phone", phone);
                // The typed SMS code captured when the form was submitted.
                credentials.put("code", identifyCode);
                //推荐人信息
                credentials.put("presenter_id", presenterId);
                credentials.put("presenter_name", presenterName);

                AppLog.debug("用户登录地址: " + url);
                answer = nh.post(url, credentials.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("用户登录JSON数据: " + answer);
            // 返回请求到的JSON字符串
            return answer;
        }

        /**
         * 处理用户注册结果
         * @param result 用户注册JSON字符串
         */
        protected void onRegisterResult(String result) {
            if (ValidateUtils.isNotBlank(result)) {
                JsonParser jsonParser = new JsonParser();
                // The data field is an integer status. For example, -1 shows the
                // already-registered toast, 2 shows success and starts LoginTask, and any other
                // value such as 0 shows the generic failure.
                int register_success = jsonParser.getInt(result, "data");
                if (register_success == -1) {
                    ToastUtil.showToast(context, "电话号码已经注册，请检查");
                } else if (register_success == 2) { // 如果注册成功
                    ToastUtil.showToast(context, "注册成功,前去登陆");
                    //登录
                    LoginTask loginTask = new LoginTask();
                    // LoginTask reuses userName and password from this same form.
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    ToastUtil.showToast(context, "注册失败");
                }
            } else {
                ToastUtil.showToast(context, "注册失败");
            }

            //关闭ProgressDialog
            progressDialog.dismiss();
        }
    }

    //请求推荐人列表
    class PresenterListTask extends AsyncTask {
        /**
         * Explicit reference to the enclosing activity, the same object as
         * UserRegisterActivity.this.
         */
        final UserRegisterActivity activity = UserRegisterActivity.this;
        /**
         * A private constructor; onClick can still call it because the class is nested in the
         * activity.
         */
        private PresenterListTask() {}

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPresenterList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showPresenterDialog((String) result);
        }

        /**
         * 请求推荐人列表
         * @param owt 网络资源请求动作
         * @return JSON
         */
        protected String requestPresenterList(String... owt) {
            // 请求答案
            String answer = null;

            // 待远程请求的HTTP地址
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/user_GetPresenterList";
            // 网络交互工具对象
            NetworkHelper nh = new NetworkHelper();
            // 待发送的参数
            JSONObject credentials;
            // The request body is an empty JSON object. Only IOException is caught because
            // creating and serializing an empty JSONObject throws no checked exception.
            try {
                credentials = new JSONObject();
                AppLog.debug("地址: " + url + "参数: " + credentials.toString());
                answer = nh.post(url, credentials.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLog.debug("JSON数据: " + answer);
            // 返回请求到的JSON字符串
            return answer;
        }

        /**
         * 处理推荐人列表结果
         * @param result 推荐人列表JSON字符串
         */
        protected void showPresenterDialog(String result) {
            // Builds the name list from each record's RealName in record order, so item i in the
            // dialog matches record i passed to UserRoleSelectListener. If the response is blank
            // or has no records, no picker appears, but the progress dialog is still dismissed.
            if (ValidateUtils.isNotBlank(result)) {
                JsonParser jsonParser = new JsonParser();
                List<Map<String, Object>> aUser = jsonParser.parseNested(result, null, "data", UserProfileFields.userColumns, UserProfileFields.userColumnsAlt);
                //弹出推荐人选择对话框
                if (ValidateUtils.isNotEmptyList(aUser)) {
                    List<String> aUserName = new ArrayList<>();
                    for (int i = 0; i < aUser.size(); i++) {
                        // Each record must carry RealName, because toString is called on it.
                        aUserName.add(aUser.get(i).get("RealName").toString());
                    }

                    // Uses the activity's context field, which is set in initData.
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserRegisterActivity.this.context);
                    builder.setTitle("选择邀请人");

                    final String[] presenter_name_list = aUserName.toArray(new String[aUserName.size()]);
                    final List<Map<String, Object>> finalAUser = aUser;
                    builder.setItems(presenter_name_list, new UserRoleSelectListener(this, finalAUser, presenter_name_list));

                    builder.show();
                }
            }

            //关闭ProgressDialog
            progressDialog.dismiss();
        }
    }
}
