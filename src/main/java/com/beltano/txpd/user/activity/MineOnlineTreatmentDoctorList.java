/*
 * Shows a paged, pull-to-refresh list of doctors loaded from the server and lets a logged-in user
 * pick one to consult. initData reads the saved page number and size and starts a DoctorListTask.
 * The task posts a JSON request off the main thread, then parses the "data" array and appends the
 * rows to the shared doctors list that backs the adapter. onRefresh either requests the next page
 * when loadingMore is set, or resets to page 1 and clears the list. The refreshing flag tells
 * handleResult whether a pull gesture must be completed.
 */
package com.beltano.txpd.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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

/**
 * 我的医生列表界面
 * 
 */
public class MineOnlineTreatmentDoctorList extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnRefreshListener<ListView> {
	/**
	 * Pulling down and pulling up both reach onRefresh, because initView sets Mode.BOTH.
	 */
	PullToRefreshListView refreshListView;
	private Context context;

	/**
	 * Shared by every DoctorListTask: onPreExecute shows it and handleResult dismisses it.
	 */
	private Dialog loadingDialog;

	/**
	 * Holds rows from all pages loaded so far; a pull-down refresh clears it before reloading page
	 * 1.
	 */
	private List<Map<String, Object>> doctors;
	private DoctorListAdapter2 adapter;
	/**
	 * 标记是否刷新动作
	 */
	private boolean refreshing = false;
	/**
	 * Read by onRefresh to choose between loading the next page and reloading from page 1; a
	 * scroll listener built with this activity is attached in initListener.
	 */
	boolean loadingMore = false;
	int sortOrder = 0;
	/**
	 * Taken from the "id" intent extra and sent as the request's type; item clicks only respond
	 * when it is 1.
	 */
	private int type = 1;

	/**
	 * Page sent with each request; load-more raises it by one, and a failed or empty load lowers
	 * it again.
	 */
	private int pageNumber;
	private int pageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first so the list view that initView looks up by id exists.
		setContentView(R.layout.activity_mine_onlinetreatment_doctor_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
	}

	@Override
	public void initView() {
		refreshListView = (PullToRefreshListView) super
				.findViewById(R.id.ptrlvMineOnlineTreatDoctorList);
		refreshListView.setMode(Mode.BOTH);
	}

	@Override
	public void initListener() {
		refreshListView.setOnItemClickListener(this);
		refreshListView.setOnRefreshListener((OnRefreshListener<ListView>) this);
		refreshListView
				.setOnScrollListener(new MineOnlineTreatmentDoctorListScrollListener(this));
	}

	@Override
	public void initData() {
		context = MineOnlineTreatmentDoctorList.this;
		doctors = new ArrayList<Map<String, Object>>();
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

		// 每次读取缓存里的页码
		SharedPreferences preferences = context.getSharedPreferences(
				AppConfig.SETTING_PREF, Activity.MODE_PRIVATE);
		// Paging starts from saved preference values, with defaults of page 1 and 20 rows.
		pageNumber = preferences.getInt("page_number", 1);
		pageSize = preferences.getInt("page_size", 20);

		adapter = new DoctorListAdapter2(context);
		refreshListView.setAdapter(adapter);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("id", 1);
		}

		// Without a network no task starts, so the loading dialog is never shown and the list
		// stays empty.
		if (NetworkHelper.isNetworkAvailable(context)) {
			new DoctorListTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			ToastUtil.showNoNetwork(context);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only type 1 lists can be clicked; for any other type a click does nothing.
		if (type == 1) { // 点击医生

			SharedPreferences preferences = context
					.getSharedPreferences(AppConfig.SETTING_PREF,
							Activity.MODE_PRIVATE);
			boolean isLogin = preferences.getBoolean("is_login",
					false);

			if (isLogin) {
				if (ValidateUtils.isNotEmptyList(doctors)) {

					Intent intent = new Intent(context,
							ConsultClassifyActivity.class);
					// The position is reduced by one to map the list row to a doctors index, so
					// row 1 opens doctors[0].
					intent.putExtra("activity_intent_data_id", doctors
							.get(position - 1).get("UserId").toString());
					// The chosen doctor's id and name are also kept in DoctorSelection for later
					// screens, beyond the intent extra.
					DoctorSelection.setUserId(doctors.get(position - 1).get("UserId").toString());
					DoctorSelection.setUserName(doctors.get(position - 1).get("UserName").toString());
					startActivity(intent);
				}
			} else {
				ToastUtil.showLoginRequired(context);
				Intent intent = new Intent(context, UserLoginActivity.class);
				startActivity(intent);
			}
		}

	}

