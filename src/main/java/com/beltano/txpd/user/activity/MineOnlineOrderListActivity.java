/*
 * Shows the signed-in user's online video consultation orders in a pull-to-refresh list and lets
 * them pay the unpaid ones. initData loads the first page through OrderListTask, which posts the
 * user id and paging values to the server and appends the parsed "data" rows to orders, the list
 * the adapter displays. A pull either fetches the next page or clears orders and reloads from page
 * 1, depending on loadingMore. Tapping an unpaid row saves its ID and PRICE and opens PayActivity
 * with request code 0. onActivityResult then runs OrderPayTask, and a successful payment resets
 * paging and reloads the list.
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
import com.beltano.txpd.user.adapter.OnlineOrderAdapter;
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
 * Acts as its own listener for the back button, row taps and refresh gestures; scroll events go to
 * MineOnlineOrderListScrollListener, which is given this instance.
 */
public class MineOnlineOrderListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	PullToRefreshListView orderListView;
	private LinearLayout titleLeftLayout;
	private LinearLayout titleRightLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	private TextView titleRightText;
	private Context context;
	private OnlineOrderAdapter adapter;
	/**
	 * Rows gathered across pages in fetch order; onItemClick indexes into it, so it must stay in
	 * step with what the adapter shows.
	 */
	private List<Map<String, Object>> orders;
	private Dialog progressDialog;
	/**
	 * Set while a request started by a pull gesture or by a payment is in flight, so that
	 * OrderListTask knows it must end the pull-to-refresh animation.
	 */
	private boolean refreshing = false;
	/**
	 * Chooses the onRefresh branch: true fetches the next page, false restarts at page 1.
	 */
	boolean loadingMore = false;
	int scrollPosition = 0;
	/**
	 * Page requested from the server, starting at 1; it is raised before a next-page request and
	 * lowered again when that request yields nothing.
	 */
	private int pageNumber;
	private int pageSize;
	/**
	 * orderId, payWay, balanceToPay and price are filled by onItemClick and onActivityResult and
	 * read by OrderPayTask on its background thread, so they describe the most recently tapped
	 * order.
	 */
	private String orderId;
	private int payWay = 0;
	private Double balanceToPay = 0.0;
	private String price="0.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_mine_order_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitleBar() {
		this.titleLeftLayout = (LinearLayout) this.findViewById(R.id.llTitleLeft);
		this.titleRightLayout = (LinearLayout) this.findViewById(R.id.llTitleRight);
		this.titleLeftText = (TextView) this.findViewById(R.id.tvTitleLeft);
		this.titleNameText = (TextView) this.findViewById(R.id.tvTitleName);
		this.titleRightText = (TextView) this.findViewById(R.id.tvTitleRight);
		this.titleLeftText.setText("返回");
		this.titleNameText.setText("我的即时视频");
	}


	@Override
	public void initListView() {
		orderListView = (PullToRefreshListView) this.findViewById(R.id.ptrlvMineDossierList);
        // Mode BOTH allows pulls from the top and from the bottom, and both gestures arrive at
        // onRefresh.
        this.orderListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void setListeners() {
		 this.titleLeftLayout.setOnClickListener(this);
		 this.orderListView.setOnItemClickListener(this);
         this.orderListView.setOnRefreshListener(this);
         this.orderListView.setOnScrollListener(new MineOnlineOrderListScrollListener(this));
	}

	@Override
	public void initData() {
		// Uses orderListView, so initListView must already have run.
		context = this;
		orders = new ArrayList<Map<String, Object>>();
		progressDialog = new ProgressDialogHelper(context)
				.showLoadingDialog();
		SharedPreferences settingPref = this.getSharedPreferences(
				AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Paging starts from values stored in the settings preferences, defaulting to page 1 of 20
		// rows; later full reloads use a fixed 1 and 20 instead.
		pageNumber = settingPref.getInt("page_number", 1);
		pageSize = settingPref.getInt("page_size", 20);
		adapter = new OnlineOrderAdapter(context);
		orderListView.setAdapter(adapter);
		if (NetworkHelper.isNetworkAvailable(context)) {
			// Without a network no request is made, and the list stays empty until a pull triggers
			// onRefresh.
			new OrderListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}
	}

	/**
	 * Fetches one page of orders; the result is null when building the JSON or posting it throws,
	 * and onPostExecute treats null or blank as a failed load.
	 */
	private class OrderListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		protected String doInBackground(String... params) {
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/user_GetOnlineOrderList";
			SharedPreferences userInfoPref = getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userId = userInfoPref.getString("user_id", "");
	
			String json = null;
			NetworkHelper networkHelper = new NetworkHelper();
			try {
				JSONObject jsonParam = new JSONObject();
				// Sends the user id from USER_INFO_PREF (empty if absent) plus the paging fields
				// as they are when the background thread runs.
				jsonParam.put("ID", userId);
                jsonParam.put("pageNumber", pageNumber);
                jsonParam.put("pageSize", pageSize);
				
				AppLog.debug("我的医生地址: " + url + ", 参数: "
						+ jsonParam.toString());
				json = networkHelper.post(url, jsonParam.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的医生JSON数据: " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (ValidateUtils.isNotBlank(json)) {
				String column = "data";
				// Rows are read from the "data" array using the two OrderFields column lists; this
				// local orders hides the field, which is reached through
				// MineOnlineOrderListActivity.this.
				List<Map<String, Object>> orders = new JsonParser()
						.parseNested(json, null, column,
								OrderFields.orderStatusColumns,OrderFields.orderStatusColumnsAlt);
				if (ValidateUtils.isNotEmptyList(orders)) {
					// New rows are appended after earlier pages rather than replacing them, and
					// then the whole list is handed to the adapter.
					for (int i = 0; i < orders.size(); i++) {
						Map<String, Object> doctor = orders.get(i);
						MineOnlineOrderListActivity.this.orders.add(doctor);
					}
					adapter.setItems(MineOnlineOrderListActivity.this.orders);

				} else {
					// An empty page undoes the increment made for it: a failed request for page 3
					// leaves pageNumber at 2, so the next pull asks for page 3 again. Page 1 is
					// never lowered.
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
			// Ends the pull animation only for requests started by a gesture or a payment; the
			// first load runs with refreshing false.
			if (refreshing) {
				refreshing = false;
				orderListView.onRefreshComplete();
			}
			progressDialog.dismiss();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Request code 0 is the one onItemClick uses for PayActivity; payWay and balanceToPay
			// come from its result extras and feed OrderPayTask.
			if (resultCode == this.RESULT_OK) {
				payWay = data.getExtras().getInt("payWay");
				balanceToPay=data.getExtras().getDouble("dbalanceToPay");
				if (NetworkHelper.isNetworkAvailable(context)) {
					new OrderPayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					ToastUtil.showNoNetwork(context);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter positions are one ahead of orders, so tapping position 1 reads orders[0]. Only
		// rows whose STATUS1 equals the unpaid status text open the payment screen; tapping any
		// other row does nothing.
		if(orders.get(position-1).get("STATUS1").toString().equals("未付款")){
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("id", orders.get(position-1).get("ID")
					.toString());
			// orderId and price are kept in fields because the payment result returns only payWay
			// and balanceToPay, and OrderPayTask also needs the order.
			orderId = orders.get(position-1).get("ID").toString();
			intent.putExtra("name", "在线诊疗");
			intent.putExtra("describe", orders.get(position-1).get("DOCTOR_NAME").toString() + "医生视频诊疗费用");
			intent.putExtra("price", orders.get(position-1).get("PRICE").toString());
			price=orders.get(position-1).get("PRICE").toString();
			this.startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		
		if(loadingMore){
			refreshing = true;
			pageNumber++;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new OrderListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				orderListView.onRefreshComplete();
				// Puts the page number back, since no request was sent for it.
				pageNumber--;
			}
		} else {
			// A full reload clears the gathered rows and notifies the adapter before the request,
			// so the list is empty until page 1 arrives.
			pageNumber = 1;
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				orders.clear();
				adapter.notifyDataSetChanged();
				new OrderListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				orderListView.onRefreshComplete();
			}
		}
	}
	/**
	 * Reports the chosen payment to the server for the order saved by onItemClick, sending the
	 * amounts held in the payment fields.
	 */
	private class OrderPayTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		protected String doInBackground(String... params) {
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/PatientPlatform_APPOrderFinshPay";
			SharedPreferences userInfoPref = getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userId = userInfoPref.getString("user_id", "");
	
			String json = null;
			NetworkHelper networkHelper = new NetworkHelper();
			try {
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("ord", orderId);
                jsonParam.put("otype", "");
                jsonParam.put("way", payWay);
                jsonParam.put("userID", userId);
				jsonParam.put("price", price);
				jsonParam.put("dbalanceToPay", balanceToPay);
				
				AppLog.debug("缴费地址: " + url + ", 参数: "
						+ jsonParam.toString());
				json = networkHelper.post(url, jsonParam.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("缴费JSON数据: " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (ValidateUtils.isNotBlank(json)) {
				boolean success = new JsonParser().getBooleanWithLog(json,
						"success");
				String errorCode = new JsonParser().getStringWithLog(json,
						"msg");
				// On success the list is fetched again from page 1; on failure the server's msg
				// text is shown as a toast.
				if (success) {
					pageNumber = 1;
					pageSize = 20;
					// Setting refreshing here makes OrderListTask call onRefreshComplete when the
					// reload ends, although no pull started it.
					refreshing = true;
					if (NetworkHelper.isNetworkAvailable(context)) {
						orders.clear();
						adapter.notifyDataSetChanged();
						new OrderListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						ToastUtil.showNoNetwork(context);
					}
				} else {
					ToastUtil.showToast(context, errorCode);
				}
			} else {
				ToastUtil.showRequestFailed(context);
			}
			progressDialog.dismiss();
		}
	}
	
	
}
