/*
 * Runs the screen for booking an offline add-on appointment with one doctor and then paying for
 * it. initData reads the doctor id from the intent and the patient name and phone from
 * preferences. It then starts DoctorDetailTask and ScheduleListTask side by side: the first fills
 * the doctor header, and the second feeds buildScheduleTable, which groups schedule rows by date
 * into scheduleByDay for showDaySchedule to draw one day at a time. The arrows move dayIndex, and
 * tapping a morning or afternoon panel sets periodChoice. Confirm runs OfflineSubscribeTask, which
 * opens PayActivity with request code 0, and onActivityResult then runs PayOrderTask to confirm
 * the payment. The tasks read activity fields such as doctorId, dayIndex, periodChoice and orderId
 * from their background threads.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ListCache;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.columns.UserProfileFields;
import com.beltano.txpd.user.columns.ScheduleColumns;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线下加号
 *
 */
public class DoctorRegisterActivity2 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this activity in initData; the tasks use it for toasts, and PayOrderTask casts it
	 * back to this class to finish the screen.
	 */
	private Context context;
	/**
	 * Shared by PayOrderTask, ScheduleListTask and DoctorDetailTask, each of which shows it before
	 * its request and dismisses it afterwards; at startup two of them run at once, so whichever
	 * finishes first hides it.
	 */
	private Dialog loadingDialog;
	/**
	 * Used only by OfflineSubscribeTask, which dismisses it as soon as its response arrives.
	 */
	private Dialog submitDialog;

	/**
	 * Built in initData from editDialogView, so initViews must already have inflated that view by
	 * then.
	 */
	private Dialog editDialog;
	private View editDialogView;

	private TextView titleLeftView;
	private TextView titleNameView;
	private LinearLayout titleLeftLayout;
	
	// 医生信息
	private List<Map<String, Object>> doctorDetailList;
	
	private CircleImageView doctorPhotoView;
	private TextView doctorNameView;
	private TextView doctorJobView;
	private TextView doctorHospitalView;
	private TextView doctorOfficeView;
	
	// 选择日期
	private List<List<Map<String, Object>>> scheduleByDay;
	private ImageView dateLeftArrow;	// 日期左箭头
	private TextView dateView;	// 日期
	private ImageView dateRightArrow;	// 日期右箭头
	
	//上午
	private RelativeLayout morningLayout;
	private ImageView morningSelectImage;
	private TextView morningStartView;
	private TextView morningEndView;
	private TextView morningCountView;
	private TextView morningSurplusView;
	private TextView morningFeeView;
	
	// 下午
	private RelativeLayout afternoonLayout;
	private ImageView afternoonSelectImage;
	private TextView afternoonStartView;
	private TextView afternoonEndView;
	private TextView afternoonCountView;
	private TextView afternoonSurplusView;
	private TextView afternoonFeeView;
	// 地址
	private TextView address1View;
	private TextView address2View;
	
	private TextView confirmView;
	
	// 就诊人信息
	private RelativeLayout editInfoLayout;
	private TextView nameView;
	private TextView sexView;
	private TextView ageView;
	private TextView phoneView;
	
	// 编辑就诊人姓名、性别、年龄、电话
	private EditText editNameInput;
	private LinearLayout editSexLayout;
	private LinearLayout editManLayout;
	private ImageView editManImage;
	private LinearLayout editGirlLayout;
	private ImageView editGirlImage;
	private EditText editAgeInput;
	private EditText editPhoneInput;
	private TextView editConfirmView;
	private TextView editCancelView;
	
	// 病症名称、描述
	private EditText diseaseNameInput;
	private EditText diseaseDescInput;
	/**
	 * Copied from the two inputs only when confirm is tapped, just before OfflineSubscribeTask
	 * reads them as DISEASE and CONTENT.
	 */
	private String diseaseName = "";
	private String diseaseDesc = "";
	
	// 医生信息
	private String doctorId;	// 医生id
	private String doctorName = "";	// 医生姓名
	private String realName = "";	// 患者姓名
	private String mobilePhone;	// 患者电话
	/**
	 * 1 for man and 0 for woman, as set by the sex choices in the edit dialog; it defaults to 0,
	 * so confirming without picking shows 女.
	 */
	private int patientSex;	// 患者性别
	/**
	 * Stays 0 and is sent as AGE in that state until the edit dialog is confirmed.
	 */
	private int patientAge;	// 患者年龄
	/**
	 * Compared with each row's NowHour; equal means morning, and any other value is handled as
	 * afternoon.
	 */
	private String noonCode = "0";	// 上午、下午区分
	/**
	 * "2" means no period is picked, "0" morning and "1" afternoon; showDaySchedule resets it to
	 * "2", confirm refuses "2", and OfflineSubscribeTask matches it against NowHour.
	 */
	private String periodChoice = "2";	// 时间段，上午下午区分
	/**
	 * Sent as WAY in the subscribe request.
	 */
	private int payWay = 1;	// 支付类型
	/**
	 * Index into scheduleByDay; the arrow handlers keep it between 0 and size minus 1.
	 */
	private int dayIndex = 0;	// 选择日期
	/**
	 * Sent with the schedule request; nothing in this class changes it from 1.
	 */
	private int pageNumber = 1;	// 页码
	/**
	 * Overwritten by OfflineSubscribeTask with the matched slot's RegisteredFee, then passed to
	 * PayActivity and sent by PayOrderTask.
	 */
	private String priceText = "0.0";	// 挂号费
	
	/**
	 * Filled from the subscribe response on success and sent by PayOrderTask as "ord".
	 */
	private String orderId;	// 订单id
	
	/**
	 * This and balanceToPay come from the PayActivity result extras in onActivityResult.
	 */
	private int payWayChoice = 0;	// 支付类型
	private Double balanceToPay = 0.0;

	/**
	 * Confirms payment of orderId on the server, sending otype "suboff" along with the pay way and
	 * balance returned by PayActivity.
	 */
	private class PayOrderTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String payOrderUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/PatientPlatform_APPOrderFinshPay";
			String responseResult = null;
			SharedPreferences prefs = getSharedPreferences(
					AppConfig.USER_INFO_PREF, 0);
			// An empty string is sent if no user id is stored.
			String userId = prefs.getString("user_id", "");
			NetworkHelper netHelper = new NetworkHelper();

			try {
				JSONObject infoJsonObject = new JSONObject();
				infoJsonObject.put("ord", orderId);
				infoJsonObject.put("otype", "suboff");
				infoJsonObject.put("way", payWayChoice);
				infoJsonObject.put("userID", userId);
				infoJsonObject.put("price", priceText);
				infoJsonObject.put("dbalanceToPay", balanceToPay);
				
				AppLog.debug("缴费地址: " + payOrderUrl + ", 参数: "
						+ infoJsonObject.toString());

				// On IOException or JSONException responseResult stays null, and onPostExecute
				// handles that the same as a blank reply.
				responseResult = netHelper.post(payOrderUrl,
						infoJsonObject.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("缴费JSON数据: " + responseResult);

			return responseResult;
		}

		@Override
		protected void onPostExecute(String payOrderResult) {

			// A blank response closes the dialog and tells the user the payment was not confirmed.
			if (ValidateUtils.isNotBlank(payOrderResult)) {

				// The reply's "success" flag decides the outcome, and "msg" supplies the text
				// shown on failure.
				boolean isSuccess = (new JsonParser())
						.getBooleanWithLog(payOrderResult,
								"success");
				String errorMsg = (new JsonParser()).getStringWithLog(
						payOrderResult, "msg");
				if (isSuccess) {
					ToastUtil.showToast(context, "支付成功，请在约定时间前去就诊。");
					((DoctorRegisterActivity2) context).finish();
				} else {
					ToastUtil.showToast(context, errorMsg);
				}

			} else {
				ToastUtil.showToast(context, "支付确认失败，请检查网络后重试！");
			}

			// Reached on every path, so the dialog never stays up after this task.
			loadingDialog.dismiss();
		}

	}
	
	/**
	 * Fetches the doctor's offline schedule rows for doctorId and pageNumber, then hands them to
	 * buildScheduleTable.
	 */
	private class ScheduleListTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String scheduleListUrl = getResources().getString(
					R.string.server_url)
					+ "TerminalsApi/DoctorOfflineSchedule_ScheduleList";
			String responseResult = null;
			NetworkHelper netHelper = new NetworkHelper();

			try {
				JSONObject infoJsonObject = new JSONObject();
				infoJsonObject.put("ID", doctorId);
				infoJsonObject.put("pageNumber", pageNumber);

				AppLog.debug("线下挂号地址: " + scheduleListUrl + ", 参数: "
						+ infoJsonObject.toString());

				responseResult = netHelper.post(scheduleListUrl,
						infoJsonObject.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("线下挂号JSON数据: " + responseResult);

			return responseResult;
		}

		@Override
		protected void onPostExecute(String scheduleResult) {

			if (ValidateUtils.isNotBlank(scheduleResult)) {
				List<Map<String, Object>> scheduleList = new ArrayList<Map<String, Object>>();

				// Parses the "data" part of the reply into one map per schedule row, using the
				// ScheduleColumns lists.
				scheduleList = (new JsonParser()).parseNested(scheduleResult, null,
						"data", ScheduleColumns.scheduleColumns,
						ScheduleColumns.scheduleListColumns);

				// With no rows, or a blank reply in the else below, both period panels are hidden
				// and a no-data toast is shown.
				if (ValidateUtils.isNotEmptyList(scheduleList)) {
					buildScheduleTable(scheduleList);
				} else {
					morningLayout.setVisibility(View.GONE);
					afternoonLayout.setVisibility(View.GONE);
					ToastUtil.showNoData(context);
				}
			} else {
				morningLayout.setVisibility(View.GONE);
				afternoonLayout.setVisibility(View.GONE);
				ToastUtil.showNoData(context);
			}

			loadingDialog.dismiss();
		}

	}

	/**
	 * Loads the doctor's profile for doctorId together with the current user id, for the header
	 * and the session holders.
	 */
	private class DoctorDetailTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String doctorDetailUrl = getResources().getString(
					R.string.server_url)
					+ "TerminalsApi/Doctor_Detail";
			String responseResult = null;
			SharedPreferences prefs = getSharedPreferences(
					AppConfig.USER_INFO_PREF, 0);
			String userId = prefs.getString("user_id", "");
			NetworkHelper netHelper = new NetworkHelper();

			try {
				JSONObject infoJsonObject = new JSONObject();
				infoJsonObject.put("ID", doctorId);
				infoJsonObject.put("UID", userId);

				AppLog.debug("医生详情地址: " + doctorDetailUrl + ", 参数: "
						+ infoJsonObject.toString());

				responseResult = netHelper.post(doctorDetailUrl,
						infoJsonObject.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("医生详情JSON数据: " + responseResult);

			return responseResult;
		}

		@Override
		protected void onPostExecute(String doctorResult) {

			// A blank reply only dismisses the dialog, with no toast.
			if (ValidateUtils.isNotBlank(doctorResult)) {
				// The rows are kept in the field and in ListCache; fillDoctorInfo reads only the
				// first row.
				doctorDetailList = (new JsonParser()).parseNested(doctorResult,
						null, "data",
						UserProfileFields.doctorDetailColumns, UserProfileFields.doctorDetailColumnsAlt);

				if (ValidateUtils.isNotEmptyList(doctorDetailList)) {
					ListCache.getInstance().setItems(doctorDetailList);
					fillDoctorInfo();
				} else {
					ToastUtil.showNoData(context);
				}
			}

			loadingDialog.dismiss();
		}

	}
	
	/**
	 * Submits the booking for the chosen day and period, then sends the user to PayActivity with
	 * the new order id.
	 */
	private class OfflineSubscribeTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			submitDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String subscribeUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/DoctorOfflineSchedule_ToSubscribe";
			String responseResult = null;
			SharedPreferences prefs = getSharedPreferences(
					AppConfig.USER_INFO_PREF, 0);
			String userId = prefs.getString("user_id", "");
			
			String scheduleId = "";
			
			// Runs on the background thread and needs scheduleByDay to hold an entry at dayIndex.
			List<Map<String, Object>> settingList = scheduleByDay.get(dayIndex);
			if (ValidateUtils.isNotEmptyList(settingList)) {
				// Keeps the last row whose NowHour equals periodChoice. With periodChoice "1" and
				// rows {NowHour 0, Id A} and {NowHour 1, Id B, RegisteredFee 20}, it sends
				// SCHEDULEID B and PAYMONEY 20; if no row matches, scheduleId stays "" and
				// priceText keeps its earlier value.
				for (int i = 0; i < settingList.size(); i++) {
					String noonStatus = settingList.get(i).get("NowHour").toString();
					if (noonStatus.equalsIgnoreCase(periodChoice)) {
						scheduleId = settingList.get(i).get("Id").toString();
						priceText = settingList.get(i).get("RegisteredFee").toString();
					}
				}
			}

			NetworkHelper netHelper = new NetworkHelper();

			try {
				JSONObject infoJsonObject = new JSONObject();
				// Sent as an empty ID; the order id is taken from the reply's "id".
				infoJsonObject.put("ID", "");
				infoJsonObject.put("UID", userId);
				infoJsonObject.put("DID", doctorId);
				infoJsonObject.put("SCHEDULEID", scheduleId);
				infoJsonObject.put("NAME", realName);
				infoJsonObject.put("SEX", patientSex);
				infoJsonObject.put("AGE", patientAge);
				infoJsonObject.put("WAY", payWay);
				infoJsonObject.put("DISEASE", diseaseName);
				infoJsonObject.put("CONTENT", diseaseDesc);
				infoJsonObject.put("PAYMONEY", priceText);

				AppLog.debug("线下挂号申请: " + subscribeUrl + ", 参数: "
						+ infoJsonObject.toString());

				responseResult = netHelper.post(subscribeUrl,
						infoJsonObject.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("线下挂号JSON数据: " + responseResult);

			return responseResult;
		}

		@Override
		protected void onPostExecute(String subscribeResult) {
			
			// Dismissed before parsing, so both success and failure close it.
			submitDialog.dismiss();

			if (ValidateUtils.isNotBlank(subscribeResult)) {
				// Success is read from the boolean "data" key, not from "success" as in
				// PayOrderTask.
				boolean isSuccess = (new JsonParser()).getBooleanWithLog(subscribeResult,
						"data");
				
				String orderId = (new JsonParser()).getStringWithLog(subscribeResult,
								"id");
				if (isSuccess) {	
					// Locking the confirm button and the disease inputs stops the same form from
					// being submitted again once an order exists.
					confirmView.setEnabled(false);
					diseaseNameInput.setEnabled(false);
					diseaseDescInput.setEnabled(false);
					
					ToastUtil.showToast(context, "线下加号预约申请成功，请前去支付！");
					
					// The local orderId shadows the field, so the field is set through the
					// qualified name.
					DoctorRegisterActivity2.this.orderId = orderId;
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("id", orderId);
					intent.putExtra("name", "线下加号");
					intent.putExtra("describe", "预约医生" + doctorName + "线下加号");
					intent.putExtra("price", priceText);
					// Request code 0 is the only code onActivityResult acts on.
					startActivityForResult(intent, 0);
					
				} else {
					// The failure text is read from the "mag" key.
					String errorMsg = (new JsonParser()).getStringWithLog(subscribeResult,
							"mag");
					ToastUtil.showToast(context, "预约申请失败，" + errorMsg);
				}
			} else {
				ToastUtil.showToast(context, "线下挂号预约申请失败！");
			}
		}

	}

	/**
	 * 按日期把排班分组，每天一组，包含当天上午和下午的排班。
	 * 每组的第一条不一定是上午，有可能是下午。
	 * @param table
	 */
	private void buildScheduleTable(List<Map<String, Object>> table) {
		
		// Holds the date of the group started last. A row is skipped only when its date equals
		// that one, so rows of one date must be next to each other. For dates [D1, D1, D2], i=0
		// starts D1, i=1 is skipped and i=2 starts D2.
		String formateTime = "";
		
		// Each row that starts a new date becomes the first entry of a group, and an inner scan of
		// the whole table adds matching rows for that date.
		for (int i = 0; i < table.size(); i++) {
			List<Map<String, Object>> calendar = new ArrayList<Map<String, Object>>();
			
			String workDate = table.get(i).get("WorkDate").toString();
			if (!formateTime.equalsIgnoreCase(workDate)) {
				formateTime = workDate;
			} else {
				continue;
			}
			
			String noonStatus = table.get(i).get("NowHour").toString();
			
			AppLog.debug("上午下午: " + noonStatus);
			
			// 当前是上午
			if (noonStatus.equalsIgnoreCase(noonCode)) {
				// The empty HashMap is replaced at once, so each group holds the table's own row
				// maps. In this morning branch the inner scan adds every same-date row whose
				// NowHour is not "0".
				Map<String, Object> calendarMap = new HashMap<String, Object>();
				calendarMap = table.get(i);
				if (ValidateUtils.isNotEmptyMap(calendarMap)) {
					calendar.add(calendarMap);
				}

				// Rows with the same NowHour as row i, row i included, and rows of other dates are
				// passed over.
				for (int j = 0; j < table.size(); j++) {
					String timeTemp2 = table.get(j).get("WorkDate").toString();
					String noonStatusTemp = table.get(j).get("NowHour").toString();
					if (noonStatusTemp.equalsIgnoreCase(noonStatus)) {
						continue;
					}
					if (!timeTemp2.equalsIgnoreCase(formateTime)) {
						continue;
					} else {
						if (!noonStatusTemp.equalsIgnoreCase(noonCode)) {
							
							Map<String, Object> calendarMap2 = new HashMap<String, Object>();
							calendarMap2 = table.get(j);
							if (ValidateUtils.isNotEmptyMap(calendarMap2)) {
								calendar.add(calendarMap2);
							}
						}
					}
				}
			} else if (!noonStatus.equalsIgnoreCase(noonCode)) {
				// 当前是下午
				Map<String, Object> calendarMap = new HashMap<String, Object>();
				// In this afternoon branch the current row goes first, and the scan adds only
				// same-date rows whose NowHour is exactly "0". So [D1 NowHour 1, D1 NowHour 0]
				// yields a group with the afternoon row first, as the Javadoc above notes.
				calendarMap = table.get(i);
				if (ValidateUtils.isNotEmptyMap(calendarMap)) {
					calendar.add(calendarMap);
				}

				for (int j = 0; j < table.size(); j++) {
					String timeTemp2 = table.get(j).get("WorkDate").toString();
					String noonStatusTemp = table.get(j).get("NowHour").toString();
					if (noonStatusTemp.equalsIgnoreCase(noonStatus)) {
						continue;
					}
					if (!timeTemp2.equalsIgnoreCase(formateTime)) {
						continue;
					} else if (noonStatusTemp.equalsIgnoreCase("0")) {
						Map<String, Object> calendarMap2 = new HashMap<String, Object>();
						calendarMap2 = table.get(j);
						if (ValidateUtils.isNotEmptyMap(calendarMap2)) {
							calendar.add(calendarMap2);
						}
					}
				}
			}
			
			// Groups are appended, and nothing here clears scheduleByDay, so each day's position
			// is its order of first appearance.
			scheduleByDay.add(calendar);
			AppLog.debug("时间表: " + scheduleByDay.toString());
		}
		
		// Draws the current dayIndex, which is 0 on the first load.
		showDaySchedule(dayIndex);
	}
	
	/**
	 * 某日的上午下午排班
	 * @param showDayIndex
	 */
	private void showDaySchedule(int showDayIndex) {
		// The new list is replaced by the stored group, so showDayIndex must be a valid index into
		// scheduleByDay.
		List<Map<String, Object>> scheduleList = new ArrayList<Map<String, Object>>();
		
		scheduleList = scheduleByDay.get(showDayIndex);
		// Switching days clears the period choice and both ticks, so a period must be picked again
		// before confirm is accepted.
		periodChoice = "2";
		morningSelectImage.setVisibility(View.INVISIBLE);
		afternoonSelectImage.setVisibility(View.INVISIBLE);
		AppLog.debug("某一日期: " + showDayIndex + "," + scheduleList.toString());
		// 当天有排班
		if (ValidateUtils.isNotEmptyList(scheduleList)) {
			Map<String, Object> scheduleInfo = new HashMap<String, Object>();
			
			// Both panels start hidden, and only the periods present in the group are shown again;
			// a group of any size other than 1 or 2 leaves both hidden and the date text
			// unchanged.
			morningLayout.setVisibility(View.GONE);
			afternoonLayout.setVisibility(View.GONE);
			if (scheduleList.size() == 1) {
				String noonStatus = scheduleList.get(0).get("NowHour").toString();
				String registeredNum;	// 号源数量
				String takerNum;	// 已挂数量
				int surplus;
				int runNum;
				
				String startTime;
				String endTime;
				
				String registeredFee;	// 门诊费
				String address = "";
				String calenderTime = scheduleList.get(0).get("WorkDate").toString();
				// A one-row group fills only the panel for its period and leaves the other hidden.
				dateView.setText(calenderTime);
				if (noonStatus.equalsIgnoreCase(noonCode)) {
					scheduleInfo = scheduleList.get(0);
					if (ValidateUtils.isNotEmptyMap(scheduleInfo)) {
						morningLayout.setVisibility(View.VISIBLE);
						registeredNum = scheduleInfo.get("TotalNum").toString();
						takerNum = scheduleInfo.get("DoneNum").toString();
						// runNum is TotalNum and surplus is DoneNum. The count view shows DoneNum
						// and the surplus view shows TotalNum minus DoneNum, so TotalNum 20 and
						// DoneNum 5 show "5人" and "15人".
						runNum = ValidateUtils.parseInt(registeredNum);
						surplus = ValidateUtils.parseInt(takerNum);
						startTime = scheduleInfo.get("Start").toString();
						endTime = scheduleInfo.get("End").toString();
						registeredFee = scheduleInfo.get("RegisteredFee").toString();
						// The morning panel writes to address1View and the afternoon panel to
						// address2View.
						address = scheduleInfo.get("address").toString();
						
						morningStartView.setText(startTime);
						morningEndView.setText(endTime);
						morningCountView.setText(surplus + "人");
						morningSurplusView.setText((runNum - surplus) + "人");
						morningFeeView.setText(registeredFee + "元");
						address1View.setText(address);
					} else {
						morningLayout.setVisibility(View.GONE);
					}
				} else {
					if (!noonStatus.equalsIgnoreCase(noonCode)) {
						scheduleInfo = scheduleList.get(0);
						if (ValidateUtils.isNotEmptyMap(scheduleInfo)) {
							afternoonLayout.setVisibility(View.VISIBLE);
							registeredNum = scheduleInfo.get("TotalNum").toString();
							takerNum = scheduleInfo.get("DoneNum").toString();
							runNum = ValidateUtils.parseInt(registeredNum);
							surplus = ValidateUtils.parseInt(takerNum);
							startTime = scheduleInfo.get("Start").toString();
							endTime = scheduleInfo.get("End").toString();
							registeredFee = scheduleInfo.get("RegisteredFee").toString();
							address = scheduleInfo.get("address").toString();
							
							afternoonStartView.setText(startTime);
							afternoonEndView.setText(endTime);
							afternoonCountView.setText(surplus + "人");
							afternoonSurplusView.setText((runNum - surplus) + "人");
							afternoonFeeView.setText(registeredFee + "元");
							address2View.setText(address);
						} else {
							afternoonLayout.setVisibility(View.GONE);
						}
					}
				}
			} else if (scheduleList.size() == 2) {
				// Each row fills the panel for its own NowHour. Both rows share a date, so setting
				// dateView for each leaves the same text; if both rows are non-morning, the second
				// overwrites the afternoon panel.
				for (int i = 0; i < scheduleList.size(); i++) {
					
					String noonStatus = scheduleList.get(i).get("NowHour").toString();
					String registeredNum;	// 号源数量
					String takerNum;	// 已挂数量
					int surplus;
					int runNum;
					
					String startTime;
					String endTime;
					
					String registeredFee;	// 门诊费
					String address = "";
					String calendarTime = scheduleList.get(i).get("WorkDate").toString();
					dateView.setText(calendarTime);
					// 当前是上午
					if (noonStatus.equalsIgnoreCase(noonCode)) {
						
						scheduleInfo = scheduleList.get(i);
						if (ValidateUtils.isNotEmptyMap(scheduleInfo)) {
							morningLayout.setVisibility(View.VISIBLE);
							registeredNum = scheduleInfo.get("TotalNum").toString();
							takerNum = scheduleInfo.get("DoneNum").toString();
							runNum = ValidateUtils.parseInt(registeredNum);
							surplus = ValidateUtils.parseInt(takerNum);
							startTime = scheduleInfo.get("Start").toString();
							endTime = scheduleInfo.get("End").toString();
							registeredFee = scheduleInfo.get("RegisteredFee").toString();
							address = scheduleInfo.get("address").toString();
							
							morningStartView.setText(startTime);
							morningEndView.setText(endTime);
							morningCountView.setText(surplus + "人");
							morningSurplusView.setText((runNum - surplus) + "人");
							morningFeeView.setText(registeredFee + "元");
							address1View.setText(address);
						} else {
							morningLayout.setVisibility(View.GONE);
						}
					} else {
						if (!noonStatus.equalsIgnoreCase(noonCode)) {
							
							scheduleInfo = scheduleList.get(i);
							if (ValidateUtils.isNotEmptyMap(scheduleInfo)) {
								afternoonLayout.setVisibility(View.VISIBLE);
								registeredNum = scheduleInfo.get("TotalNum").toString();
								takerNum = scheduleInfo.get("DoneNum").toString();
								runNum = ValidateUtils.parseInt(registeredNum);
								surplus = ValidateUtils.parseInt(takerNum);
								startTime = scheduleInfo.get("Start").toString();
								endTime = scheduleInfo.get("End").toString();
								registeredFee = scheduleInfo.get("RegisteredFee").toString();
								address = scheduleInfo.get("address").toString();
								
								afternoonStartView.setText(startTime);
								afternoonEndView.setText(endTime);
								afternoonCountView.setText(surplus + "人");
								afternoonSurplusView.setText((runNum - surplus) + "人");
								afternoonFeeView.setText(registeredFee + "元");
								address2View.setText(address);
							} else {
								afternoonLayout.setVisibility(View.GONE);
							}
						}
					}
					
				}
			}
		} else {
			// An empty group blanks the date and hides both panels.
			dateView.setText("");
			morningLayout.setVisibility(View.GONE);
			afternoonLayout.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Copies the first detail row into the DoctorSelection and UserSession holders, then fills the
	 * header from UserSession.
	 */
	private void fillDoctorInfo() {
		DoctorSelection.setId(
				doctorDetailList.get(0).get(
						"Id").toString());
		DoctorSelection.setRealName(
				doctorDetailList.get(0).get(
						"RealName").toString());
		DoctorSelection.setPositionName(
				doctorDetailList.get(0).get(
						"PositionName").toString());
		DoctorSelection.setPhotoUrl(
				doctorDetailList.get(0).get(
						"PhotoUrl").toString());
		DoctorSelection.setHospitalName(
				doctorDetailList.get(0).get(
						"HospitalName").toString());
		DoctorSelection.setDepartmentId(
				doctorDetailList.get(0).get(
						"DepartmentId").toString());
		DoctorSelection.setDepartmentName(
				doctorDetailList.get(0).get(
						"DepartmentName").toString());
		DoctorSelection.setRoomId(
				doctorDetailList.get(0).get(
						"RoomId").toString());
		AppLog.debug("医生头像:"
				+ doctorDetailList.get(0).get("PhotoUrl"));
		
		// Replaces the id from the intent with the one in the reply, so OfflineSubscribeTask sends
		// this value as DID.
		doctorId = doctorDetailList.get(0).get("Id")
				.toString();
		UserSession.setDoctorId(doctorId);
		UserSession
				.setDepartmentId(doctorDetailList.get(0).get(
						"DepartmentId")
						.toString());
		UserSession
				.setPhotoUrl(doctorDetailList.get(0).get(
						"PhotoUrl")
						.toString());
		UserSession
				.setRealName(doctorDetailList.get(0).get(
						"RealName")
						.toString());
		UserSession
				.setPositionName(doctorDetailList.get(0).get(
						"PositionName")
						.toString());
		UserSession
				.setHospitalName(doctorDetailList.get(0).get(
						"HospitalName")
						.toString());
		UserSession.setDepartmentName(doctorDetailList.get(0).get(
				"DepartmentName").toString());
		
		// Loaded asynchronously by Universal Image Loader into the round photo view.
		ImageLoader.getInstance().displayImage(UserSession.getPhotoUrl(),
				doctorPhotoView);
		
		// Kept for the description that OfflineSubscribeTask passes to PayActivity.
		doctorName = UserSession.getRealName();
		doctorNameView.setText(doctorName);
		doctorJobView.setText(UserSession.getPositionName());
		doctorHospitalView.setText(UserSession.getHospitalName());
		doctorOfficeView.setText(UserSession.getDepartmentName());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctor_register);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Code 0 comes from OfflineSubscribeTask. If PayActivity returns anything other than
		// RESULT_OK, no confirmation is sent and the confirm button stays disabled.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// These extras are stored in fields because PayOrderTask reads them on its
				// background thread.
				payWayChoice = data.getExtras().getInt("payWay");
				balanceToPay = data.getExtras().getDouble("dbalanceToPay");
				if (NetworkHelper.isNetworkAvailable(context)) {
					new PayOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					ToastUtil.showNetworkUnavailable(context);
				}

			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void initTitleBar() {

		// The title bar's back area is llTitleLeft, which onClick handles by finishing the screen.
		titleLeftView = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameView = (TextView) findViewById(R.id.tvTitleName);
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);

		titleLeftView.setText("返回");
		titleNameView.setText("专家面诊");
	}

	@Override
	public void initViews() {
		
		doctorPhotoView = (CircleImageView) findViewById(R.id.ivAppiintmentDatePhoto);
		doctorNameView = (TextView) findViewById(R.id.tvAppiintmentDateName);
		doctorJobView = (TextView) findViewById(R.id.tvAppiintmentDateJob);
		doctorHospitalView = (TextView) findViewById(R.id.tvAppiintmentDateHospital);
		doctorOfficeView = (TextView) findViewById(R.id.tvAppiintmentDateOffice);
		
		dateLeftArrow = (ImageView) findViewById(R.id.ivAppiintmentDateLeft);
		dateView = (TextView) findViewById(R.id.tvAppiintmentDateDate);
		dateRightArrow = (ImageView) findViewById(R.id.ivAppiintmentDateRight);
		
		morningLayout = (RelativeLayout) findViewById(R.id.rlAppiintmentDateMorning);
		morningSelectImage = (ImageView) findViewById(R.id.ivAppiintmentDateMorningSelect);
		morningStartView = (TextView) findViewById(R.id.tvAppiintmentDateMorningStart);
		morningEndView = (TextView) findViewById(R.id.tvAppiintmentDateMorningEnd);
		morningCountView = (TextView) findViewById(R.id.tvAppiintmentDateMorningCount);
		morningSurplusView = (TextView) findViewById(R.id.tvAppiintmentDateMorningSurplus);
		morningFeeView = (TextView) findViewById(R.id.tvAppiintmentDateMorningFee);
		
		afternoonLayout = (RelativeLayout) findViewById(R.id.rlAppiintmentDateAfternoon);
		afternoonSelectImage = (ImageView) findViewById(R.id.ivAppiintmentDateAfternoonSelect);
		afternoonStartView = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonStart);
		afternoonEndView = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonEnd);
		afternoonCountView = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonCount);
		afternoonSurplusView = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonSurplus);
		afternoonFeeView = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonFee);
		
		confirmView = (TextView) findViewById(R.id.tvAppiintmentDateConfirm);
		
		editInfoLayout = (RelativeLayout) findViewById(R.id.rlAppointmentEditInfo);
		nameView = (TextView) findViewById(R.id.tvAppoinmentUserName);
		sexView = (TextView) findViewById(R.id.tvAppoinmentUserSex);
		ageView = (TextView) findViewById(R.id.tvAppoinmentUserAge);
		phoneView = (TextView) findViewById(R.id.tvAppoinmentUserPhone);
		
		diseaseNameInput = (EditText) findViewById(R.id.etAppoinmentDiseaseName);
		diseaseDescInput = (EditText) findViewById(R.id.etAppoinmentDiseaseDesc);
		
		// The disease inputs start enabled; only a successful subscribe disables them.
		diseaseNameInput.setEnabled(true);
		diseaseDescInput.setEnabled(true);
		
		// The dialog layout is inflated without a parent, so its child views are found through
		// editDialogView and not through the activity.
		editDialogView = View.inflate(this,
				R.layout.dialog_view_appointment_user, null);
		
		editNameInput = (EditText) editDialogView.findViewById(R.id.etAppointmentEditName);
		editSexLayout = (LinearLayout) editDialogView.findViewById(R.id.llAppointmentEditSex);
		editManLayout = (LinearLayout) editDialogView.findViewById(R.id.llAppointmentEditMan);
		editManImage = (ImageView) editDialogView.findViewById(R.id.ivAppointmentEditMan);
		editGirlLayout = (LinearLayout) editDialogView.findViewById(R.id.llAppointmentEditGirl);
		editGirlImage = (ImageView) editDialogView.findViewById(R.id.ivAppointmentEditGirl);
		editAgeInput = (EditText) editDialogView.findViewById(R.id.etAppointmentEditAge);
		editPhoneInput = (EditText) editDialogView.findViewById(R.id.etAppointmentEditPhone);
		editConfirmView = (TextView) editDialogView.findViewById(R.id.tvAppointmentConfirm);
		editCancelView = (TextView) editDialogView.findViewById(R.id.tvAppointmentCancel);
		
		address1View = (TextView) findViewById(R.id.tvAddress1);
		address2View = (TextView) findViewById(R.id.tvAddress2);
	}

	@Override
	public void bindListeners() {

		// Every listener here, including those on the dialog's own views, goes to the single
		// onClick switch below.
		titleLeftLayout.setOnClickListener(this);
		dateLeftArrow.setOnClickListener(this);
		dateRightArrow.setOnClickListener(this);
		morningLayout.setOnClickListener(this);
		afternoonLayout.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		
		editInfoLayout.setOnClickListener(this);
		editManLayout.setOnClickListener(this);
		editGirlLayout.setOnClickListener(this);
		editConfirmView.setOnClickListener(this);
		editCancelView.setOnClickListener(this);
	}

	@Override
	public void initData() {

		// Must be set before the dialogs and tasks below use context.
		context = this;
		
		// Created before ScheduleListTask starts, because buildScheduleTable appends to it.
		scheduleByDay = new ArrayList<List<Map<String, Object>>>();

		Intent areaIntent = getIntent();
		// Both progress dialogs are created once here and reused by every task.
		loadingDialog = (new ProgressDialogHelper(context))
				.showLoadingDialog();
		
		submitDialog = (new ProgressDialogHelper(context))
				.showUploadDialog();
		
		editDialog = new Dialog(context, R.style.viewDialog);
		editDialog.setContentView(editDialogView);
		editDialog.setCanceledOnTouchOutside(true);
		
		// This id is used by both startup requests; DoctorDetailTask may later replace it with the
		// id from the server.
		doctorId = areaIntent
				.getStringExtra("activity_intent_data_id");
		
		SharedPreferences prefs = getSharedPreferences(
				AppConfig.USER_INFO_PREF, 0);
		realName = prefs.getString("real_name", "");
		mobilePhone = prefs.getString("mobile_phone", "");
		
		nameView.setText(realName);
		// Masks a stored phone as its first three characters, "****", then characters 7 to 10, so
		// "12345678901" is shown as "123****8901".
		if (mobilePhone.length() > 0) {
			phoneView.setText(mobilePhone.subSequence(0, 3) + "****" + mobilePhone.substring(7, 11));
		}

		// Both tasks run on the thread pool and may finish in either order; each fills its own
		// part of the screen.
		if (NetworkHelper.isNetworkAvailable(context)) {
			new DoctorDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new ScheduleListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
		case R.id.ivAppiintmentDateLeft:
			// At index 0 the left arrow redraws day 0, but only once schedule groups exist.
			if (dayIndex > 0) {
				dayIndex -= 1;
				showDaySchedule(dayIndex);
			} else {
				dayIndex = 0;
				// 还没有排班数据时不切换
				if (!scheduleByDay.isEmpty()) {
					showDaySchedule(dayIndex);
				}
			}
			break;
		case R.id.ivAppiintmentDateRight:
			// The right arrow moves only while a next group exists, so dayIndex stays below
			// scheduleByDay.size().
			if (dayIndex + 1 < scheduleByDay.size()) {
				dayIndex += 1;
				showDaySchedule(dayIndex);
			}
			break;
		case R.id.rlAppiintmentDateMorning:
			// Tapping the morning panel again clears the choice; picking it hides the afternoon
			// tick so only one period is ever marked.
			if (morningSelectImage.getVisibility() == View.VISIBLE) {
				periodChoice = "2";
				morningSelectImage.setVisibility(View.INVISIBLE);
			} else {
				periodChoice = "0";
				afternoonSelectImage.setVisibility(View.INVISIBLE);
				morningSelectImage.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rlAppiintmentDateAfternoon:
			if (afternoonSelectImage.getVisibility() == View.VISIBLE) {
				periodChoice = "2";
				afternoonSelectImage.setVisibility(View.INVISIBLE);
			} else {
				// Only rows whose NowHour is exactly "1" match this choice in
				// OfflineSubscribeTask, even though any non-"0" row is drawn in the afternoon
				// panel.
				periodChoice = "1";
				afternoonSelectImage.setVisibility(View.VISIBLE);
				morningSelectImage.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.rlAppointmentEditInfo:
			editDialog.show();
			break;
		// The sex is stored at once, so it stays even if the dialog is then cancelled.
		case R.id.llAppointmentEditMan:
			editManImage.setVisibility(View.VISIBLE);
			editGirlImage.setVisibility(View.INVISIBLE);
			patientSex = 1;
			break;
		case R.id.llAppointmentEditGirl:
			editManImage.setVisibility(View.INVISIBLE);
			editGirlImage.setVisibility(View.VISIBLE);
			patientSex = 0;
			break;
		case R.id.tvAppointmentConfirm:
			// The name, phone and age are committed only when all three are non-blank; otherwise
			// the dialog stays open and a toast asks for all fields.
			String tempRealName = editNameInput.getText().toString();
			String tempMobilePhone = editPhoneInput.getText().toString();
			String tempAge = editAgeInput.getText().toString();
			
			if (ValidateUtils.isNotBlank(tempRealName) &&
					ValidateUtils.isNotBlank(tempMobilePhone) &&
					ValidateUtils.isNotBlank(tempAge)) {
				editDialog.dismiss();
				
				realName = tempRealName;
				mobilePhone = tempMobilePhone;
				patientAge = Integer.valueOf(tempAge);
				
				nameView.setText(realName);
				// The edited phone is shown in full, unlike the masked form set in initData.
				phoneView.setText(mobilePhone);
				ageView.setText("" + patientAge);
				if (patientSex == 1) {
					sexView.setText("男");
				} else {
					sexView.setText("女");
				}
				
			} else {
				ToastUtil.showToast(context, "请填写完整！");
			}
			
			break;
		case R.id.tvAppointmentCancel:
			editDialog.dismiss();
			break;
		case R.id.tvAppiintmentDateConfirm:
			// Confirm needs a network connection and a chosen period; the disease texts may be
			// empty and are read just before the task starts.
			if (NetworkHelper.isNetworkAvailable(context)) {
				if (periodChoice.equalsIgnoreCase("2")) {
					ToastUtil.showToast(context, "请选择预约时间");
				} else {
					diseaseName = diseaseNameInput.getText().toString();
					diseaseDesc = diseaseDescInput.getText().toString();
					new OfflineSubscribeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				ToastUtil.showNetworkUnavailable(context);
			}
			
			break;
		default:
			break;
		}

	}
	
}
