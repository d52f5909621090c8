/*
 * Shows the signed-in user's paged list of orders from the offline-schedule subscribe-list
 * endpoint and lets the user pay for unpaid ones. initData starts an OrderListTask, which posts
 * the user id with pageNumber and pageSize and appends the parsed rows to items for the adapter.
 * Pull-to-refresh either reloads from page 1 or asks for the next page, depending on
 * isLoadingMore. Tapping an order with state -1 to 3 saves its id and price and opens PayActivity
 * for a result. On RESULT_OK, PayOrderTask posts those saved values with the returned pay way and
 * balance amount, and on success reloads page 1. pageNumber, items and isRefreshing are shared
 * between the UI callbacks and each task's onPostExecute.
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
import com.beltano.txpd.user.adapter.AppointmentAdapter2;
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

public class MineOfflineRegisterListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnRefreshListener<ListView> {
	private TextView titleLeftText, titleText;
	private LinearLayout titleLeftLayout;
	private Context context;
	/**
	 * pageNumber is 1-based and holds the page the latest OrderListTask asked for; pageSize is
	 * rows per request and is reset to 20 on every reload.
	 */
	private int pageNumber, pageSize;
	/**
	 * True while a pull gesture waits for a reply; onPostExecute calls onRefreshComplete only when
	 * it is set, so the first automatic load leaves the pull widget alone.
	 */
	private boolean isRefreshing = false;
	private Dialog progressDialog;
	/**
	 * Every page loaded so far, in order; list row n below the header is items.get(n - 1).
	 */
	private List<Map<String, Object>> items;
	PullToRefreshListView listView;
	private AppointmentAdapter2 adapter;
	/**
	 * Chooses what onRefresh does: true loads the next page and appends it, false reloads from
	 * page 1.
	 */
	boolean isLoadingMore = false;
	int counter = 0;
	/**
	 * orderId and price are captured when an unpaid order is tapped and read later by
	 * PayOrderTask, after PayActivity returns.
	 */
	private String orderId;
	private String price = "0.0";
	private int payWay = 0;
	/**
	 * Balance amount returned by PayActivity under dbalanceToPay, sent with the payment request.
	 */
	private Double balance = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made while the base class
		// creates the activity find these views.
		setContentView(R.layout.activity_mine_offline_registerlist);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
		titleText.setText("我的专家面诊");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Load more: the page is bumped first so OrderListTask sends the new number; with no
		// network the bump is undone and the spinner stopped, so the next pull asks for the same
		// page again.
		if (isLoadingMore) {
			isRefreshing = true;
			pageNumber++;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new OrderListTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				isRefreshing = false;
				listView.onRefreshComplete();
				pageNumber--;
			}
		} else {
			// Reload: clearing items before the request keeps old rows from being duplicated when
			// page 1 is appended again.
			pageNumber = 1;
			pageSize = 20;
			isRefreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				items.clear();
				adapter.notifyDataSetChanged();
				new OrderListTask()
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
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvMineRegisterList);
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

		listView.setOnScrollListener(new MineOfflineRegisterListScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		adapter = new AppointmentAdapter2(context);
		listView.setAdapter(adapter);

		// 从配置文件中获取分页对象
		SharedPreferences settings = getSharedPreferences(
				AppConfig.SETTING_PREF, MODE_PRIVATE);
		// The first load takes paging from saved settings, defaulting to page 1 of 20 rows; a
		// later pull-down reload ignores these and uses 1 and 20.
		pageNumber = settings.getInt("page_number", 1);
		pageSize = settings.getInt("page_size", 20);

		// 首次下载数据，显示加载进度
		progressDialog = new ProgressDialogHelper(context).showLoadingDialog();

		// items must exist before the first task's onPostExecute appends to it, which is why the
		// task starts only after this line.
		items = new ArrayList<Map<String, Object>>();

		if (NetworkHelper.isNetworkAvailable(context)) {
			new OrderListTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// With no network only a toast is shown and the list stays empty until the user pulls.
			ToastUtil.showNoNetwork(context);
		}
	}

	/**
	 * position counts the pull-to-refresh header as row 0, so each lookup uses position - 1. State
	 * picks the action: -1 to 3 (for example 2) opens payment, 4 opens the detail screen, and
	 * anything else, such as 5 or -2, does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 订单状态
		int state = Integer.valueOf(items.get(position - 1).get("State")
				.toString());
		String orderid = items.get(position - 1).get("Id").toString();
		// 如果预约状态小于4
		if (state < 4 && state > -2) {

			// Saved for PayOrderTask, which runs only after PayActivity reports back.
			orderId = items.get(position - 1).get("Id").toString();
			price = items.get(position - 1).get("Price").toString();

			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("id", items.get(position - 1).get("Id").toString());
			intent.putExtra("name", "线下加号");
			intent.putExtra("describe", "预约医生"
					+ items.get(position - 1).get("DoctorName").toString()
					+ "线下加号");
			intent.putExtra("price", items.get(position - 1).get("Price")
					.toString());
			// Request code 0 is the one onActivityResult matches before starting the payment call.
			startActivityForResult(intent, 0);

		} else if (state == 4) {
			// 跳到详情页
			Intent intent = new Intent(context,
					MineOfflineRegisterDetail.class);
			intent.putExtra("id", items.get(position - 1).get("Id").toString());
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// 如果支付页面返回成功
			if (resultCode == RESULT_OK) {
				// payWay and the balance come from PayActivity's result extras and join the saved
				// orderId and price in the payment request.
				payWay = data.getExtras().getInt("payWay");
				// 余额支付金额
				balance = data.getExtras().getDouble(
						"dbalanceToPay");

				if (NetworkHelper.isNetworkAvailable(context)) {
					new PayOrderTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					ToastUtil.showNoNetwork(context);
				}
			}
			break;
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

	private class OrderListTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a pool thread and reads pageNumber and pageSize as set just before the task
			// started.
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/DoctorOfflineSchedule_AppSubscribeList";
			SharedPreferences settings = getSharedPreferences(
					AppConfig.USER_INFO_PREF, MODE_PRIVATE);
			String user_id = settings.getString("user_id", "");

			NetworkHelper httpHelper = new NetworkHelper();
			String responString = null;
			JSONObject params_group = new JSONObject();
			// An IOException or JSONException is printed and leaves responString null, which
			// onPostExecute treats as a failed load.
			try {
				params_group.put("ID", user_id);
				params_group.put("pageNumber", pageNumber);
				params_group.put("pageSize", pageSize);
				AppLog.debug("我的预约地址: " + url + ", 参数: "
						+ params_group.toString());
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
				// Rows come from the reply's data field, mapped through the patient-order column
				// lists; each is appended to items and the adapter receives the whole accumulated
				// list.
				List<Map<String, Object>> patientOrders = jp.parseNested(
						result, null, "data",
						ScheduleColumns.patientOrderColumns,
						ScheduleColumns.patientOrderListColumns);
				if (ValidateUtils.isNotEmptyList(patientOrders)) {
					for (int i = 0; i < patientOrders.size(); i++) {
						Map<String, Object> item = patientOrders.get(i);
						MineOfflineRegisterListActivity.this.items.add(item);
					}
					MineOfflineRegisterListActivity.this.adapter
							.setData(items);
				} else {
					// 如果加载第2页或之后页面数据错误，就将页码还原回上一页，便于重试
					if (pageNumber > 1) {
						// For example, a failed request for page 3 leaves pageNumber at 2, so the
						// next load-more asks for 3 again; page 1 is never lowered to 0.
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
			// The dialog is dismissed whether the load succeeded or not.
			progressDialog.dismiss();
		}
	}

	private class PayOrderTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/PatientPlatform_APPOrderFinshPay";
			SharedPreferences settings = getSharedPreferences(
					AppConfig.USER_INFO_PREF, MODE_PRIVATE);
			String user_id = settings.getString("user_id", "");

			NetworkHelper httpHelper = new NetworkHelper();
			String responString = null;
			JSONObject params_group = new JSONObject();
			try {
				// orderId and price are the values stored by the last tap that opened PayActivity;
				// otype is sent as the fixed value suboff.
				params_group.put("ord", orderId);
				params_group.put("otype", "suboff");
				// 支付方式
				params_group.put("way", payWay);
				params_group.put("userID", user_id);
				params_group.put("price", price);
				// 金额
				params_group.put("dbalanceToPay", balance);
				AppLog.debug("缴费地址: " + url + ", 参数: "
						+ params_group.toString());
				responString = httpHelper.post(url, params_group.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("缴费JSON数据: " + responString);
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
				// Success is read from the reply's success field; on failure the server's msg text
				// is shown as is.
				boolean isSuccess = jp.getBooleanWithLog(result, "success");
				String msg = jp.getStringWithLog(result, "msg");
				if (isSuccess) {
					ToastUtil.showToast(context, "支付成功，请在约定时间前去就诊");
					// After a successful payment the list is reloaded from page 1, as in the
					// pull-down branch of onRefresh, so every row is fetched again.
					pageNumber = 1;
					pageSize = 20;
					isRefreshing = true;
					if (NetworkHelper.isNetworkAvailable(context)) {
						items.clear();
						adapter.notifyDataSetChanged();
						new OrderListTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						ToastUtil.showNoNetwork(context);
					}
				} else {
					ToastUtil.showToast(context, msg);
				}
			} else {
				// A blank or null reply, as left by a network exception, gives a request-failed
				// toast.
				ToastUtil.showRequestFailed(context);
			}
			progressDialog.dismiss();
		}
	}
}
