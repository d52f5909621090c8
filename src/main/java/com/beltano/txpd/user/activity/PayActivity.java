/*
 * Shows an order's name, description and price, loads the account balance, and lets the user pay
 * by WeChat or from the balance. Either way it ends with RESULT_OK and payWay 1 or 2. initData
 * clears the stored wxPayResult, registers the WeChat API, starts LoadTask and schedules
 * PayCountdownRunnable one second later. LoadTask refreshes the balance and also checks
 * wxPayResult, finishing as paid by WeChat when it reads 0. onDestroy removes the pending
 * countdown callback.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

/**
 * 功能：支付（微信支付或余额支付）
 * extras: id 订单编号, name 项目名称, describe 项目说明, price 金额。
 * 支付完成后返回 RESULT_OK，带 payWay（1 微信，2 余额）和 dbalanceToPay（余额支付的金额），
 * 由调用界面提交 PatientPlatform_APPOrderFinshPay，服务器核对并扣除余额。
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The countdown reads these fields (PayCountdownRunnable, PayTimeoutDialogListener).
	 */
	Context context;
	int countdownSeconds;
	TextView timeText;
	Handler handler;
	Runnable pollRunnable;
	/**
	 * When false, LoadTask.onPreExecute shows the loading dialog before the request; onDestroy
	 * clears it.
	 */
	boolean polling;

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;

	private TextView nameText;
	private TextView describeText;
	private TextView priceText;
	private TextView balanceText;
	private Button wechatButton;
	private Button balanceButton;
	private Dialog loadingDialog;

	/**
	 * Stays "" when the screen opens without extras; it is used both as the WeChat prepay id and
	 * as order_id in the balance request.
	 */
	private String orderId = "";
	private String price = "";
	/**
	 * Set from the "balance" key of each successful LoadTask response; it stays 0 until then, and
	 * the balance button compares the price against it.
	 */
	private double balance = 0;

	/**
	 * 与 WXPayEntryActivity 相同的应用编号
	 */
	private final String wechatAppId = "YOUR_WECHAT_APP_ID";
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay);
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("支付");
	}

	@Override
	public void initViews() {
		nameText = (TextView) findViewById(R.id.tvPayName);
		describeText = (TextView) findViewById(R.id.tvPayDescribe);
		priceText = (TextView) findViewById(R.id.tvPayPrice);
		balanceText = (TextView) findViewById(R.id.tvPayBalance);
		timeText = (TextView) findViewById(R.id.tvPayTime);
		wechatButton = (Button) findViewById(R.id.btnPayWechat);
		balanceButton = (Button) findViewById(R.id.btnPayBalance);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		balanceButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		// MineMoneyActivity opens this screen without extras (充值), so every extra may be absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getString("id", "");
			nameText.setText(bundle.getString("name"));
			describeText.setText(bundle.getString("describe"));
			price = bundle.getString("price", "");
		}
		// With no extras, price stays "" and only the ￥ sign is shown.
		priceText.setText("￥" + price);

		// A result stored by an earlier payment must not count for this one.
		getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE).edit()
				.putInt("wxPayResult", -1).commit();
		wxApi = WXAPIFactory.createWXAPI(context, wechatAppId);
		wxApi.registerApp(wechatAppId);

		// 倒计时五分钟，每三秒查询一次支付状态
		countdownSeconds = 300;
		// The label starts at "300秒".
		timeText.setText(countdownSeconds + "秒");
		handler = new Handler();
		pollRunnable = new PayCountdownRunnable(this);
		if (NetworkHelper.isNetworkAvailable(context)) {
			new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNetworkUnavailable(context);
		}
		// The first countdown tick comes one second later, whether or not LoadTask could be
		// started.
		handler.postDelayed(pollRunnable, 1000);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback stops further ticks after the screen is gone.
		handler.removeCallbacks(pollRunnable);
		polling = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		case R.id.btnPayWechat:
			payByWechat();
			break;
		case R.id.btnPayBalance:
			// The whole price is paid from the balance; the server checks and deducts it.
			if (balance < ValidateUtils.parseDouble(price)) {
				ToastUtil.showToast(context, "余额不足，请选择微信支付");
			} else {
				// Example: price "30" with a balance of 45.5 returns payWay 2 and dbalanceToPay
				// 30.0; with a balance of 20 the toast asks for WeChat instead.
				finishPaid(2, ValidateUtils.parseDouble(price));
			}
			break;
		}
	}

	/**
	 * 调起微信支付；结果由 WXPayEntryActivity 写入 SETTING_PREF 的 wxPayResult，LoadTask 读取
	 */
	private void payByWechat() {
		// Without the WeChat app installed, no request is built.
		if (!wxApi.isWXAppInstalled()) {
			ToastUtil.showToast(context, "请先安装微信");
			return;
		}
		PayReq req = new PayReq();
		req.appId = wechatAppId;
		// The order id is used as the prepay id.
		req.prepayId = orderId;
		req.packageValue = "Sign=WXPay";
		// A UUID string is 36 characters with four dashes, so the nonce is 32 hex characters.
		req.nonceStr = UUID.randomUUID().toString().replaceAll("-", "");
		// The timestamp is in whole seconds; for example, 1234567 ms becomes "1234".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// A true result only means the request was handed to WeChat; the payment outcome is read
		// later from wxPayResult.
		if (!wxApi.sendReq(req)) {
			ToastUtil.showToast(context, "微信支付失败");
		}
	}

	/**
	 * 返回支付方式和余额支付金额
	 */
	private void finishPaid(int payWay, double balanceToPay) {
		// The caller reads payWay and dbalanceToPay from this result and reports the payment
		// itself.
		Intent data = new Intent();
		data.putExtra("payWay", payWay);
		data.putExtra("dbalanceToPay", balanceToPay);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 查询账户余额和微信支付结果
	 */
	class LoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Only the first load shows the dialog; the countdown reloads quietly.
			if (!polling) {
				loadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null after an IOException or JSONException, so onPostExecute shows the
			// request-failed toast.
			String jsonData = null;
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/User_GetCouponCount";
			String userId = getSharedPreferences(AppConfig.USER_INFO_PREF,
					Context.MODE_PRIVATE).getString("user_id", "");
			NetworkHelper httpUtil = new NetworkHelper();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", userId);
				jsonObject.put("order_id", orderId);
				jsonObject.put("type", "");
				jsonObject.put("platform", "");
				jsonObject.put("price", ValidateUtils.parseDouble(price));
				AppLog.debug("地址: " + url + ", 参数: " + jsonObject.toString());
				jsonData = httpUtil.postJson(url, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("支付余额JSON数据: " + jsonData);
			return jsonData;
		}

		@Override
		protected void onPostExecute(String jsonData) {
			// The dialog is dismissed on every path, even when onPreExecute did not show it.
			loadingDialog.dismiss();
			if (ValidateUtils.isNotBlank(jsonData)) {
				String balanceString = new JsonParser().getStringWithLog(jsonData, "balance");
				// The balance text is shown exactly as received, while the parsed number is kept
				// for the balance button check.
				balance = ValidateUtils.parseDouble(balanceString);
				balanceText.setText("￥" + balanceString);
			} else {
				ToastUtil.showRequestFailed(context);
			}
			// 0 is written by WXPayEntryActivity when WeChat reports success.
			if (getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE)
					.getInt("wxPayResult", -1) == 0) {
				// A WeChat success returns payWay 1 with nothing taken from the balance, even when
				// the balance request itself failed.
				finishPaid(1, 0);
			}
		}
	}
}
