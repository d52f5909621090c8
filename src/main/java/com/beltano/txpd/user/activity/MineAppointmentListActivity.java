/*
 * Lists the user's expert appointment orders with pull-to-refresh paging, and lets the user pay
 * for or edit an order from its row. FetchAppointmentsTask posts the user id and paging values,
 * appends the parsed "data" orders to appointmentList and passes that list to the adapter. Tapping
 * an unpaid order (State 1) stores its id and price and opens PayActivity for a result. When that
 * result returns OK with a pay way and balance amount, PayOrderTask reports the payment, and on
 * success the list reloads from page 1. Orders in State 0 or -1 open the medical record screen
 * instead, and both tasks share one loading dialog.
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
import com.beltano.txpd.user.adapter.AppointmentDetailAdapter;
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

/**
 * 专家约诊(我的预约）
 */
public class MineAppointmentListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private TextView titleText;
	private LinearLayout leftTitleLayout;
	private TextView leftTitleText;

	PullToRefreshListView listView;
	private AppointmentDetailAdapter adapter;
	private List<Map<String, Object>> appointmentList;
	/**
	 * Set by onRefresh and by a successful payment, so that the next finished fetch calls
	 * onRefreshComplete.
	 */
	private boolean isRefreshing = false;

	/**
	 * Selects onRefresh's branch: true fetches the next page and appends it, false reloads from
	 * page 1.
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

	/**
	 * Filled in onItemClick for a State 1 row and read later by PayOrderTask, so a payment applies
	 * to the last unpaid order tapped before PayActivity returned.
	 */
	private String selectedOrderId;
	private String price = "0.0";
	/**
	 * Taken from PayActivity's result extras "payWay" and "dbalanceToPay", then sent as "way" and
	 * "dbalanceToPay".
	 */
	private int payWay = 0;
	private Double balanceToPay = 0.0;

	@Override
	public void initTitle() {
		leftTitleLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		leftTitleText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);
		leftTitleText.setText("返回");
		titleText.setText("我的专家视频");
	}

	/**
	 * On the load-more path, pageNumber is raised before the network check and lowered again when
	 * offline, so an offline attempt leaves it unchanged. On the reload path, the list is cleared
	 * and the adapter notified before the fetch, so old rows vanish at once.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (loadingMore) {
			isRefreshing = true;
			pageNumber += 1;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new FetchAppointmentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				isRefreshing = false;
				listView.onRefreshComplete();
				pageNumber -= 1;
			}
		} else {
			pageNumber = 1;
			pageSize = 20;
			isRefreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				appointmentList.clear();
				adapter.notifyDataSetChanged();
				new FetchAppointmentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				isRefreshing = false;
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvMineAppointment);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void bindListeners() {
		leftTitleLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new MineAppointmentListScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		adapter = new AppointmentDetailAdapter(context);
		listView.setAdapter(adapter);

		SharedPreferences pref = this.getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		pageNumber = pref.getInt("page_number", 1);
		pageSize = pref.getInt("page_size", 20);

		// This one dialog is shown in each task's onPreExecute and dismissed when that task's
		// reply is handled.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		appointmentList = new ArrayList<Map<String, Object>>();

		if (NetworkHelper.isNetworkAvailable(context)) {
			new FetchAppointmentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// When offline at start nothing is fetched, and the list stays empty until the user
			// pulls to refresh.
			ToastUtil.showNoNetwork(context);
		}
	}

	/**
	 * Request code 0 is the code used to open PayActivity. Only RESULT_OK starts a payment, so a
	 * cancelled payment leaves the order and the list unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				payWay = data.getExtras().getInt("payWay");
				balanceToPay = data.getExtras().getDouble("dbalanceToPay");

				if (NetworkHelper.isNetworkAvailable(context)) {
					new PayOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			this.finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_appointment_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// State is read through its string form, and position - 1 skips the pull-to-refresh header
		// row; for example, tapping the first order gives position 1, which reads
		// appointmentList.get(0).
		int state = Integer.valueOf(appointmentList.get(position - 1)
				.get("State").toString());
		String orderID = appointmentList.get(position - 1).get("Id").toString();
		
		// The order id and price are stored in fields here, because onActivityResult receives only
		// the pay way and the amount.
		if(state==1){//待支付-选择支付方式
			selectedOrderId = orderID;
			price = appointmentList.get(position - 1).get("Price").toString();
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("id", appointmentList.get(position - 1).get("Id").toString());
			intent.putExtra("name", "专家预约");
			intent.putExtra("describe", "预约医生"+appointmentList.get(position - 1).get("DoctorName").toString()+"专家预约");
			intent.putExtra("price", appointmentList.get(position - 1).get("Price").toString());
			startActivityForResult(intent, 0);
		}else if(state == 0 || state == -1){
			ToastUtil.showToast(context, "前去修改病情描述");
			Intent callTelIntent = new Intent(context,AddMedicalRecordActivity.class);
			callTelIntent.putExtra("TYPE", "0");
			callTelIntent.putExtra("ID",appointmentList.get(position - 1).get("patientID").toString());
			startActivity(callTelIntent);
		}
	}
	
	/**
	 * 支付
	 */
	private class PayOrderTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs on the background thread. It sends the stored order id, the fixed order type "sub",
		 * the pay way, the user id (empty when none is saved), the price and the balance amount.
		 * An IOException or JSONException yields null, which handlePayResult reports as a failed
		 * request.
		 */
		protected String requestFinishPay(String... params) {
			String response = null;
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/PatientPlatform_APPOrderFinshPay";
			SharedPreferences userPref = getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userID = userPref.getString("user_id", "");

			NetworkHelper helper = new NetworkHelper();
			try {
				JSONObject data = new JSONObject();
				data.put("ord", selectedOrderId);
				data.put("otype", "sub");//专家预约
				data.put("way", payWay);
				data.put("userID", userID);
				data.put("price", price);
				data.put("dbalanceToPay", balanceToPay);
				AppLog.debug("缴费地址: " + url + ", 参数: " + data.toString());
				response = helper.post(url, data.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("缴费JSON数据: " + response);
			return response;
		}

		/**
		 * On success it repeats onRefresh's reload path from page 1, setting isRefreshing so the
		 * follow-up fetch completes the refresh indicator. On failure it shows the server's "msg"
		 * text.
		 */
		protected void handlePayResult(String response) {
			if (ValidateUtils.isNotBlank(response)) {
				boolean isSuccess = new JsonParser().getBooleanWithLog(
						response, "success");
				String message = new JsonParser().getStringWithLog(response,
						"msg");
				if (isSuccess) {
					pageNumber = 1;
					pageSize = 20;
					isRefreshing = true;
					if (NetworkHelper.isNetworkAvailable(context)) {
						appointmentList.clear();
						adapter.notifyDataSetChanged();
						new FetchAppointmentsTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						ToastUtil.showNoNetwork(context);
					}
				} else {
					ToastUtil.showToast(context, message);
				}
			} else {
				ToastUtil.showRequestFailed(context);
			}
			loadingDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestFinishPay(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handlePayResult(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

	/**
	 * 请求我的预约数据
	 */
	private class FetchAppointmentsTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Runs on the background thread and posts the user id together with pageNumber and
		 * pageSize as they stand when the task runs.
		 */
		protected String requestAppointments(String... params) {
			String response = null;
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/DoctorSchedule_SubscribeList";
			SharedPreferences userPref = getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userID = userPref.getString("user_id", "");

			NetworkHelper helper = new NetworkHelper();
			try {
				JSONObject data = new JSONObject();
				data.put("ID", userID);
				data.put("pageNumber", pageNumber);
				data.put("pageSize", pageSize);
				AppLog.debug("我的预约地址: " + url + ", 参数: " + data.toString());
				response = helper.post(url, data.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的预约JSON数据: " + response);
			return response;
		}

		/**
		 * Runs on the UI thread. Parsed orders are appended unchanged, and the adapter receives
		 * the whole accumulated list, not just the new page.
		 */
		protected void handleAppointments(String response) {

			if (ValidateUtils.isNotBlank(response)) {
				JsonParser parser = new JsonParser();
				List<Map<String, Object>> appointmentListTemp = parser.parseNested(response,
						 null,
						"data",
						ScheduleColumns.patientOrderColumns,
						ScheduleColumns.patientOrderListColumns
						);

				if (ValidateUtils.isNotEmptyList(appointmentListTemp)) {
					for (int i = 0; i < appointmentListTemp.size(); i++) {
						Map<String, Object> map = appointmentListTemp.get(i);
						appointmentList.add(map);
					}
					adapter.setData(appointmentList);
				} else {
					// An empty or unparsable page steps pageNumber back (never below 1), so the
					// next load-more retries that page. The showNoData toast appears here too,
					// including when load-more runs past the last page.
					if (pageNumber > 1) {
						pageNumber--;
					}
					AppLog.debug("我的预约json数据解析错误");
					ToastUtil.showNoData(context);
				}
			} else {
				// A blank or null reply, including one from a failed request, gets the same page
				// rollback and no-data toast as an empty page.
				if (pageNumber > 1) {
					pageNumber--;
				}
				ToastUtil.showNoData(context);
			}
			if (isRefreshing) {
				isRefreshing = false;
				listView.onRefreshComplete();
			}
			// The dialog is dismissed after every fetch, whether it succeeded or not.
			loadingDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestAppointments(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleAppointments(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

}
