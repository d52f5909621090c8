/*
 * Shows a paged list of questions fetched from the server, with pull gestures enabled at both ends
 * of the list. onRefresh either resets to page one and clears the rows or, when loadingMore is
 * set, advances one page; both paths start LoadConsultListTask. The task posts the session user
 * name with pageNumber and pageSize, then appends the parsed rows to dataList, which the adapter
 * displays. When a page fails or comes back empty, pageNumber is stepped back so the same page is
 * requested next time. The refreshing flag decides whether the pull indicator must be closed.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.SelfDiagnosisConsultAdapter;
import com.beltano.txpd.user.columns.QuestionColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfDiagnosisConsultListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	/**
	 * One-based number of the page last requested; it starts from the saved setting and is rolled
	 * back when a load fails.
	 */
	private int pageNumber;
	private Dialog loadingDialog;
	boolean loadingMore = false;
	private int pageSize;
	PullToRefreshListView listView;
	private LinearLayout consultLayout;
	/**
	 * True only while a pull-triggered load is pending, so onRefreshComplete is called once for
	 * each pull.
	 */
	private boolean refreshing = false;
	/**
	 * The adapter shows this list and it grows page by page; only the reset branch of onRefresh
	 * clears it.
	 */
	private List<Map<String, Object>> dataList;
	Context context;
	private SelfDiagnosisConsultAdapter adapter;
	private int dataId;
	int offset = 0;

	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("相关问题");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The branch is chosen by loadingMore, not by which end of the list was pulled.
		if (loadingMore) {
			refreshing = true;
			pageNumber += 1;
			if (NetworkHelper.isNetworkAvailable(context)) {
				(new LoadConsultListTask())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
			} else {
				ToastUtil.showNetworkUnavailable(context);
				refreshing = false;
				listView.onRefreshComplete();
				// Undoes the increment above so the next attempt asks for the same page.
				pageNumber -= 1;
			}
		} else {
			pageNumber = 1;
			// A reset also puts the page size back to 20, whatever the saved setting held.
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// Cleared only when a request goes out, so offline the shown rows keep their data.
				dataList.clear();
				(new LoadConsultListTask())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
			} else {
				ToastUtil.showNetworkUnavailable(context);
				refreshing = false;
				listView.onRefreshComplete();
			}
		}	
	}

	@Override
	public void initViews() {
		consultLayout = (LinearLayout) findViewById(R.id.llSelfDiagnosisListConsult);
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvSelfDiagnosisQuestionList);
		// Mode.BOTH lets the user pull at either end, and each pull arrives at onRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(new SelfDiagnosisBackClickListener(this));
		consultLayout.setOnClickListener(new DoctorListClickListener(this));
		listView.setOnScrollListener(new SelfDiagnosisScrollListener(this));
		listView.setOnRefreshListener(this);
		listView
				.setOnItemClickListener(new SelfDiagnosisNoopItemClickListener(this));
	}

	@Override
	public void initData() {
		SharedPreferences settingSharedPreferences = getSharedPreferences(
				AppConfig.SETTING_PREF,
				android.content.Context.MODE_PRIVATE);
		// Paging defaults to page 1 with 20 rows when the settings preferences hold no values.
		pageNumber = settingSharedPreferences.getInt("page_number", 1);
		pageSize = settingSharedPreferences.getInt("page_size", 20);
		dataId = getIntent().getIntExtra("activity_intent_data_id", 0);
		dataList = new ArrayList<Map<String, Object>>();
		// Relies on context having been set in onCreate, because initData never assigns it.
		loadingDialog = (new ProgressDialogHelper(context))
				.showLoadingDialog();
		adapter = new SelfDiagnosisConsultAdapter(context);
		adapter.setItems(dataList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_self_diagnosis_consult_list);
		context = this;
		super.onCreate(savedInstanceState);
	}

	private class LoadConsultListTask extends
			AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			loadingDialog.show();
		}

		protected String doInBackground(String... params) {
			return fetchConsultList(params);
		}

		protected String fetchConsultList(String... params) {
			String jsonStr = null;
			String requestUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/QuestionReplay_GetDiseaseQuestionList";

			String name = UserSession.getUserName();
			NetworkHelper netHelper = new NetworkHelper();
			try {
				JSONObject json = new JSONObject();
				json.put("Name", name);
				json.put("pageNumber", pageNumber);
				json.put("pageSize", pageSize);
				AppLog.debug("问题列表地址: " + requestUrl + ", 参数: "
						+ json.toString());
				jsonStr = netHelper.post(requestUrl, json.toString());
			} catch (IOException e2) {
				e2.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("问题列表JSON数据: " + jsonStr);
			return jsonStr;
		}

		protected void onPostExecute(String result) {
			handleConsultList(result);
		}

		protected void handleConsultList(String result) {

			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				// Rows are read from the reply's "data" entry using the two question column lists.
				List<Map<String, Object>> dataResultList = jsonParser
						.parseNested(result, null, "data",
								QuestionColumns.consultColumns,
								QuestionColumns.consultListColumns);
				if (ValidateUtils.isNotEmptyList(dataResultList)) {
					Map<String, Object> dataResultMap = null;
					// New rows are appended, so a load-more adds to the end, while a reset fills
					// the list that onRefresh emptied.
					for (int i = 0; i < dataResultList.size(); i++) {
						dataResultMap = dataResultList.get(i);
						dataList.add(dataResultMap);
					}
					adapter.setItems(dataList);
				} else {
					// For example, if page 3 returns no rows, pageNumber drops to 2 and the next
					// load-more asks for page 3 again; page 1 is never lowered.
					if (pageNumber > 1) {
						pageNumber -= 1;
					}
					AppLog.debug("问题列表json数据解析错误");
					ToastUtil.showRequestFailed(context);
				}
			} else {
				if (pageNumber > 1) {
					pageNumber -= 1;
				}
				ToastUtil.showRequestFailed(context);
			}
			// A load not started by a pull leaves refreshing false, and then the indicator is left
			// alone.
			if (refreshing) {
				refreshing = false;
				listView.onRefreshComplete();
			}
			loadingDialog.dismiss();
		}
	}

}
