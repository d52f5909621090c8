/*
 * Shows the user's order records in a pull-to-refresh list, loaded page by page from the server.
 * initData reads the starting page and page size from settings and starts LoadOrdersTask. That
 * task posts the user id and page to the order-list endpoint on a worker thread, then on the UI
 * thread appends the parsed rows to orders and hands the whole list to the adapter. onRefresh
 * either advances pageNumber and appends, or clears orders and reloads from page 1; pageNumber,
 * orders and refreshing are shared by these paths and the task. Tapping a row passes that record's
 * fields to the detail screen, or sends a logged-out user to log in.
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
import com.beltano.txpd.user.adapter.OrderAdapter;
import com.beltano.txpd.user.columns.OrderFields;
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
 * 我的诊疗记录列表
 */
public class MineOrderListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private LinearLayout titleLeftLayout, titleRightLayout;
	private TextView titleLeftText, titleNameText, titleRightText;
	
	PullToRefreshListView listView;
	private Context context;
	private OrderAdapter adapter;
	private List<Map<String, Object>> orders;
	private Dialog loadingDialog;
	/** 标记上啦，下啦刷新 */
	private boolean refreshing = false;
	/**
	 * Chooses the path in onRefresh: true appends the next page, false reloads from page 1.
	 */
	boolean loadMore = false;
	int loadCount = 0;
	/**
	 * fetchOrders reads both on the worker thread, so they must be set before a task starts; a
	 * failed or empty load steps pageNumber back so the same page is asked for again.
	 */
	private int pageNumber, pageSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate so the findViewById calls in initTitleBar
		// and initViews have this layout to search.
		setContentView(R.layout.activity_mine_order_list);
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
		titleNameText.setText("我的诊疗记录");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Append path: the page is advanced before the task runs because fetchOrders reads
		// pageNumber, and undone without a network, e.g. page 2 goes to 3 and back to 2.
		if (loadMore) {
			refreshing = true;
			pageNumber = pageNumber + 1;
			
			if (NetworkHelper.isNetworkAvailable(context)) {
				new LoadOrdersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				listView.onRefreshComplete();
				pageNumber = pageNumber - 1;
			}
		} else {
			// 从第一页重新加载
			pageNumber = 1;
			// pageSize is forced back to 20 here, overriding any value read from settings in
			// initData.
			pageSize = 20;
			refreshing = true;
			
			if (NetworkHelper.isNetworkAvailable(context)) {
				// orders is cleared only once a load is sure to start, so without a network the
				// current rows stay on screen.
				orders.clear();
				new LoadOrdersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvMineDossierList);
		// 设置刷新模式----上下启到刷新
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new MineOrderScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		orders = new ArrayList<Map<String, Object>>();
		// One dialog is built here and reused: every LoadOrdersTask shows it in onPreExecute and
		// parseOrders dismisses it.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		
		SharedPreferences sp = getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE);
		// Paging starts from settings, defaulting to page 1 with 20 rows when the keys are absent.
		pageNumber = sp.getInt("page_number", 1);
		pageSize = sp.getInt("page_size", 20);
		
		adapter = new OrderAdapter(context);
		listView.setAdapter(adapter);
		
		if (NetworkHelper.isNetworkAvailable(context)) {
			// Without a network nothing is loaded until a later pull finds one.
			new LoadOrdersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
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
		}
	}

	// 记录列表点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences sp = context.getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE);
		// The login flag is read on each tap, so logging in elsewhere takes effect without
		// reopening this screen.
		boolean isLogin = sp.getBoolean("is_login", false);
		if (isLogin) {
			if (ValidateUtils.isNotEmptyList(orders)) {
				Intent intent = new Intent(context, MineOrderInfoActivity.class);
				// 订单id
				intent.putExtra("ID", orders.get((int) (position - 1)).get("ID").toString());
				intent.putExtra("DOCTOR_ID", orders.get((int) (position - 1)).get("DOCTOR_ID").toString());
				intent.putExtra("DOCTOR_NAME", orders.get((int) (position - 1)).get("DOCTOR_NAME").toString());
				intent.putExtra("IS_FEEDBACK", orders.get((int) (position - 1)).get("IS_FEEDBACK").toString());
				intent.putExtra("ORDER_TYPE", orders.get((int) (position - 1)).get("ORDER_TYPE").toString());
				intent.putExtra("DESCRIPTION", orders.get((int) (position - 1)).get("DESCRIPTION").toString());
				intent.putExtra("VIDEO_ORDER_ID", orders.get((int) (position - 1)).get("VIDEO_ORDER_ID").toString());
				
				intent.putExtra("PATIENTS_ID", orders.get((int)(position - 1)).get("PATIENTS_ID").toString());
				intent.putExtra("DISEASE", orders.get((int)(position - 1)).get("DISEASE").toString());
				intent.putExtra("ORDER_DATE", orders.get((int)(position - 1)).get("ORDER_DATE").toString());
				intent.putExtra("CUSTOMER_NAME", orders.get((int)(position - 1)).get("CUSTOMER_NAME").toString());
				intent.putExtra("CUSTOMER_ID", orders.get((int)(position - 1)).get("CUSTOMER_ID").toString());
				
				startActivity(intent);
			}
		} else {
			ToastUtil.showLoginRequired(context);
			startActivity(new Intent(context, UserLoginActivity.class));
		}
	}

	/**
	 * Raw AsyncTask: the worker step returns the response string or null and the UI step parses
	 * it; an AsyncTask runs only once, so every load creates a new instance.
	 */
	private class LoadOrdersTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			// The cast to String[] works because every caller passes a String array to
			// executeOnExecutor; the arguments are otherwise unused.
			return fetchOrders((String[]) arg0);
		}
		@Override
		protected void onPostExecute(Object result) {
			parseOrders((String) result);
		}
		// 读取诊疗记录
		protected String fetchOrders(String... args) {
			String response = null;
			
			final String postUrl = getResources().getString(R.string.server_url) + "TerminalsApi/user_GetAllOrderList";

			SharedPreferences sp = getSharedPreferences(AppConfig.USER_INFO_PREF, MODE_PRIVATE);
			// A missing user id is sent as an empty string.
			String userId = sp.getString("user_id", "");

			NetworkHelper nh = new NetworkHelper();
			// 参数
			try {
				JSONObject param = new JSONObject();
				param.put("ID", userId);
				param.put("pageNumber", pageNumber);
				param.put("pageSize", pageSize);
				AppLog.debug("我的医生地址: " + postUrl + ", 参数: " + param.toString());
				
				// 返回json数据
				response = nh.post(postUrl, param.toString());
				
			} catch (IOException e) {
				// On an I/O or JSON error response stays null, which parseOrders treats like an
				// empty reply.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("我的医生JSON数据: " + response);
			return response;
		}
		// 解析json数据
		protected void parseOrders(String response) {
			if (ValidateUtils.isNotBlank(response)) {
				JsonParser jp = new JsonParser();
				// 解析订单json数据
				List<Map<String, Object>> dossierList = jp.parseNested(response, null, "data", OrderFields.orderColumns, OrderFields.orderColumnsAlt);
				// Rows are appended rather than replaced, so pages build up in orders; a reload
				// relies on onRefresh having cleared it first.
				if (ValidateUtils.isNotEmptyList(dossierList)) {
					for (int i = 0; i < dossierList.size(); i++) {
						Map<String, Object> item = dossierList.get(i);
						orders.add(item);
					}
					adapter.setItems(orders);
				} else {
					// No rows: undo the page step so the next pull-up asks for the same page
					// again, e.g. an empty page 3 sets pageNumber back to 2; page 1 is never
					// lowered.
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
				listView.onRefreshComplete();
			}
			// The dialog is dismissed on every outcome, data or not.
			loadingDialog.dismiss();
		}
	}

}
