/*
 * Shows a pull-to-refresh list of doctors for offline clinic visits, fetched page by page from the
 * server's Doctor_GetOfflineDoctorList endpoint. initData reads the start page and page size from
 * settings and starts LoadDoctorListTask. onRefresh either restarts from page 1 or asks for the
 * next page, depending on loadMore. The task posts the user id, type, pageNumber and pageSize,
 * parses the "data" rows, appends them to the shared doctorList and hands that list to the
 * adapter; it moves pageNumber back when a page fails. Tapping a row while logged in records the
 * doctor id in DoctorSelection and opens DoctorRegisterActivity2.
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
import com.beltano.txpd.user.adapter.DoctorRegisterAdapter;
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

/**
 * 线下门诊的医生列表
 *
 */
public class MineOfflineAppointmentDoctorListActivity2 extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private Context context;
    PullToRefreshListView doctorListView;
    /**
     * Holds rows from every loaded page: load-more appends to it and a pull-down refresh clears it
     * first. The same list goes to the adapter and is indexed by onItemClick.
     */
    private List<Map<String, Object>> doctorList;
     private  DoctorRegisterAdapter doctorAdapter;

    private Dialog loadingDialog;
    /**
     * Page being requested. It moves forward before a load-more request and back again when that
     * page cannot be fetched, so a failed page is asked for again on the next pull.
     */
    private int pageNumber;
    private int pageSize;
    /**
     * True while a request started by a pull is in flight. onPostExecute calls onRefreshComplete
     * only when this is set, so the first load from initData just dismisses the dialog.
     */
    private boolean refreshing = false;//是否处于刷新状态
    /**
     * Chooses the onRefresh branch: true fetches the next page, false restarts from page 1.
     */
    boolean loadMore = false;//刷新加载更多标识
    int position = 0;

    /**
     * Sent as "type" in the request. It stays 1 when the launching intent has no extras; with
     * extras it takes the "id" value, which Bundle.getInt returns as 0 if that key is absent.
     */
    private int type=1;
    //-------------------头部动态标题栏控件----------------------------
    private LinearLayout titleLeftLayout;
    private TextView titleLeftText, titleText;

    //-----------------------end-------------------------------------
    @Override
    public void initTitleBar() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleText = (TextView) findViewById(R.id.tvTitleName);

        titleLeftText.setText("返回");
        titleText.setText(getResources().getString(R.string.offline_diagnosis_treatment));
    }


    // -------------------上拉下拉刷新-实现刷新接口-----------------------------------
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        //判断是继续加载更多还是刷新列表的

        if (loadMore) {
            refreshing = true;
            /**
             * 加载下一页数据
             */
            pageNumber++;
            if (NetworkHelper.isNetworkAvailable(context)) {
                //执行异步线程获取下一页的列表数据
                new LoadDoctorListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Offline during load-more: the pull ends at once and the page step is undone,
                // e.g. 3 goes back to 2, so the next pull asks for page 3 again.
                ToastUtil.showNoNetwork(context);
                refreshing = false;
                doctorListView.onRefreshComplete();
                pageNumber--;
            }
        } else {
            //刷新数据，从第一页重新加载
            pageNumber = 1;
            // A pull-down resets the page size to 20, whatever page_size the settings held when
            // initData ran.
            pageSize = 20;
            refreshing = true;
            if (NetworkHelper.isNetworkAvailable(context)) {
                // Rows are cleared only when a request will actually be sent, so an offline pull
                // keeps the current list on screen.
                doctorList.clear();
                //执行异步线程获取第一页的列表数据
                new LoadDoctorListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNoNetwork(context);
                refreshing = false;
                doctorListView.onRefreshComplete();
            }
        }

    }
    //-------------------上拉下拉刷新结束-----------------------------------

    @Override
    public void initViews() {
        //----------得到PullToRefreshListView的对象----------------------
        doctorListView = (PullToRefreshListView) findViewById(R.id.ptrlvMineDoctorList);
        //-------------设置刷新模式：两个方向都可以刷新----------------------
        doctorListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * The title's left area goes to onClick, row taps go to onItemClick, and pulls in both
     * directions go to onRefresh.
     */
    @Override
    public void bindListeners() {

        titleLeftLayout.setOnClickListener(this);

        doctorListView.setOnItemClickListener(this);
        //----------实现刷新事件接口
        doctorListView.setOnRefreshListener(this);
        doctorListView.setOnScrollListener(new MineOfflineAppointmentDoctorListScrollListener(this));
    }

    @Override
    public void initData() {
        context = this;

        // doctorList must exist before any task runs, because onPostExecute appends to it.
        doctorList = new ArrayList<Map<String, Object>>();
        //--------------------获取并封装数据-exe塞入要执行的load方法--------------------------
        loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
        pageNumber = sharedPreferences.getInt("page_number", 1);//第几页，默认为1
        pageSize = sharedPreferences.getInt("page_size", 20);//显示行数，默认为20

        doctorAdapter = new DoctorRegisterAdapter(context);
        doctorListView.setAdapter(doctorAdapter);
        // Without a network only a toast is shown and no task runs, so the list stays empty until
        // a later pull retries.
        if (NetworkHelper.isNetworkAvailable(context)) {
            new LoadDoctorListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtil.showNoNetwork(context);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llTitleLeft: {
                finish();//处理返回按钮时间，销毁该activity
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_offline_appointment_doctor_list2);
        // type is read before super.onCreate, whose initData starts the load that sends it.
        Bundle b = this.getIntent().getExtras();  //得到传过来的bundle
        if (b != null) {
            type = b.getInt("id");

        }
        super.onCreate(savedInstanceState);
    }

    // 获取线下门诊医生列表
    private class LoadDoctorListTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            loadingDialog.show();
        }

        protected String doInBackground(String... para) {
            String doctorResult = null;
            // The request body is a JSON object with ID, type, pageNumber and pageSize, sent by
            // POST. ID is the stored user_id, or "" when none is stored.
            String doctorUrl = getResources().getString(R.string.server_url)
                    + "TerminalsApi/Doctor_GetOfflineDoctorList";
            SharedPreferences sp = MineOfflineAppointmentDoctorListActivity2.this.getSharedPreferences(
                    AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
            String userID = sp.getString("user_id", "");
            NetworkHelper nu = new NetworkHelper();
            // 从服务器端获取JSON数据
            try {
                JSONObject jb = new JSONObject();
                jb.put("ID", userID);
                jb.put("type",type);
                jb.put("pageNumber", pageNumber);
                jb.put("pageSize", pageSize);
                AppLog.debug("我的医生地址: " + doctorUrl + ", 参数: " + jb.toString());
                doctorResult = nu.requestPost(doctorUrl, jb.toString());
            } catch (IOException e) {
                // An IO or JSON error leaves doctorResult null, which onPostExecute treats like an
                // empty reply.
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            AppLog.debug("我的医生JSON数据: " + doctorResult);
            return doctorResult;
        }

        protected void onPostExecute(String result) {
            // Runs on the UI thread. A blank result and an empty parse both undo the page advance:
            // a failed page 4 sets pageNumber to 3, while page 1 stays 1.
            if (ValidateUtils.isNotBlank(result)) {
                JsonParser jsonParser = new JsonParser();
                List<Map<String, Object>> doctorListMap = jsonParser.parseNested(result,
                        null, "data", UserProfileFields.userColumns, UserProfileFields.userColumnsAlt);
                if (ValidateUtils.isNotEmptyList(doctorListMap)) {
                    for (int i = 0; i < doctorListMap.size(); i++) {
                        Map<String, Object> map = doctorListMap.get(i);
                        // Each parsed row is tagged with ListType "3" and then appended after the
                        // rows of earlier pages.
                        map.put("ListType","3");
                        doctorList.add(map);
                    }
                    // The adapter receives the whole accumulated list, not just the new page.
                    doctorAdapter.setData(doctorList);
                } else {
                    //没有返回正确的分页数据,解析错误或没有数据不更新pageNumber
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    AppLog.debug("我的医生json数据解析错误");
                }
            } else {
                if (pageNumber > 1) {
                    pageNumber--;
                }
            }

            //-------------刷新操作完毕后要结束刷新状态才能重新刷新-----
            if (refreshing) {
                refreshing = false;
                //完成刷新
                doctorListView.onRefreshComplete();
            }
            // The dialog is dismissed on every outcome, success or failure.
            loadingDialog.dismiss();
        }
    }


    //每条列表的点击事件执行的动作
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        SharedPreferences sp = getSharedPreferences(AppConfig.SETTING_PREF,
                Context.MODE_PRIVATE);
        // Opening a doctor requires the is_login flag in the settings file; without it the user
        // gets a toast and the login screen.
        if (sp.getBoolean("is_login", false)) {
            if (ValidateUtils.isNotEmptyList(doctorList)) {

                //医生列表点击跳转到医生的详细信息
                    Intent appointmentIntent = new Intent(context, DoctorRegisterActivity2.class);
                    // position is shifted by one because the pull-to-refresh header occupies row
                    // 0: tapping position 1 reads doctorList index 0.
                    appointmentIntent.putExtra("activity_intent_data_id", (doctorList.get(position - 1)).get("UserId").toString());
                    // The same UserId that goes into the intent extra is also stored in
                    // DoctorSelection.
                    DoctorSelection.setDoctorId(doctorList.get(position - 1).get("UserId").toString());
                    startActivity(appointmentIntent);
            }

        } else {
            ToastUtil.showLoginRequired(context);
            startActivity(new Intent(context, UserLoginActivity.class));
        }
    }


}