	private class DoctorListTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on the thread pool because the network post blocks.
			return fetchDoctors(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * 从网络获取数据
		 */
		protected String fetchDoctors(String... params) {

			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/doctor_GetOnlineVideoDoctorsWithPermission";

			String userId = context.getSharedPreferences(
					AppConfig.USER_INFO_PREF, Activity.MODE_PRIVATE).getString(
					"user_id", "");

			NetworkHelper noBackHelper = new NetworkHelper();
			// Stays null if building the JSON or the post throws, and handleResult then treats the
			// load as failed.
			String resultJson = null;
			try {
				JSONObject jsonObject = new JSONObject();
				// The user id comes from the user-info preferences and is an empty string when not
				// logged in.
				jsonObject.put("ID", userId);
				jsonObject.put("pageNumber", pageNumber);
				jsonObject.put("pageSize", pageSize);
				jsonObject.put("type", type);
				jsonObject.put("permission", "PERMISSION_VIDEO");

				AppLog.debug("我的医生地址: " + url + ", 参数: "
						+ jsonObject.toString());

				resultJson = noBackHelper.post(url, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("我的医生JSON数据: " + resultJson);
			return resultJson;
		}

		/**
		 * 处理加载的数据
		 */
		protected void handleResult(String resultJson) {
			if (ValidateUtils.isNotBlank(resultJson)) {
				JsonParser parser = new JsonParser();

				final List<Map<String, Object>> doctorsTemp = parser
						.parseNested(resultJson, null, "data",
								UserProfileFields.userColumns,
								UserProfileFields.userColumnsAlt);
				if (ValidateUtils.isNotEmptyList(doctorsTemp)) {

					for (int i = 0; i < doctorsTemp.size(); i++) {
						Map<String, Object> map = doctorsTemp.get(i);
						// Each row is tagged ListType "1" before it is appended to the list the
						// adapter shows.
						map.put("ListType", "1");
						doctors.add(map);
					}

					adapter.setData(doctors);

				} else {
					// Undoes the load-more increment so a retry asks for the same page: a failed
					// page 3 sets pageNumber back to 2, while page 1 never drops below 1.
					if (pageNumber > 1) {
						--pageNumber;
					}
					AppLog.debug("我的医生json数据解析错误");
					ToastUtil.showLoadFailed(context);
				}
			} else {
				if (pageNumber > 1) {
					--pageNumber;
				}
				ToastUtil.showLoadFailed(context);
			}

			// The first load from initData leaves refreshing false, so it only dismisses the
			// dialog, while a pull gesture must also be completed here.
			if (refreshing) {
				refreshing = false;
				refreshListView.onRefreshComplete();
			}
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (loadingMore) {// 上拉加载更多数据
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// The next page is requested and its rows are appended to the existing list.
				++pageNumber;
				new DoctorListTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				// With no network the gesture is ended at once, because no task will reach
				// handleResult.
				refreshing = false;
				refreshListView.onRefreshComplete();
			}
		} else { // 下拉刷新数据
			pageNumber = 1;
			// Resets pageSize to 20 even if the preferences held a different size.
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// The list is cleared only when a reload will actually start, so offline refreshes
				// keep the rows already shown.
				doctors.clear();
				new DoctorListTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				refreshListView.onRefreshComplete();
			}
		}

	}

}
