/*
 * Lists the departments for either a hospital or a disease, page by page, and passes the tapped
 * one on to the medical-office screen. initData reads the list kind, search kind and id from the
 * extras and loads the first page. A pull on the list either reloads from page 1 or fetches the
 * next page, depending on loadingMore. Each page comes back through DepartmentListTask, whose
 * handleResult appends rows to the shared dataList, rolls pageNumber back on failure and closes
 * the refresh indicator and loading dialog.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.CommonListAdapter;
import com.beltano.txpd.user.columns.ClinicFields;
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
 * 相关科室列表
 *
 */
public class DepartmentListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private Context context;

	private LinearLayout titleLeftLayout;
	private LinearLayout titleRightLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	private TextView titleRightText;

	PullToRefreshListView listView;

	/**
	 * Accumulates rows across pages. It is cleared only by a full reload in onRefresh and is
	 * handed whole to the adapter after each successful page.
	 */
	private List<Map<String, Object>> dataList;
	private CommonListAdapter adapter;
	/**
	 * The page to request next. It is raised before a load-more request and lowered again, while
	 * above 1, when that request fails or returns no rows.
	 */
	private int pageNumber;
	private int pageSize;
	private Dialog loadingDialog;

	/**
	 * Set for requests started by a pull, so handleResult knows to call onRefreshComplete; the
	 * first load from initData leaves it false.
	 */
	private boolean refreshing = false; // 是否是刷新状态
	/**
	 * onRefresh reads this to choose load-more over reload. It is package-visible, and nothing in
	 * this class sets it.
	 */
	boolean loadingMore = false; // 是否是加载更多
	int lastState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private String keyword = ""; // 医院ID或疾病ID

	private int listType = 1; // 1:医院->相关科室 其他:疾病->相关科室
	private int searchType = 0; // 当前查找类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleRightText = (TextView) findViewById(R.id.tvTitleRight);

		titleLeftText.setText("返回");
		titleNameText.setText("相关科室列表");
	}

	@Override
	public void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvList);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new DepartmentScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchType = bundle.getInt("searchType", 0);
			listType =  bundle.getInt("type", 1);
			// If extras exist but lack "keyword", getString returns null; the "" default holds
			// only when there are no extras.
			keyword = bundle.getString("keyword");
		}
		dataList = new ArrayList<Map<String, Object>>();
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		SharedPreferences settting = context.getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Paging starts from the saved settings (defaults 1 and 20), while a pull-to-reload later
		// resets to 1 and 20 regardless of them.
		pageNumber = settting.getInt("page_number", 1);
		pageSize = settting.getInt("page_size", 20);
		adapter = new CommonListAdapter(context);
		listView.setAdapter(adapter);
		// The first page loads only when a network is available; otherwise the list stays empty
		// until the user pulls.
		if (NetworkHelper.isNetworkAvailable(context)) {
			new DepartmentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetworkToast(context);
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

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The pull-to-refresh list puts its header at position 0, so a tap on position 1 reads
		// dataList index 0.
		String name = dataList.get(position - 1).get("Name").toString();
		String departmentId = dataList.get(position - 1).get("Id").toString();
		AppLog.debug("mListData: " + name + ",id"
				+ departmentId);
		// The choice is kept in DoctorSelection as well as passed on. Only hospital lists forward
		// the keyword; disease lists send an empty one.
		DoctorSelection.setDepartmentId(departmentId);
		DoctorSelection.setDepartmentName(name);
		Intent intent = new Intent(context, MedicalOfficeActivity.class);
		intent.putExtra("searchType", searchType);
		if (listType == 1) {
			intent.putExtra("keyWord", keyword);
		} else {
			intent.putExtra("keyWord", "");
		}
		startActivity(intent);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (loadingMore) {
			refreshing = true;
			// Load-more raises the page first. For example, after pages 1 to 3, page 4 is
			// requested; with no network it drops back to 3 at once.
			pageNumber++;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new DepartmentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				pageNumber--;
				refreshing = false;
				listView.onRefreshComplete();
				ToastUtil.showNoNetworkToast(context);
			}
		} else {
			pageNumber = 1;
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// A reload clears the rows before the request, so the new page 1 is not appended
				// to old data.
				dataList.clear();
				adapter.notifyDataSetChanged();
				new DepartmentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				refreshing = false;
				listView.onRefreshComplete();
				ToastUtil.showNoNetworkToast(context);
			}
		}
	}

	// -=========================内部类============

	/**
	 * 获取科室列表
	 *
	 */
	private class DepartmentListTask extends AsyncTask<String, JSONObject, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestDepartments(params);
		}

		@Override
		protected void onPostExecute(String result){
			handleResult(result);
		}

		private String requestDepartments(String[] params) {
			String key = getResources().getString(R.string.server_url);
			// listType 1 queries by hospital id and any other value by disease id. The body sends
			// keyword under the matching name, plus the paging pair.
			if (listType == 1) {
				key += "TerminalsApi/SearchKey_GetDepartmentsByHospitalID";
			} else {
				key += "TerminalsApi/SearchKey_GetDepartmentsByDiseaseID";
			}

			String data = null;
			NetworkHelper nh = new NetworkHelper();
			try {
				JSONObject mJsonObjRecv = new JSONObject();
				if (listType == 1) {
					mJsonObjRecv.put("hospitalID", keyword);
				} else {
					mJsonObjRecv.put("diseaseID", keyword);
				}
				mJsonObjRecv.put("pageNumber", pageNumber);
				mJsonObjRecv.put("pageSize", pageSize);
				AppLog.debug("我的医生地址: " + key + ", 参数: " + mJsonObjRecv.toString());
				data = nh.post(key, mJsonObjRecv.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的医生JSON数据: " + data);
			return data;
		}

		private void handleResult(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jp = new JsonParser();
				// parseNested maps the reply's "data" entries using both ClinicFields column sets;
				// an empty list counts as a failure below.
				List<Map<String, Object>> listResult = jp.parseNested(result, null, "data",
						ClinicFields.clinicColumns, ClinicFields.clinicColumnsAlt);
				if (ValidateUtils.isNotEmptyList(listResult)) {
					Map<String, Object> item;
					for (int i = 0; i < listResult.size(); i++) {
						item = listResult.get(i);
						dataList.add(item);
					}
					// The whole accumulated list goes to the adapter, not just the new page.
					adapter.setItems(dataList);
				} else {
					// Rolling the page back means the next load-more asks for the same page again.
					// For example, if page 4 comes back empty, pageNumber returns to 3, so the
					// next pull requests 4 again.
					if (pageNumber > 1) {
						pageNumber--;
					}
					AppLog.debug("我的医生json数据解析错误");
					ToastUtil.showLoadFailedToast(context);
				}
			} else {
				if (pageNumber > 1) {
					pageNumber--;
				}
				ToastUtil.showLoadFailedToast(context);
			}

			// Only pull-started requests close the refresh indicator, while the loading dialog is
			// dismissed after every request.
			if (refreshing) {
				refreshing = false;
				listView.onRefreshComplete();
			}
			loadingDialog.dismiss();
		}
	}

}
