/*
 * Shows the signed-in user's reminder list for one category in a pull-to-refresh list, loading it
 * from the server page by page. Taps on a row lead to payment, a detail screen or a
 * text-and-picture chat. AttentionListTask appends each fetched page to attentionList and hands
 * the whole list to the adapter; onRefresh and reloadList decide whether to start again at page 1
 * or ask for the next page. Payment is a chain over shared fields: a tap records orderId, a detail
 * task fetches the price and opens PayActivity through the parent activity, onActivityResult
 * stores the pay way, balance and order type for the request code, and FinishPayTask posts them
 * all and reloads on success. Every request runs on AsyncTask's thread pool, and all of them share
 * one loading dialog.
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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.AttentionAdapter;
import com.beltano.txpd.user.columns.QuestionColumns;
import com.beltano.txpd.user.columns.ScheduleColumns;
import com.beltano.txpd.user.columns.ScheduleFields;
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
 * 我的提醒列表
 */
public class MineAttentionListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Set to the activity itself in initData; every task, toast and network check below uses it,
	 * so they assume initData has already run.
	 */
	private Context context;
	PullToRefreshListView attentionListView;
	private AttentionAdapter adapter;
	private Dialog loadingDialog;
	/**
	 * One-based page index sent to the server; load-more raises it before the request, and
	 * onRefresh or AttentionListTask lowers it again when that page cannot be fetched.
	 */
	private int pageNumber;
	private int pageSize;
	/**
	 * True while a pull gesture is waiting for data; AttentionListTask stops the pull animation
	 * only when this is set, then clears it.
	 */
	private boolean isRefreshing = false;

	/**
	 * 标记，是否是加载更多
	 */
	boolean isLoadingMore = false;

	/**
	 * 当前加载到列表第几位
	 */
	int loadCount = 0;

	/**
	 * 列表的数据集合
	 */
	private List<Map<String, Object>> attentionList;

	private String type; // 关注类型 0：全部；1：在线预约；2：图文咨询；3：在线问诊；4：线下上门；5：关注的医生
	private String doctorScheduleId = ""; // 专家门诊ID
	private String offlineOrderId = ""; // 线下加号的订单ID
	private String textPicOrderId = ""; // 图文咨询的ID
	/**
	 * The id FinishPayTask reports as paid; each payable tap copies one of the three ids above
	 * into it, or the row id for a video consult.
	 */
	private String orderId; // 费用订单ID
	private int payWay = 0; // 支付方式
	/**
	 * Filled from the PayActivity result extra dbalanceToPay and sent unchanged to the
	 * finish-payment request.
	 */
	private Double balanceToPay = 0.0; // 支付时使用余额
	/**
	 * Set before PayActivity opens, from the row or the fetched order, because the finish-payment
	 * request needs it after the payment screen returns.
	 */
	private String price = "0.0"; // 支付金额
	private String orderType = ""; // 订单类型为在线专家预约订单，传"sub",为线下加号付款，传"suboff"

	/**
	 * Re-read from the settings preferences in reloadList and onItemClick, so a login or logout
	 * made elsewhere takes effect on the next reload or tap.
	 */
	private boolean isLogin = false; // 登陆标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_attention_list);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the type extra into the type field; AttentionListTask sends that field as the list
	 * filter, so it must be set before any list request.
	 */
	@Override
	public void setTitleByType() {
		// 获取关注类型
		type = getIntent().getStringExtra("type");
		switch (type) {
		case "1": // 在线预约
			getString(R.string.mine_attention_type_onlinesubscribe);
			break;
		case "2": // 图文咨询
			getString(R.string.mine_attention_type_textpic);
			break;
		case "3": // 在线问诊
			getString(R.string.mine_attention_type_onlinevideo);
			break;
		case "4": // 线下上门
			getString(R.string.mine_attention_type_offline);
			break;
		case "5": // 关注的医生
			getString(R.string.mine_attention_type_focus);
			break;
		}
	}

	/**
	 * Handles both gestures of the list. When isLoadingMore is set, it requests the next page and
	 * keeps the rows it already has. Otherwise it reloads from page 1. Example: at pageNumber 2 a
	 * load-more asks for page 3; with no network it ends the pull at once and returns to 2, so the
	 * next attempt asks for page 3 again.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isLoadingMore) {// 加载更多
			isRefreshing = true;
			pageNumber += 1;

			// 从服务器获取数据
			if (NetworkHelper.isNetworkAvailable(context)) {
				new AttentionListTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetworkToast(context);
				isRefreshing = false;
				attentionListView.onRefreshComplete();
				pageNumber -= 1;
			}
		} else {// 刷新列表
			// A pull-down refresh always restarts at page 1 with 20 rows, whatever the preferences
			// held.
			pageNumber = 1;
			pageSize = 20;
			isRefreshing = true;

			// 从服务器获取数据
			if (NetworkHelper.isNetworkAvailable(context)) {
				// The list is cleared only when a request will really be sent, so an offline
				// refresh leaves the old rows on screen.
				attentionList.clear();
				new AttentionListTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetworkToast(context);
				isRefreshing = false;
				attentionListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void initView() {
		attentionListView = (PullToRefreshListView) findViewById(R.id.ptrlvMineAttentionList);
		// BOTH turns on the pull-down and pull-up gestures, and both arrive at onRefresh.
		attentionListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void initListener() {
		attentionListView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
		attentionListView.setOnRefreshListener(this);
		attentionListView.setOnScrollListener(new MineAttentionScrollListener(this));
	}

	@Override
	public void initData() {
		// Must run before reloadList or any click handler, since those use context, adapter,
		// attentionList and loadingDialog created here.
		context = this;

		adapter = new AttentionAdapter(context);
		attentionListView.setAdapter(adapter);

		SharedPreferences preferences = getSharedPreferences(
				AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Paging settings start from the settings preferences, defaulting to page 1 and 20 rows
		// when absent.
		pageNumber = preferences.getInt("page_number", 1);
		pageSize = preferences.getInt("page_size", 20);
		isLogin = preferences.getBoolean("is_login", false);

		// 创建加载对话框
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		attentionList = new ArrayList<Map<String, Object>>();

		// 数据由 MessageFragment.onResume 调用 reloadList 加载；这里再加载一次会让每行出现两次
	}

	/**
	 * 加载列表
	 */
	public void reloadList() {
		SharedPreferences preferences = getSharedPreferences(
				AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		isLogin = preferences.getBoolean("is_login", false);

		if (isLogin) {
			attentionList.clear();

			// 从服务器获取数据
			if (NetworkHelper.isNetworkAvailable(context)) {
				new AttentionListTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetworkToast(context);
			}
		} else {
			// When logged out, an empty list goes to the adapter so rows fetched for an earlier
			// session disappear.
			attentionList.clear();
			adapter.setData(attentionList);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back area is handled; clicks from any other view id are ignored.
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		}
	}

	// 接收支付界面返回的结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three request codes match the three PayActivity launches: 3 from a video-consult
		// tap, 1 from OfflineScheduleTask and 2 from OnlineScheduleTask. Each case reads the same
		// extras and differs only in the orderType it sets. A result other than RESULT_OK is
		// ignored, and the shared payment fields keep their earlier values.
		switch (requestCode) {
		case 3: // 在线视频问诊，（线上问诊）；不用 0：IndexActivity 把结果发给每个 fragment，首页把 0 当作扫码结果
			if (resultCode == RESULT_OK) {
				// With RESULT_OK the result Intent is expected to carry extras; payWay and
				// dbalanceToPay are read from them.
				payWay = data.getExtras().getInt("payWay");
				balanceToPay = data.getExtras().getDouble("dbalanceToPay");
				orderType = "";

				// 支付成功后，完成订单的其他操作
				if (NetworkHelper.isNetworkAvailable(context)) {
					new FinishPayTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					ToastUtil.showNoNetworkToast(context);
				}
			}
			break;
		case 1: // 线下加号时
			if (resultCode == RESULT_OK) {
				payWay = data.getExtras().getInt("payWay");
				balanceToPay = data.getExtras().getDouble("dbalanceToPay");
				orderType = "suboff";

				// 支付成功后，完成订单的其他操作
				if (NetworkHelper.isNetworkAvailable(context)) {
					new FinishPayTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					ToastUtil.showNoNetworkToast(context);
				}
			}
			break;
		case 2: // 专家门诊付款时
			if (resultCode == RESULT_OK) {
				payWay = data.getExtras().getInt("payWay");
				balanceToPay = data.getExtras().getDouble("dbalanceToPay");
				orderType = "sub";

				// 支付成功后，完成订单的其他操作
				if (NetworkHelper.isNetworkAvailable(context)) {
					new FinishPayTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					ToastUtil.showNoNetworkToast(context);
				}
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		/*
		 * 根据类型和状态跳转到付款、详情或聊天界面
		 */

		SharedPreferences preferences = getSharedPreferences(
				AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Login state is checked on each tap, because a logged-out user is sent to the login
		// screen instead of any order flow.
		isLogin = preferences.getBoolean("is_login", false);
		if (isLogin) {
			// Row data sits at position - 1 because the pull-to-refresh list counts its header row
			// as position 0. The row's STYPE is compared with the display strings of the type
			// resources, not with the type codes.
			String stype = attentionList.get(position - 1).get("STYPE")
					.toString();
			// This check is a separate if, not part of the chain below. Example: an offline row
			// with status 待支付 starts OfflineScheduleTask; the chain then runs, but its status test
			// fails and its other type tests do not match, so nothing else happens.
			if (stype.equals(getString(R.string.mine_attention_type_offline))
					&& attentionList.get(position - 1).get("STATUS1")
							.toString().equals("待支付")) { // 线下上门，状态为待支付
				offlineOrderId = attentionList.get(position - 1).get("ID")
						.toString();
				orderId = offlineOrderId;

				new OfflineScheduleTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			if (stype.equals(getString(R.string.mine_attention_type_offline))
					&& attentionList.get(position - 1).get("STATUS1")
							.toString().equals("付款完成，待诊疗")) {
				// An offline order that is already paid opens its detail screen, identified by the
				// row ID, and starts no payment.
				Intent intent = new Intent(context,
						MineOfflineRegisterDetail.class);
				intent.putExtra("id", attentionList.get(position - 1).get("ID")
						.toString());
				startActivity(intent);
			} else if (stype
					.equals(getString(R.string.mine_attention_type_textpic))) { // 图文咨询
				// Text-and-picture rows open the chat whatever their status, after
				// TextPicConsultTask fetches the consultation record.
				textPicOrderId = attentionList.get(position - 1).get("ID")
						.toString();
				orderId = textPicOrderId;

				// 从服务器获取数据
				new TextPicConsultTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (stype
					.equals(getString(R.string.mine_attention_type_onlinesubscribe))
					&& attentionList.get(position - 1).get("STATUS1")
							.toString().equals("未付款")) { // 专家预约，状态为未付款
				// Only unpaid expert bookings lead anywhere; a booking with any other status does
				// nothing when tapped.
				doctorScheduleId = attentionList.get(position - 1).get("ID")
						.toString();
				orderId = doctorScheduleId;

				new OnlineScheduleTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (stype
					.equals(getString(R.string.mine_attention_type_onlinevideo))) { // 远程问诊
				// A video consult skips the detail request: the id, price and doctor name are
				// taken straight from the row, and price and orderId are stored for the
				// finish-payment request.
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("id", attentionList.get(position - 1).get("ID")
						.toString());
				intent.putExtra("name", "在线诊疗");

				// 设置订单描述
				String describe = attentionList.get(position - 1)
						.get("DOCTOR_NAME").toString();
				describe += "医生视频诊疗费用";

				intent.putExtra("describe", describe);
				intent.putExtra("price", attentionList.get(position - 1)
						.get("PRICE").toString());
				price = attentionList.get(position - 1).get("PRICE").toString();
				orderId = attentionList.get(position - 1).get("ID").toString();
				// Started from the parent activity, so the result goes there under request code 3
				// and reaches onActivityResult only through it.
				getParent().startActivityForResult(intent, 3);
			}
		} else {
			ToastUtil.showToast(context, "请先登录");
			// The list is left as it is; the user returns to it after logging in elsewhere.
			startActivity(new Intent(context, UserLoginActivity.class));
		}
	}

	/**
	 * 我的提醒列表
	 */
	private class AttentionListTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * The loading dialog stays up until onPostExecute dismisses it, on success and on failure
		 * alike.
		 */
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The request body carries the stored user id, defaulting to an empty string when
			// absent, with the current page, page size and type filter.
			String serverUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/User_GetAttentionList";
			SharedPreferences preferences = getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String user_id = preferences.getString("user_id", "");

			NetworkHelper helper = new NetworkHelper();
			String jsonString = null;
			try {
				JSONObject root = new JSONObject();
				root.put("ID", user_id);
				root.put("pageNumber", pageNumber);
				root.put("pageSize", pageSize);
				root.put("type", type);

				// 请求服务器
				AppLog.debug("我的提醒地址: " + serverUrl + ", 参数: "
						+ root.toString());
				// An IOException or JSONException leaves jsonString null, which onPostExecute
				// treats as a failed request.
				jsonString = helper.postJson(serverUrl, root.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的提醒JSON数据: " + jsonString);

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			// A blank response or an empty parse both step pageNumber back, but never below 1.
			// Example: page 3 comes back empty, so pageNumber returns to 2 and the next load-more
			// asks for page 3 again.
			if (ValidateUtils.isNotBlank(result)) {
				// 解析json
				List<Map<String, Object>> mineList = new JsonParser()
						.parseNested(result, null, "data",
								ScheduleFields.scheduleColumns,
								ScheduleFields.scheduleColumnsAlt);
				if (ValidateUtils.isNotEmptyList(mineList)) {
					for (int i = 0; i < mineList.size(); i++) {
						Map<String, Object> map = mineList.get(i);
						// Rows are appended, not replaced. Each fresh load clears attentionList
						// before the task starts, so the list holds every page fetched since then.
						attentionList.add(map);
					}
				} else {
					if (pageNumber > 1) {
						pageNumber -= 1;
					}
					AppLog.debug("我的预约json数据解析错误");
				}
			} else {
				if (pageNumber > 1) {
					pageNumber -= 1;
				}

				ToastUtil.showRequestFailedToast(context);
			}
			// The adapter gets the list even after a failure, so a list cleared before a failed
			// request shows as empty.
			adapter.setData(attentionList);

			// Only a load started by a pull gesture or after a payment sets isRefreshing, so only
			// those stop the list's pull animation here.
			if (isRefreshing) {
				isRefreshing = false;
				attentionListView.onRefreshComplete();
			}

			loadingDialog.dismiss();
		}
	}

	/**
	 * 专家预约详情
	 */
	private class OnlineScheduleTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Fetches the expert booking named by doctorScheduleId and opens PayActivity for the first
		 * order returned, under request code 2.
		 */
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/DoctorSchedule_SubscribeInfo";

			NetworkHelper helper = new NetworkHelper();
			String jsonString = null;
			try {
				JSONObject root = new JSONObject();
				root.put("ID", doctorScheduleId);

				// 请求服务器
				AppLog.debug("我的提醒地址: " + serverUrl + ", 参数: "
						+ root.toString());
				jsonString = helper.postJson(serverUrl, root.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的提醒JSON数据: " + jsonString);

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				// 解析json
				List<Map<String, Object>> orderList = new JsonParser()
						.parseNested(result, null, "data",
								ScheduleColumns.patientOrderColumns,
								ScheduleColumns.patientOrderListColumns);
				if (ValidateUtils.isNotEmptyList(orderList)) {
					Map<String, Object> order = orderList.get(0);
					// Kept in the shared field because FinishPayTask sends it once PayActivity
					// returns.
					price = order.get("Price").toString();

					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("id", order.get("Id").toString());
					intent.putExtra("name", "专家预约");

					// 设置订单描述
					String describe = "预约医生"
							+ order.get("DoctorName").toString() + "专家视频";
					intent.putExtra("describe", describe);
					intent.putExtra("price", order.get("Price").toString());
					// Request code 2 makes onActivityResult mark the order type as sub.
					getParent().startActivityForResult(intent, 2);
				} else {
					ToastUtil.showToast(context, "获取信息失败，请稍后再试");
				}
			} else {
				ToastUtil.showRequestFailedToast(context);
			}

			loadingDialog.dismiss();
		}
	}

	/**
	 * 线下加号详情
	 */
	private class OfflineScheduleTask extends
			AsyncTask<String, Integer, String> {
		/**
		 * Same flow as the expert booking, but for offlineOrderId against the offline endpoint. It
		 * opens PayActivity under request code 1, which onActivityResult maps to order type
		 * suboff.
		 */
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/DoctorOfflineSchedule_SubscribeInfo";

			NetworkHelper helper = new NetworkHelper();
			String jsonString = null;
			try {
				JSONObject root = new JSONObject();
				root.put("ID", offlineOrderId);

				// 请求服务器
				AppLog.debug("我的提醒地址: " + serverUrl + ", 参数: "
						+ root.toString());
				jsonString = helper.postJson(serverUrl, root.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的提醒JSON数据: " + jsonString);

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				// 解析json
				List<Map<String, Object>> orderList = new JsonParser()
						.parseNested(result, null, "data",
								ScheduleColumns.patientOrderColumns,
								ScheduleColumns.patientOrderListColumns);
				if (ValidateUtils.isNotEmptyList(orderList)) {
					Map<String, Object> order = orderList.get(0);
					price = order.get("Price").toString();

					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("id", order.get("Id").toString());
					intent.putExtra("name", "线下加号");

					// 设置订单描述
					String describe = "预约医生"
							+ order.get("DoctorName").toString() + "专家面诊";
					intent.putExtra("describe", describe);
					intent.putExtra("price", order.get("Price").toString());
					getParent().startActivityForResult(intent, 1);
				} else {
					ToastUtil.showToast(context, "获取信息失败，请稍后再试");
				}
			} else {
				ToastUtil.showRequestFailedToast(context);
			}

			loadingDialog.dismiss();
		}
	}

	/**
	 * 图文咨询
	 */
	private class TextPicConsultTask extends AsyncTask<String, Integer, String> {
		/**
		 * Fetches the consultation behind textPicOrderId for the stored user and opens the chat
		 * screen from the first record returned.
		 */
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/QuestionReplay_GetMyQuestionInfo";

			SharedPreferences preferences = getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String user_id = preferences.getString("user_id", "");

			NetworkHelper helper = new NetworkHelper();
			String jsonString = null;
			try {
				JSONObject root = new JSONObject();
				root.put("order_id", textPicOrderId);
				root.put("ID", user_id);

				// 请求服务器
				AppLog.debug("我的提醒地址: " + serverUrl + ", 参数: "
						+ root.toString());
				jsonString = helper.postJson(serverUrl, root.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的提醒JSON数据: " + jsonString);

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				// 解析json
				List<Map<String, Object>> resultList = new JsonParser()
						.parseNested(result, null, "data",
								QuestionColumns.consultColumns,
								QuestionColumns.consultListColumns);
				if (ValidateUtils.isNotEmptyList(resultList)) {
					Map<String, Object> map = resultList.get(0);

					// 读取当前用户信息
					SharedPreferences preferences = getSharedPreferences(
							AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
					// User id and real name come from the same user preferences the request used,
					// and they identify the customer side of the chat.
					String user_id = preferences.getString("user_id", "");
					String real_name = preferences.getString("real_name", "");

					Intent intent = new Intent(context, TextPicChatActivity.class);

					// 把咨询信息和用户信息传递给聊天界面
					intent.putExtra("attentionID", map.get("ConsultId")
							.toString());
					intent.putExtra("customer_name", real_name);
					intent.putExtra("doctor_name", map.get("Doctor").toString());
					intent.putExtra("customer_id", user_id);
					intent.putExtra("doctor_id", map.get("DoctorId").toString());
					// The chat screen is opened without list-row context, so stype, status1, line1
					// and line2 are passed as empty strings.
					intent.putExtra("stype", "");
					intent.putExtra("status1", "");
					intent.putExtra("update_time", map.get("CreateTime")
							.toString());
					intent.putExtra("line1", "");
					intent.putExtra("line2", "");

					startActivity(intent);
				} else {
					ToastUtil.showToast(context, "获取信息失败，请稍后再试");
				}
			} else {
				ToastUtil.showRequestFailedToast(context);
			}

			loadingDialog.dismiss();
		}
	}

	/**
	 * 支付完成后通知服务器完成订单
	 */
	private class FinishPayTask extends AsyncTask<String, Integer, String> {
		/**
		 * Expects orderId and price from the tap or detail task, and payWay, balanceToPay and
		 * orderType from onActivityResult; all of them must be set before this task starts.
		 */
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/PatientPlatform_APPOrderFinshPay";
			SharedPreferences preferences = getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String user_id = preferences.getString("user_id", "");

			NetworkHelper helper = new NetworkHelper();
			String jsonString = null;
			try {
				JSONObject root = new JSONObject();
				root.put("ord", orderId);
				root.put("otype", orderType);
				root.put("way", payWay);
				root.put("userID", user_id);
				root.put("price", price);
				root.put("dbalanceToPay", balanceToPay);

				// 请求服务器
				AppLog.debug("缴费地址: " + serverUrl + ", 参数: " + root.toString());
				jsonString = helper.postJson(serverUrl, root.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("缴费JSON数据: " + jsonString);

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				// The reply's success flag decides the outcome; its msg text is only shown when
				// payment completion fails.
				boolean isDone = new JsonParser().getBooleanWithLog(result,
						"success");
				String msg = new JsonParser().getStringWithLog(result, "msg");

				if (isDone) {
					ToastUtil.showToast(context, "支付成功");
					// After a successful payment the list reloads as a fresh refresh from page 1.
					// Setting isRefreshing makes AttentionListTask stop any pull animation when it
					// finishes.
					pageNumber = 1;
					pageSize = 20;
					isRefreshing = true;

					// 从服务器获取数据
					if (NetworkHelper.isNetworkAvailable(context)) {
						attentionList.clear();
						new AttentionListTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						ToastUtil.showNoNetworkToast(context);
					}
				} else {
					// The server's message explains why the order could not be finished; the list
					// is not reloaded.
					ToastUtil.showToast(context, msg);
				}
			} else {
				// A blank response means the request itself failed, which is why the
				// request-failed toast is shown.
				ToastUtil.showRequestFailed(context);
			}

			loadingDialog.dismiss();
		}
	}

}
