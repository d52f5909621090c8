/*
 * Shows the signed-in user's paged online appointment list and opens a detail screen for a tapped
 * row. initData reads paging from settings and starts AppointmentListTask, which posts customer_id
 * with an empty doc_id plus pageNumber and pageSize, then appends the parsed rows to items and
 * hands them to the adapter. onRefresh either reloads from page 1 or loads the next page,
 * depending on isLoadingMore. The task's onPostExecute undoes a failed page bump and ends the pull
 * animation. pageNumber, items and isRefreshing are shared between the UI callbacks and the task.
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
import com.beltano.txpd.user.adapter.AppointmentAdapter;
import com.beltano.txpd.user.columns.ScheduleColumns;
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

public class MineOnlineAppointmentListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnRefreshListener<ListView> {
	private TextView titleLeftText, titleText;
	private LinearLayout titleLeftLayout;
	private Context context;
	/**
	 * pageNumber is 1-based and holds the page last requested; pageSize is reset to 20 on every
	 * reload.
	 */
	private int pageNumber, pageSize;
	/**
	 * Set only by pulls, so onPostExecute ends the pull animation for gestures but not for the
	 * first automatic load.
	 */
	private boolean isRefreshing = false;
	private Dialog progressDialog;
	/**
	 * All pages loaded so far; list row n below the header is items.get(n - 1).
	 */
	private List<Map<String, Object>> items;
	PullToRefreshListView listView;
	private AppointmentAdapter adapter;
	/**
	 * True makes onRefresh load the next page, false makes it reload from page 1.
	 */
	boolean isLoadingMore = false;
	int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups during the base class's
		// creation find these views.
		setContentView(R.layout.activity_common_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
		titleText.setText(getResources().getString(R.string.my_online_appointment));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is bumped before the task reads it; with no network the bump is undone, so the
		// next pull retries the same page.
		if (isLoadingMore) {
			isRefreshing = true;
			pageNumber++;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new AppointmentListTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				isRefreshing = false;
				listView.onRefreshComplete();
				pageNumber--;
			}
		} else {
			pageNumber = 1;
			pageSize = 20;
			isRefreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// Clearing before the request keeps page 1 from being appended twice.
				items.clear();
				adapter.notifyDataSetChanged();
				new AppointmentListTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				isRefreshing = false;
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvList);
		// 设置刷新的属性
		// 设置上拉或下拉
		listView.setMode(Mode.BOTH);
	}

	@Override
	public void bindListeners() {
		// 响应事件
		titleLeftLayout.setOnClickListener(this);

		listView.setOnItemClickListener((OnItemClickListener) this);
		listView.setOnRefreshListener((OnRefreshListener<ListView>) this);

		listView.setOnScrollListener(new MineOnlineAppointmentListScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		adapter = new AppointmentAdapter(context);
		listView.setAdapter(adapter);

		// 从配置文件中获取分页对象
		SharedPreferences settings = getSharedPreferences(
				AppConfig.SETTING_PREF, MODE_PRIVATE);
		// The first load uses saved paging, defaulting to page 1 of 20 rows.
		pageNumber = settings.getInt("page_number", 1);
		pageSize = settings.getInt("page_size", 20);

		// 首次下载数据，显示加载进度
		progressDialog = new ProgressDialogHelper(context)
				.showLoadingDialog();

		// Created before the task starts, because its onPostExecute appends here.
		items = new ArrayList<Map<String, Object>>();

		if (NetworkHelper.isNetworkAvailable(context)) {
			new AppointmentListTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position - 1 skips the pull-to-refresh header; every row opens the same detail screen,
		// whatever its state, with a fixed stype label.
		Intent intent = new Intent(context,
				AppointmentDetailActivity.class);
		intent.putExtra("attentionID", this.items.get(position - 1)
				.get("ID").toString());
		intent.putExtra("stype", "预约专家视频");
		context.startActivity(intent);
	

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		}
	}

	private class AppointmentListTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/Appointment_GetList";
			SharedPreferences settings = getSharedPreferences(
					AppConfig.USER_INFO_PREF, MODE_PRIVATE);
			String user_id = settings.getString("user_id", "");

			NetworkHelper httpHelper = new NetworkHelper();
			String responString = null;
			JSONObject params_group = new JSONObject();
			try {
				// doc_id is always sent empty; the user id comes from the user-info preferences
				// and is empty if none is stored.
				params_group.put("customer_id", user_id);
				params_group.put("doc_id", "");
				params_group.put("pageNumber", pageNumber);
				params_group.put("pageSize", pageSize);
				AppLog.debug("我的预约地址: " + url + ", 参数: "
						+ params_group.toString());
				// An IOException or JSONException leaves responString null, which onPostExecute
				// treats as a failed load.
				responString = httpHelper.post(url, params_group.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的预约JSON数据: " + responString);
			return responString;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jp = new JsonParser();
				// Rows are mapped through the subscribe column lists, appended to items, and the
				// whole list goes to the adapter.
				List<Map<String, Object>> data = jp.parseNested(result, null,
						"data", ScheduleColumns.subscribeColumns,
						ScheduleColumns.subscribeListColumns);
				if (ValidateUtils.isNotEmptyList(data)) {
					for (int i = 0; i < data.size(); i++) {
						Map<String, Object> item = data.get(i);
						MineOnlineAppointmentListActivity.this.items.add(item);
					}
					MineOnlineAppointmentListActivity.this.adapter
							.setData(items);
				} else {
					// 如果加载第2页或之后页面数据错误，就将页码还原回上一页，便于重试
					if (pageNumber > 1) {
						// For example, a failed request for page 4 leaves pageNumber at 3, so the
						// next load-more retries 4; page 1 is never lowered to 0.
						pageNumber--;
					}
					AppLog.debug("我的预约json数据解析错误");
					ToastUtil.showNoData(context);
				}
			} else {
				// 如果加载第2页或之后页面数据错误，就将页码还原回上一页，便于重试
				if (pageNumber > 1) {
					pageNumber--;
				}
				ToastUtil.showNoData(context);
			}
			// 获取最新数据请求返回之后再上拉刷新更新列表
			if (isRefreshing) {
				isRefreshing = false;
				listView.onRefreshComplete();
			}
			// Dismissed on success and failure alike.
			progressDialog.dismiss();
		}
	}


}
