/*
 * Lists the user's home doctors in a pull-to-refresh list, one server page at a time. initData
 * binds an empty doctorList to DoctorListAdapter but starts no request, so rows appear only after
 * a pull. onRefresh either reloads page 1 with a cleared list or, once the last row has been seen,
 * asks for the next page. Each request runs in LoadDoctorListTask, which posts the page fields in
 * the background and then, on the UI thread, appends parsed rows, ends the pull animation and
 * dismisses the loading dialog.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.DoctorListAdapter;
import com.beltano.txpd.user.columns.UserProfileFields;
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

import org.json.JSONObject;

/**
 * The activity serves both as the title back-area click listener and as the list's refresh
 * listener.
 */
public class HomeDoctorListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	Context context;
	PullToRefreshListView doctorListView;
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleText;
	private LinearLayout	emptyLayout;							//没有数据的时候显示的样式界面
	private LinearLayout 	listLayout;								//列表布局
	
	List<Map<String, Object>> doctorList;
	
	private DoctorListAdapter doctorAdapter;
	private Dialog loadingDialog;
	
	/**
	 * Next 1-based page to request. Load-more raises it before the task, and the failure paths
	 * lower it again.
	 */
	private int pageNumber;
	private int pageSize;
	
	/**
	 * True only while a pull-triggered load is pending, so only those loads call
	 * onRefreshComplete.
	 */
	private boolean refreshing = false;
	/**
	 * Turned on by reaching the last row of a non-empty list. After that, a pull from the end
	 * fetches the next page instead of reloading.
	 */
	boolean loadMore = false;
	int counter = 0;
	boolean isLoggedIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, so views from it can be found by any set-up
		// that runs inside that call.
		setContentView(R.layout.activity_home_doctor_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The login flag is read again on every return, as login happens in another screen.
		isLoggedIn = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE).getBoolean("is_login", false);
		super.onResume();
	}
	
	@Override
	public void initTitleViews() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);
		
		titleLeftText.setText("返回");
		titleText.setText("我的家庭医生");
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> listView) {
		if (loadMore && listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			refreshing = true;
			// For example, page 1 becomes 2; when offline, it drops straight back to 1 below,
			// because no task will run.
			pageNumber++;
			
			if (NetworkHelper.isNetworkAvailable(context)) {
				new LoadDoctorListTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				pageNumber--;
				ToastUtil.showNetworkError(context);
				refreshing = false;
				doctorListView.onRefreshComplete();
			}
		} else {
			// Reset to page 1 of 20 rows before the network check, so even an offline pull leaves
			// the next load at page 1 while the old rows stay.
			pageNumber = 1;
			pageSize = 20;
			refreshing = true;

			if (NetworkHelper.isNetworkAvailable(context)) {
				// Cleared only once the request will go out, so an offline pull keeps the current
				// rows on screen.
				doctorList.clear();			
				new LoadDoctorListTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNetworkError(context);
				refreshing = false;
				doctorListView.onRefreshComplete();
			}
		}
	}
	
	@Override
	public void initViews() {
		doctorListView = (PullToRefreshListView) findViewById(R.id.ptrlMineHomeDoctorList);
		
		emptyLayout = (LinearLayout) findViewById(R.id.llNone);
		listLayout = (LinearLayout) findViewById(R.id.llList);
		
		// BOTH lets the user pull from the top to reload and from the bottom to page forward.
		doctorListView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	@Override
	public void initListeners() {
		titleLeftLayout.setOnClickListener(this);
		doctorListView.setOnRefreshListener(this);
		doctorListView.setOnItemClickListener(new HomeDoctorItemClickListener(this));
		doctorListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				
				@Override
				public void onLastItemVisible() {
					ListAdapter adapter = doctorListView.getRefreshableView().getAdapter();
					// Load-more is armed only once the adapter holds rows, so an empty list keeps
					// reloading page 1.
					if (null != adapter && !adapter.isEmpty()) {
						loadMore = true;
						doctorListView.setClickable(true);
					}
				}
			});
			doctorListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView listView, int scrollState) {
					// Every scroll state change makes the list unclickable; only the last-row
					// callback makes it clickable again.
					listView.setClickable(false);
				}
				
				@Override
				public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
	}

	@Override
	public void initData() {
		context = this;
		SharedPreferences settings = getSharedPreferences(AppConfig.SETTING_PREF,
				Context.MODE_PRIVATE);
		
		// The starting page and size come from the saved settings, defaulting to page 1 of 20
		// rows.
		pageNumber = settings.getInt("page_number", 1);
		pageSize = settings.getInt("page_size", 20);
		isLoggedIn = settings.getBoolean("is_login", false);
		
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		
		doctorList = new ArrayList<Map<String,Object>>();
		doctorAdapter = new DoctorListAdapter(context);
		
		// The adapter is bound here but nothing is fetched. The first rows come from the user's
		// first pull, which lands in the reload branch because loadMore is still false.
		doctorListView.setAdapter(doctorAdapter);
		doctorAdapter.setData(doctorList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft:
				finish();
				break;
		}
	}
	
	private class LoadDoctorListTask extends AsyncTask<String, Void, String> {

		protected String requestDoctorList(String... strings) {
			// The endpoint is appended to the server_url string resource.
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/HomeDoctor_GetHomeDoctorList";
			JSONObject jsonObject = null;
			String jsonData = "";
			
			try {
				SharedPreferences preferences = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
				String customerID = preferences.getString("user_id", "");
				
				jsonObject = new JSONObject();
				
				// This endpoint takes the id under customerID, together with the page fields read
				// at send time.
				jsonObject.put("customerID", customerID);
				jsonObject.put("pageNumber", pageNumber);
				jsonObject.put("pageSize", pageSize);
				
				jsonData = jsonObject.toString();
				
				AppLog.debug("部门医生列表地址: " + url + ", 参数: " + jsonData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			NetworkHelper networkHelper = new NetworkHelper();
			String result = null;
			
			try {
				// An IOException leaves result null, which handleDoctorResult treats like a blank
				// reply.
				result = networkHelper.postJson(url, jsonData);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			AppLog.debug("医生列表JSON数据: " + result);
			
			return result;
		}
		
		/**
		 * Runs on the UI thread. Every outcome ends a running pull and dismisses the loading
		 * dialog; only a non-empty parse adds rows.
		 */
		protected void handleDoctorResult(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				
				// Rows are parsed from "data" using the doctor columns that DoctorListAdapter shows,
				// with both the primary and the alternate names.
				List<Map<String, Object>> list = jsonParser.parseNested(result, null, "data", UserProfileFields.userColumns, UserProfileFields.userColumnsAlt);
				
				if (ValidateUtils.isNotEmptyList(list)) {
					for (int i = 0; i < list.size(); i++) {
						doctorList.add(list.get(i));
					}
					
					doctorAdapter.setData(doctorList);
				} else {
					// For example, an empty page 3 puts pageNumber back to 2, so the next end pull
					// asks for page 3 again.
					if (pageNumber > 1)
						pageNumber--;
					AppLog.debug("医生列表json数据解析错误");
					ToastUtil.showLoadError(context);
				}
			} else {
				if (pageNumber > 1)
					pageNumber--;
				ToastUtil.showLoadError(context);
			}
			
			if (refreshing) {
				refreshing = false;
				doctorListView.onRefreshComplete();
			}

			loadingDialog.dismiss();
		}
		
		@Override
		protected String doInBackground(String... strings) {
			// The task's string params are passed on, but the request does not use them.
			String result = requestDoctorList(strings);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleDoctorResult(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}
}
