/*
 * Shows a pageable list of doctors for a department, for a disease or from a recommendation feed,
 * chosen by the "activity_intent_data_id" extra. initData loads paging and login settings from
 * preferences, shows a loading dialog and starts DoctorListTask. onRefresh starts the task again,
 * either for the next page or from page 1 with the list cleared, depending on loadingMore. Each
 * task posts the page request on a background thread. Back on the main thread it appends the
 * parsed doctors to the shared doctors list, steps pageNumber back after a failed page, ends the
 * pull-to-refresh animation and dismisses the dialog.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.BasicDoctorListAdapter;
import com.beltano.txpd.user.adapter.ExpertDoctorListAdapter;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.columns.UserProfileFields;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DoctorListActivity extends BaseActivity
		implements OnClickListener, OnRefreshListener<ListView> {

	Context context;
	
	private LinearLayout backLayout;
	private TextView titleLeftText;
	private TextView titleText;
	
	private LinearLayout areaLayout;
	private LinearLayout serviceLayout;
	private LinearLayout sortLayout;
	private LinearLayout filterLayout;
	
	PullToRefreshListView listView;

	private BasicDoctorListAdapter gridAdapter;
	private List<Map<String, Object>> gridItems;
	
	private ExpertDoctorListAdapter listAdapter;
	/**
	 * Accumulates every loaded page. The adapter is given this same list, so a page is shown by
	 * appending here, and a reload from page 1 clears it first.
	 */
	List<Map<String, Object>> doctors;
	
	private Dialog loadingDialog;
	
	/**
	 * One-based page to request; onRefresh raises it for the next page and onPostExecute lowers it
	 * again when that page fails.
	 */
	private int pageNumber;
	private int pageSize;
	
	/**
	 * True while a pull-started load runs, so onPostExecute knows to call onRefreshComplete; the
	 * load started by initData leaves it false.
	 */
	private boolean refreshing = false;
	/**
	 * Chooses in onRefresh between fetching the next page and reloading from page 1.
	 */
	boolean loadingMore = false;
	int currentIndex = 0;
	
	boolean isLogin = false;
	
	@Override
	public void initTitle() {

		backLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);
		
		titleLeftText.setText("返回");
		titleText.setText("医生列表");
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// The pull direction is not read here: with Mode.BOTH a pull from either end lands in this
		// method, and only loadingMore decides the branch.
		if (loadingMore) {
			
			// 刷新状态
			refreshing = true;
			
			if (NetworkHelper.isNetworkAvailable(context)) {
				
				// From page 2 this asks for page 3; if page 3 comes back empty, onPostExecute
				// returns pageNumber to 2.
				pageNumber++;
				new DoctorListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNetworkUnavailable(context);
				refreshing = false;
				listView.onRefreshComplete();
			}
		} else {
			
			// A reload resets paging to page 1 with 20 rows, whatever values initData read from
			// preferences.
			pageNumber = 1;
			pageSize = 20;
			// 刷新状态
			refreshing = true;
			
			if (NetworkHelper.isNetworkAvailable(context)) {
				
				// The rows are cleared and the adapter is told before the request, so the list
				// empties at once and the new page 1 rows are appended to an empty list.
				doctors.clear();
				listAdapter.notifyDataSetChanged();
				new DoctorListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNetworkUnavailable(context);
				refreshing = false;
				// No request is made, so the refresh animation has to be ended here, since no
				// onPostExecute will end it.
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void findViews() {

		areaLayout = (LinearLayout) findViewById(R.id.llDoctorListArea);
		serviceLayout = (LinearLayout) findViewById(R.id.llDoctorListService);
		sortLayout = (LinearLayout) findViewById(R.id.llDoctorListSort);
		filterLayout = (LinearLayout) findViewById(R.id.llDoctorListFilter);

		listView = (PullToRefreshListView) findViewById(R.id.ptrlvDoctorList);
		listView.setMode(Mode.BOTH);
	}

	@Override
	public void setListeners() {

		backLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);

		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new DoctorItemClickListener(this));
		listView.setOnScrollListener(new DoctorListScrollListener(this));
	}

	@Override
	public void initData() {

		context = this;
		SharedPreferences prefs = getSharedPreferences(AppConfig.SETTING_PREF,
				Context.MODE_PRIVATE);
		// Stored paging settings, defaulting to page 1 of 20 rows.
		pageNumber = prefs.getInt("page_number", 1);
		pageSize = prefs.getInt("page_size", 20);
		isLogin = prefs.getBoolean("is_login", false);
		
		ProgressDialogHelper dialogHelper = new ProgressDialogHelper(context);
		// The dialog is created here once; each task's onPreExecute shows it and onPostExecute
		// dismisses it.
		loadingDialog = dialogHelper.showLoadingDialog();
	
		gridItems = new ArrayList<Map<String,Object>>();
		doctors = new ArrayList<Map<String,Object>>();
		gridAdapter = new BasicDoctorListAdapter(context);
		listAdapter = new ExpertDoctorListAdapter(context);
		listView.setAdapter(listAdapter);

		// The adapters get the same list objects that later loads append to, so the list view
		// follows changes to doctors.
		gridAdapter.setItems(gridItems);
		listAdapter.setItems(doctors);
		
		if (NetworkHelper.isNetworkAvailable(context)) {
			new DoctorListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNetworkUnavailable(context);
		}
		
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
			case R.id.llTitleLeft: 
				finish(); break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctor_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The login flag is read again on every return, as login happens in another screen.
		isLogin = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE).getBoolean("is_login", false);
		super.onResume();
	}

	private class DoctorListTask extends AsyncTask<String, Void, String> {
	
		@Override
		protected String doInBackground(String... params) {
			
			String doctorListUrl = "";
			String paramStr = "";
			// The extra decides the endpoint: the department and disease branches send an ID with
			// the paging, and the last branch sends only the paging.
			String id = getIntent().getStringExtra("activity_intent_data_id");
						
			if (id.equalsIgnoreCase("科室对应的医生列表")){
				doctorListUrl = getResources().getString(
						R.string.server_url) + "TerminalsApi/Department_DepartmentDoctorlist";
				try {
					JSONObject jsonDoctor = new JSONObject();
					// UserSession.getUserId holds the department id MedicalOfficeActivity set;
					// the disease list below sends the disease id (getPatientId).
					jsonDoctor.put("ID", UserSession.getUserId());							
					jsonDoctor.put("pageNumber", pageNumber);
					jsonDoctor.put("pageSize", pageSize);
					paramStr = jsonDoctor.toString();						
					
					AppLog.debug("部门医生列表地址: " + doctorListUrl + ", 参数: "
							+ paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id.equalsIgnoreCase("疾病对应的医生列表")){
				doctorListUrl = getResources().getString(
						R.string.server_url) + "TerminalsApi/Doctor_DoctorDiseaselist";
				try {
					JSONObject jsonDisease = new JSONObject();
					jsonDisease.put("ID", UserSession.getPatientId());
					jsonDisease.put("pageNumber", pageNumber);
					jsonDisease.put("pageSize", pageSize);
					paramStr = jsonDisease.toString();				
	
					AppLog.debug("疾病医生列表地址: " + doctorListUrl + ", 参数: "
							+ paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	else {
				doctorListUrl = getResources().getString(
						R.string.server_url) + "TerminalsApi/User_GetRecommendationDoctorPageList";
				try {
					JSONObject jsonDoctor = new JSONObject();					
					jsonDoctor.put("pageNumber", pageNumber);
					jsonDoctor.put("pageSize", pageSize);
					paramStr = jsonDoctor.toString();						
					
					AppLog.debug("疾病医生列表地址: " + doctorListUrl + ", 参数: "
							+ paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			NetworkHelper networkHelper = new NetworkHelper();
			
			// Stays null when the post throws, and onPostExecute treats that like a blank reply.
			String result = null;
			
			try {
							
				result = networkHelper.postRequest(doctorListUrl, 
						paramStr);
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			
			AppLog.debug("医生列表JSON数据: " + result);

			return result;
		}
		
		@Override
		protected void onPreExecute() {

			loadingDialog.show();
			
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (ValidateUtils.isNotBlank(result)) {
				
				// 解析JSON数据
				JsonParser parser = new JsonParser();
				
				// 嵌套
				String jsonArrayKey = "data";			
				
				List<Map<String, Object>> doctorTemp = parser.parseNested(result, null,
						jsonArrayKey, UserProfileFields.userColumns,
						UserProfileFields.userColumnsAlt);
						
				// Only a non-empty parse counts as success; an empty last page takes the failure
				// path, lowers pageNumber and shows the load-failed toast.
				if (ValidateUtils.isNotEmptyList(doctorTemp)) {
					
					for (int i = 0; i < doctorTemp.size(); i++) {
						doctors.add(doctorTemp.get(i));
					}
										
					listAdapter.setItems(doctors);
				} else {
					
					// Page 1 is never lowered, so pageNumber stays at least 1, and a failed first
					// load keeps it at 1.
					if (pageNumber > 1) {
						pageNumber--;
					}
					
					AppLog.debug("医生列表json数据解析错误");
					
					ToastUtil.showLoadFailed(context);
				}
			} else {

				if (pageNumber > 1) {
					pageNumber--;
				}
				
				ToastUtil.showLoadFailed(context);
			}
			
			// Only pull-started loads end the refresh animation, while the dialog below is
			// dismissed after every load.
			if (refreshing) {
				refreshing = false;
				listView.onRefreshComplete();
			}

			loadingDialog.dismiss();
		}
	}
}
