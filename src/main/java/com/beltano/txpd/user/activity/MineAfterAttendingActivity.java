/*
 * Shows a paged, pull-to-refresh list of doctors that the server returns for the stored user, and
 * opens a consult screen for the doctor tapped. initData reads the page number and size from
 * settings and starts the first LoadDoctorsTask. onRefresh either advances one page or reloads
 * from page 1, depending on loadingMore. LoadDoctorsTask tags each parsed row with ListType "4",
 * appends it to the shared doctorList and hands the whole list to the adapter; an empty or failed
 * page rolls pageNumber back. The refreshing flag pairs each pull-triggered load with the
 * onRefreshComplete call in onPostExecute.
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

public class MineAfterAttendingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>{
    private Context context;
    private LinearLayout titleLeftLayout,titleRightLayout;
    private TextView titleLeftText,titleNameText,titleRightText;
    PullToRefreshListView doctorListView;
    private  DoctorListAdapter2 doctorAdapter;
    /**
     * True while a pull-triggered load is running; it makes onPostExecute end the list's refresh
     * animation.
     */
    private boolean refreshing = false;

    /**
     * In onRefresh, true means load the next page and false means reload from page 1; this class
     * only reads it.
     */
    boolean loadingMore = false;
    int itemIndex = 0;
    /**
     * pageNumber is 1-based and is sent with every request; LoadDoctorsTask lowers it again when a
     * page yields nothing.
     */
    private int pageNumber, pageSize;

    private List<Map<String, Object>> doctorList;
    private Dialog loadingDialog;

    @Override
    public void initTitleBar() {
        titleLeftLayout = (LinearLayout)findViewById(R.id.llTitleLeft);
        titleRightLayout = (LinearLayout)findViewById(R.id.llTitleRight);
        titleLeftText = (TextView)findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView)findViewById(R.id.tvTitleName);
        titleRightText = (TextView)findViewById(R.id.tvTitleRight);

        titleLeftText.setText("返回");
        titleNameText.setText(getResources().getString(R.string.tips_chat_text));
        titleRightText.setText("搜索");
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (loadingMore) {
            refreshing = true;
            pageNumber = pageNumber + 1;
            if (NetworkHelper.isNetworkAvailable(context)) {
                // load the next page of the doctor list
                LoadDoctorsTask loadDoctorsTask = new LoadDoctorsTask();
                loadDoctorsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // no network available
                pageNumber = pageNumber - 1;
                refreshing = false;
                doctorListView.onRefreshComplete();
                ToastUtil.showNoNetwork(context);
            }
        }else{
            pageNumber=1;
            pageSize = 20;
            refreshing = true;
            if (NetworkHelper.isNetworkAvailable(context)) {
                // reload the doctor list from the first page
                doctorList.clear();
                LoadDoctorsTask loadDoctorsTask = new LoadDoctorsTask();
                loadDoctorsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // no network available
                refreshing = false;
                doctorListView.onRefreshComplete();
                ToastUtil.showNoNetwork(context);
            }
        }
    }


    @Override
    public void initViews() {
        doctorListView = (PullToRefreshListView)findViewById(R.id.ptrlvMineOnlineTreatDoctorList);

        // Pull gestures at either end of the list both reach onRefresh.
        doctorListView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    @Override
    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        doctorListView.setOnItemClickListener(this);
        doctorListView.setOnRefreshListener(this);
        doctorListView.setOnScrollListener(new MineAfterAttendingScrollListener(this));
    }

    @Override
    public void initData() {
        context = this;
        doctorList = new ArrayList<Map<String, Object>>();

        loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

        SharedPreferences settingsPref = context.getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
        // Defaults of 1 and 20 apply when the settings hold no values.
        pageNumber = settingsPref.getInt("page_number", 1);
        pageSize = settingsPref.getInt("page_size", 20);

        doctorAdapter = new DoctorListAdapter2(context);
        doctorListView.setAdapter(doctorAdapter);

        // The first load does not set refreshing, so it only shows and dismisses the loading
        // dialog.
        if (NetworkHelper.isNetworkAvailable(context)) {
            new LoadDoctorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtil.showNoNetwork(context);
        }
    }

    private class LoadDoctorsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {
            // pageNumber and pageSize are read when the task runs, after onRefresh has adjusted
            // them. A thrown IOException or JSONException leaves the result null.
            String urlString = getResources().getString(R.string.server_url) + "TerminalsApi/Doctor_DoctorListWithPermission";
            String uid = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE).getString("user_id", "");

            String resultString = null;
            NetworkHelper networkHelper = new NetworkHelper();

            try {
                JSONObject params = new JSONObject();
                params.put("ID", uid);
                params.put("pageNumber", pageNumber);
                params.put("pageSize", pageSize);
                params.put("permission", "PERMISSION_TEXT");

                AppLog.debug("我的医生地址: " + urlString + ", 参数: " + params.toString());

                resultString = networkHelper.post(urlString, params.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AppLog.debug("我的医生JSON数据: " + resultString);

            return resultString;
        }

        @Override
        protected void onPostExecute(String resultString) {
            if (ValidateUtils.isNotBlank(resultString)) {
                JsonParser jsonParser = new JsonParser();
                List<Map<String, Object>> tempList = jsonParser.parseNested(resultString,
                        null,
                        "data",
                        UserProfileFields.userColumns,
                        UserProfileFields.userColumnsAlt);

                // New rows are appended, never deduplicated, and the adapter always receives the
                // whole accumulated list.
                if (ValidateUtils.isNotEmptyList(tempList)) {
                    int tempListSize = tempList.size();
                    for (int i = 0; i < tempListSize; i ++) {
                        Map<String, Object> tempMap = tempList.get(i);
                        tempMap.put("ListType", "4");
                        doctorList.add(tempMap);
                    }

                    doctorAdapter.setData(doctorList);
                }
                else{
                    // Rolls the page counter back so the next load-more asks for the same page;
                    // page 1 never drops below 1. For example, an empty page 4 leaves pageNumber
                    // at 3.
                    if (pageNumber > 1) {
                        pageNumber = pageNumber - 1;
                    }

                    AppLog.debug("我的医生json数据解析错误");

                    // json error
                    ToastUtil.showNoData(context);
                }
            } else {
                if (pageNumber > 1) {
                    pageNumber = pageNumber - 1;
                }
                // net work error
                ToastUtil.showNoData(context);
            }
            // Only a load started by a pull gesture ends the refresh animation; the loading dialog
            // is dismissed on every outcome.
            if (refreshing) {
                refreshing = false;
                doctorListView.onRefreshComplete();
            }
            loadingDialog.dismiss();
        }

        protected void onPreExecute() {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llTitleRight:
                Intent doctorSearchIntent = new Intent(context, HomeDoctorSearchActivity.class);
                // Opens the doctor search screen with searchType 4.
                doctorSearchIntent.putExtra("searchType", 4);

                startActivity(doctorSearchIntent);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that views can be looked up during setup.
        setContentView(R.layout.activity_mine_afterattending_doctor_list);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The login flag that sign-out clears decides whether a tap opens a consultation.
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
        boolean isLogin = prefs.getBoolean("is_login", false);

        if (isLogin) {
            if (ValidateUtils.isNotEmptyList(doctorList)) {
                Intent intent = new Intent(context, ConsultClassifyActivity2.class);
                // position minus one maps the list row to a doctorList index, offsetting the
                // header row that the pull-to-refresh list puts first. The same UserId is passed
                // as the extra and to DoctorSelection.
                intent.putExtra("activity_intent_data_id", doctorList.get(position - 1).get("UserId").toString());
                DoctorSelection.select(doctorList.get(position - 1).get("UserId").toString());
                startActivity(intent);
            }
        } else {
            // A user who is not logged in sees a message and the login screen, and no doctor is
            // selected.
            ToastUtil.showLoginRequired(context);

            startActivity(new Intent(context, UserLoginActivity.class));
        }
    }

}
