/*
 * Shows one appointment's details from the server and lets the user pay for it. `initData` reads
 * the appointment id and service type from the intent, then starts `DetailLoadTask`. That task
 * posts the id and hands the parsed rows to `fillDetail`, which fills the views and sets `price`
 * and `doctorName`. The confirm button, shown by `fillDetail` only for state 2, opens
 * `PayActivity` for a result. A successful result starts `PayTask`, which posts the payment and,
 * on success, reloads the details. The service type picks the address visibility, the detail URL,
 * the price field and the payment order type.
 */
package com.beltano.txpd.user.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.columns.ScheduleColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ description : 预约详情
 */
public class AppointmentDetailActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Kept as a string because it is copied straight from the server field and sent on as a
     * string. The "0.0" default holds until `fillDetail` replaces it with the online or offline
     * price.
     */
    private String price = "0.0";
    /**
     * Filled from the `PayActivity` result in `onActivityResult` and sent as "way" by `PayTask`.
     */
    private int payWay = 0; //缴费方式
    /**
     * Read from the "dbalanceToPay" extra of the payment result and posted back under the same
     * key.
     */
    private Double balanceToPay = 0.0;

    // 全部控件
    private LinearLayout titleLeftLayout; //头部返回按钮
    private TextView titleLeftText; //头部返回按钮文字
    private TextView titleNameText; //头部标题文字
    private TextView confirmButton; //预约确认按钮
    private TextView stateText; //预约状态
    private TextView startTimeText; //预期接诊时间起点
    private TextView endTimeText; //预期接诊时间终点
    private TextView customerNameText; // 用户名
    private EditText diseaseEdit; //问题
    private EditText describeEdit; //问题描述
    private LinearLayout wayLayout;
    private LinearLayout voiceLayout;
    private ImageView voiceIcon; //语音
    private LinearLayout videoLayout;
    private ImageView videoIcon; //视频
    private RelativeLayout addressLayout; //地址布局
    private LinearLayout timeLayout; //选择时间
    private LinearLayout timeLayout2;
    /**
     * Despite its name, this shows the doctor-agreed start time (DOC_START_DATE) set in
     * `fillDetail`; tapping `timeLayout` opens the date picker.
     */
    TextView chooseDateText; //选择日期
    /**
     * Shows the doctor-agreed end time (DOC_END_DATE); tapping `timeLayout2` opens the time
     * picker.
     */
    TextView chooseTimeText; //选择时间
    private TextView addressText; //地址
    private TextView createTimeText; // 做出预约时间

    // 调用系统的DatePickerDialog时，需要传入的参数
    int year;
    int month;
    int day;
    // 调用系统的TimePickerDialog时，需要传入的参数
    private int hour;
    private int minute;
    /**
     * Both calendars are set to the current time in `initData`; nothing in this class reads them
     * afterwards.
     */
    Calendar startCalendar;
    Calendar endCalendar;

    // 加载预约详情的列表
    private String attentionID;
    /**
     * Comes from the "stype" extra and must be present, since `initData`, `fillDetail` and both
     * tasks call `equals` on it.
     */
    private String serviceType;
    /**
     * Holds the rows parsed from the detail response; only the first row is read.
     */
    private List<Map<String, Object>> resultList;

    // 返回的信息
    private String customerName;
    private String doctorName;
    private String disease;
    private String describe;

    // 弹出的Dialog
    private Dialog loadingDialog;
    private Dialog waitDialog;


    /**
     * 初始化标题栏
     */
    @Override
    public void initTitle() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        titleLeftText.setText("返回");
        titleNameText.setText("预约详情");
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        confirmButton = (TextView) findViewById(R.id.tvAppiintmentDetailEditConfirm);
        stateText = (TextView) findViewById(R.id.tvAppoinmentDetailState);
        startTimeText = (TextView) findViewById(R.id.tvAppointmentDetailUserTimeStart);
        endTimeText = (TextView) findViewById(R.id.tvAppointmentDetailUserTimeEnd);
        addressLayout = (RelativeLayout) findViewById(R.id.rlAddress);
        customerNameText = (TextView) findViewById(R.id.tvAppoinmentDetailUname);
        diseaseEdit = (EditText) findViewById(R.id.etAppoinmentDetailDisease);
        describeEdit = (EditText) findViewById(R.id.etAppoinmentDetailDiseaseDesc);
        wayLayout = (LinearLayout) findViewById(R.id.llAppoinmentDetailWayLayout);
        voiceLayout = (LinearLayout) findViewById(R.id.llAppoinmentDetailVoice);
        voiceIcon = (ImageView) findViewById(R.id.ivAppoinmentDetailVoice);
        videoLayout = (LinearLayout) findViewById(R.id.llAppoinmentDetailVideo);
        videoIcon = (ImageView) findViewById(R.id.ivAppoinmentDetailVideo);
        timeLayout = (LinearLayout) findViewById(R.id.rlChooseTime);
        timeLayout2 = (LinearLayout) findViewById(R.id.rlChooseTime2);
        addressText = (TextView) findViewById(R.id.etAddress);
        createTimeText = (TextView) findViewById(R.id.tvCreateTime);
        chooseDateText = (TextView) findViewById(R.id.tvChooseTime);
        chooseTimeText = (TextView) findViewById(R.id.tvChooseTime2);

        // 问题
        diseaseEdit.setBackgroundColor(0); //将edittext的背景设置为无

        // 问题描述
        describeEdit.setBackgroundColor(0); //将edittext的背景设置为无
    }

    /**
     * 加载监听器
     */
    @Override
    public void initListener() {
        titleLeftLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        timeLayout2.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    @Override
    public void initData() {
        // Assigned before anything else because the dialogs, the network checks and the toasts
        // below all use `context`.
        context = this;
        resultList = new ArrayList<Map<String, Object>>();

        // 创建提示对话框
        loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
        waitDialog = new ProgressDialogHelper(context).showUploadDialog();

        // 获取由上一页通过intent传过来的预约id和服务类型
        Intent intent = getIntent();
        attentionID = intent.getStringExtra("attentionID");
        serviceType = intent.getStringExtra("stype"); //服务类型

        // 根据不同的类型采取不同的交互方式和地址
        if (serviceType.equals("预约专家视频")) {
            addressLayout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(View.VISIBLE);
        }

        // 判断网络是否连接
        if (NetworkHelper.isNetworkConnected(context)) {
            new DetailLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            ToastUtil.showNetworkError(context);
        }

        // 调用系统的DatePickerDialog时，需要传入的参数
        startCalendar = startCalendar.getInstance();
        endCalendar = endCalendar.getInstance();
        // A single snapshot supplies all picker defaults, so the pickers open at the current date
        // and time.
        Calendar cd = Calendar.getInstance();
        year = cd.get(Calendar.YEAR);
        month = cd.get(Calendar.MONTH);
        day = cd.get(Calendar.DAY_OF_MONTH);
        // 调用系统的TimePickerDialog时，需要传入的参数
        hour = cd.get(Calendar.HOUR_OF_DAY);
        minute = cd.get(Calendar.MINUTE);
    }

    /**
     * 支付页面返回监听
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent databak) {
        switch (requestCode) {
            // Request code 0 matches the `startActivityForResult` call made by the confirm button.
            case 0: //选择支付方式
                if (resultCode == RESULT_OK) {
                    // With `RESULT_OK` the result intent is expected to carry extras holding the
                    // pay way and balance.
                    payWay = databak.getExtras().getInt("payWay");
                    balanceToPay = databak.getExtras().getDouble("dbalanceToPay");
                    if (NetworkHelper.isNetworkConnected(context)) {
                        new PayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else {
                        ToastUtil.showNetworkError(context);
                    }
                }
                break;
        }
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.llTitleLeft: //头部返回按钮
                finish();
                break;
            case R.id.tvAppiintmentDetailEditConfirm: //预约确认按钮
                // Uses `doctorName` and `price` set by `fillDetail`, so the button is only useful
                // after the details have loaded.
                intent = new Intent(context, PayActivity.class);
                intent.putExtra("id", attentionID); //ID
                intent.putExtra("name", "预约专家视频/面诊"); //服务名称
                intent.putExtra("describe", "预约医生" + doctorName.toString() + "专家预约"); //服务描述
                intent.putExtra("price", price); //金额
                startActivityForResult(intent, 0);
                break;
            case R.id.rlChooseTime: //选择时间布局按钮
                // Opens at the stored date; the chosen date goes to `AppointmentDateSetListener`
                // together with this activity.
                new DatePickerDialog(context, new AppointmentDateSetListener(AppointmentDetailActivity.this), year, month, day).show();
                break;
            case R.id.rlChooseTime2: //选择时间布局按钮
                // `true` shows the time picker in 24-hour mode.
                new TimePickerDialog(context, new AppointmentTimeSetListener(AppointmentDetailActivity.this), hour, minute, true).show();
                break;
        }
    }


    /**
     * 填充详情
     */
    private void fillDetail() {

        // 判断预约状态
        int numState = Integer.valueOf(resultList.get(0).get("STATE").toString());

        // 信息
        customerName = resultList.get(0).get("CUSTOMER_NAME").toString(); //用户名
        doctorName = resultList.get(0).get("DOCTOR_NAME").toString(); //医生名
        disease = resultList.get(0).get("DISEASE").toString(); //问题
        describe = resultList.get(0).get("DESCRIBE").toString(); //问题描述

        // 均从网络请求后判断获取 均为String格式
        if (serviceType.equals("预约专家视频")) {
            price = resultList.get(0).get("PRICE_ONLINE_PRE").toString();
        } else {
            price = resultList.get(0).get("PRICE_OFFLINE_PRE").toString();
        }
        String stateName = resultList.get(0).get("STATE_NAME").toString(); //预约状态
        String createDate = resultList.get(0).get("CREATE_DATE").toString(); //预约申请时间
        String startDate = resultList.get(0).get("START_DATE").toString(); //接诊开始时间
        String endDate = resultList.get(0).get("END_DATE").toString(); //接诊结束时间
        String docStartDate = resultList.get(0).get("DOC_START_DATE").toString(); //医生同意开始时间
        String docEndDate = resultList.get(0).get("DOC_END_DATE").toString(); //医生同意结束时间
        String address = resultList.get(0).get("ADDRESS").toString(); //地址

        // 向界面填充内容
        stateText.setText(stateName); //填充预约状态
        diseaseEdit.setText(disease);
        describeEdit.setText(describe);
        customerNameText.setText(customerName);
        createTimeText.setText(createDate);
        startTimeText.setText(startDate);
        endTimeText.setText(endDate);
        // The date and time rows show the doctor's agreed range, while `startTimeText` and
        // `endTimeText` show the range the user asked for.
        chooseDateText.setText(docStartDate); //填充开始时间
        chooseTimeText.setText(docEndDate); //填充结束时间
        addressText.setText(address);

        // 状态为2时显示确认按钮
        if (numState == 2) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * 在后台线程加载数据
     */
    private class DetailLoadTask extends AsyncTask {

        // 后台线程加载内容
        protected String requestDetail(String... strings) {
            String url; //用户请求数据的地址
            // Online video appointments use the online detail endpoint; every other type uses the
            // offline one.
            if (serviceType.equals("预约专家视频")) {
                url = getResources().getString(R.string.server_url) + "TerminalsApi/Appointment_AppointmentOnlineDetail";
            } else {
                url = getResources().getString(R.string.server_url) + "TerminalsApi/Appointment_AppointmentOfflineDetail";
            }
            NetworkHelper helper = new NetworkHelper();
            String jsonStr = null;
            try {
                // 请求参数
                JSONObject jsonInfo = new JSONObject();
                jsonInfo.put("ID", attentionID);
                AppLog.debug("预约详情地址: " + url + ", 参数: " + jsonInfo.toString());
                // If the post throws, `jsonStr` stays null, and `handleDetailResult` treats that
                // as a load error.
                jsonStr = helper.postJson(url, jsonInfo.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("预约详情JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is started with an empty `String[]`, so `requestDetail` ignores its
            // arguments and reads the fields directly.
            return requestDetail((String[]) params);
        }

        // 从doInBackground获取数据并显示在页面上
        @Override
        protected void onPostExecute(Object result) {
            handleDetailResult((String) result);
        }

        // 验证状态
        protected void handleDetailResult(String jsonStr) {
            // A blank response shows a load-error toast. A response whose "data" parses to an
            // empty list leaves the views unchanged and shows no toast.
            if (ValidateUtils.isNotBlank(jsonStr)) {
                JsonParser jsonParser = new JsonParser();
                // 获取server端的json数据并放到List集合里，方便进一步处理
                resultList = jsonParser.parseNested(jsonStr, null, "data",
                        ScheduleColumns.subscribeColumns, ScheduleColumns.subscribeListColumns);
                // 解析列表
                if (ValidateUtils.isNotEmptyList(resultList)) {
                    fillDetail();
                }
            } else {
                AppLog.debug("预约详情json数据解析错误");
                ToastUtil.showLoadError(context);
            }
            // 关闭加载对话框
            loadingDialog.dismiss();
        }


        // 在开始任务前执行，用以显示Loading
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }
    }

    /**
     * 在后台支付数据
     */
    private class PayTask extends AsyncTask {
        // 后台线程加载内容
        protected String requestPayment(String... strings) {
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/PatientPlatform_APPOrderFinshPay"; //用户请求数据的地址
            // The current user id is read from the user-info preferences, falling back to an empty
            // string if none is stored.
            SharedPreferences preferences = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
            String currentUserId = preferences.getString("user_id", ""); //当前用户ID
            NetworkHelper helper = new NetworkHelper();
            String jsonStr = null;
            try {
                // 请求参数
                JSONObject jsonInfo = new JSONObject();
                jsonInfo.put("ord", attentionID);
                // The order type follows the service type, just as the detail URL does: "preSubOn"
                // for online video and "preSubOff" otherwise.
                if (serviceType.equals("预约专家视频")) {
                    jsonInfo.put("otype", "preSubOn");
                } else {
                    jsonInfo.put("otype", "preSubOff");
                }
                jsonInfo.put("way", payWay); //缴费方式
                jsonInfo.put("userID", currentUserId);
                // `price` is the value `fillDetail` chose, so the payment matches the amount shown
                // to `PayActivity`.
                jsonInfo.put("price", price);
                jsonInfo.put("dbalanceToPay", balanceToPay);
                AppLog.debug("缴费地址: " + url + ", 参数: " + jsonInfo.toString());
                jsonStr = helper.postJson(url, jsonInfo.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("缴费JSON数据: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPayment((String[]) params);
        }

        // 从doInBackground获取数据并显示在页面上
        @Override
        protected void onPostExecute(Object result) {
            handlePaymentResult((String) result);
        }

        // 验证状态
        protected void handlePaymentResult(String jsonStr) {
            // 关闭加载对话框
            loadingDialog.dismiss();
            if (ValidateUtils.isNotBlank(jsonStr)) {
                // Reads "success" and "msg" from the reply; "msg" becomes the toast text when
                // payment fails.
                boolean success =
                        new JsonParser().getBooleanWithLog(jsonStr, "success");
                String errorInfo =
                        new JsonParser().getStringWithLog(jsonStr, "msg");

                if (success) {
                    if (NetworkHelper.isNetworkConnected(context)) { //判断网络
                        // The old rows are cleared before the reload, so the new task's result
                        // replaces them.
                        resultList.clear();
                        new DetailLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else {
                        ToastUtil.showNetworkError(context);
                    }
                } else {
                    ToastUtil.showToast(context, errorInfo);
                }
            } else {
                ToastUtil.showLoadError(context);
            }
        }


        // 在开始任务前执行，用以显示Loading
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first, so the views that `initTitle` and `initView` look up come from
        // this layout.
        setContentView(R.layout.activity_appointment_detail);
        super.onCreate(savedInstanceState);
    }
}
