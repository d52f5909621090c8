/*
 * Shows a paged, pull-to-refresh list of the user's doctors, filtered by a type taken from the
 * launching intent's "id" extra (default 1). Each load runs FetchDoctorListTask on the thread
 * pool. Its background step posts the user id, type, pageNumber and pageSize as JSON and returns
 * the raw reply. Its UI-thread step parses the "data" entries, appends them to doctorList and
 * hands that list to the adapter. The value of loadingMore decides whether onRefresh fetches the
 * next page or reloads from page 1, and tapping a row either sends the user to log in or opens the
 * date screen for that doctor.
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

/**
 * 我的约诊医生
 */
public class MineAppointmentDoctorList2 extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private TextView titleText;
	private LinearLayout leftTitleLayout;
	private TextView leftTitleText;

	PullToRefreshListView listView;
	private DoctorListAdapter2 adapter;
	private List<Map<String, Object>> doctorList;

	/**
	 * Only loads started from onRefresh set this flag, so only they call onRefreshComplete when
	 * they finish; the first load from initData leaves it false.
	 */
	private boolean isRefreshing = false;
	
	/**
	 * Selects onRefresh's branch: true fetches the next page and appends it, false reloads
	 * everything from page 1.
	 */
	boolean loadingMore = false;
	private Context context;

	private Dialog loadingDialog;

	/**
	 * Sent with every request; the starting values come from the settings preferences, with
	 * defaults 1 and 20.
	 */
	private int pageNumber;
	private int pageSize;

	int counter = 0;
	private int type = 1;

	@Override
	public void initTitle() {
		leftTitleLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		leftTitleText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);
		leftTitleText.setText("返回");
		titleText.setText(getResources().getString(R.string.appointment_diagnosis_treatment));
	}

	/**
	 * Pulling from either end lands here, and the branch depends only on loadingMore, not on the
	 * pull direction. On the load-more path, pageNumber is raised only after the network check
	 * passes, so an offline attempt leaves it unchanged. On the reload path, paging resets to 1
	 * and 20, and doctorList is emptied before the fetch so the reply replaces the old rows.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (loadingMore) {
			isRefreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				pageNumber ++;
				new FetchDoctorListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				isRefreshing = false;
				listView.onRefreshComplete();
			}
		} else {
			pageNumber = 1;
			pageSize = 20;
			isRefreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				doctorList.clear();
				new FetchDoctorListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				isRefreshing = false;
				listView.onRefreshComplete();
			}
		}

	}

	@Override
	public void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvMineAppoinmentDoctorList);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void bindListeners() {
		leftTitleLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new MineAppointmentList2ScrollListener(this));
	}

	@Override
	public void initData() {
		// Must be set before anything below, because the tasks and list handlers read context.
		context = this;
		doctorList = new ArrayList<Map<String, Object>>();
		// This one dialog is reused: every FetchDoctorListTask shows it in onPreExecute and
		// dismisses it after handling the reply.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

		SharedPreferences pref = context.getSharedPreferences(
				AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		pageNumber = pref.getInt("page_number", 1);
		pageSize = pref.getInt("page_size", 20);

		adapter = new DoctorListAdapter2(context);
		listView.setAdapter(adapter);

		if (NetworkHelper.isNetworkAvailable(context)) {
			new FetchDoctorListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// When offline at start nothing is fetched, and the list stays empty until the user
			// pulls to refresh.
			ToastUtil.showNoNetwork(context);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			this.finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_appointment_doctor_list2);
		// type is read before super.onCreate, whose initData starts the load that sends it.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("id", type);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences userLoginState = context
				.getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Login state is the "is_login" flag in the settings preferences, which counts as logged
		// out when absent.
		if (!userLoginState.getBoolean("is_login", false)) {
			ToastUtil.showLoginRequired(context);
			Intent intent = new Intent(context, UserLoginActivity.class);
			startActivity(intent);
		} else {
			if (ValidateUtils.isNotEmptyList(doctorList)) {
				Intent intent = new Intent(context, AppointmentDateActivity2.class);
				// Positions include the pull-to-refresh header row, so the data index is position
				// - 1; for example, the first doctor row arrives as position 1 and reads
				// doctorList.get(0).
				intent.putExtra("activity_intent_data_id", doctorList
						.get(position - 1).get("UserId").toString());
				DoctorSelection.select(doctorList.get(position - 1).get("UserId")
						.toString());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 请求我的医生列表
	 */
	private class FetchDoctorListTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs on the background thread and reads type, pageNumber and pageSize as they stand at
		 * that moment. On IOException or JSONException it prints the trace and returns null, which
		 * handleDoctorList treats the same as an empty reply.
		 */
		protected String requestDoctorList(String... params) {
			String response = null;
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/Doctor_GetOnlineDoctorList";
			SharedPreferences userPref = context.getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userID = userPref.getString("user_id", "");

			NetworkHelper helper = new NetworkHelper();
			try {
				JSONObject data = new JSONObject();
				data.put("ID", userID);
				data.put("type", type);
				data.put("pageNumber", pageNumber);
				data.put("pageSize", pageSize);
				AppLog.debug("我的医生地址: " + url + ", 参数: " + data.toString());
				response = helper.post(url, data.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的医生JSON数据: " + response);
			return response;
		}

		/**
		 * Runs on the UI thread. Each parsed entry is tagged "ListType" = "2" before it is
		 * appended. An empty or blank reply steps pageNumber back by one, but never below 1; for
		 * example, an empty page 3 returns pageNumber to 2, so the next load-more asks for page 3
		 * again.
		 */
		protected void handleDoctorList(String response) {
			if (ValidateUtils.isNotBlank(response)) {
				JsonParser parser = new JsonParser();
				List<Map<String, Object>> doctorsListTemp = parser
						.parseNested(response, null, "data",
								UserProfileFields.userColumns,
								UserProfileFields.userColumns);
				if (ValidateUtils.isNotEmptyList(doctorsListTemp)) {
					for (int i = 0; i < doctorsListTemp.size(); i++) {
						Map<String, Object> doctorMap = doctorsListTemp.get(i);
						doctorMap.put("ListType", "2");
						doctorList.add(doctorMap);
					}
					adapter.setData(doctorList);
				} else {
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
			if (isRefreshing) {
				isRefreshing = false;
				listView.onRefreshComplete();
			}
			// The dialog is dismissed after every load, whether it succeeded or not.
			loadingDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			
			return requestDoctorList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDoctorList(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}
}
