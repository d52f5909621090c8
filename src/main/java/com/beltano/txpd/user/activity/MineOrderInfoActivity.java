/*
 * Shows the details of one consultation order. initData copies the order fields from the launching
 * Intent into text views and picks which sections to show from the ORDER_TYPE string. For the two
 * video types it starts OrderDetailTask on the thread pool. That task posts the video order id and
 * patient id to the server, then on the UI thread fills the diagnosis, prescription, attachment
 * and doctor-advice sections from four parts of the same response. The attachment rows added there
 * fill fileList, which onClick reads by row index. Clicks close the screen, open the rating
 * screen, open an attachment viewer or open the chat screen.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.columns.ConsultRecordFields;
import com.beltano.txpd.user.columns.DictColumns;
import com.beltano.txpd.user.columns.FileFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;

/**
 * Acts as the click listener for its own title bar, chat row and attachment rows. Its view fields
 * are filled in findViews and findTitleViews, its order fields in initData, and fileList in
 * OrderDetailTask.showDetail.
 */
public class MineOrderInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleLeftLayout; // 标题栏左侧按钮

    private LinearLayout titleRightLayout; // 标题栏右侧按钮

    private TextView titleLeftText; // 标题栏左侧文字

    private TextView titleRightText; // 标题栏右侧文字

    private TextView titleNameText; // 标题栏标题

    private Context context; // 页面上下文
    
    private Dialog loadingDialog; // 载入对话框

    private TextView timeText; // 咨询时间文本框

    private TextView doctorText; // 医生姓名文本框

    private TextView diseaseText; // 疾病文本框

    private TextView feedbackText; // 评价文本框

    private TextView typeText; // 服务类型文本框

    private TextView describeText; // 病情描述文本框

    private TextView resultText; // 诊断结果文本框

    private TextView requestText; // 建议医嘱文本框

    private TextView otherRequestText; // 特殊提示医嘱文本框

    private TextView arrangeText; // 计划安排文本框

    private TextView nextTimeText; // 复诊时间文本框

    private TextView endTimeText; // 随访结束日期文本框

    private TextView drugTimeText; // 用药时间文本框

    private TextView drugText; // 药方信息文本框

    /**
     * fileTextN shows the raw name of attachment N, inside row fileLayoutN. It matches index N-1
     * of fileList.
     */
    private TextView fileText1;

    private TextView fileText2;

    private TextView fileText3;

    private TextView fileText4;

    private TextView fileText5;

    private TextView fileText6;

    private TextView fileText7;

    private TextView fileText8;

    /**
     * showDetail only ever makes these rows visible, and only for indexes the server returned.
     * Their starting visibility comes from the layout.
     */
    private LinearLayout fileLayout1;

    private LinearLayout fileLayout2;

    private LinearLayout fileLayout3;

    private LinearLayout fileLayout4;

    private LinearLayout fileLayout5;

    private LinearLayout fileLayout6;

    private LinearLayout fileLayout7;

    private LinearLayout fileLayout8;

    private RelativeLayout detailLayout; // 聊天详情布局
    
    private LinearLayout detailContainer; // 图文问诊容器
    
    private LinearLayout resultContainer; // 诊断结果容器

    private LinearLayout requestContainer; // 建议医嘱容器

    private LinearLayout drugContainer; // 药方信息容器

    /**
     * orderId goes to the rating and chat screens, while the detail request uses videoOrderId and
     * patientId instead.
     */
    private String orderId; // 订单ID

    private String doctorId; // 医生ID
    
    private String videoOrderId; // 视频订单ID
    
    private String patientId; // 患者ID

    private String doctorName; // 医生姓名

    private String customerName; // 用户姓名

    private String customerId; // 用户ID
    
    private String isFeedback; // 是否评价("0.0"=未评价,"1.0"=已评价)(当评价等于"0.0"时,显示评价按钮)
    
    private String orderDate; // 订单时间

    /**
     * Server order is kept, so onClick for row N reads fileList.get(N-1). It stays empty until the
     * detail task finishes, and it is only filled for the video order types.
     */
    private List<Map<String, Object>> fileList; // 附件列表

    /**
     * 界面控件查找
     */
    @Override
    public void findViews() {
        // findViewById returns null for an id missing from activity_mine_order_info, and the later
        // setText or setVisibility call on that field would then throw.
        timeText = (TextView) findViewById(R.id.tvTime);
        doctorText = (TextView) findViewById(R.id.tvDoctor);
        diseaseText = (TextView) findViewById(R.id.tvDisease);
        feedbackText = (TextView) findViewById(R.id.tvFeedback);
        typeText = (TextView) findViewById(R.id.tvType);
        describeText = (TextView) findViewById(R.id.tvDescribe);
        resultText = (TextView) findViewById(R.id.tvResult);
        requestText = (TextView) findViewById(R.id.tvRequst);
        otherRequestText = (TextView) findViewById(R.id.tvOtherRequst);
        arrangeText = (TextView) findViewById(R.id.tvAnpai);
        nextTimeText = (TextView) findViewById(R.id.tvNextTime);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);
        drugTimeText = (TextView) findViewById(R.id.tvDrugTime);
        drugText = (TextView) findViewById(R.id.tvDrug);
        fileText1 = (TextView) findViewById(R.id.tvFile1);
        fileText2 = (TextView) findViewById(R.id.tvFile2);
        fileText3 = (TextView) findViewById(R.id.tvFile3);
        fileText4 = (TextView) findViewById(R.id.tvFile4);
        fileText5 = (TextView) findViewById(R.id.tvFile5);
        fileText6 = (TextView) findViewById(R.id.tvFile6);
        fileText7 = (TextView) findViewById(R.id.tvFile7);
        fileText8 = (TextView) findViewById(R.id.tvFile8);
        fileLayout1 = (LinearLayout) findViewById(R.id.llFile1);
        fileLayout2 = (LinearLayout) findViewById(R.id.llFile2);
        fileLayout3 = (LinearLayout) findViewById(R.id.llFile3);
        fileLayout4 = (LinearLayout) findViewById(R.id.llFile4);
        fileLayout5 = (LinearLayout) findViewById(R.id.llFile5);
        fileLayout6 = (LinearLayout) findViewById(R.id.llFile6);
        fileLayout7 = (LinearLayout) findViewById(R.id.llFile7);
        fileLayout8 = (LinearLayout) findViewById(R.id.llFile8);
        detailContainer = (LinearLayout) findViewById(R.id.llDetal);
        resultContainer = (LinearLayout) findViewById(R.id.llResult);
        requestContainer = (LinearLayout) findViewById(R.id.llRequst);
        drugContainer = (LinearLayout) findViewById(R.id.llDrug);
        detailLayout = (RelativeLayout) findViewById(R.id.rlDetal);
    }

    /**
     * 事件监听设置
     */
    @Override
    public void setListeners() {
        // The title layouts come from findTitleViews, so that method must have run before this
        // one. Every registered view routes to the single onClick switch below.
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        fileLayout1.setOnClickListener(this);
        fileLayout2.setOnClickListener(this);
        fileLayout3.setOnClickListener(this);
        fileLayout4.setOnClickListener(this);
        fileLayout5.setOnClickListener(this);
        fileLayout6.setOnClickListener(this);
        fileLayout7.setOnClickListener(this);
        fileLayout8.setOnClickListener(this);
    }

    /**
     * 标题栏控件查找
     */
    @Override
    public void findTitleViews() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleRightText = (TextView) findViewById(R.id.tvTitleRight);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        // The title texts are fixed here; titleRightText is only given text later, in initData or
        // onActivityResult.
        titleLeftText.setText("返回");
        titleNameText.setText("诊疗详情");
    }

    /**
     * 数据初始化
     */
    @Override
    public void initData() {
        // The Activity itself is kept as context for the inner task, the loading dialog and the
        // Intents built in onClick.
        context = this;
        fileList = new ArrayList<Map<String, Object>>();
        // The dialog is created here but only shown in onPreExecute and dismissed in showDetail.
        // For non-video order types it is created and never shown.
        loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
        orderDate = getIntent().getStringExtra("ORDER_DATE");
        timeText.setText(orderDate);
        // The caller must supply IS_FEEDBACK and ORDER_TYPE, because equals is called on both and
        // a missing extra gives null.
        isFeedback = getIntent().getStringExtra("IS_FEEDBACK");
        // Only the exact string "1.0" reads as rated. Any other value, "0.0" included, shows 未评价.
        feedbackText.setText(isFeedback.equals("1.0") ? "已评价" : "未评价");
        diseaseText.setText(getIntent().getStringExtra("DISEASE"));
        describeText.setText(getIntent().getStringExtra("DESCRIPTION"));
        // type selects which of the three visibility branches below runs, and it is also displayed
        // as-is.
        String type = getIntent().getStringExtra("ORDER_TYPE");
        typeText.setText(type);
        doctorText.setText(getIntent().getStringExtra("DOCTOR_NAME"));
        orderId = getIntent().getStringExtra("ID");
        doctorId = getIntent().getStringExtra("DOCTOR_ID");
        patientId = getIntent().getStringExtra("PATIENTS_ID");
        videoOrderId = getIntent().getStringExtra("VIDEO_ORDER_ID");
        doctorName = getIntent().getStringExtra("DOCTOR_NAME");
        customerName = getIntent().getStringExtra("CUSTOMER_NAME");
        customerId = getIntent().getStringExtra("CUSTOMER_ID");
        // Only "0.0" gives the right title button its 评价 text. The right layout keeps its click
        // listener either way, so only the label differs.
        if(isFeedback.equals("0.0")) {
            titleRightText.setText("评价");
        }
        // 图文问诊状态只显示聊天记录按钮
        if (type.equals("图文问诊")) {
            detailContainer.setVisibility(View.VISIBLE);
            drugContainer.setVisibility(View.GONE);
            requestContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.GONE);
        }
        // 视频问诊状态显示诊断结果、医嘱及药品信息
        else if (type.equals("专家视频") || type.equals("即时视频")) {
            detailContainer.setVisibility(View.GONE);
            drugContainer.setVisibility(View.VISIBLE);
            requestContainer.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.VISIBLE);
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // queuing on the default serial executor. No arguments are passed, because
            // requestDetail reads the activity fields directly.
            new OrderDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } 
        else {
            // Any other type string hides all four sections, leaving only the header fields copied
            // from the Intent.
            detailContainer.setVisibility(View.GONE);
            drugContainer.setVisibility(View.GONE);
            requestContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 事件单击处理
     * 
     * @param view 事件来源View
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // Every case switches on the id of the clicked view, so each layout id maps to exactly
            // one action.
            case R.id.llTitleLeft: {
                finish();
                break;
            }
            case R.id.llTitleRight: {
                // Request code 0 is what onActivityResult checks to recognise the return from
                // ScoreActivity.
                Intent intent = new Intent(context, ScoreActivity.class);
                intent.putExtra("ID", orderId);
                intent.putExtra("doctor_id",doctorId);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.llFile1: {
                // The URL is the pic_url string followed directly by the attachment's FileName,
                // with no separator added. Row 1 is only made visible when the server returned at
                // least one file, so index 0 exists by the time it can be clicked.
                Intent intent = new Intent(context, CommonIntroduceActivity.class);
                intent.putExtra("title", "附件");
                intent.putExtra(
                        "url",
                        getResources().getString(R.string.pic_url)
                                + fileList.get(0).get("FileName").toString());
                intent.putExtra("hastitlebar", "1");
                startActivity(intent);
                break;
            }
            case R.id.llFile2: {
                // For example, with three attachments returned, rows 1 to 3 are visible and
                // fileList has three entries, so tapping row 2 opens fileList.get(1).
                Intent intent = new Intent(context, CommonIntroduceActivity.class);
                intent.putExtra("title", "附件");
                intent.putExtra(
                        "url",
                        getResources().getString(R.string.pic_url)
                                + fileList.get(1).get("FileName").toString());
                intent.putExtra("hastitlebar", "1");
                startActivity(intent);
                break;
            }
            case R.id.llFile3: {
                // Each attachment case differs only in the index it reads, which is the row number
                // minus one.
                Intent intent = new Intent(context, CommonIntroduceActivity.class);
                intent.putExtra("title", "附件");
                intent.putExtra(
                        "url",
                        getResources().getString(R.string.pic_url)
                                + fileList.get(2).get("FileName").toString());
                intent.putExtra("hastitlebar", "1");
                startActivity(intent);
                break;
            }
            case R.id.llFile4: {
                Intent intent = new Intent(context, CommonIntroduceActivity.class);
                intent.putExtra("title", "附件");
                intent.putExtra(
                        "url",
                        getResources().getString(R.string.pic_url)
                                + fileList.get(3).get("FileName").toString());
                intent.putExtra("hastitlebar", "1");
                startActivity(intent);
                break;
            }
            case R.id.llFile5: {
                Intent intent = new Intent(context, CommonIntroduceActivity.class);
                intent.putExtra("title", "附件");
                intent.putExtra(
                        "url",
                        getResources().getString(R.string.pic_url)
                                + fileList.get(4).get("FileName").toString());
                intent.putExtra("hastitlebar", "1");
                startActivity(intent);
                break;
            }
            case R.id.llFile6: {
                Intent intent = new Intent(context, CommonIntroduceActivity.class);
                intent.putExtra("title", "附件");
                intent.putExtra(
                        "url",
                        getResources().getString(R.string.pic_url)
                                + fileList.get(5).get("FileName").toString());
                intent.putExtra("hastitlebar", "1");
                startActivity(intent);
                break;
            }
            case R.id.llFile7: {
                Intent intent = new Intent(context, CommonIntroduceActivity.class);
                intent.putExtra("title", "附件");
                intent.putExtra(
                        "url",
                        getResources().getString(R.string.pic_url)
                                + fileList.get(6).get("FileName").toString());
                intent.putExtra("hastitlebar", "1");
                startActivity(intent);
                break;
            }
            case R.id.llFile8: {
                // The eighth row reads index 7. Attachments beyond the eighth are added to
                // fileList but have no row that reads them.
                Intent intent = new Intent(context, CommonIntroduceActivity.class);
                intent.putExtra("title", "附件");
                intent.putExtra(
                        "url",
                        getResources().getString(R.string.pic_url)
                                + fileList.get(7).get("FileName").toString());
                intent.putExtra("hastitlebar", "1");
                startActivity(intent);
                break;
            }
            case R.id.rlDetal: {       
                // The chat screen receives orderId as attentionID plus both parties' names and
                // ids. The stype, status1, line1 and line2 extras are always empty strings here.
                Intent intent = new Intent(context, TextPicChatActivity.class);
                intent.putExtra("attentionID", orderId);  
                intent.putExtra("customer_name", customerName);
                intent.putExtra("doctor_name", doctorName);
                intent.putExtra("customer_id", customerId);
                intent.putExtra("doctor_id", doctorId);       
                intent.putExtra("stype", "");
                intent.putExtra("status1", "");
                intent.putExtra("update_time", orderDate);    
                intent.putExtra("line1", "");
                intent.putExtra("line2", ""); 
                startActivity(intent);  
                break;
            }
            default: {
                break;
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This matches the ScoreActivity request started with code 0. Only a RESULT_OK return
        // from that screen clears the 评价 label and shows 已评价; data is not read.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            titleRightText.setText("");
            feedbackText.setText("已评价");
        }
    }

    /**
     * 加载服务详情异步任务
     */
    private class OrderDetailTask extends AsyncTask<String, Integer, String> {

        /**
         * 请求数据处理(耗时操作)
         * 
         * @param params 请求参数
         * @return 请求返回值
         */
        protected String requestDetail(String... params) {
            // Runs on the background thread through doInBackground. It returns the raw response
            // text, or null if building the body or posting throws, and showDetail treats blank
            // input as a failed request.
            String jsonStr = null;
            String linkName = "user_GetDiagnosisAndPrescription"; // 接口名
            String serverUrl = getResources().getString(R.string.server_url); // 服务器地址
            // The address is plain concatenation, server_url + "TerminalsApi/" + linkName.
            // server_url therefore has to end with a slash for the path to split correctly.
            String userUrl = serverUrl + "TerminalsApi/" + linkName; // 访问地址
            SharedPreferences sp = getSharedPreferences(AppConfig.USER_INFO_PREF,
                    MODE_PRIVATE);
            sp.getString("user_id", "");
            NetworkHelper helper = new NetworkHelper(); // 请求帮助对象
            try {
                JSONObject json = new JSONObject(); // 请求参数
                // The body is {"ID": videoOrderId, "PATIENTID": patientId}. org.json's put with a
                // null value removes the key, so a missing Intent extra drops that field from the
                // body.
                json.put("ID", videoOrderId);
                json.put("PATIENTID", patientId);
                // 发送请求
                AppLog.debug("我的医生地址: " + userUrl + ", 参数: " + json.toString());
                jsonStr = helper.post(userUrl, json.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("我的医生JSON数据: " + jsonStr);
            return jsonStr;
        }

        /**
         * 显示服务详情
         * 
         * @param jsonStr JSON格式字符串
         */
        protected void showDetail(String jsonStr) {
            // Runs on the UI thread through onPostExecute. All four sections are parsed separately
            // from the same response text, selected by the key names prescriptionInfo, drugList,
            // fileList and dictList.
            if (ValidateUtils.isNotBlank(jsonStr)) {               
                // 诊断结果解析
                List<Map<String, Object>> lvdata = new JsonParser().parseNested(jsonStr, 
                        null, "prescriptionInfo", 
                        ConsultRecordFields.consultRecordColumns, 
                        ConsultRecordFields.consultRecordColumnsAlt);                
                if (ValidateUtils.isNotEmptyList(lvdata)) {
                    // Every row writes to the same views, so with several prescriptionInfo rows
                    // only the last one remains visible. Each row must carry every key read here
                    // with a non-null value, since toString is called on each.
                    for (int i = 0; i < lvdata.size(); i++) {
                        Map<String, Object> item = lvdata.get(i);
                        requestText.setText(item.get("ASUGGESTS").toString());
                        resultText.setText(item.get("Content").toString());    
                        nextTimeText.setText(item.get("NEXT_TIME").toString());
                        drugTimeText.setText(item.get("DRUG_TIME").toString()); 
                        endTimeText.setText(item.get("TRACKENDTIME").toString());
                        // TACKTERM "0", "1" and "2" map to daily, weekly and monthly. Any other
                        // value leaves arrangeText with its previous text.
                        String times = item.get("TACKTERM").toString();
                        if (times.equals("0")) {
                            arrangeText.setText("每天");
                        } else if (times.equals("1")) {
                            arrangeText.setText("每周");
                        } else if (times.equals("2")) {
                            arrangeText.setText("每月");
                        }
                    }
                }
                // 药品信息解析
                List<Map<String, Object>> data = new JsonParser().parseNested(jsonStr,
                        null, "drugList", 
                        ConsultRecordFields.prescriptionColumns, 
                        ConsultRecordFields.prescriptionColumnsAlt);
                if (ValidateUtils.isNotEmptyList(data)) {
                    for (int i = 0; i < data.size(); i++) {
                        Map<String, Object> item = data.get(i);
                        // Each drug is appended to drugText's current text after a newline, so the
                        // text starts with a newline. For example, DRUG_NAME "A", DRUG_DOSAGE "1",
                        // DRUG_FREQUENCY "3" and EAT_TIME "0" add "\nA每次用量：1每天次数：3服用时间：饭前". Any
                        // EAT_TIME other than "0" prints 饭后.
                        String dress = item.get("EAT_TIME").toString();
                        String des = drugText.getText().toString();
                        drugText.setText(des 
                                + "\n"
                                + item.get("DRUG_NAME").toString()
                                + "每次用量：" + item.get("DRUG_DOSAGE").toString()
                                + "每天次数：" + item.get("DRUG_FREQUENCY").toString()
                                + "服用时间：" + (dress.equals("0") ? "饭前" : "饭后"));
                    }
                }
                // 附件列表解析
                List<Map<String, Object>> data2 = new JsonParser().parseNested(
                        jsonStr, null, "fileList", 
                        FileFields.fileRecordColumns, 
                        FileFields.fileRecordColumnsAlt);
                if (ValidateUtils.isNotEmptyList(data2)) {
                    // The row for index k is shown only when size > k, so with size 3 rows 1 to 3
                    // appear and rows 4 to 8 keep their layout visibility. At most eight rows
                    // exist.
                    int size = data2.size();
                    if(size > 0) {
                        Map<String, Object> item = data2.get(0);
                        fileText1.setText(item.get("RawName").toString());
                        fileLayout1.setVisibility(View.VISIBLE);
                    }
                    if(size > 1) {
                        Map<String, Object> item = data2.get(1);
                        fileText2.setText(item.get("RawName").toString());
                        fileLayout2.setVisibility(View.VISIBLE);
                    }
                    if(size > 2) {
                        Map<String, Object> item = data2.get(2);
                        fileText3.setText(item.get("RawName").toString());
                        fileLayout3.setVisibility(View.VISIBLE);
                    }
                    if(size > 3) {
                        Map<String, Object> item = data2.get(3);
                        fileText4.setText(item.get("RawName").toString());
                        fileLayout4.setVisibility(View.VISIBLE);
                    }
                    if(size > 4) {
                        Map<String, Object> item = data2.get(4);
                        fileText5.setText(item.get("RawName").toString());
                        fileLayout5.setVisibility(View.VISIBLE);
                    }
                    if(size > 5) {
                        Map<String, Object> item = data2.get(5);
                        fileText6.setText(item.get("RawName").toString());
                        fileLayout6.setVisibility(View.VISIBLE);
                    }
                    if(size > 6) {
                        Map<String, Object> item = data2.get(6);
                        fileText7.setText(item.get("RawName").toString());
                        fileLayout7.setVisibility(View.VISIBLE);
                    }
                    if(size > 7) {
                        Map<String, Object> item = data2.get(7);
                        fileText8.setText(item.get("RawName").toString());
                        fileLayout8.setVisibility(View.VISIBLE);
                    }
                    // Every returned attachment is appended, including any past the eighth. This
                    // happens on the UI thread in the same pass as the rows are made visible, so a
                    // click on a visible row always finds its entry.
                    for (int i = 0; i < data2.size(); i++) {
                        Map<String, Object> item = data2.get(i);
                        fileList.add(item);
                    }                    
                }
                // 医嘱解析
                List<Map<String, Object>> data3 = new JsonParser().parseNested(jsonStr, 
                        null, "dictList", 
                        DictColumns.dictColumns, 
                        DictColumns.dictListColumns);
                // Each dictList row's DICMEAN is appended on a new line to the special-advice
                // text, in server order.
                if (ValidateUtils.isNotEmptyList(data3)) {
                    for (int i = 0; i < data3.size(); i++) {
                        Map<String, Object> item = data3.get(i);
                        String des = otherRequestText.getText().toString();
                        otherRequestText.setText(des
                                + "\n"
                                + item.get("DICMEAN").toString());
                    }
                }
            } else {
                // A null or blank response shows the failure toast and leaves every section
                // unfilled.
                ToastUtil.showRequestFailed(context);
            }
            // The dialog is dismissed on both the success path and the failure path.
            loadingDialog.dismiss();
        }

        /**
         * 请求数据处理(耗时操作入口)
         * 
         * @param params 请求参数
         * @return 请求返回值
         */
        @Override
        protected String doInBackground(String... params) {
            // params is always empty here, since initData starts the task without arguments.
            return requestDetail(params);
        }

        /**
         * 数据结果处理(耗时操作完成)
         * 
         * @param result 请求结果
         */
        @Override
        protected void onPostExecute(String result) {
            showDetail(result);
        }

        /**
         * 启动初始化处理函数
         */
        @Override
        protected void onPreExecute() {
            // Shows the dialog created in initData before the background request starts.
            // showDetail dismisses it.
            loadingDialog.show();
        }
    }

    /**
     * 活动创建方法
     * 
     * @param savedInstanceState 保存的实例对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews, findTitleViews and initData all look up views in this layout and are not
        // called anywhere in this class, so the content view is set before control passes to
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_mine_order_info);
        super.onCreate(savedInstanceState);
    }
}
