/*
 * Shows a two-pane disease library: a left list of departments fetched from the server when the
 * page's data is initialized, and a right list of diseases fetched for the department id held in
 * parentId. Both lists start as empty collections bound to their adapters. Background tasks later
 * swap in parsed server data on the main thread. DepartmentLoadTask and DiseaseLoadTask share one
 * loading dialog, showing it before the request and dismissing it after every outcome.
 * DiseaseLoadTask reads parentId when it runs, so that field has to hold a department id before
 * the task starts.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.SelfDiagnosisLeftAdapter;
import com.beltano.txpd.user.adapter.SelfDiagnosisRightAdapter;
import com.beltano.txpd.user.columns.DiseaseColumns;
import com.beltano.txpd.user.columns.RegionColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病库选择页面,选择左边科室后右边的列表改变,显示对应疾病
 */
public class SelfDiagnosisSelectActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout titleLeftLayout;
    private TextView titleLeftText,titleNameText;
    private ListView departmentListView,diseaseListView;
    /**
     * Each load replaces these lists rather than mutating them, so the adapter has to be handed
     * the new list after every parse.
     */
    List<Map<String,Object>> departmentList,diseaseList;
    SelfDiagnosisLeftAdapter departmentAdapter;
    private SelfDiagnosisRightAdapter diseaseAdapter;
    private Dialog loadingDialog;

    Context context;
    /**
     * 选中科室的编号
     */
    String parentId;
    /**
     * Read from the launching intent as an int with default 0; both tasks compare it against 31
     * when building their URLs.
     */
    int dataId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. If the base class looks up views or runs the
        // init methods during creation, those lookups then find this layout's views.
        setContentView(R.layout.activity_self_diagnosis_select);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);

        titleLeftText.setText("返回");
        titleNameText.setText("疾病库");
    }

    @Override
    public void initView() {
        departmentListView = (ListView) findViewById(R.id.lvSelfDiagnosisSelectLeft);
        diseaseListView = (ListView) findViewById(R.id.lvSelfDiagnosisSelectRight);
    }

    @Override
    public void initListener() {
        titleLeftLayout.setOnClickListener(this);
        departmentListView.setOnItemClickListener(new DepartmentItemClickListener(this));
        //添加右边列表点击事件
        diseaseListView.setOnItemClickListener(new DiseaseItemClickListener(this));
    }

    @Override
    public void initData() {
        context = this;
        dataId= getIntent().getIntExtra("activity_intent_data_id",0);
        departmentList = new ArrayList<Map<String, Object>>();
        diseaseList = new ArrayList<Map<String, Object>>();
        loadingDialog = new ProgressDialogHelper(context).createDialog();
        /**
         * 清空科室分类编号
         */
        UserSession.setDepartmentId("");
        //适配器初始化
        departmentAdapter = new SelfDiagnosisLeftAdapter(context);
        diseaseAdapter = new SelfDiagnosisRightAdapter(context);

        // The adapters get the empty lists first, so both panes show as empty before any response
        // arrives.
        departmentAdapter.setItems(departmentList);
        diseaseAdapter.setItems(diseaseList);
        departmentListView.setAdapter(departmentAdapter);
        //加载右边的
        diseaseListView.setAdapter(diseaseAdapter);
        departmentAdapter.setItems(departmentList);
        // Without a network the load is skipped: a toast is shown, the dialog is never opened and
        // the left pane stays empty.
        if (NetworkHelper.isNetworkAvailable(context)) {
            // Runs on the thread pool executor, so this request is not queued behind other
            // AsyncTasks on the default serial executor.
            new DepartmentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtil.showNetworkError(context);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llTitleLeft:
                finish();
                break;
        }
    }

    private class DepartmentLoadTask extends AsyncTask<String, Integer, String>{
        @Override
        protected String doInBackground(String[] params) {
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/Department_DepartmentList";
            // This branch assigns the same endpoint, so the department request is identical
            // whatever dataId holds.
            if (dataId == 31){
                url = getResources().getString(R.string.server_url) + "TerminalsApi/Department_DepartmentList";
            }

            String json = null;
            NetworkHelper networkHelper = new NetworkHelper();
            try {
                AppLog.debug("自我诊疗: " + url);
                // The request body is empty. On an IOException json stays null, which
                // onPostExecute treats as blank and reports as a load failure.
                json = networkHelper.post(url,"");
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLog.debug("自我诊疗JSON数据: " + json);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // The parsed result replaces departmentList even when parsing fails. The adapter is
            // only updated for a non-empty list, so after a failure the left pane keeps showing
            // what it had.
            if (ValidateUtils.isNotBlank(json)) {
                //解析json装到科室集合当中去
                departmentList = new JsonParser().parseList(json, null, "data",
                        RegionColumns.regionColumns, RegionColumns.regionListColumns);

                if (ValidateUtils.isNotEmptyList(departmentList)) {
                    //加载到左边列表
                    departmentAdapter.setItems(departmentList);
                } else {
                    AppLog.debug("自我诊疗数据解析错误");
                    ToastUtil.showLoadFailed(context);
                }
            } else {
                ToastUtil.showLoadFailed(context);
            }
            // Dismissed on every path, including failures, to pair with the show in onPreExecute.
            loadingDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }
    }
    /**
     * 按选中的科室编号加载疾病库右边的内容
     */
    class DiseaseLoadTask extends AsyncTask<String ,Integer,String>{
        @Override
        protected String doInBackground(String[] params) {
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/Department_DepartmentDiseaselist";
            if (dataId == 31){
                url = getResources().getString(R.string.server_url) + "TerminalsApi/Department_DepartmentDiseaselist";
            }
            String json = null;
            NetworkHelper networkHelper = new NetworkHelper();
            JSONObject object;
            try {
                object = new JSONObject();
                // The department id is sent with page 1 and a page size of 100; no later page is
                // ever requested.
                object.put("ID", parentId);
                object.put("pageNumber", 1);
                object.put("pageSize", 100);
                AppLog.debug("自我诊疗疾病地址: " + url +", 参数: " + object.toString());
                // A JSONException while building the body, or an IOException while posting, leaves
                // json null and leads to the blank-response path below.
                json = networkHelper.post(url, object.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("自我诊疗疾病JSON数据: " + json);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValidateUtils.isNotBlank(json)) {
                // Clears the current list before it is replaced. On a blank response the list is
                // cleared too and a load failure is shown.
                if (diseaseList != null) {
                    diseaseList.clear();
                }
                diseaseList = new JsonParser().parseList(json, null, "data",
                        DiseaseColumns.diseaseColumns, DiseaseColumns.diseaseListColumns);
            } else {
                if (diseaseList != null) {
                    diseaseList.clear();
                }
                ToastUtil.showLoadFailed(context);
            }

            // The parse result is not checked before this point, so a null result is replaced with
            // an empty list and the adapter is never handed null.
            if (diseaseList == null) {
                diseaseList = new ArrayList<Map<String, Object>>();
            }
            // Unlike the department load, the adapter is reset even after a failure. A blank
            // response or an empty parse therefore leaves the right pane empty.
            diseaseAdapter.setItems(diseaseList);
            loadingDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }
    }

}
