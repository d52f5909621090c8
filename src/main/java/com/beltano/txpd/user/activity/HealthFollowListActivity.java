/*
 * Shows one of four follow-up lists in a pull-to-refresh list, chosen by the "type" string extra
 * of the launching intent; three come from the server and the fourth is filled locally. initData
 * picks the adapter for that type, binds the shared dataList to it and starts the first load.
 * After that, onRefresh either reloads page 1 or, once the last row has been seen, asks for the
 * next page. Each load checks the network, clears dataList on a fresh load and runs an AsyncTask
 * that fetches in the background, then on the UI thread appends rows, hands the list back to the
 * adapter, ends the pull animation and dismisses the loading dialog. pageNumber, pageSize,
 * refreshing and dataList are shared between the activity and those tasks.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.HealthFollowDiagnosisAdapter;
import com.beltano.txpd.user.adapter.HealthFollowDrugsAdapter;
import com.beltano.txpd.user.adapter.HealthFollowFeedbackAdapter;
import com.beltano.txpd.user.adapter.HealthFollowRenewAdapter;
import com.beltano.txpd.user.columns.TrackingFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is also the refresh listener of its own list, so one onRefresh serves pulls from
 * both the top and the bottom.
 */
public class HealthFollowListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	Context context;
	PullToRefreshListView refreshListView;
	
	/**
	 * Row list shared by all four adapters and all tasks. A fresh load clears it and every
	 * successful page appends to it, so after pages 1 and 2 it holds the rows of both.
	 */
	List<Map<String, Object>> dataList;
	
	/**
	 * Only the adapter picked in initData is set on the list, and each task calls setData only on
	 * the adapter tied to its own type.
	 */
	private HealthFollowDiagnosisAdapter type2Adapter;
	private HealthFollowDrugsAdapter type1Adapter;
	private HealthFollowRenewAdapter placeholderAdapter;
	private HealthFollowFeedbackAdapter type3Adapter;
	
	/**
	 * Created once in initData. Each task shows it before running and dismisses it when it
	 * finishes, whatever the result.
	 */
	private Dialog loadingDialog;
	
	/**
	 * 1-based page to request next. It is raised before a load-more and lowered again when that
	 * page fails, comes back empty or cannot be sent; those decrements only happen above 1, so
	 * they never take it below 1.
	 */
	private int pageNumber;
	private int pageSize;
	
	/**
	 * True only while a pull-triggered load is pending, so only those loads call
	 * onRefreshComplete; the first load from initData leaves it false.
	 */
	private boolean refreshing = false;
	/**
	 * Set once the last row of a non-empty list is seen and never cleared in this class, so every
	 * later pull from the end loads the next page.
	 */
	boolean loadMore = false;
	int counter = 0;
	boolean isLoggedIn = false;
	
	/**
	 * Value of the "type" extra. Only "0" to "3" lead to a list; any other value leaves the screen
	 * with no adapter and no load.
	 */
	String followType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, so views from it can be found by any set-up
		// that runs inside that call.
		setContentView(R.layout.activity_health_follow_list);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> listView) {
		// A pull from the end pages forward only after loadMore is set. Any other pull, including
		// an end pull before the last row was reached, restarts at page 1 with a cleared list.
		if (loadMore && listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			refreshing = true;
			// Raised before the task reads it, for example from 1 to 2; a failed or empty page
			// lowers it back to 1, so the next pull asks for page 2 again.
			pageNumber++;
			int tabId = -1;
			// Maps the type string to a tab index: "0" runs the stype 1 request, "1" stype 2, "2"
			// the local placeholder rows and "3" stype 3.
			switch (followType) {
				case "0":
					tabId = 0;
					break;
				case "1":
					tabId = 1;
					break;
				case "2":
					tabId = 2;
					break;
				case "3":
					tabId = 3;
					break;
			}
			switch (tabId) {
				case 0:
					loadType1Data(false);
					break;
				case 1:
					loadType2Data(false);
					break;
				case 2:
					loadPlaceholderData(false);
					break;
				case 3:
					loadType3Data(false);
					break;
			}
		} else {
			pageNumber = 1;
			// The page size is forced back to 20 here, even if the settings held another value at
			// start.
			pageSize = 20;
			refreshing = true;
			int tabId = -1;
			switch (followType) {
				case "0":
					tabId = 0;
					break;
				case "1":
					tabId = 1;
					break;
				case "2":
					tabId = 2;
					break;
				case "3":
					tabId = 3;
					break;
			}
			switch (tabId) {
				case 0:
					loadType1Data(true);
					break;
				case 1:
					loadType2Data(true);
					break;
				case 2:
					loadPlaceholderData(true);
					break;
				case 3:
					loadType3Data(true);
					break;
			}
		}
	}
	
	@Override
	public void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.ptrlDataList);
		// BOTH lets the user pull from the top to reload and from the bottom to page forward.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	@Override
	public void initListeners() {
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(new HealthFollowItemClickListener(this));
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				ListAdapter adapter = refreshListView.getRefreshableView().getAdapter();
				// Load-more is armed only once the adapter holds rows, so on an empty list a pull
				// from the end keeps reloading page 1.
				if (null != adapter && !adapter.isEmpty()) {
					loadMore = true;
					refreshListView.setClickable(true);
				}
			}
		});
		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// Every scroll state change makes the list unclickable; only the last-row callback
				// makes it clickable again.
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
		// context must be set before any load, because the load methods and the tasks use it for
		// network checks and toasts.
		context = this;
		
		SharedPreferences settings = getSharedPreferences(AppConfig.SETTING_PREF,
				Context.MODE_PRIVATE);
		
		// The starting page and size come from the saved settings, defaulting to page 1 of 20
		// rows.
		pageNumber = settings.getInt("page_number", 1);
		pageSize = settings.getInt("page_size", 20);
		isLoggedIn = settings.getBoolean("is_login", false);
		
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		
		dataList = new ArrayList<Map<String,Object>>();
		type2Adapter = new HealthFollowDiagnosisAdapter(context);
		type1Adapter = new HealthFollowDrugsAdapter(context);
		placeholderAdapter = new HealthFollowRenewAdapter(context);
		type3Adapter = new HealthFollowFeedbackAdapter(context);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			followType = bundle.getString("type");
		}									
		
		int tabId = -1;
		switch (followType) {
			case "0":
				tabId = 0;
				break;
			case "1":
				tabId = 1;
				break;
			case "2":
				tabId = 2;
				break;
			case "3":
				tabId = 3;
				break;
		}
		// The adapter receives dataList before the first load, so rows appended later reach it
		// through the later setData calls.
		switch (tabId) {
			case 0:
				refreshListView.setAdapter(type1Adapter);
				type1Adapter.setData(dataList);
				loadType1Data(true);
				break;
			case 1:
				refreshListView.setAdapter(type2Adapter);
				type2Adapter.setData(dataList);
				loadType2Data(true);
				break;
			case 2:
				refreshListView.setAdapter(placeholderAdapter);
				placeholderAdapter.setData(dataList);
				loadPlaceholderData(true);
				break;
			case 3:
				refreshListView.setAdapter(type3Adapter);
				type3Adapter.setData(dataList);
				loadType3Data(true);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft:
				finish();
				break;
		}
	}
	
	/**
	 * clean is true for a fresh load and false for load-more. The list is cleared only when the
	 * network is up, so an offline reload keeps the rows already shown.
	 */
	protected void loadType1Data(boolean clean) {
		if (NetworkHelper.isNetworkAvailable(context)) {
			if (clean)
				dataList.clear();
			// The thread pool executor lets this task run beside other AsyncTasks instead of
			// waiting in the default serial queue.
			new LoadFollowType1Task().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			handleNoNetwork(clean);
		}
	}
	
	/**
	 * Same flow as loadType1Data, but it runs the stype 2 task.
	 */
	protected void loadType2Data(boolean clean) {
		if (NetworkHelper.isNetworkAvailable(context)) {
			if (clean)
				dataList.clear();
			new LoadFollowType2Task().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			handleNoNetwork(clean);
		}
	}
	
	/**
	 * Same flow as loadType1Data, but it runs the stype 3 task.
	 */
	protected void loadType3Data(boolean clean) {
		if (NetworkHelper.isNetworkAvailable(context)) {
			if (clean)
				dataList.clear();
			new LoadFollowType3Task().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			handleNoNetwork(clean);
		}
	}
	
	/**
	 * Same flow as the others, but the task fills rows locally. A load-more still raises
	 * pageNumber, and nothing lowers it again on this path.
	 */
	protected void loadPlaceholderData(boolean clean) {
		if (NetworkHelper.isNetworkAvailable(context)) {
			if (clean)
				dataList.clear();
			new LoadPlaceholderTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			handleNoNetwork(clean);
		}
	}
	
	/**
	 * Undoes the page increment of a load-more, for example from 3 back to 2. It then ends any
	 * running pull animation; the loading dialog is left alone because no task was started.
	 */
	private void handleNoNetwork(boolean clean) {
		if (!clean && pageNumber > 1)
			pageNumber--;
		if (refreshing) {
			refreshing = false;
			refreshListView.onRefreshComplete();
		}
		ToastUtil.showNetworkError(context);
	}
	
	/**
	 * Fills the list without a server call: the background step returns null and the result step
	 * ignores it.
	 */
	private class LoadPlaceholderTask extends AsyncTask<String, Void, String> {

		protected String requestPlaceholder(String... strings) {
			return null;
		}
		
		protected void fillPlaceholder(String result) {
			// 填充三条空数据
			for(int i = 0; i < 3; i++)
			{
				// Each row carries none of the fields the other lists use. A load-more adds three
				// more, so two end pulls after the first load give 9 rows.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("", "");
				dataList.add(map);
			}	
			placeholderAdapter.setData(dataList);
			if (refreshing) {
				refreshing = false;
				refreshListView.onRefreshComplete();
			}
			loadingDialog.dismiss();
		}
		
		@Override
		protected String doInBackground(String... strings) {
			String result = requestPlaceholder(strings);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			fillPlaceholder(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}
	
	/**
	 * Requests one page of the follow list with stype "1", appends the parsed rows and updates the
	 * type-1 adapter.
	 */
	private class LoadFollowType1Task extends AsyncTask<String, Void, String> {

		protected String requestFollowList(String... strings) {
			// The endpoint is appended to the server_url string resource; all three typed tasks
			// use the same endpoint.
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/OpinionPrescription_GetFollowList";
			JSONObject jsonObject = null;
			String jsonData = "";
			
			try {
				SharedPreferences preferences = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
				// If no user id is stored, the request still goes out with the default value.
				String customerID = preferences.getString("user_id", "");
				
				jsonObject = new JSONObject();
				
				jsonObject.put("customer_id", customerID);
				// pageNumber and pageSize are read on the background thread at send time, so they
				// include the increment made in onRefresh.
				jsonObject.put("pageNumber", pageNumber);
				jsonObject.put("pageSize", pageSize);
				jsonObject.put("stype", "1");
				
				jsonData = jsonObject.toString();
				
				AppLog.debug("部门医生列表地址: " + url + ", 参数: " + jsonData);
			} catch (Exception e) {
				// On a JSON failure jsonData keeps its initial value, and the post below is still
				// attempted.
				e.printStackTrace();
			}
			
			NetworkHelper networkHelper = new NetworkHelper();
			String result = null;
			
			try {
				// An IOException leaves result null, which handleFollowResult treats like a blank
				// reply.
				result = networkHelper.postJson(url, jsonData);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			AppLog.debug("医生列表JSON数据: " + result);
			
			return result;
		}
		
		/**
		 * Runs on the UI thread. A blank reply, or one with no parsed rows, lowers a page above 1
		 * and shows the load error toast. Every outcome then ends a running pull and dismisses the
		 * dialog.
		 */
		protected void handleFollowResult(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				
				// Rows are read from the "data" element using both the primary and the alternate
				// tracking column sets.
				List<Map<String, Object>> list = jsonParser.parseNested(result, null, "data", TrackingFields.trackingColumns, TrackingFields.trackingColumnsAlt);
				
				if (ValidateUtils.isNotEmptyList(list)) {
					for (int i = 0; i < list.size(); i++) {
						dataList.add(list.get(i));
					}
					
					// setData is called again after appending, so the adapter is given the grown
					// list.
					type1Adapter.setData(dataList);
				} else {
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
				refreshListView.onRefreshComplete();
			}

			loadingDialog.dismiss();
		}
		
		@Override
		protected String doInBackground(String... strings) {
			// The task's string params are passed on, but the request does not use them.
			String result = requestFollowList(strings);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleFollowResult(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}
	
	/**
	 * Same request and handling as LoadFollowType1Task, except that it sends stype "2" and updates
	 * the type-2 adapter.
	 */
	private class LoadFollowType2Task extends AsyncTask<String, Void, String> {

		protected String requestFollowList(String... strings) {
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/OpinionPrescription_GetFollowList";
			JSONObject jsonObject = null;
			String jsonData = "";
			
			try {
				SharedPreferences preferences = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
				String customerID = preferences.getString("user_id", "");
				
				jsonObject = new JSONObject();
				
				jsonObject.put("customer_id", customerID);
				jsonObject.put("pageNumber", pageNumber);
				jsonObject.put("pageSize", pageSize);
				// This value selects the second server-side list for the same endpoint.
				jsonObject.put("stype", "2");
				
				jsonData = jsonObject.toString();
				
				AppLog.debug("部门医生列表地址: " + url + ", 参数: " + jsonData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			NetworkHelper networkHelper = new NetworkHelper();
			String result = null;
			
			try {
				result = networkHelper.postJson(url, jsonData);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			AppLog.debug("医生列表JSON数据: " + result);
			
			return result;
		}
		
		protected void handleFollowResult(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				
				List<Map<String, Object>> list = jsonParser.parseNested(result, null, "data", TrackingFields.trackingColumns, TrackingFields.trackingColumnsAlt);
				
				if (ValidateUtils.isNotEmptyList(list)) {
					for (int i = 0; i < list.size(); i++) {
						dataList.add(list.get(i));
					}
					
					// Only the type-2 adapter is refreshed, matching the adapter initData set for
					// type "1".
					type2Adapter.setData(dataList);
				} else {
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
				refreshListView.onRefreshComplete();
			}

			loadingDialog.dismiss();
		}
		
		@Override
		protected String doInBackground(String... strings) {
			String result = requestFollowList(strings);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleFollowResult(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}
	
	/**
	 * Same request and handling as LoadFollowType1Task, except that it sends stype "3" and updates
	 * the type-3 adapter.
	 */
	private class LoadFollowType3Task extends AsyncTask<String, Void, String> {

		protected String requestFollowList(String... strings) {
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/OpinionPrescription_GetFollowList";
			JSONObject jsonObject = null;
			String jsonData = "";
			
			try {
				SharedPreferences preferences = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
				String customerID = preferences.getString("user_id", "");
				
				jsonObject = new JSONObject();
				
				jsonObject.put("customer_id", customerID);
				jsonObject.put("pageNumber", pageNumber);
				jsonObject.put("pageSize", pageSize);
				// This value selects the third server-side list for the same endpoint.
				jsonObject.put("stype", "3");
				
				jsonData = jsonObject.toString();
				
				AppLog.debug("部门医生列表地址: " + url + ", 参数: " + jsonData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			NetworkHelper networkHelper = new NetworkHelper();
			String result = null;
			
			try {
				result = networkHelper.postJson(url, jsonData);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			AppLog.debug("医生列表JSON数据: " + result);
			
			return result;
		}
		
		protected void handleFollowResult(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				
				List<Map<String, Object>> list = jsonParser.parseNested(result, null, "data", TrackingFields.trackingColumns, TrackingFields.trackingColumnsAlt);
				
				if (ValidateUtils.isNotEmptyList(list)) {
					for (int i = 0; i < list.size(); i++) {
						dataList.add(list.get(i));
					}
					
					// Only the type-3 adapter is refreshed, matching the adapter initData set for
					// type "3".
					type3Adapter.setData(dataList);
				} else {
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
				refreshListView.onRefreshComplete();
			}

			loadingDialog.dismiss();
		}
		
		@Override
		protected String doInBackground(String... strings) {
			String result = requestFollowList(strings);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleFollowResult(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}
}
