/*
 * Loads the user's record folder page by page from the server and shows it in a pull-to-refresh
 * list; tapping a row opens MineDiagnosisDetailActivity with that row's fields as extras. initData
 * and onRefresh start LoadDiagnosisTask, which posts the stored user id with pageNumber and
 * pageSize on a background thread. It then hands the reply to showDiagnosisList on the UI thread.
 * dataList gathers rows across pages and is shared by the task result, the adapter and item
 * clicks; pageNumber, refreshing and the loading dialog are the other shared state.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.DiagnosisListAdapter;
import com.beltano.txpd.user.columns.ConsultRecordFields;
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
 * 我的诊疗相关的Java类
 * */
public class MineDiagnosisListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener,
		OnRefreshListener<ListView> {
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText, titleText;
	PullToRefreshListView listView;
	
	private Context context;
	private List<Map<String, Object>> dataList;

	private Dialog loadingDialog;
	/**
	 * True while a pull gesture's request is in flight; showDiagnosisList calls onRefreshComplete
	 * only when this is set.
	 */
	private boolean refreshing = false;
	/**
	 * Chooses the onRefresh branch: true asks for the next page and appends it, false reloads from
	 * page 1.
	 */
	boolean loadingMore = false;
	int requestCount = 0;

	private int pageNumber, pageSize;
	private DiagnosisListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_diagnosis_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
		titleText.setText("我的病历夹");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (loadingMore) {
			refreshing = true;
			pageNumber++;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new LoadDiagnosisTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				ToastUtil.showNetworkUnavailable(context);
				refreshing = false;
				listView.onRefreshComplete();
				// The increment is undone so the next attempt asks for the same page again.
				pageNumber--;
			}
		} else {
			// A reload always starts from page 1 with 20 rows, whatever the saved settings read in
			// initData were.
			pageNumber = 1;
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// Rows are cleared only when a request will actually be sent, so an offline pull
				// keeps the old rows on screen.
				dataList.clear();
				new LoadDiagnosisTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				ToastUtil.showNetworkUnavailable(context);
				refreshing = false;
				listView.onRefreshComplete();
			}
		}
		
		
	}
	@Override
	public void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvMineDiagnosis);
		listView.setMode(Mode.BOTH);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new MineDiagnosisListScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		dataList = new ArrayList<Map<String, Object>>();
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

		SharedPreferences prefs = getSharedPreferences(
				AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Paging starts from the saved settings, with page 1 and 20 rows as the defaults.
		pageNumber = prefs.getInt("page_number", 1);
		pageSize = prefs.getInt("page_size", 20);

		adapter = new DiagnosisListAdapter(context);
		listView.setAdapter(adapter);

		if (NetworkHelper.isNetworkAvailable(context)) {
			new LoadDiagnosisTask().executeOnExecutor(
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ValidateUtils.isNotEmptyList(dataList)) {
			// 进行页面的跳转
			Intent intent = new Intent(context,
					MineDiagnosisDetailActivity.class);

			
			
			// position - 1 skips the header row that the pull-to-refresh list counts as position
			// 0, so the first data row arrives as 1. Every key read here must be present in the
			// row, or toString throws.
			String dataId = dataList.get(position - 1).get("ID").toString(); // 病历夹列表id
			AppLog.debug((position - 1) + "诊疗列表ID: " + dataId);
			intent.putExtra("activity_intent_data_id", dataId);
			intent.putExtra("CRATE_DATE", dataList.get(position - 1).get("CRATE_DATE").toString()); // 诊疗日期
			intent.putExtra("CONTENT", dataList.get(position - 1).get("CONTENT").toString()); // 处置方案
			intent.putExtra("TENTATIVE_DIAGNOSIS", dataList.get(position - 1).get("TENTATIVE_DIAGNOSIS").toString()); // 诊断
			intent.putExtra("ILLNESS", dataList.get(position - 1).get("ILLNESS").toString()); // 症状
			intent.putExtra("doctor_name", dataList.get(position - 1).get("DOCTOR_NAME").toString()); // 医生姓名
			
			startActivity(intent);
		}
	}

	private class LoadDiagnosisTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null if building the JSON or the post throws; showDiagnosisList treats null as
			// a load failure.
			String dataJson = null;
			String post_url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/OpinionPrescription_GetPrescriptionList";
			SharedPreferences userSettings = getSharedPreferences(AppConfig.USER_INFO_PREF,
					Context.MODE_PRIVATE);
			// An empty id is sent when no user id has been saved.
			String user_id = userSettings.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject params_json = new JSONObject();
				params_json.put("customer_id", user_id);
				params_json.put("pageNumber", pageNumber);
				params_json.put("pageSize", pageSize);
				AppLog.debug("我的诊疗地址: " + post_url + ", 参数: "
						+ params_json.toString());
				dataJson = networkHelper.postJson(post_url,
						params_json.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("我的诊疗JSON数据: " + dataJson);
			return dataJson;
		}

		@Override
		protected void onPostExecute(String result) {
			showDiagnosisList(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

	protected void showDiagnosisList(String dataJson) {
		if (ValidateUtils.isNotBlank(dataJson)) {
			JsonParser jsonParser = new JsonParser();
			List<Map<String, Object>> dataListTmp = jsonParser.parseNested(
					dataJson, null, "data", ConsultRecordFields.consultColumns,
					ConsultRecordFields.consultColumnsAlt);
			// New rows are appended after the rows of earlier pages, and the whole list goes to
			// the adapter, so page 2 shows below page 1.
			if (ValidateUtils.isNotEmptyList(dataListTmp)) {
				for (int i = 0; i < dataListTmp.size(); i++) {
					Map<String, Object> map = dataListTmp.get(i);
					dataList.add(map);
				}
				adapter.setData(dataList);
			} else {
				// On a failure the page number steps back one, so the next load-more retries the
				// same page. For example, a failed page 3 leaves pageNumber at 2, and the next
				// pull asks for 3 again. It never drops below 1.
				if (pageNumber > 1) {
					pageNumber--;
				}
				AppLog.debug("我的诊疗json数据解析错误");
				ToastUtil.showLoadFailed(context);
			}
		} else {
			if (pageNumber > 1) {
				pageNumber--;
			}
			ToastUtil.showLoadFailed(context);
		}
		if (refreshing) {
			refreshing = false;
			listView.onRefreshComplete();
		}
		// The dialog shown in onPreExecute is dismissed on every outcome, success or failure.
		loadingDialog.dismiss();
	}
}
