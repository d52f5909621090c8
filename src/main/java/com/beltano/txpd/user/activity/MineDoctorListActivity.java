/*
 * Shows one of two paged doctor lists for the current user in a pull-to-refresh list, chosen by
 * the int id extra that the hosting tab screen passes in. initData and onRefresh start
 * LoadDoctorListTask, which posts the user id, pageNumber and pageSize to the chosen endpoint off
 * the UI thread. It passes the reply to showDoctorList, which appends the parsed rows to dataList
 * and updates the adapter. Tapping a row selects that doctor for DoctorDetailActivity when the
 * user is logged in, and otherwise opens the login screen.
 */
package com.beltano.txpd.user.activity;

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

public class MineDoctorListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnRefreshListener<ListView> {
	PullToRefreshListView listView;
	private Context context;
	private List<Map<String, Object>> dataList;
	private DoctorListAdapter2 adapter;

	private Dialog loadingDialog;

	private boolean refreshing = false;
	/**
	 * Chooses the onRefresh branch: true requests the next page and appends it, false reloads from
	 * page 1.
	 */
	boolean loadingMore = false;
	int loadedCount = 0;

	private int listType = 0, pageNumber, pageSize;
	

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (loadingMore) {
			refreshing = true;
			pageNumber++;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new LoadDoctorListTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				// The page step is undone so a later attempt asks for the same page.
				pageNumber--;
				refreshing = false;
				listView.onRefreshComplete();
				ToastUtil.showNetworkUnavailable(context);
			}
			
		} else {
			
			pageNumber = 1;
			pageSize = 20;
			refreshing = true;

			if (NetworkHelper.isNetworkAvailable(context)) {
				// Cleared only when a request is sent, so an offline pull keeps the current rows.
				dataList.clear();
				new LoadDoctorListTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				refreshing = false;
				listView.onRefreshComplete();
				ToastUtil.showNetworkUnavailable(context);
			}
		}
	
		
	}

	

	@Override
	public void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvMineDoctorList);
		listView.setMode(Mode.BOTH);
	}

	@Override
	public void setListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new MineDoctorListScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		dataList = new ArrayList<Map<String, Object>>();
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		
		Bundle b = getIntent().getExtras();
		// The starting intent must carry extras. A missing id reads as 0, which the task treats
		// like 1, so it loads the followed list.
		listType = b.getInt("id");
		
		SharedPreferences prefs = this.getSharedPreferences(
				AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Initial paging comes from the saved settings, defaulting to page 1 and 20 rows, though a
		// pull-down reload always resets to 1 and 20.
		pageNumber = prefs.getInt("page_number", 1);
		pageSize = prefs.getInt("page_size", 20);

		adapter = new DoctorListAdapter2(context);
		listView.setAdapter(adapter);

		if (NetworkHelper.isNetworkAvailable(context)) {
			new LoadDoctorListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			ToastUtil.showNetworkUnavailable(context);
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
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_doctor_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences prefs = getSharedPreferences(AppConfig.SETTING_PREF,
				Context.MODE_PRIVATE);
		// The login flag is read on every tap, so a login completed after this screen opened takes
		// effect without a reload.
		boolean isLogin = prefs.getBoolean("is_login", false);
		if (isLogin) {
			if (ValidateUtils.isNotEmptyList(dataList)) {
				Intent intent = new Intent(context, DoctorDetailActivity.class);
				// position - 1 skips the list's header row. The row's UserId is stored in
				// DoctorSelection before the detail screen starts, and each row must have a
				// UserId, or toString throws.
				DoctorSelection.setSelectedDoctorId(dataList
						.get(position - 1).get("UserId").toString());
				startActivity(intent);
			}
		} else {
			ToastUtil.showLoginRequired(context);
			Intent intent = new Intent(context, UserLoginActivity.class);
			startActivity(intent);
		}
	}
	
	
	private class LoadDoctorListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String dataJson = null;
			String post_url = getResources().getString(R.string.server_url);
			// listType 2 picks the history endpoint; any other value, including 1 and 0, picks the
			// followed endpoint.
			switch (listType) {
			case 2:
				post_url = post_url + "TerminalsApi/User_MyHisList";
				break;
			default:
				post_url = post_url + "TerminalsApi/User_MyFocusList";
				break;
			}
			SharedPreferences userSettings = getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String user_id = userSettings.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();
			try {
				JSONObject jsonParam = new JSONObject();
				// This request names the user id field ID, while the record-folder request uses
				// customer_id.
				jsonParam.put("ID", user_id);
				jsonParam.put("pageNumber", pageNumber);
				jsonParam.put("pageSize", pageSize);
				AppLog.debug("我的医生地址: " + post_url + ", 参数: "
						+ jsonParam.toString());
				dataJson = networkHelper.postJson(post_url, jsonParam.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的医生JSON数据: " + dataJson);
			return dataJson;
		}

		@Override
		protected void onPostExecute(String result) {
			showDoctorList(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

	protected void showDoctorList(String dataJson) {
		if (ValidateUtils.isNotBlank(dataJson)) {
			JsonParser jsonParser = new JsonParser();
			List<Map<String, Object>> dataListTmp = jsonParser.parseNested(
					dataJson, null, "data", UserProfileFields.userColumns,
					UserProfileFields.userColumnsAlt);
			if (ValidateUtils.isNotEmptyList(dataListTmp)) {
				for (int i = 0; i < dataListTmp.size(); i++) {
					Map<String, Object> map = dataListTmp.get(i);
					dataList.add(map);
				}
				adapter.setData(dataList);
			} else {
				// On a failure the page number steps back one, so the next load-more retries the
				// same page; page 1 stays 1.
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
		// Only a pull gesture's request needs onRefreshComplete; the dialog is dismissed for every
		// outcome.
		if (refreshing) {
			refreshing = false;
			listView.onRefreshComplete();
		}
		loadingDialog.dismiss();
	}
}
