/*
 * Shows one health-tracking record from intent extras and replaces its content with the server's
 * suggestion and dictionary lines for that record's prescription. The user types feedback and
 * saves it with the right title-bar button; the back button and the know button just close the
 * screen. The load and the save each run as an AsyncTask on the thread pool. Both show one shared
 * progress dialog before the request and dismiss it when the result arrives, and onDestroy
 * dismisses it as well. The trackLogId, prescriptionId and feedbackText fields are set on the main
 * thread before a task starts and read by it on a worker thread.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.columns.ConsultRecordFields;
import com.beltano.txpd.user.columns.DictColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData fills trackLogId and prescriptionId from the extras, and onClick fills feedbackText
 * from the edit box just before the save task starts; the tasks only read these fields.
 */
public class HealthFollowFeedbackActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * 上下文Context
     */
    private Context context;

    /**
     * 加载（进度）对话框
     */
    private Dialog progressDialog;

    /**
     * 标题栏左侧按钮 布局
     */
    private LinearLayout titleLeftLayout;

    /**
     * 标题栏右侧按钮 布局
     */
    private LinearLayout titleRightLayout;

    /**
     * 标题栏左侧按钮 控件
     */
    private TextView titleLeftText;

    /**
     * 标题栏标题 控件
     */
    private TextView titleNameText;

    /**
     * 标题栏右侧按钮 控件
     */
    private TextView titleRightText;

    /**
     * 已知晓 控件
     */
    private Button knowButton;

    /**
     * 医生名字控件
     */
    private TextView doctorNameText;
    /**
     * 时间 控件
     */
    private TextView createTimeText;
    /**
     * 内容 控件
     */
    private TextView infoText;
    /**
     * 时间 控件
     */
    private TextView timeText;
    /**
     * 反馈 控件
     */
    private EditText feedbackEdit;

    /**
     * 追踪记录ID
     */
    private String trackLogId = "";

    /**
     * 反馈信息
     */
    private String feedbackText = "";
    /**
     * 处方ID
     */
    private int prescriptionId = 0;


    /**
     * The content view is set before super.onCreate, so views looked up during the superclass call
     * are already inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置布局
        setContentView(R.layout.activity_health_follow_feedback);

        super.onCreate(savedInstanceState);
    }

    /**
     * The null check covers the case where the activity is destroyed before initData has created
     * the dialog.
     */
    @Override
    protected void onDestroy() {
        // 关闭进度条，避免窗口泄漏
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void initTitleBar() {
        // 标题栏
        this.titleLeftLayout = (LinearLayout) this
                .findViewById(R.id.llTitleLeft);
        this.titleRightLayout = (LinearLayout) this
                .findViewById(R.id.llTitleRight);
        this.titleLeftText = (TextView) this.findViewById(R.id.tvTitleLeft);
        this.titleNameText = (TextView) this.findViewById(R.id.tvTitleName);
        this.titleRightText = (TextView) this.findViewById(R.id.tvTitleRight);

        this.titleLeftText.setText("返回");
        this.titleNameText.setText("健康追踪");
        // The right button is labelled 保存 and saves whatever the user typed into the feedback box.
        this.titleRightText.setText("保存");
    }

    @Override
    public void initViews() {
        // 视图组件id
        this.knowButton = (Button) this.findViewById(R.id.btnKnow);
        // 医生名字控件
        this.doctorNameText = (TextView) this.findViewById(R.id.tvDoctorName);
        // 时间 控件
        this.createTimeText = (TextView) this.findViewById(R.id.tvCreateTime);
        // 内容 控件
        this.infoText = (TextView) this.findViewById(R.id.tvInfo);
        //时间 控件
        this.timeText = (TextView) this.findViewById(R.id.tvTime);
        // 反馈 控件
        this.feedbackEdit = (EditText) this.findViewById(R.id.etFeedback);
    }

    @Override
    public void setListeners() {
        // 设置监听器
        this.titleLeftLayout.setOnClickListener(this);
        this.knowButton.setOnClickListener(this);
        this.titleRightLayout.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Kept for toasts in onClick and in both tasks; it stays null until this method runs.
        this.context = this;

        // 生成进度条
        this.progressDialog = new ProgressDialogHelper(this.context)
                .showLoadingDialog();
        //获得传过来的值
        Bundle data = this.getIntent().getExtras();
        // The text views are written here, so initViews must already have run; without extras,
        // trackLogId stays "" and prescriptionId stays 0, and the request below then asks for ID
        // "0".
        if (data != null) {
            this.trackLogId = data.getString("TRACKLOGID");
            this.doctorNameText.setText(data.getString("DOCTOR_NAME"));
            this.createTimeText.setText(data.getString("CRATE_DATE"));
            this.infoText.setText(data.getString("ADOINFO"));
            this.timeText.setText(data.getString("ADODATE"));
            // The id is parsed from its string extra, and fetchPrescription converts it back to a
            // string for the body.
            this.prescriptionId = ValidateUtils.parseInt(data.getString("PRESCRIPTIONID"));
        }

        // 加载数据
        if (NetworkHelper.isNetworkAvailable(context)) {
            // 有网络
            // 请求 处方信息
            new FeedbackPrescriptionLoadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // 无网络
            ToastUtil.showNoNetworkToast(context);
        }
    }

    @Override
    public void onClick(View v) {
        // 控件事件实现
        switch (v.getId()) {
            // Both the know button and the back layout finish the activity without saving.
            case R.id.btnKnow:// 已知晓
                this.finish();
                break;
            case R.id.llTitleLeft: // 标题栏左侧按钮
                this.finish();
                break;

            case R.id.llTitleRight:// 发送
                // The typed text is captured into the field at tap time, so the background task
                // sends exactly this snapshot even if the user keeps editing.
                this.feedbackText = feedbackEdit.getText().toString();
                if (ValidateUtils.isBlank(this.feedbackText)) {
                    ToastUtil.showToast(this.context,
                            "请填写反馈信息");
                    // A blank entry stops here with a prompt, so no request is started.
                    return;
                }
                // Each tap that passes the checks starts its own FeedbackSaveTask, so tapping
                // twice sends the feedback twice.
                if (NetworkHelper.isNetworkAvailable(this.context)) {
                    // 有网络
                    // 请求 保存反馈信息
                    new FeedbackSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // 无网络
                    ToastUtil.showNoNetworkToast(this.context);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载处方信息
     */
    private class FeedbackPrescriptionLoadTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Only delegates to fetchPrescription; its result, null on failure, is passed to
            // onPostExecute on the main thread.
            return fetchPrescription(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showPrescription(result);
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog that initData built; showPrescription dismisses it whether or not
            // the request succeeded.
            HealthFollowFeedbackActivity.this.progressDialog.show();
        }

        /**
         * 从服务器获取
         */
        protected String fetchPrescription(String... params) {
            // Remains null when building the body or the POST throws; both exceptions are printed
            // and swallowed.
            String result = null;

            // The URL is the server_url resource with the API path concatenated straight onto it.
            String urlString = HealthFollowFeedbackActivity.this.getResources()
                    .getString(
                            R.string.server_url
                    ) + "TerminalsApi/User_GetDiagnosisAndPrescriptionByPrescriptionID";
            SharedPreferences sp = HealthFollowFeedbackActivity.this.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
            String user_id = sp.getString("user_id", "");
            // 提交服务器

            NetworkHelper helper = new NetworkHelper();
            try {
                JSONObject jsonObject = new JSONObject();
                // Example: prescriptionId 7 gives the body {"ID":"7"}, with the id as a JSON
                // string.
                jsonObject.put("ID", String.valueOf(prescriptionId));
                AppLog.debug("我的医生地址: " + urlString + ", 参数: "
                        + jsonObject.toString());

                // Called on the worker thread, so the blocking network wait stays off the main
                // thread.
                result = helper.postJson(urlString, jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AppLog.debug("我的医生JSON数据: " + result);

            return result;
        }

        /**
         * 显示处方信息
         */
        protected void showPrescription(String result) {
            // 解析结果
            if (ValidateUtils.isNotBlank(result)) {
                // 获取成功
                List<Map<String, Object>> prescriptionMaps = new JsonParser()
                        .parseNested(result, null, "prescriptionInfo",
                                ConsultRecordFields.consultRecordColumns,
                                ConsultRecordFields.consultRecordColumnsAlt);
                // Each prescriptionInfo item replaces infoText with its ASUGGESTS value, so only
                // the last item's suggestion remains and the ADOINFO extra is overwritten whenever
                // this list is not empty.
                if (ValidateUtils.isNotEmptyList(prescriptionMaps)) {
                    // 结果非空
                    for (int i = 0; i < prescriptionMaps.size(); i++) {
                        Map<String, Object> item = prescriptionMaps.get(i);
                        infoText.setText(item.get("ASUGGESTS").toString());
                    }
                }
                // The same response is parsed a second time for its dictList array, whose lines
                // are appended after whatever infoText holds now.
                List<Map<String, Object>> dictListMaps = new JsonParser()
                        .parseNested(result, null, "dictList",
                                DictColumns.dictColumns,
                                DictColumns.dictListColumns);
                if (ValidateUtils.isNotEmptyList(dictListMaps)) {
                    // 结果非空
                    for (int i = 0; i < dictListMaps.size(); i++) {
                        Map<String, Object> item = dictListMaps.get(i);
                        String info = infoText.getText().toString();
                        // Example: prescriptionInfo suggestions S1 and S2 and dictList meanings D1
                        // and D2 leave infoText as S2, D1 and D2 on separate lines; with an empty
                        // prescriptionInfo list the D lines follow the ADOINFO text instead.
                        infoText.setText(info + "\n" + item.get("DICMEAN").toString());
                    }
                }
            } else {
                // 获取失败
                ToastUtil.showRequestFailedToast(context);
            }

            // 取消进度条
            HealthFollowFeedbackActivity.this.progressDialog.dismiss();
        }
    }

    /**
     * 保存反馈信息
     */

    private class FeedbackSaveTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Posts the saved feedback on the worker thread and returns the raw reply, or null if
            // the POST threw.
            return submitFeedback(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSaveResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Uses the same dialog as the load task; showSaveResult dismisses it after the reply
            // is handled.
            HealthFollowFeedbackActivity.this.progressDialog.show();
        }

        /**
         * 提交反馈信息到服务器
         */
        protected String submitFeedback(String... params) {
            String result = null;

            // 提交地址
            String urlString = HealthFollowFeedbackActivity.this.getResources()
                    .getString(
                            R.string.server_url
                    ) + "TerminalsApi/OpinionPrescription_WriteFollowList";

            // If building the JSON fails, this stays "" and the POST below still goes out with an
            // empty body.
            String jsonArray = "";

            // 提交服务器
            try {
                JSONObject jsonObject = new JSONObject();
                // Example: typed text "Feeling better" with track id T1 gives a body holding
                // "feedback":"Feeling better" and "track_id":"T1".
                jsonObject.put("feedback", feedbackText);
                jsonObject.put("track_id", trackLogId);
                jsonArray = jsonObject.toString();
                AppLog.debug("部门医生列表地址: " + urlString + ", 参数: "
                        + jsonArray);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            NetworkHelper helper = new NetworkHelper();
            try {
                result = helper.postJson(urlString, jsonArray);

            } catch (IOException e) {
                // A failed POST is only printed, which leaves result null for showSaveResult to
                // report as a failed request.
                e.printStackTrace();
            }

            AppLog.debug("医生列表JSON数据: " + result);

            return result;
        }

        /**
         * 显示保存结果
         */
        protected void showSaveResult(String result) {
            // 解析结果
            if (ValidateUtils.isNotBlank(result)) {
                // 有返回结果
                boolean success = new JsonParser()
                        .getBooleanWithLog(result, "success");
                // A true success value shows a success message; false shows a failure message. The
                // screen stays open and the progress dialog is dismissed on every path.
                if (success) {
                    ToastUtil.showToast(
                            context, "保存成功");

                } else {
                    ToastUtil.showToast(
                            context, "保存失败");
                }
            } else {
                // 请求失败
                ToastUtil.showRequestFailedToast(context);
            }

            // 取消进度条
            HealthFollowFeedbackActivity.this.progressDialog.dismiss();
        }
    }
}
