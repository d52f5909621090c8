/*
 * Lists doctors filtered by the PERMISSION_PRE_OFFLINE permission in a pull-to-refresh list,
 * loaded page by page. LoadDoctorsTask posts pageNumber, pageSize and that permission on a worker
 * thread, then on the UI thread tags each returned row with ListType "6", appends it to doctors
 * and hands the list to the adapter. onRefresh appends the next page on a pull from the end, and
 * otherwise clears doctors and reloads from page 1; a failed or empty page rolls pageNumber back.
 * Tapping a row stores the doctor's UserId in DoctorSelection and opens the consult screen with
 * type 6, or sends a logged-out user to log in.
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

public class OfflineAppointmentDoctorListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private LinearLayout titleLeftLayout, titleRightLayout;
	private TextView titleLeftText, titleNameText, titleRightText;
	
	PullToRefreshListView doctorListView;
	private Context context;
	private DoctorListAdapter2 adapter;
	private List<Map<String, Object>> doctors;
	private Dialog loadingDialog;
	/** 标记上啦，下啦刷新 */
	private boolean refreshing = false;
	boolean loadMore = false;
	int loadCount = 0;
	/**
	 * fetchDoctors reads both on the worker thread, so each must be set before a task starts.
	 */
	private int pageNumber, pageSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the view lookups in initTitleBar and
		// initViews find the shared list layout.
		setContentView(R.layout.activity_common_list);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleRightText = (TextView) findViewById(R.id.tvTitleRight);
		
		titleLeftText.setText("返回");
		titleNameText.setText(getResources().getString(R.string.offline_appointment));
		titleRightText.setText("搜索");
		// The search label is set but hidden with GONE.
		titleRightText.setVisibility(View.GONE);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pulled end picks the path: a pull-up appends the next page, a pull-down reloads from page 1.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			refreshing = true;
			// The page is advanced before the task starts because fetchDoctors reads pageNumber,
			// e.g. page 1 becomes 2, and without a network it is stepped back to 1.
			pageNumber = pageNumber + 1;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new LoadDoctorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				pageNumber = pageNumber - 1;
				refreshing = false;
				doctorListView.onRefreshComplete();
				ToastUtil.showNoNetwork(context);
			}
		} else {
			pageNumber = 1;
			// pageSize is forced back to 20, overriding any value read from settings in initData.
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// doctors is cleared only when a load will start, so without a network the current
				// rows stay visible.
				doctors.clear();
				new LoadDoctorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				refreshing = false;
				doctorListView.onRefreshComplete();
				ToastUtil.showNoNetwork(context);
			}
		}
	}
	
	@Override
	public void initViews() {
		doctorListView = ( PullToRefreshListView) findViewById(R.id.ptrlvList);
		doctorListView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	@Override
	public void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		
		doctorListView.setOnItemClickListener(this);
		doctorListView.setOnRefreshListener(this);
		doctorListView.setOnScrollListener(new OfflineDoctorScrollListener(this));
	}
	
	@Override
	public void initData() {
		context = this;
		doctors = new ArrayList<Map<String, Object>>();
		// One dialog is built here and reused: each LoadDoctorsTask shows it in onPreExecute and
		// parseDoctors dismisses it.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		
		SharedPreferences sp = context.getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE);
		// Paging starts from settings, defaulting to page 1 with 20 rows.
		pageNumber = sp.getInt("page_number", 1);
		pageSize = sp.getInt("page_size", 20);
		
		adapter = new DoctorListAdapter2(context);
		doctorListView.setAdapter(adapter);
		
		if (NetworkHelper.isNetworkAvailable(context)) {
			new LoadDoctorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			ToastUtil.showNoNetwork(context);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft: {
				finish();
				break;
			}
			case R.id.llTitleRight: {
				Intent intent = new Intent(context, HomeDoctorSearchActivity.class);
				// The search screen gets searchType 6, the same value used for ListType and the
				// consult type.
				intent.putExtra("searchType", 6);
				startActivity(intent);
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		SharedPreferences sp = context.getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE);
		boolean isLogin = sp.getBoolean("is_login", false);
		
		if (isLogin) {
			if (ValidateUtils.isNotEmptyList(doctors)) {
				Intent consultIntent = new Intent(context, ConsultClassifyActivity2.class);
				// position - 1 maps the list position to the doctors index, so position 1 reads
				// doctors.get(0); the row must carry UserId, or toString throws.
				consultIntent.putExtra("activity_intent_data_id", doctors.get((int) (position - 1)).get("UserId").toString());
				// The id is kept in DoctorSelection as well as the intent extra, so later screens
				// can read it without the intent.
				DoctorSelection.setSelectedDoctorId(doctors.get((int) (position - 1)).get("UserId").toString());
				consultIntent.putExtra("type", 6);
				startActivity(consultIntent);
			}
		} else {
			ToastUtil.showLoginRequired(context);
			startActivity(new Intent(context, UserLoginActivity.class));
		}
	}
	
	/**
	 * Raw AsyncTask: the worker step returns the response or null and the UI step parses it; every
	 * load creates a new instance because an AsyncTask runs only once.
	 */
	private class LoadDoctorsTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			return fetchDoctors((String[]) arg0);
		}
		@Override
		protected void onPostExecute(Object result) {
			parseDoctors((String) result);
		}
		// 读取
		protected String fetchDoctors(String... args) {
			String response = null;
			
			final String postUrl = getResources().getString(R.string.server_url) + "TerminalsApi/Appointment_GetDoctorListWithPermission";
			
			SharedPreferences sp = context.getSharedPreferences(AppConfig.USER_INFO_PREF, MODE_PRIVATE);
			String userId = sp.getString("user_id", "");
			
			NetworkHelper nh = new NetworkHelper();
			// 参数
			try {
				JSONObject param = new JSONObject();
				param.put("pageNumber", pageNumber);
				param.put("pageSize", pageSize);
				// The permission value filters the doctors on the server side; no user id is sent.
				param.put("permission", "PERMISSION_PRE_OFFLINE");
				AppLog.debug("我的医生地址: " + postUrl + ", 参数: " + param.toString());
				
				// 返回json数据
				response = nh.post(postUrl, param.toString());
			} catch (IOException e) {
				// On an I/O or JSON error response stays null, which parseDoctors treats like an
				// empty reply.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			AppLog.debug("我的医生JSON数据: " + response);
			return response;
		}
		// 解析json数据
		protected void parseDoctors(String response) {
			if (ValidateUtils.isNotBlank(response)) {
				JsonParser jp = new JsonParser();
				// 解析json数据
				List<Map<String, Object>> dossierList = jp.parseNested(response, null, "data", UserProfileFields.userColumns, UserProfileFields.userColumnsAlt);
				if (ValidateUtils.isNotEmptyList(dossierList)) {
					for (int i = 0; i < dossierList.size(); i++) {
						Map<String, Object> item = dossierList.get(i);
						// Each row is tagged before it joins doctors, so the adapter sees ListType
						// "6" on every row.
						item.put("ListType", "6");
						doctors.add(item);
					}
					// The whole accumulated list goes to the adapter each time, not only the new
					// page.
					adapter.setData(doctors);
				} else {
					// No rows: undo the page step so the next pull-up retries it, e.g. an empty
					// page 3 sets pageNumber back to 2; page 1 is never lowered.
					if (pageNumber > 1) {
						pageNumber = pageNumber - 1;
					}
					AppLog.debug("我的医生json数据解析错误");
					ToastUtil.showNoData(context);
				}
			} else {
				// A null or blank reply, including a failed request, gets the same rollback.
				if (pageNumber > 1) {
					pageNumber = pageNumber - 1;
				}
				ToastUtil.showNoData(context);
			}
			// 取消下啦刷新
			if (refreshing) {
				// The pull indicator is stopped only when a pull started this load; the first load
				// from initData leaves refreshing false.
				refreshing = false;
				doctorListView.onRefreshComplete();
			}
			// The dialog is dismissed on every outcome.
			loadingDialog.dismiss();
		}
	}
}
