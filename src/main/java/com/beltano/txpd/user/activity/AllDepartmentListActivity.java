/*
 * Shows every department in a pull-to-refresh list and lets the user pick one. DepartmentLoadTask
 * posts an empty JSON object to the department list endpoint, parses the "data" rows and appends
 * them to dataList, which CommonListAdapter displays. onRefresh clears the list and starts the
 * task again, either stepping pageNumber forward or resetting it to 1 depending on loadingMore,
 * and showDepartments steps it back after a failed load. Tapping a row stores its Id and Name in
 * DoctorSelection and opens MedicalOfficeActivity.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.CommonListAdapter;
import com.beltano.txpd.user.columns.RegionColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全部科室列表
 */
public class AllDepartmentListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private LinearLayout leftTitleLayout;
    private LinearLayout rightTitleLayout;
    private TextView leftTitleText, titleText, rightTitleText;
    PullToRefreshListView listView;
    private CommonListAdapter departmentAdapter;
    private List<Map<String, Object>> dataList;
    private Context context;
    private Dialog loadingDialog;
    /**
     * Read from the settings preferences in initData, defaulting to 1 and 20; onRefresh may reset
     * them.
     */
    private int pageNumber, pageSize;
    /**
     * True while a pull-to-refresh load is running, so showDepartments knows to end the list's
     * refresh animation.
     */
    private boolean refreshing = false;
    /**
     * Picks the onRefresh branch; false by default, and package-visible like lastPage.
     */
    boolean loadingMore = false;
    int lastPage = 0;

    /**
     * Fetches the full department list and appends it to dataList on the UI thread.
     */
    private class DepartmentLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/Department_DepartmentList";
            NetworkHelper networkHelper = new NetworkHelper();
            String data = null;
            try {
                // The body is an empty JSON object; no page or user values are sent.
                JSONObject jsonObject = new JSONObject();
                AppLog.debug("我的医生地址: " + url + ", 参数: " + jsonObject.toString());
                data = networkHelper.post(url, jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLog.debug("我的医生JSON数据: " + data);
            return data;
        }

        @Override
        protected void onPostExecute(Object o) {
            showDepartments((String) o);
        }

        /**
         * Rows are appended, not replaced, so callers that want a fresh list clear dataList first,
         * as onRefresh does.
         */
        protected void showDepartments(String data) {
            if (ValidateUtils.isNotBlank(data)) {
                JsonParser jsonParser = new JsonParser();
                List<Map<String, Object>> departments = jsonParser.parseNested(data, null, "data",
                        RegionColumns.regionColumns, RegionColumns.regionListColumns);
                if (ValidateUtils.isNotEmptyList(departments)) {
                    for (int i = 0; i < departments.size(); i++) {
                        Map<String, Object> item = departments.get(i);
                        dataList.add(item);
                    }
                    departmentAdapter.setItems(dataList);
                } else {
                    // After an empty parse or blank reply, pageNumber is stepped back unless it is
                    // already 1, undoing the increment from onRefresh; e.g. 4 returns to 3.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    AppLog.debug("我的医生json数据解析错误");
                    ToastUtil.showLoadFailed(context);
                }
            } else {
                if (pageNumber > 1) {
                    pageNumber--;
                }
                ToastUtil.showLoadFailed(context);
            }
            // Runs on success and failure alike, so the pull gesture always finishes.
            if (refreshing) {
                refreshing = false;
                listView.onRefreshComplete();
            }
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {
        leftTitleLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        rightTitleLayout = (LinearLayout) findViewById(R.id.llTitleRight);
        leftTitleText = (TextView) findViewById(R.id.tvTitleLeft);
        titleText = (TextView) findViewById(R.id.tvTitleName);
        rightTitleText = (TextView) findViewById(R.id.tvTitleRight);
        leftTitleText.setText("返回");
        titleText.setText("全部科室列表");
    }

    @Override
    public void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.ptrlvList);
        // BOTH lets the list be pulled from the top and the bottom, and either pull calls
        // onRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initListeners() {
        leftTitleLayout.setOnClickListener(this);
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
        // The scroll listener gets this activity.
        listView.setOnScrollListener(new AllDepartmentScrollListener(this));
    }

    /**
     * context is assigned here, so nothing may read it before initData runs.
     */
    @Override
    public void initData() {
        context = this;
        dataList = new ArrayList<>();
        loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE);
        pageNumber = sharedPreferences.getInt("page_number", 1);
        pageSize = sharedPreferences.getInt("page_size", 20);
        departmentAdapter = new CommonListAdapter(context);
        listView.setAdapter(departmentAdapter);
        // Without a network only a toast is shown and the list stays empty.
        if (NetworkHelper.isNetworkAvailable(context)) {
            new DepartmentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            ToastUtil.showNoNetwork(context);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions are taken as shifted by one against dataList, so i - 1 maps the tapped row
        // back; the first department arrives as i = 1.
        String departmentName = dataList.get(i - 1).get("Name").toString();
        String departmentId = dataList.get(i - 1).get("Id").toString();
        AppLog.debug("mListData: " + departmentName + ",id" + departmentId);
        // The chosen department is kept in DoctorSelection for the next screen rather than passed
        // in the intent.
        DoctorSelection.setDepartmentId(departmentId);
        DoctorSelection.setDepartmentName(departmentName);
        startActivity(new Intent(context, MedicalOfficeActivity.class));
    }

    /**
     * With loadingMore set, pageNumber goes up by one and is put back if there is no network;
     * otherwise paging resets to page 1 with size 20. Both branches clear dataList before
     * reloading, because showDepartments only appends.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        if (loadingMore) {
            refreshing = true;
            pageNumber += 1;
            if (NetworkHelper.isNetworkAvailable(context)) {
                dataList.clear();
                departmentAdapter.notifyDataSetChanged();
                new DepartmentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                ToastUtil.showNoNetwork(context);
                refreshing = false;
                listView.onRefreshComplete();
                pageNumber -= 1;
            }
        } else {
            pageNumber = 1;
            pageSize = 20;
            refreshing = true;
            if (NetworkHelper.isNetworkAvailable(context)) {
                dataList.clear();
                departmentAdapter.notifyDataSetChanged();
                new DepartmentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                ToastUtil.showNoNetwork(context);
                refreshing = false;
                listView.onRefreshComplete();
            }
        }
    }
}
