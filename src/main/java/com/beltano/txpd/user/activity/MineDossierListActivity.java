/*
 * Shows a paged, pull-to-refresh list of dossier records of one type, fetched from the server as
 * JSON. initData reads the video-chat flag and dossier type from the intent extras, picks the
 * title, loads the saved page number and page size, and starts the first LoadDossierListTask. Each
 * task posts the user id, type, page number and page size, parses the reply and appends the rows
 * to dossierList, which backs the adapter. A pull loads the next page while hasMore is true, and
 * otherwise clears the list and reloads from page 1. Tapping a row opens the add-record screen
 * filled from that row, or the login screen when the user is not logged in.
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
import com.beltano.txpd.user.adapter.DossierListAdapter;
import com.beltano.txpd.user.columns.PatientFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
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
 * 功能：我的档案夹列表
 */
public class MineDossierListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    //界面布局相关
    PullToRefreshListView pullListView;
    private Dialog loadingDialog;

    //界面逻辑相关
    private Context context;
    /**
     * Starts from the saved setting (default 1). It is incremented before a next-page request,
     * decremented after a failed one, and reset to 1 on a full reload.
     */
    private int pageNumber;
    private int pageSize;
    private DossierListAdapter adapter;
    private List<Map<String, Object>> dossierList;//存放数据
    /**
     * Set only by pulls. onPostExecute uses it to end the pull animation, so the first automatic
     * load never calls onRefreshComplete.
     */
    private boolean isRefreshing = false;//是否正在刷新页面
    /**
     * Kept so a full reload can cancel the task still running; a next-page pull replaces this
     * reference without cancelling.
     */
    private LoadDossierListTask loadTask;//最近一次启动的加载任务

    //普通文本相关
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView leftText;
    private TextView titleText;
    private TextView rightText;
    /**
     * True only after a load returned at least pageSize rows. It decides whether the next pull
     * fetches another page or restarts from page 1.
     */
    boolean hasMore = false;//是否还有更多页面
    int totalPages = 0;//一共有多少页

    //判断视频与档案(病历或化验单)
    private String videoChatFlag = "0";
    private String dossierType = "0";//档案类型,0：病历,1：化验单


    @Override
    public void initTitle() {
        leftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        rightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
        leftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleText = (TextView) findViewById(R.id.tvTitleName);
        rightText = (TextView) findViewById(R.id.tvTitleRight);
        leftText.setText("返回");
        titleText.setText("我的病情记录");
        rightText.setText("新增");
    }

    @Override
    public void initView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.ptrlvMineDossierList);
        // Mode.BOTH lets pulls at the top and at the bottom both reach onRefresh, which handles
        // them the same way.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);//使头部、下拉都可以滑动刷新
    }

    @Override
    public void initListener() {
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        pullListView.setOnItemClickListener(this);//条目监听
        pullListView.setOnRefreshListener(this);//滑动监听
        pullListView.setOnScrollListener(new MineDossierListScrollListener(MineDossierListActivity.this));
    }

    @Override
    public void initData() {
        context = MineDossierListActivity.this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both extras are read as strings. When a key is absent, or there are no extras at
            // all, the default "0" is kept.
            videoChatFlag = bundle.getString("is_vedio_chat", "0");
            dossierType = bundle.getString("type", "0");
        }
        // Any type value other than "0" selects the second title.
        if (dossierType.equals("0")) {
            titleText.setText("我的病情记录");
        } else {
            titleText.setText("我的化验单");
        }
        dossierList = new ArrayList<Map<String, Object>>();//初始化列表
        ProgressDialogHelper helper = new ProgressDialogHelper(MineDossierListActivity.this);
        // The dialog is created once here and reused by every task: it is shown in onPreExecute
        // and dismissed in onPostExecute.
        loadingDialog = helper.showLoadingDialog();//初始化进度框
        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
        pageNumber = sharedPreferences.getInt("page_number", 1);//获取保存默认页码
        pageSize = sharedPreferences.getInt("page_size", 20);//获取保存默认大小
        adapter = new DossierListAdapter(MineDossierListActivity.this);
        pullListView.setAdapter(adapter);
        // Without a network only a toast is shown, and the list stays empty until a pull succeeds.
        if (NetworkHelper.isNetworkAvailable(context)) {//加载病例或化验单,多页带下拉刷新
            LoadDossierListTask task = new LoadDossierListTask();
            loadTask = task;
            // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queueing on AsyncTask's
            // serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtil.showNetworkError(context);//网络错误
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft://左边按钮-返回
                finish();
                break;
            case R.id.llTitleRight://右边按钮-新增
                Intent intent = new Intent(context, AddMedicalRecordActivity.class);
                intent.putExtra("TYPE", videoChatFlag);//0:不是视频，1:是视频
                intent.putExtra("DOSSIER_TYPE", dossierType);//0:病历档案，1:化验单档案
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_dossier_list);
        super.onCreate(savedInstanceState);
    }

    /**
     * 点击条目，已登录时跳转到详情，否则跳转到登录
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences preferences = getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE);
        boolean isLogin = preferences.getBoolean("is_login", false);//判断是否登录成功
        if (isLogin) {
            // A tap does nothing while dossierList is empty.
            if (ValidateUtils.isNotEmptyList(dossierList)) {
                Intent intent = new Intent(context, AddMedicalRecordActivity.class);
                // The row index used is position - 1, so position 1 maps to the first entry of
                // dossierList. Each key copied here must be present in the row map, because
                // toString is called on its value.
                intent.putExtra("ID", dossierList.get(position - 1).get("ID").toString());
                intent.putExtra("CUSTOMER_ID", dossierList.get(position - 1).get("CUSTOMER_ID").toString());
                intent.putExtra("CREATE_DATE", dossierList.get(position - 1).get("CREATE_DATE").toString());
                intent.putExtra("UPDATETIME", dossierList.get(position - 1).get("UPDATETIME").toString());
                intent.putExtra("SELF_DESCRIPTION", dossierList.get(position - 1).get("SELF_DESCRIPTION").toString());
                intent.putExtra("CUSTOMER_NAME", dossierList.get(position - 1).get("CUSTOMER_NAME").toString());
                intent.putExtra("SEX", dossierList.get(position - 1).get("SEX").toString());
                intent.putExtra("AGE", dossierList.get(position - 1).get("AGE").toString());
                intent.putExtra("BRITH_DATE", dossierList.get(position - 1).get("BRITH_DATE").toString());
                intent.putExtra("TITLE", dossierList.get(position - 1).get("TITLE").toString());
                intent.putExtra("TYPE", videoChatFlag);//0:不是视频，1:是视频
                intent.putExtra("DOSSIER_TYPE", dossierType);//0:病历档案，1:化验单档案
                startActivity(intent);
            }
        } else {
            ToastUtil.showLoginRequired(context);
            Intent intent = new Intent(context, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 上下刷新
     *
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Suppose pageSize is 20 and page 1 returned 20 rows, so hasMore is true. A pull sets
        // pageNumber to 2 and appends page 2. If page 2 returns 7 rows, hasMore becomes false and
        // the next pull takes the else branch.
        if (hasMore) {
            isRefreshing = true;
            pageNumber++;//页码加一
            if (NetworkHelper.isNetworkAvailable(context)) {
                LoadDossierListTask task = new LoadDossierListTask();
                loadTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNetworkError(context);//网络错误
                // No task will end this pull, so it is ended here.
                isRefreshing = false;
                pullListView.onRefreshComplete();
            }
        } else {
            // A full reload restarts at page 1 with page size 20, not with the saved settings that
            // the first load used.
            pageNumber = 1;
            pageSize = 20;
            isRefreshing = true;
            if (NetworkHelper.isNetworkAvailable(context)) {
                if (loadTask != null) {
                    // A cancelled AsyncTask does not run onPostExecute, so the old task's result
                    // is not appended to the list cleared next.
                    loadTask.cancel(true);
                }
                // The list is cleared before the new task starts, and the adapter is handed the
                // list again only when that task returns rows.
                dossierList.clear();
                LoadDossierListTask task = new LoadDossierListTask();
                loadTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNetworkError(context);
                isRefreshing = false;
                pullListView.onRefreshComplete();
            }
        }
    }

    /**
     * 异步任务加载UI
     */
    private class LoadDossierListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/Patient_AppGetPatientsList";
            SharedPreferences preferences = getSharedPreferences(AppConfig.USER_INFO_PREF, MODE_PRIVATE);
            // An empty user id is sent when none is saved.
            String userId = preferences.getString("user_id", "");
            NetworkHelper networkHelper = new NetworkHelper();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cid", userId);
                jsonObject.put("dossierType", dossierType);//档案类型
                jsonObject.put("pageNumber", pageNumber);//页码
                jsonObject.put("pageSize", pageSize);//单页数量
                String json = jsonObject.toString();
                AppLog.debug("我的医生地址: " + url + ", 参数: " + json);
                result = networkHelper.post(url, json);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("我的医生JSON数据: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ValidateUtils.isNotBlank(result)) {
                JsonParser jsonParser = new JsonParser();
                // Rows are read under the "data" key using the two column lists from
                // PatientFields. A null or empty list takes the failure branch below.
                List<Map<String, Object>> pDatas = jsonParser.parseNested(result, null, "data", PatientFields.patientColumns, PatientFields.patientColumnsAlt);
                if (ValidateUtils.isNotEmptyList(pDatas)) {
                    for (int i = 0; i < pDatas.size(); i++) {
                        Map<String, Object> map = pDatas.get(i);
                        dossierList.add(map);
                    }
                    adapter.setData(dossierList);
                    // A page with fewer rows than pageSize counts as the last one. With pageSize
                    // 20, a page of 20 rows keeps paging and a page of 19 stops it.
                    hasMore = pDatas.size() >= pageSize;
                } else {//阻止页码自动增加,但可以刷新
                    // Undoes the page increment and stops paging, so the next pull reloads from
                    // page 1. The page number never drops below 1.
                    hasMore = false;
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    AppLog.debug("我的医生json数据解析错误");
                    ToastUtil.showDataError(context);//数据解析错误
                }
            } else {//阻止页码自动增加,但可以刷新
                // A blank reply leaves hasMore unchanged, so the same page is requested again on
                // the next pull. If page 2 fails, pageNumber goes back to 1, and the next pull
                // raises it to 2 again.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                ToastUtil.showDataError(context);//数据解析错误
            }
            // The pull animation is ended only for loads started by a pull.
            if (isRefreshing) {
                isRefreshing = false;
                pullListView.onRefreshComplete();//下拉刷新完毕
            }
            // The shared dialog is dismissed on success and on failure alike.
            loadingDialog.dismiss();//进度框消失
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();//进度框出现
        }
    }
}
