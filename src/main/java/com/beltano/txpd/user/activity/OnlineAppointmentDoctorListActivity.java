/*
 * Shows a paged, pull-to-refresh list of doctors that the server returns for the
 * online-appointment permission, and opens a consultation screen for the doctor the user taps.
 * initData reads the starting page number and size from the settings preferences and starts the
 * first AppointmentDoctorLoader. onRefresh either restarts from page 1 and clears the list, or
 * moves to the next page so the new rows are appended. The loader posts the paging fields in the
 * background, then on the UI thread appends the parsed entries to the shared doctors list and
 * passes that list to the adapter.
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
import com.beltano.txpd.user.adapter.DoctorListAdapter2;
import com.beltano.txpd.user.columns.UserProfileFields;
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

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAppointmentDoctorListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>  {
    private Context context;

    private LinearLayout titleLeftLayout;
    private LinearLayout titleRightLayout;

    private TextView titleLeftText;
    private TextView titleNameText;
    private TextView titleRightText;
    PullToRefreshListView doctorListView;
    private DoctorListAdapter2 adapter;

    /**
     * Holds the rows of every page loaded so far, in order. After each successful load the adapter
     * receives this same list, and onItemClick reads from it.
     */
    private List<Map<String,Object>> doctors;

    private Dialog loadingDialog;

    /**
     * Set to true before a load that a pull started, so that onPostExecute knows to call
     * onRefreshComplete. The first load from initData leaves it false.
     */
    private boolean refreshing = false;
    /**
     * 是否在加载更多的标志
     */
    boolean loadingMore = false;
    int loadCount = 0;

    /**
     * Page that the next loader run requests. A load that returns nothing moves it back one page,
     * but never below 1.
     */
    private int pageNumber;
    private int pageSize;

    @Override
    public void initTitleBar() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        titleRightText = (TextView) findViewById(R.id.tvTitleRight);

        titleLeftText.setText("返回");
        titleNameText.setText(getResources().getString(R.string.online_appointment));
        titleRightText.setText("搜索");
        titleRightText.setVisibility(View.GONE);
    }
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull from the end asks for the next page and appends it. Otherwise the
        // list restarts from page 1 with a page size of 20.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {

                refreshing = true;

                // It is raised before the loader starts because the loader reads the field when it
                // runs. Without a network it is lowered again, for example 3 to 4 and back to 3,
                // so the next pull asks for the same page.
                pageNumber++;
                if (NetworkHelper.isNetworkAvailable(context)) {
                    new AppointmentDoctorLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ToastUtil.showNoNetwork(context);
                    refreshing = false;
                    doctorListView.onRefreshComplete();
                    pageNumber--;
                }
        }else {
            pageNumber = 1;
            pageSize = 20;


            refreshing = true;
            if (NetworkHelper.isNetworkAvailable(context)) {
                // The list is cleared before page 1 is loaded, so the fresh rows replace the old
                // ones instead of being added after them.
                doctors.clear();
                new AppointmentDoctorLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNoNetwork(context);
                refreshing = false;
                doctorListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void initViews() {

        doctorListView = (PullToRefreshListView) findViewById(R.id.ptrlvList);
        // Pulling at either end calls onRefresh. The pull direction decides between reloading
        // and appending.
        doctorListView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    @Override
    public void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        doctorListView.setOnItemClickListener(this);
        doctorListView.setOnRefreshListener(this);
        doctorListView.setOnScrollListener(new OnlineDoctorScrollListener(this));
    }

    @Override
    public void initData() {
        // Every other method here uses context, and this is where it is first set.
        context = this;
        doctors = new ArrayList<Map<String, Object>>();


        // The loader shows this dialog in onPreExecute and dismisses it in onPostExecute.
        loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
        SharedPreferences pref2 = context.getSharedPreferences(
                AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
        // Paging starts from the stored page_number and page_size values, with defaults of page 1
        // and 20 rows. A pull from the start later resets them to 1 and 20 whatever was stored.
        pageNumber = pref2.getInt("page_number",1);
        pageSize = pref2.getInt("page_size",20);
        adapter = new DoctorListAdapter2(context);
        doctorListView.setAdapter(adapter);
        // With no network no loader runs, so the list stays empty until a later pull succeeds.
        if (NetworkHelper.isNetworkAvailable(context)) {
            new AppointmentDoctorLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            ToastUtil.showNoNetwork(context);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llTitleRight:
                Intent intent = new Intent(context,HomeDoctorSearchActivity.class);
                intent.putExtra("searchType",5);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences pref = context.getSharedPreferences(
                AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
        boolean isLogin = pref.getBoolean("is_login", false);// 是否登录
        // Users who are not logged in get a prompt and the login screen instead of the
        // consultation screen.
        if(isLogin){
            // Taps are ignored while no doctors have been loaded.
            if(ValidateUtils.isNotEmptyList(doctors)){
                Intent intent = new Intent(context, ConsultClassifyActivity2.class);
                // Rows are offset by one, so the tapped position minus one indexes doctors. For
                // example, position 1 selects doctors.get(0).
                intent.putExtra("activity_intent_data_id", doctors.get(position-1).get("UserId").toString());
                DoctorSelection.select(doctors.get(position-1).get("UserId").toString());//保存医生
                intent.putExtra("type",5);
                startActivity(intent);

            }
        }else {
            ToastUtil.showLoginRequired(context);
            startActivity(new Intent(context, UserLoginActivity.class));
        }

    }


    /**
     * 下载我的医生数据
     */
    private class AppointmentDoctorLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String urlStr = getResources().getString(R.string.server_url)
                    + "TerminalsApi/Appointment_GetDoctorListWithPermission";
            String response = null;
            context.getSharedPreferences(
                    AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE).getString("user_id", "");

            NetworkHelper networkHelper = new NetworkHelper();
            try {
                JSONObject postDataParams = new JSONObject();
                // The request body carries the current pageNumber and pageSize fields plus a fixed
                // permission value.
                postDataParams.put("pageNumber", pageNumber);
                postDataParams.put("pageSize", pageSize);
                postDataParams.put("permission", "PERMISSION_PRE_ONLINE");
                AppLog.debug("我的医生地址: " + urlStr + ", 参数: "
                        + postDataParams.toString());
                // If the post or the JSON building throws, response stays null, and onPostExecute
                // treats that as no data.
                response = networkHelper.post(urlStr, postDataParams.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AppLog.debug("我的医生JSON数据: " + response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }
        @Override
        protected void onPostExecute(String result) {
            if (ValidateUtils.isNotBlank(result)) {
                JsonParser parser = new JsonParser();
                List<Map<String, Object>> dataTree = parser.parseNested(result,
                        null, "data", UserProfileFields.userColumns,UserProfileFields.userColumnsAlt);
                if (ValidateUtils.isNotEmptyList(dataTree)) {
                    for (int i = 0; i < dataTree.size(); i++) {
                        Map<String,Object> map = dataTree.get(i);
                        // Each parsed entry is tagged with ListType "5" before it is appended.
                        map.put("ListType", "5");
                        doctors.add(map);
                    }
                    adapter.setData(doctors);
                } else {
                    // An empty page after the first moves pageNumber back, for example from 4 to
                    // 3, so a later pull asks for that page again. Page 1 stays at 1.
                    if(pageNumber>1){pageNumber = pageNumber-1;}
                    AppLog.debug("我的医生json数据解析错误");
                    ToastUtil.showNoData(context);
                }
            }else {
                if(pageNumber>1){pageNumber = pageNumber-1;}
                ToastUtil.showNoData(context);
            }
            // Only loads started by a pull end the refresh gesture. The first load just dismisses
            // the dialog.
            if(refreshing){
                refreshing = false;
                doctorListView.onRefreshComplete();
            }
            // The dialog is dismissed on every path, including a failed or empty load.
            loadingDialog.dismiss();
        }
    }
}
