/*
 * Resets a password through the user's phone. Tapping the code button sends the phone number to
 * the server in SendSmsTask, keeps the verification value from the reply in serverCode, and starts
 * a 60-second countdown on the button through the handler. Tapping the title's right item checks
 * the password format, the phone, the entered code against serverCode and the confirmation, then
 * ResetPwdTask posts the phone and new password and opens the login screen when the reply's "data"
 * flag is true. Both tasks show the shared loading dialog before they run and dismiss it in their
 * result handler.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private LinearLayout titleLeftLayout;
    private LinearLayout titleRightLayout;
    private TextView titleLeftText;
    private TextView titleRightText;
    private TextView titleNameText;

    private EditText phoneEdit;
    private EditText newPwdEdit;
    private EditText newPwdConfirmEdit;
    private EditText identifyCodeEdit;
    Button identifyCodeButton;

    private String phone;
    private String newPwd;
    private String newPwdConfirm;
    private String identifyCode;

    //服务端发来的验证码
    private String serverCode = "";

    // 倒计时
    int countdownSeconds = 60;

    //加载框
    private Dialog loadingDialog;

    /**
     * Created on the UI thread, so the countdown runnable it posts runs there and may change the
     * button.
     */
    Handler handler = new Handler();

    /**
     * Each tick lowers the count and reposts itself one second later. From 60 the first tick shows
     * 59s, and the sixtieth tick reaches 0, restores the button text, enables the button and
     * resets the count to 60 for the next send.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                identifyCodeButton.setText("还剩 " + countdownSeconds + "s");
                handler.postDelayed(this, 1000);
            } else {
                identifyCodeButton.setText("发送验证码");
                identifyCodeButton.setEnabled(true);
                countdownSeconds = 60;
            }

        }

    };

    @Override
    public void initTitle() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleRightText = (TextView) findViewById(R.id.tvTitleRight);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);

        titleLeftText.setText("返回");
        titleRightText.setText("保存");
        titleNameText.setText("修改密码");
    }

    @Override
    public void initView() {
        phoneEdit = (EditText) findViewById(R.id.etPhone);
        newPwdEdit = (EditText) findViewById(R.id.etNewPwd1);
        newPwdConfirmEdit = (EditText) findViewById(R.id.etNewPwd2);
        identifyCodeEdit = (EditText) findViewById(R.id.etIdentifyCode);
        identifyCodeButton = (Button) findViewById(R.id.btnIdentifyCode);
    }

    @Override
    public void initListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        identifyCodeButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(context);
        // Both tasks reuse this one dialog, showing it in onPreExecute and dismissing it in their
        // result handler.
        loadingDialog = progressDialogHelper.showLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The phone field is read in onClick before this task starts, so the request carries that
     * value.
     */
    private class SendSmsTask extends AsyncTask<String, Integer, String> {
        protected String requestSmsCode(String... arg0) {
            final String url = getResources().getString(R.string.server_url) + "TerminalsApi/User_GetSmsCode";

            String json = null;
            NetworkHelper networkHelper = new NetworkHelper();
            try {
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("phone", phone);
                AppLog.debug("用户登录地址: " + url + "参数: " + paramsJson.toString());
                json = networkHelper.post(url, paramsJson.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        protected void onPreExecute() {
            loadingDialog.show();
        }

        protected void onSmsCodeResult(String json) {
            if (ValidateUtils.isNotBlank(json)) {
                JsonParser jsonParser = new JsonParser();
                // Stores the code the server returned; the save branch compares the typed code
                // with this value on the device.
                serverCode = jsonParser.getStringWithLog(json, "verification");
            } else {
                // serverCode keeps its previous value here, which is empty until a request
                // succeeds.
                ToastUtil.showToast(context, "短信验证码发送失败");
            }
            loadingDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return requestSmsCode(arg0);
        }

        @Override
        protected void onPostExecute(String json) {
            onSmsCodeResult(json);
        }
    }

    /**
     * Posts phone and the new password read in onClick; an IOException or JSONException is only
     * printed and leaves json null, which is reported as a failure.
     */
    private class ResetPwdTask extends AsyncTask<String, Integer, String> {

        protected String requestChangePwd(String... arg0) {
            final String url = getResources().getString(R.string.server_url) + "TerminalsApi/user_changepwdbyphone";
            String json = null;
            NetworkHelper networkHelper = new NetworkHelper();
            try {
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("pwd", newPwd);
                paramsJson.put("phone", phone);
                AppLog.debug("保存账户信息地址: " + url);
                json = networkHelper.post(url, paramsJson.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("保存账户信息JSON数据: " + json);

            return json;
        }

        protected void onChangePwdResult(String json) {
            if (ValidateUtils.isNotBlank(json)) {
                JsonParser jsonParser = new JsonParser();
                // Only a true "data" value counts as success; any other reply shows the failure
                // toast.
                boolean flag = jsonParser.getBooleanWithLog(json, "data");
                if (flag) {
                    ToastUtil.showToast(context, "修改成功，前去登陆");
                    // Login is opened without finishing this screen.
                    startActivity(new Intent(context, UserLoginActivity.class));
                } else {
                    ToastUtil.showToast(context, "修改失败，请稍后再试");
                }
            } else {
                ToastUtil.showToast(context, "修改失败，请稍后再试");
            }
            loadingDialog.dismiss();
        }

        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return requestChangePwd(arg0);
        }

        @Override
        protected void onPostExecute(String json) {
            onChangePwdResult(json);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llTitleRight:
                // All four fields are read afresh on each save tap.
                phone = phoneEdit.getText().toString();
                newPwd = newPwdEdit.getText().toString();
                newPwdConfirm = newPwdConfirmEdit.getText().toString();
                identifyCode = identifyCodeEdit.getText().toString();
                // 验证密码格式
                boolean isValidPwd = ValidateUtils.isValidPassword(newPwd);
                // Checks run in a fixed order and stop at the first failure: password format,
                // phone, password, SMS code, then confirmation.
                if (isValidPwd) {
                    if (ValidateUtils.isBlank(phone)) {
                        ToastUtil.showToast(context, "请填写电话号码");
                        return;
                    }

                    if (ValidateUtils.isBlank(newPwd)) {
                        ToastUtil.showToast(context, "新密码不能为空");
                        return;
                    }

                    // serverCode is empty until a code request succeeds, so saving before that
                    // always reports a wrong code.
                    if (ValidateUtils.isBlank(serverCode)
                            || !identifyCodeEdit.getText().toString().equals(serverCode)) {
                        ToastUtil.showToast(context, "短信验证码不正确！");
                        return;
                    }

                    // The reset request is sent only when both password entries match exactly.
                    if (newPwd.equals(newPwdConfirm)) {
                        // 请求服务，提交新密码
                        ResetPwdTask requestChangePwd = new ResetPwdTask();
                        requestChangePwd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ToastUtil.showToast(context, "新密码2次输入不一致");
                    }
                } else {
                    ToastUtil.showToast(context, "密码必须包含大写字母、小写字母、数字，限6-12位字符！");
                }
                break;
            case R.id.btnIdentifyCode:
                phone = phoneEdit.getText().toString();
                if (ValidateUtils.isNotBlank(phone)) {
                    // The button stays disabled until the countdown's final tick enables it, so
                    // only one countdown runs at a time.
                    identifyCodeButton.setEnabled(false);
                    // 请求服务，发送验证码
                    SendSmsTask sendSmsTask = new SendSmsTask();
                    // The countdown is queued right after this call, whether or not the SMS
                    // request later succeeds.
                    sendSmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // 倒计时
                    handler.postDelayed(countdownRunnable, 1000);

                } else {
                    ToastUtil.showToast(context, "请填写电话号码");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_pwd);
        // context is assigned before super.onCreate, so it is already set if the base class's
        // creation calls initData, which passes it to ProgressDialogHelper.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the countdown from touching the button after the
        // activity is destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
