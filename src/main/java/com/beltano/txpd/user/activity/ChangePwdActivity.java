/*
 * Lets a signed-in user change the password. The save button checks the three entered fields
 * against each other and against the login password kept in shared preferences. A background task
 * then posts the user id and new password to the server. The task shows the loading dialog built
 * in initData before the request and dismisses it once the reply is handled; on success it opens
 * the login screen. The back button returns to the account screen.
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
import android.widget.LinearLayout;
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

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private LinearLayout titleLeftLayout;
    private LinearLayout titleRightLayout;
    private TextView titleLeftText;
    private TextView titleRightText;
    private TextView titleNameText;

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    /**
     * These are captured on the UI thread when save is tapped. newPwd is later read by the
     * background task, so it must be set before the task starts.
     */
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;
    /**
     * Built once in initData and reused by every save; the task shows it before posting and
     * handleResult dismisses it after the reply.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and context are set before super.onCreate, so anything run from the
        // superclass's onCreate can already find views and use context.
        setContentView(R.layout.activity_change_pwd);
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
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
    public void findViews() {
        oldPwdEdit = (EditText) findViewById(R.id.etOldPwd);
        newPwdEdit = (EditText) findViewById(R.id.etNewPwd1);
        confirmPwdEdit = (EditText) findViewById(R.id.etNewPwd2);
    }

    @Override
    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        progressDialog = new ProgressDialogHelper(context).showLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                // Back opens the account screen explicitly and finishes this one, rather than just
                // returning.
                startActivity(new Intent(context, MineAccountActivity.class));
                finish();
                break;
            case R.id.llTitleRight:
                SharedPreferences settings = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
                // The stored login password defaults to "" when absent, so after the blank check
                // below, any non-empty old password then fails the comparison.
                String oldRealPwd = settings.getString("user_login_pwd", "");
                oldPwd = oldPwdEdit.getText().toString();
                newPwd = newPwdEdit.getText().toString();
                confirmPwd = confirmPwdEdit.getText().toString();

                // The checks run in this order and only the first failure shows a toast. The
                // request is sent only when every check passes: the new password passes the format
                // check, the old one matches the stored one and the confirmation matches.
                if (!ValidateUtils.isValidPassword(newPwd)) {
                    ToastUtil.showToast(context, "密码必须包含大写字母、小写字母、数字，限6-12位字符！");
                } else if (ValidateUtils.isBlank(oldPwd)) {
                    ToastUtil.showToast(context, "旧密码不能为空");
                } else if (ValidateUtils.isBlank(newPwd)) {
                    ToastUtil.showToast(context, "新密码不能为空");
                } else if (!oldRealPwd.equals(oldPwd)) {
                    ToastUtil.showToast(context, "旧密码错误");
                } else if (!newPwd.equals(confirmPwd)) {
                    ToastUtil.showToast(context, "新密码2次输入不一致");
                } else {
                    // No parameters are passed, so doInBackground receives an empty array.
                    new ChangePwdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // -=========================内部类============

    /**
     * 修改密码
     *
     */
    private class ChangePwdTask extends AsyncTask<String, JSONObject, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestChangePwd(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which lets handleResult show toasts and start
            // activities.
            handleResult(result);
        }

        private String requestChangePwd(String[] params) {
            // The endpoint is the server_url resource plus a fixed path. The body carries the
            // stored user_id (empty when none is saved) and the new password.
            String key = getResources().getString(R.string.server_url) + "TerminalsApi/user_changepwd";
            SharedPreferences preference = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
            String userId = preference.getString("user_id", "");
            String data = null;
            NetworkHelper nh = new NetworkHelper();
            try {
                JSONObject mJsonObjRecv = new JSONObject();
                mJsonObjRecv.put("user_id", userId);
                mJsonObjRecv.put("pwd", newPwd);
                // the parameters hold the new password, so only the address is logged
                AppLog.debug("保存账户信息地址: " + key);
                data = nh.post(key, mJsonObjRecv.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("保存账户信息JSON数据: " + data);
            return data;
        }

        private void handleResult(String result) {
            if (ValidateUtils.isNotBlank(result)) {
                JsonParser jp = new JsonParser();
                // Success means the reply's "data" field reads as true; any other outcome takes
                // the failure branch.
                boolean isSuccessful = jp.getBooleanWithLog(result, "data");
                if (isSuccessful) {
                    ToastUtil.showToast(context, "修改成功，前去登陆");
                    // The login screen is opened on top without finishing this activity.
                    startActivity(new Intent(context, UserLoginActivity.class));
                } else {
                    ToastUtil.showToast(context, "修改失败，请稍后再试");
                }
            } else {
                ToastUtil.showToast(context, "修改失败，请稍后再试");
            }

            // Dismissal sits after every branch, so the dialog is closed whatever the reply was.
            progressDialog.dismiss();
        }
    }

}
