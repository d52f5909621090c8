/*
 * Shows one doctor's offline clinic schedule a day at a time and books the chosen morning or
 * afternoon slot for a patient. initData fills the doctor header from the first ListCache item,
 * reads the user's name and phone from shared preferences and starts LoadScheduleTask. That task's
 * rows are grouped by buildDaySchedules into scheduleDays, one entry per work date, and
 * showDaySchedule renders the entry at currentDayIndex. Clicks on the arrows, the period rows and
 * the patient dialog change currentDayIndex, selectedPeriod and the patient fields, which
 * SubmitScheduleTask reads when it posts the booking.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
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
import com.beltano.txpd.user.columns.ScheduleColumns;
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
 * 医生线下挂号
 */
public class DoctorRegisterActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText, titleNameText;

	private CircleImageView doctorPhoto;
	private TextView doctorNameText, doctorJobText, doctorHospitalText, doctorOfficeText;// 医生个人信息
	private ImageView dateLeftArrow;
	private TextView dateText;// 日期信息
	private ImageView dateRightArrow;
	private RelativeLayout morningLayout;
	private ImageView morningCheck;
	private TextView morningStartText, morningEndText, morningCountText, morningSurplusText, morningFeeText;// 上午时间信息
	private RelativeLayout afternoonLayout;
	private ImageView afternoonCheck;
	private TextView afternoonStartText, afternoonEndText, afternoonCountText, afternoonSurplusText, afternoonFeeText;// 下午时间信息
	private TextView confirmButton;
	private RelativeLayout editInfoLayout;
	private TextView userNameView, sexView, ageView, phoneView;// 看诊人信息
	private EditText diseaseNameEdit, diseaseDescEdit;// 疾病名称和疾病说明
	private Dialog loadingDialog, submitDialog;// loading和上传对话框

	private Dialog editInfoDialog;// 编辑看诊人dialog
	private EditText editNameEdit, editAgeEdit, editPhoneEdit;// 看诊人个人信息
	private View dialogView;
	private LinearLayout sexLayout;
	private LinearLayout manLayout;
	private ImageView manCheck;
	private LinearLayout girlLayout;
	private ImageView girlCheck;
	private TextView confirmDialogButton, cancelDialogButton;// 确认取消按钮

	private Context context;
	private String doctorId;
	private String diseaseName = "";
	private String diseaseDesc = "";
	private String realName = "";
	private String mobilePhone;
	/**
	 * Stays 0 until the patient dialog is confirmed, and is sent as AGE either way.
	 */
	private int patientAge;
	private int patientSex; // 1;男；0，女

	/**
	 * One inner list per work date, built by buildDaySchedules, each holding the schedule rows
	 * found for that date; the first row is the one that opened the date, and any rows for the
	 * other period follow it.
	 */
	private List<List<Map<String, Object>>> scheduleDays;
	/**
	 * The NowHour value that marks a morning row; every other NowHour value is treated as
	 * afternoon when grouping and rendering.
	 */
	private String morningHourCode = "0";
	/**
	 * At submit this value is compared directly with each row's NowHour to pick the schedule Id,
	 * so "0" and "1" must match the server's hour codes.
	 */
	private String selectedPeriod = "2"; // 0，上午；1，下午；2，无
	/**
	 * Sent as WAY in the booking body; the shown code never changes it.
	 */
	private int serviceWay = 1; // 渠道

	private int currentDayIndex = 0;// 当前天，第一个为0，第二个为1
	/**
	 * Sent with the schedule request; nothing in this class changes it, so only the first page is
	 * ever requested.
	 */
	private int pageNumber = 1;// 分页数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; the findViewById calls in initTitle() and initViews() need it
		// in place whenever they run.
		setContentView(R.layout.activity_doctor_register);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);

		titleLeftText.setText("返回");
		titleNameText.setText("线下挂号");
	}

	@Override
	public void initViews() {
		doctorPhoto = (CircleImageView) findViewById(R.id.ivAppiintmentDatePhoto);
		doctorNameText = (TextView) findViewById(R.id.tvAppiintmentDateName);
		doctorJobText = (TextView) findViewById(R.id.tvAppiintmentDateJob);
		doctorHospitalText = (TextView) findViewById(R.id.tvAppiintmentDateHospital);
		doctorOfficeText = (TextView) findViewById(R.id.tvAppiintmentDateOffice);
		dateLeftArrow = (ImageView) findViewById(R.id.ivAppiintmentDateLeft);
		dateText = (TextView) findViewById(R.id.tvAppiintmentDateDate);
		dateRightArrow = (ImageView) findViewById(R.id.ivAppiintmentDateRight);
		morningLayout = (RelativeLayout) findViewById(R.id.rlAppiintmentDateMorning);
		morningCheck = (ImageView) findViewById(R.id.ivAppiintmentDateMorningSelect);
		morningStartText = (TextView) findViewById(R.id.tvAppiintmentDateMorningStart);
		morningEndText = (TextView) findViewById(R.id.tvAppiintmentDateMorningEnd);
		morningCountText = (TextView) findViewById(R.id.tvAppiintmentDateMorningCount);
		morningSurplusText = (TextView) findViewById(R.id.tvAppiintmentDateMorningSurplus);
		morningFeeText = (TextView) findViewById(R.id.tvAppiintmentDateMorningFee);
		afternoonLayout = (RelativeLayout) findViewById(R.id.rlAppiintmentDateAfternoon);
		afternoonCheck = (ImageView) findViewById(R.id.ivAppiintmentDateAfternoonSelect);
		afternoonStartText = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonStart);
		afternoonEndText = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonEnd);
		afternoonCountText = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonCount);
		afternoonSurplusText = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonSurplus);
		afternoonFeeText = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonFee);
		confirmButton = (TextView) findViewById(R.id.tvAppiintmentDateConfirm);
		editInfoLayout = (RelativeLayout) findViewById(R.id.rlAppointmentEditInfo);
		userNameView = (TextView) findViewById(R.id.tvAppoinmentUserName);
		sexView = (TextView) findViewById(R.id.tvAppoinmentUserSex);
		ageView = (TextView) findViewById(R.id.tvAppoinmentUserAge);
		phoneView = (TextView) findViewById(R.id.tvAppoinmentUserPhone);
		diseaseNameEdit = (EditText) findViewById(R.id.etAppoinmentDiseaseName);
		diseaseDescEdit = (EditText) findViewById(R.id.etAppoinmentDiseaseDesc);

		// Both fields are enabled here because a successful submit disables them to stop a second
		// booking.
		diseaseNameEdit.setEnabled(true);
		diseaseDescEdit.setEnabled(true);

		// The dialog layout is inflated with no parent, so its views are looked up in dialogView,
		// not in the activity layout.
		dialogView = View.inflate(this, R.layout.dialog_view_appointment_user, null);
		editNameEdit = (EditText) dialogView.findViewById(R.id.etAppointmentEditName);
		sexLayout = (LinearLayout) dialogView.findViewById(R.id.llAppointmentEditSex);
		manLayout = (LinearLayout) dialogView.findViewById(R.id.llAppointmentEditMan);
		manCheck = (ImageView) dialogView.findViewById(R.id.ivAppointmentEditMan);
		girlLayout = (LinearLayout) dialogView.findViewById(R.id.llAppointmentEditGirl);
		girlCheck = (ImageView) dialogView.findViewById(R.id.ivAppointmentEditGirl);
		editAgeEdit = (EditText) dialogView.findViewById(R.id.etAppointmentEditAge);
		editPhoneEdit = (EditText) dialogView.findViewById(R.id.etAppointmentEditPhone);
		confirmDialogButton = (TextView) dialogView.findViewById(R.id.tvAppointmentConfirm);
		cancelDialogButton = (TextView) dialogView.findViewById(R.id.tvAppointmentCancel);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		dateLeftArrow.setOnClickListener(this);
		dateRightArrow.setOnClickListener(this);
		morningLayout.setOnClickListener(this);
		afternoonLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		editInfoLayout.setOnClickListener(this);
		manLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
		confirmDialogButton.setOnClickListener(this);
		cancelDialogButton.setOnClickListener(this);

	}

	@Override
	public void initData() {
		context = this;
		scheduleDays = new ArrayList<List<Map<String, Object>>>();

		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		submitDialog = new ProgressDialogHelper(context).showUploadDialog();

		editInfoDialog = new Dialog(context, R.style.viewDialog);
		// dialogView is inflated in initViews(), so initViews() must run before this line and before setListeners() sets its
		// button listeners.
		editInfoDialog.setContentView(dialogView);
		editInfoDialog.setCanceledOnTouchOutside(true);

		// Sent as ID when loading the schedule and as DID when booking; getStringExtra returns
		// null if the intent lacks this extra.
		doctorId = getIntent().getStringExtra("activity_intent_data_id");
		// Only the first cached item is used. When hasItems rejects the list, the header stays
		// blank, but the schedule still loads.
		List<Map<String, Object>> items = ListCache.getInstance().getItems();
		if (ValidateUtils.hasItems(items)) {
			UserSession.setDoctorId(doctorId);
			UserSession.setDepartmentId(items.get(0).get("DepartmentId").toString());
			UserSession.setPhotoUrl(items.get(0).get("PhotoUrl").toString());
			UserSession.setRealName(items.get(0).get("RealName").toString());
			UserSession.setPositionName(items.get(0).get("PositionName").toString());
			UserSession.setHospitalName(items.get(0).get("HospitalName").toString());
			UserSession.setDepartmentName(items.get(0).get("DepartmentName").toString());

			ImageLoader.getInstance().displayImage(UserSession.getPhotoUrl(), doctorPhoto);
			doctorNameText.setText(UserSession.getRealName());
			doctorJobText.setText(UserSession.getPositionName());
			doctorHospitalText.setText(UserSession.getHospitalName());
			doctorOfficeText.setText(UserSession.getDepartmentName());
		}

		// Both values default to an empty string, so a user with nothing saved sees no name and
		// skips the phone masking.
		SharedPreferences userInfoPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
		realName = userInfoPref.getString("real_name", "");
		mobilePhone = userInfoPref.getString("mobile_phone", "");

		userNameView.setText(realName);
		// Masking keeps the first three and the last four of eleven characters, e.g. "12345678901"
		// becomes "123****8901"; it needs at least 11 characters.
		if (mobilePhone.length() > 0)
			phoneView.setText(mobilePhone.subSequence(0, 3) + "****" + mobilePhone.substring(7, 11));

		// Without a network, scheduleDays stays empty, so both arrows do nothing and no day is
		// rendered.
		if (NetworkHelper.isNetworkAvailable(context))
			new LoadScheduleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			ToastUtil.showNoNetwork(context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;

		case R.id.ivAppiintmentDateLeft:
			// At the first day the left arrow re-renders day 0 rather than moving, once days are built.
			if (currentDayIndex > 0) {
				currentDayIndex--;
				showDaySchedule(currentDayIndex);
			} else if (!scheduleDays.isEmpty()) {
				currentDayIndex = 0;
				showDaySchedule(currentDayIndex);
			}
			break;

		case R.id.ivAppiintmentDateRight:
			// The right arrow stops at the last day: with 3 days and index 2, 2 + 1 is not below
			// 3, so nothing changes.
			if ((currentDayIndex + 1) < scheduleDays.size()) {
				currentDayIndex++;
				showDaySchedule(currentDayIndex);
			}
			break;

		case R.id.rlAppiintmentDateMorning:// 上午
			// The visibility of the check icon is the selection state. Selecting one period hides
			// the other period's check, so at most one period is chosen.
			if (morningCheck.getVisibility() == View.VISIBLE) {
				// 如果上午时间段处于选中状态, 则点击变为不选中状态
				selectedPeriod = "2";
				morningCheck.setVisibility(View.INVISIBLE);
			} else {
				selectedPeriod = "0";
				afternoonCheck.setVisibility(View.INVISIBLE);
				morningCheck.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.rlAppiintmentDateAfternoon:// 下午
			if (afternoonCheck.getVisibility() == View.VISIBLE) {
				// 如果下午时间段处于选中状态, 则点击变为不选中状态
				selectedPeriod = "2";
				afternoonCheck.setVisibility(View.INVISIBLE);
			} else {
				selectedPeriod = "1";
				afternoonCheck.setVisibility(View.VISIBLE);
				morningCheck.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.rlAppointmentEditInfo:// 编辑看病人信息
			editInfoDialog.show();
			break;

		case R.id.tvAppiintmentDateConfirm:// 线下挂号预约按钮
			// doctorId, scheduleId, realName, patientSex, patientAge,
			// serviceWay, diseaseName, diseaseDesc
			if (NetworkHelper.isNetworkAvailable(context)) {
				// "2" means no period is chosen, so booking is refused until a row is ticked. The
				// disease texts are read only at this moment.
				if (!selectedPeriod.equalsIgnoreCase("2")) {
					diseaseName = diseaseNameEdit.getText().toString();
					diseaseDesc = diseaseDescEdit.getText().toString();
					// Each click starts a new task; only a successful reply disables the button.
					new SubmitScheduleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else
					ToastUtil.show(context, "请选择预约时间");
			} else
				ToastUtil.showNoNetwork(context);
			break;

		case R.id.llAppointmentEditMan:// 选中男
			manCheck.setVisibility(View.VISIBLE);
			girlCheck.setVisibility(View.INVISIBLE);
			patientSex = 1;
			break;

		case R.id.llAppointmentEditGirl:// 选中女
			manCheck.setVisibility(View.INVISIBLE);
			girlCheck.setVisibility(View.VISIBLE);
			patientSex = 0;
			break;

		case R.id.tvAppointmentConfirm:
			String realNameStr = editNameEdit.getText().toString();
			String mobilePhoneStr = editPhoneEdit.getText().toString();
			String patientAgeStr = editAgeEdit.getText().toString();
			// All three dialog fields must have text before anything is copied. The age text is
			// then parsed as a decimal integer.
			if (ValidateUtils.hasText(realNameStr) && ValidateUtils.hasText(mobilePhoneStr)
					&& ValidateUtils.hasText(patientAgeStr)) {
				editInfoDialog.dismiss();

				realName = realNameStr;
				mobilePhone = mobilePhoneStr;
				patientAge = Integer.valueOf(patientAgeStr);
				userNameView.setText(realName);
				// Here the phone is shown in full, unlike the masked form set in initData.
				phoneView.setText(mobilePhone);
				ageView.setText(patientAge + "");
				// patientSex starts at 0, so the label reads 女 unless the man option was tapped.
				if (patientSex == 1)
					sexView.setText("男");
				else
					sexView.setText("女");
			} else
				ToastUtil.show(context, "请填写完整！");
			break;

		case R.id.tvAppointmentCancel:
			editInfoDialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示当前日期下的时刻表
	 * 
	 * @param index
	 */
	private void showDaySchedule(int index) {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		// The new list made on the line above is replaced at once; index must be within
		// scheduleDays, which the arrow checks and the first render at index 0 rely on.
		dataList = scheduleDays.get(index);
		// Every render clears the period choice, so a slot ticked on another day is never
		// submitted against this day's rows.
		selectedPeriod = "2";
		morningCheck.setVisibility(View.INVISIBLE);
		afternoonCheck.setVisibility(View.INVISIBLE);
		AppLog.debug("某一日期: " + index + "," + dataList.toString());
		if (ValidateUtils.hasItems(dataList)) {
			Map<String, Object> morningData = new HashMap<String, Object>();

			// Both rows are hidden first and shown only when a row for that period is found. A day
			// with more than two rows shows neither row and keeps the previous date text.
			morningLayout.setVisibility(View.GONE);
			afternoonLayout.setVisibility(View.GONE);

			if (dataList.size() == 1) {
				morningData = dataList.get(0);
				String nowHour = morningData.get("NowHour").toString();
				String workDate = morningData.get("WorkDate").toString();

				dateText.setText(workDate);
				// A NowHour of "0" fills the morning row; any other value fills the afternoon row.
				if (nowHour.equalsIgnoreCase(morningHourCode)) {
					if (ValidateUtils.hasEntries(morningData)) {
						morningLayout.setVisibility(View.VISIBLE);
						String totalNum = morningData.get("TotalNum").toString();
						String doneNum = morningData.get("DoneNum").toString();
						int totalNumInt = ValidateUtils.toInt(totalNum);
						int doneNumInt = ValidateUtils.toInt(doneNum);

						morningStartText.setText(morningData.get("Start").toString());
						morningEndText.setText(morningData.get("End").toString());
						// The count label shows places left and the surplus label shows places
						// taken: TotalNum 20 and DoneNum 5 give "15人" and "5人".
						morningCountText.setText((totalNumInt - doneNumInt) + "人");
						morningSurplusText.setText(doneNumInt + "人");
						String feeStr = morningData.get("RegisteredFee").toString();
						morningFeeText.setText(feeStr.split("\\.0")[0] + "元");
					} else
						morningLayout.setVisibility(View.GONE);
				} else if (!nowHour.equalsIgnoreCase(morningHourCode)) {
					if (ValidateUtils.hasEntries(morningData)) {
						afternoonLayout.setVisibility(View.VISIBLE);
						String totalNum = morningData.get("TotalNum").toString();
						String doneNum = morningData.get("DoneNum").toString();
						int totalNumInt = ValidateUtils.toInt(totalNum);
						int doneNumInt = ValidateUtils.toInt(doneNum);

						afternoonStartText.setText(morningData.get("Start").toString());
						afternoonEndText.setText(morningData.get("End").toString());
						afternoonCountText.setText((totalNumInt - doneNumInt) + "人");
						afternoonSurplusText.setText(doneNumInt + "人");
						String feeStr = morningData.get("RegisteredFee").toString();
						// Cuts at the first ".0" as the morning row does ("15.0" gives "15元").
						afternoonFeeText.setText(feeStr.split("\\.0")[0] + "元");

					} else
						afternoonLayout.setVisibility(View.GONE);
				}

			} else if (dataList.size() == 2) {
				// Rows come from one work date, so setting the date text on each pass leaves the
				// date of the last row.
				for (int i = 0; i < dataList.size(); i++) {
					morningData = dataList.get(i);
					String nowHour = morningData.get("NowHour").toString();
					String workDate = morningData.get("WorkDate").toString();
					dateText.setText(workDate);
					if (nowHour.equalsIgnoreCase(morningHourCode)) {
						if (ValidateUtils.hasEntries(morningData)) {
							morningLayout.setVisibility(View.VISIBLE);
							String totalNum = morningData.get("TotalNum").toString();
							String doneNum = morningData.get("DoneNum").toString();
							int totalNumInt = ValidateUtils.toInt(totalNum);
							int doneNumInt = ValidateUtils.toInt(doneNum);

							morningStartText.setText(morningData.get("Start").toString());
							morningEndText.setText(morningData.get("End").toString());
							morningCountText.setText((totalNumInt - doneNumInt) + "人");
							morningSurplusText.setText(doneNumInt + "人");
							String feeStr = morningData.get("RegisteredFee").toString();
							morningFeeText.setText(feeStr.split("\\.0")[0] + "元");
						} else
							morningLayout.setVisibility(View.GONE);
					} else if (!nowHour.equalsIgnoreCase(morningHourCode)) {
						if (ValidateUtils.hasEntries(morningData)) {
							afternoonLayout.setVisibility(View.VISIBLE);
							String totalNum = morningData.get("TotalNum").toString();
							String doneNum = morningData.get("DoneNum").toString();
							int totalNumInt = ValidateUtils.toInt(totalNum);
							int doneNumInt = ValidateUtils.toInt(doneNum);

							afternoonStartText.setText(morningData.get("Start").toString());
							afternoonEndText.setText(morningData.get("End").toString());
							afternoonCountText.setText((totalNumInt - doneNumInt) + "人");
							afternoonSurplusText.setText(doneNumInt + "人");
							// The fee is cut at its first ".0", as in the other branches.
							afternoonFeeText.setText(morningData.get("RegisteredFee").toString().split("\\.0")[0] + "元");
						} else
							afternoonLayout.setVisibility(View.GONE);
					}
				}
			}
		} else {
			dateText.setText("");
			morningLayout.setVisibility(View.GONE);
			afternoonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充scheduleDays列表
	 */
	private void buildDaySchedules(List<Map<String, Object>> allSchedules) {
		List<Map<String, Object>> secondSchedules;
		// Holds the date of the last group started. A row is skipped only when its date equals
		// that value, so rows for one date are expected to be adjacent in allSchedules.
		String currentDate = "";
		for (int i = 0; i < allSchedules.size(); i++) {
			secondSchedules = new ArrayList<Map<String, Object>>();

			String workDate = allSchedules.get(i).get("WorkDate").toString();
			// Trace: rows D1/"0", D1/"1", D2/"1" give [[D1/"0", D1/"1"], [D2/"1"]]. The second D1
			// row is skipped here because it was already pulled in by the inner scan.
			if (!workDate.equalsIgnoreCase(currentDate)) {
				String nowHour = allSchedules.get(i).get("NowHour").toString();
				AppLog.debug("上午下午: " + nowHour);
				if (nowHour.equalsIgnoreCase(morningHourCode)) {
					// i这条数据为上午时间表数据
					Map<String, Object> morningData = new HashMap<String, Object>();
					morningData = allSchedules.get(i);
					if (ValidateUtils.hasEntries(morningData))
						secondSchedules.add(morningData);

					// 查找是否有下午数据, dataList的长度可能为2
					for (int j = 0; j < allSchedules.size(); j++) {
						String j_workDate = allSchedules.get(j).get("WorkDate").toString();
						String j_nowHour = allSchedules.get(j).get("NowHour").toString();

						if (!j_nowHour.equalsIgnoreCase(nowHour) && j_workDate.equalsIgnoreCase(workDate)) {
							// 如果时段与当前数据不同 且 工作日期相同, 且为下午数据
							if (!j_nowHour.equalsIgnoreCase(morningHourCode)) {
								Map<String, Object> afternoonData = new HashMap<String, Object>();
								afternoonData = allSchedules.get(j);
								if (ValidateUtils.hasEntries(afternoonData))
									secondSchedules.add(afternoonData);
							}
						}
					}

				} else if (!nowHour.equalsIgnoreCase(morningHourCode)) {
					// i这条数据为下午时间表数据
					Map<String, Object> afternoonData = new HashMap<String, Object>();
					afternoonData = allSchedules.get(i);
					if (ValidateUtils.hasEntries(afternoonData))
						secondSchedules.add(afternoonData);

					// 再寻找上午的数据
					for (int j = 0; j < allSchedules.size(); j++) {
						String j_workDate = allSchedules.get(j).get("WorkDate").toString();
						String j_nowHour = allSchedules.get(j).get("NowHour").toString();

						if (!j_nowHour.equalsIgnoreCase(nowHour) && j_workDate.equalsIgnoreCase(workDate)) {
							// 如果时段与当前数据不同 且 工作日期相同, 且找到上午数据
							if (j_nowHour.equalsIgnoreCase("0")) {
								Map<String, Object> morningData = new HashMap<String, Object>();
								morningData = allSchedules.get(j);
								if (ValidateUtils.hasEntries(morningData))
									secondSchedules.add(morningData);
							}
						}
					}
				}

				currentDate = workDate;
				// The group is added even when hasEntries rejected its rows. An empty group
				// renders as a blank date with both rows hidden.
				scheduleDays.add(secondSchedules);
				AppLog.debug("时间表: " + scheduleDays.toString());
			}
		}
		// Renders the current index, which is 0 on first load. scheduleDays is appended to and
		// never cleared, so a second build would add duplicate days.
		showDaySchedule(currentDayIndex);
	}

	/* ---------------------------------------------- 所有线程 --------------------------------------------- */
	/**
	 * 线下挂号
	 */
	private class SubmitScheduleTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs on a background thread and reads activity fields that the click handlers set before
		 * the task started.
		 */
		protected String submitRequest(String... params) {
			String jsonData = null;
			String urlPath = getResources().getString(R.string.server_url) + "TerminalsApi/"
					+ "DoctorOfflineSchedule_ToSubscribe";

			SharedPreferences userInfoPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userId = userInfoPref.getString("user_id", "");
			String scheduleId = "";
			// Picks the Id of the last row whose NowHour equals selectedPeriod, or "" when none
			// does. With rows "0" and "1" and selectedPeriod "1", the second row's Id is sent.
			List<Map<String, Object>> dataList = scheduleDays.get(currentDayIndex);
			if (ValidateUtils.hasItems(dataList)) {
				for (int i = 0; i < dataList.size(); i++) {
					String nowHour = dataList.get(i).get("NowHour").toString();
					if (nowHour.equalsIgnoreCase(selectedPeriod))
						scheduleId = dataList.get(i).get("Id").toString();
				}
			}

			NetworkHelper networkHelper = new NetworkHelper();
			try {
				JSONObject jsonObject = new JSONObject();
				// The booking is created with an empty ID. The remaining values come from the
				// patient dialog, or from shared preferences and the defaults when it was never
				// confirmed.
				jsonObject.put("ID", "");
				jsonObject.put("UID", userId);
				jsonObject.put("DID", doctorId);
				jsonObject.put("SCHEDULEID", scheduleId);

				jsonObject.put("NAME", realName);
				// SEX is 1 for male and 0 for female. AGE is 0 unless the patient dialog was
				// confirmed.
				jsonObject.put("SEX", patientSex);
				jsonObject.put("AGE", patientAge);
				jsonObject.put("WAY", serviceWay);

				jsonObject.put("DISEASE", diseaseName);
				jsonObject.put("CONTENT", diseaseDesc);

				AppLog.debug("线下挂号申请: " + urlPath + ", 参数: " + jsonObject.toString());
				jsonData = networkHelper.post(urlPath, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("线下挂号JSON数据: " + jsonData);

			return jsonData;
		}

		protected void onSubmitResult(String jsonResult) {
			submitDialog.dismiss();
			// The failure toast appears only for an empty reply. A reply whose "data" is false
			// just closes the dialog with no message.
			if (ValidateUtils.hasText(jsonResult)) {
				JsonParser jsonParser = new JsonParser();
				Boolean result = jsonParser.getBooleanWithLog(jsonResult, "data");
				if (result) {
					// Disabling the button and both disease fields keeps this screen from booking
					// again after a success.
					confirmButton.setEnabled(false);
					diseaseNameEdit.setEnabled(false);
					diseaseDescEdit.setEnabled(false);
					ToastUtil.show(context, "线下挂号预约申请成功！");
				}
			} else
				ToastUtil.show(context, "线下挂号预约申请失败！");
		}

		@Override
		protected String doInBackground(String... params) {
			// Delegates so the request logic sits in a named method; onPostExecute then hands its
			// result back on the UI thread.
			return submitRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSubmitResult(result);
		}

		@Override
		protected void onPreExecute() {
			// submitDialog and loadingDialog are built once in initData() and only shown and dismissed by
			// the tasks.
			submitDialog.show();
		}

	}

	/**
	 * 时间表
	 */
	private class LoadScheduleTask extends AsyncTask<String, Void, String> {

		/**
		 * Posts the doctor id and page number and returns the raw reply, or null when the post or
		 * JSON building throws.
		 */
		protected String requestScheduleList(String... params) {
			String jsonData = null;
			String urlPath = getResources().getString(R.string.server_url) + "TerminalsApi/"
					+ "DoctorOfflineSchedule_ScheduleList";

			NetworkHelper networkHelper = new NetworkHelper();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ID", doctorId);
				jsonObject.put("pageNumber", pageNumber);

				AppLog.debug("线下挂号地址: " + urlPath + ", 参数: " + jsonObject.toString());
				jsonData = networkHelper.post(urlPath, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("线下挂号JSON数据: " + jsonData);
			return jsonData;
		}

		/**
		 * The reply is parsed into flat rows under "data". Rows are grouped into days only when
		 * some were parsed; an empty reply or no rows hides both period rows and shows a
		 * load-failed toast.
		 */
		protected void onScheduleListResult(String result) {
			if (ValidateUtils.hasText(result)) {
				List<Map<String, Object>> allSchedules = new ArrayList<Map<String, Object>>();
				JsonParser jsonParser = new JsonParser();
				allSchedules = jsonParser.parseNested(result, null, "data", ScheduleColumns.scheduleColumns,
						ScheduleColumns.scheduleListColumns);
				if (ValidateUtils.hasItems(allSchedules))
					buildDaySchedules(allSchedules);
				else {
					morningLayout.setVisibility(View.GONE);
					afternoonLayout.setVisibility(View.GONE);
					ToastUtil.showLoadFailed(context);
				}
			} else {
				morningLayout.setVisibility(View.GONE);
				afternoonLayout.setVisibility(View.GONE);
				ToastUtil.showLoadFailed(context);
			}
			// The loading dialog is dismissed on every path, including failures.
			loadingDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestScheduleList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onScheduleListResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the loading dialog covers the whole
			// fetch.
			loadingDialog.show();
		}

	}

}
