/*
 * Shows the installed app version, asks a server for the latest one, and lets the user open the
 * download link in a browser. initData sets up the context and loading dialog. onResume reads the
 * package version and starts CheckVersionTask, whose onPostExecute stores updateUrl and writes the
 * status text. onClick reads both: the status text decides whether the user is already current,
 * and updateUrl must be non-blank before a VIEW intent is fired. Storage permissions are requested
 * in onCreate, and their results are forwarded to MPermission.
 */
package com.beltano.txpd.user.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.netease.nim.uikit.permission.MPermission;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {
    // title
    /**
     * 左侧布局
     */
    private LinearLayout titleLeftLayout;
    /**
     * 左侧文字
     */
    private TextView titleLeftText;
    /**
     * 标题文字
     */
    private TextView titleText;

    private TextView versionCodeText;
    private RelativeLayout updateCheckLayout;
    private TextView latestVersionText;
    private TextView statusText;
    private Context context;
    private Dialog loadingDialog;
    /**
     * Download link taken from the server's user_url field; it stays null until a check succeeds,
     * and onClick reports that case as a load failure.
     */
    private String updateUrl;

    /**
     * Installed versionName, compared with the server's version as a plain string.
     */
    private String currentVersion;

    private final int requestCode = 110;

    /**
     * Requested together under requestCode when the activity is created.
     */
    private final String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private void requestPermissions() {
        MPermission.with(this)
                .setRequestCode(requestCode)
                .permissions(permissions)
                .request();
    }

    @Override
    public void initTitleBar() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleText = (TextView) findViewById(R.id.tvTitleName);

        titleLeftText.setText("返回");
        titleText.setText("版本更新");

        titleLeftText.setTextColor(ContextCompat.getColor(getActivityContext(), R.color.text_color_blue));
    }

    @Override
    public void findViews() {
        this.versionCodeText = (TextView) findViewById(R.id.tvVersionCode);
        this.updateCheckLayout = (RelativeLayout) findViewById(R.id.rlVersionUpdateCheck);
        this.latestVersionText = (TextView) findViewById(R.id.tvVersionUpdateCode);
        this.statusText = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
        updateCheckLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        this.context = this;
        // CheckVersionTask shows and dismisses this dialog around each check, so it must exist
        // before onResume starts one.
        this.loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // 返回
            case R.id.llTitleLeft:
                finish();
                break;
            // 版本更新当前版本
            case R.id.rlVersionUpdateCheck:
                // The status text doubles as the check result: only onPostExecute sets it to
                // 已经是最新版本, and only when the two version strings match.
                if (statusText.getText().toString().equals("已经是最新版本")) {
                    ToastUtil.showToast(context, "已是最新版本");
                } else if (!ValidateUtils.isNotBlank(updateUrl)) {
                    // Reached when no check has stored a link yet, for example when offline or
                    // after a failed request.
                    ToastUtil.showLoadFailedToast(context);
                } else {
                    if (NetworkHelper.isNetworkAvailable(context)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(updateUrl);
                        // 使用系统浏览器打开
                        intent.setData(content_url);
                        // This prefers the stock browser component and lets the system pick a
                        // handler when that component is not present.
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Clearing the component leaves an implicit VIEW intent for the URL,
                            // so any installed app that handles it can open the link.
                            intent.setComponent(null);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtil.showNoNetworkToast(context);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view already exists while the
        // base class's creation runs.
        setContentView(R.layout.activity_version_update);
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermission 需要
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // context comes from initData, which must have run first; any failure in this block is
            // caught below and skips the version check.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String versionName = packageInfo.versionName;
            versionCodeText.setText("v " + versionName);
            // Both labels start as the installed version, so the latest-version label still shows
            // a value when the check fails or the device is offline.
            latestVersionText.setText("v " + versionName);
            currentVersion = versionName;
            if (NetworkHelper.isNetworkAvailable(context)) {
                // Runs on the shared thread pool rather than the serial executor; because onResume
                // fires on every return to this screen, the check repeats each time.
                new CheckVersionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNoNetworkToast(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否有新版本
     */
    private class CheckVersionTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            NetworkHelper networkHelper = new NetworkHelper();
            String result = null;
            try {
                String url = getResources().getString(R.string.server_url)
                        + "TerminalsApi/Sys_GeLatestVersion";
                JSONObject jsonObject = new JSONObject();
                // The body is {"user_type":2}, posted to server_url with the endpoint path
                // appended directly and no separator added.
                jsonObject.put("user_type", 2);
                AppLog.debug("地址: " + url + ", 参数: " + jsonObject.toString());
                result = networkHelper.post(url, jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After an IO or JSON failure, result is still null, which onPostExecute treats as a
            // failed load.
            AppLog.debug("订阅医生JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValidateUtils.isNotBlank(result)) {
                updateUrl = new JsonParser().getStringWithLog(result, "user_url");
                String latestVersion = new JsonParser().getStringWithLog(result, "user_version");
                // The server value is shown as-is, without the "v " prefix used for the installed
                // version.
                latestVersionText.setText(latestVersion);

                // Any difference in the strings counts as a new version, even an older one.
                // Installed 1.2.0 against server 1.3.0 or 1.1.0 both show the update prompt, while
                // 1.2.0 against 1.2.0 writes the up-to-date text that onClick checks for.
                if (!currentVersion.equals(latestVersion)) {
                    statusText.setText("有新版本，点击更新");
                } else {
                    statusText.setText("已经是最新版本");
                }
            } else {
                ToastUtil.showLoadFailedToast(context);
            }
            // Dismissed on both branches, so a failed check does not leave the dialog showing.
            loadingDialog.dismiss();
        }
    }
}
