/*
 * Lets a user book a morning or afternoon slot with one doctor and send the request to a server.
 * On start, the doctor header is filled from the first cached list item, and the patient name and
 * masked phone come from a preferences file. A background task then posts the doctor id and page
 * number and groups the returned rows into one list per work date in scheduleGroups; dateIndex
 * chooses which group the arrow buttons render. Tapping a period sets selectedPeriod, and
 * submitting matches it against NowHour in the shown date's rows to pick the schedule id and fee.
 * It then posts the booking with the patient fields edited through a dialog, and a successful
 * reply disables the confirm button and the disease fields.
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
import com.beltano.txpd.user.columns.ScheduleColumns;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ListCache;
import com.beltano.txpd.user.util.ToastUtil;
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
 * 预约时间页面。
 */
@SuppressWarnings("rawtypes")
public class AppointmentDateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this activity in initData; the toasts, dialogs and network checks all use it, so they
	 * must run after that assignment.
	 */
	private Context context;
	
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	
	private CircleImageView doctorPhoto;
	private TextView doctorNameView;
	private TextView doctorJobView;
	private TextView doctorHospitalView;
	private TextView doctorOfficeView;
	
	private ImageView dateLeftArrow;
	private TextView dateText;
	private ImageView dateRightArrow;
	
	private RelativeLayout morningLayout;
	private ImageView morningSelect;
	private TextView morningStart;
	private TextView morningEnd;
	private TextView morningCount;
	private TextView morningSurplus;
	private TextView morningFee;
	
	private RelativeLayout afternoonLayout;
	private ImageView afternoonSelect;
	private TextView afternoonStart;
	private TextView afternoonEnd;
	private TextView afternoonCount;
	private TextView afternoonSurplus;
	private TextView afternoonFee;
	
	private TextView confirmButton;
	private RelativeLayout editInfoLayout;
	
	private LinearLayout voiceLayout;
	private ImageView voiceSelect;
	private LinearLayout videoLayout;
	private ImageView videoSelect;
	
	private TextView userNameView;
	private TextView userSexView;
	private TextView userAgeView;
	private TextView userPhoneView;

	private EditText diseaseNameEdit;
	private EditText diseaseDescEdit;
	
	private Dialog editDialog;
	private View editDialogView;
	private EditText editNameEdit;
	private LinearLayout editSexLayout;
	private LinearLayout editManLayout;
	private ImageView editManSelect;
	private LinearLayout editGirlLayout;
	private ImageView editGirlSelect;
	private EditText editAgeEdit;
	private EditText editPhoneEdit;
	private TextView confirmEditButton;
	private TextView cancelEditButton;
	
	private Dialog loadingDialog;
	private Dialog submitDialog;
	
	/**
	 * Read from the launching intent; sent as ID when loading the schedule and as DID when
	 * booking.
	 */
	private String doctorId;
	
	/**
	 * Both disease strings are read from their edit fields only when confirm is tapped with a
	 * period chosen.
	 */
	private String diseaseName = "";
	private String diseaseContent = "";
	/**
	 * Starts from the preferences file and is replaced when the edit dialog is confirmed; sent as
	 * NAME in the booking.
	 */
	private String realName = "";
	/**
	 * Only displayed on this screen; the booking request does not include it.
	 */
	private String mobilePhone;
	/**
	 * 1 after tapping the man option and 0 after the girl option; it keeps its default of 0 if
	 * neither is tapped.
	 */
	private int patientSex;
	/**
	 * Stays 0 until the edit dialog is confirmed with an age.
	 */
	private int patientAge;
	/**
	 * 2 for voice and 1 for video, set by the two option rows; it starts at the voice value.
	 */
	private int visitWay = 2;
	
	/**
	 * Compared with each row's NowHour; a row equal to it is treated as morning, and any other
	 * value as afternoon.
	 */
	private String noonHourCode = "0";		// 上午标志：NowHour 为 0 表示上午
	
	/**
	 * Submit compares this string with each row's NowHour, so "0" picks the row whose NowHour is
	 * "0" and "1" the row whose NowHour is "1".
	 */
	private String selectedPeriod = "2";	// 选择时间段  0:上午  1:下午  2:未选择
	
	/**
	 * One inner list per run of equal WorkDate values; each inner list holds the row that started
	 * the date, then the same date's rows from the other half of the day.
	 */
	private List<List<Map<String, Object>>> scheduleGroups;
	
	/**
	 * Index into scheduleGroups; the arrow handlers keep it between 0 and size minus one.
	 */
	private int dateIndex = 0;
	
	/**
	 * Sent as pageNumber in the schedule request; this class never changes it, so only page 1 is
	 * requested.
	 */
	private int pageNumber = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so any view lookup made during that
		// call can find these views.
		setContentView(R.layout.activity_appointment_date);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initTitleView() {
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		
		titleLeftText.setText("返回");
		titleNameText.setText("预约时间");
	}
	
	@Override
	public void initViews() {
		doctorPhoto = (CircleImageView) findViewById(R.id.ivAppiintmentDatePhoto);
		doctorNameView = (TextView) findViewById(R.id.tvAppiintmentDateName);
		doctorJobView = (TextView) findViewById(R.id.tvAppiintmentDateJob);
		doctorHospitalView = (TextView) findViewById(R.id.tvAppiintmentDateHospital);
		doctorOfficeView = (TextView) findViewById(R.id.tvAppiintmentDateOffice);
		
		dateLeftArrow = (ImageView) findViewById(R.id.ivAppiintmentDateLeft);
		dateText = (TextView) findViewById(R.id.tvAppiintmentDateDate);
		dateRightArrow = (ImageView) findViewById(R.id.ivAppiintmentDateRight);
		
		morningLayout = (RelativeLayout) findViewById(R.id.rlAppiintmentDateMorning);
		morningSelect = (ImageView) findViewById(R.id.ivAppiintmentDateMorningSelect);
		morningStart = (TextView) findViewById(R.id.tvAppiintmentDateMorningStart);
		morningEnd = (TextView) findViewById(R.id.tvAppiintmentDateMorningEnd);
		morningCount = (TextView) findViewById(R.id.tvAppiintmentDateMorningCount);
		morningSurplus = (TextView) findViewById(R.id.tvAppiintmentDateMorningSurplus);
		morningFee = (TextView) findViewById(R.id.tvAppiintmentDateMorningFee);
		
		afternoonLayout = (RelativeLayout) findViewById(R.id.rlAppiintmentDateAfternoon);
		afternoonSelect = (ImageView) findViewById(R.id.ivAppiintmentDateAfternoonSelect);
		afternoonStart = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonStart);
		afternoonEnd = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonEnd);
		afternoonCount = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonCount);
		afternoonSurplus = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonSurplus);
		afternoonFee = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonFee);
		confirmButton = (TextView) findViewById(R.id.tvAppiintmentDateConfirm);
		editInfoLayout = (RelativeLayout) findViewById(R.id.rlAppointmentEditInfo);
		
		voiceLayout = (LinearLayout) findViewById(R.id.llAppoinmentVoice);
		voiceSelect = (ImageView) findViewById(R.id.ivAppoinmentVoice);
		videoLayout = (LinearLayout) findViewById(R.id.llAppoinmentVideo);
		videoSelect = (ImageView) findViewById(R.id.ivAppoinmentVideo);
		
		userNameView = (TextView) findViewById(R.id.tvAppoinmentUserName);
		userSexView = (TextView) findViewById(R.id.tvAppoinmentUserSex);
		userAgeView = (TextView) findViewById(R.id.tvAppoinmentUserAge);
		userPhoneView = (TextView) findViewById(R.id.tvAppoinmentUserPhone);
		
		diseaseNameEdit = (EditText) findViewById(R.id.etAppoinmentDiseaseName);
		diseaseDescEdit = (EditText) findViewById(R.id.etAppoinmentDiseaseDesc);
		
		// Enabled at start; a successful booking disables both fields again.
		diseaseNameEdit.setEnabled(true);
		diseaseDescEdit.setEnabled(true);
		
		// The dialog's layout is inflated once with no parent, and its children are found on this
		// view because they are not part of the activity layout.
		editDialogView = View.inflate(this, R.layout.dialog_view_appointment_user, null);  
		
		editNameEdit = (EditText) editDialogView.findViewById(R.id.etAppointmentEditName);
		editSexLayout = (LinearLayout) editDialogView.findViewById(R.id.llAppointmentEditSex);
		editManLayout = (LinearLayout) editDialogView.findViewById(R.id.llAppointmentEditMan);
		editManSelect = (ImageView) editDialogView.findViewById(R.id.ivAppointmentEditMan);
		editGirlLayout = (LinearLayout) editDialogView.findViewById(R.id.llAppointmentEditGirl);
		editGirlSelect = (ImageView) editDialogView.findViewById(R.id.ivAppointmentEditGirl);
		editAgeEdit = (EditText) editDialogView.findViewById(R.id.etAppointmentEditAge);
		editPhoneEdit = (EditText) editDialogView.findViewById(R.id.etAppointmentEditPhone);
		confirmEditButton = (TextView) editDialogView.findViewById(R.id.tvAppointmentConfirm);
		cancelEditButton = (TextView) editDialogView.findViewById(R.id.tvAppointmentCancel);
	}
	
	@Override
	public void setListeners() {
		// Every clickable view, including those inside the dialog, uses this activity as its
		// listener, and onClick tells them apart by view id.
		titleLeftLayout.setOnClickListener(this);
		dateLeftArrow.setOnClickListener(this);
		dateRightArrow.setOnClickListener(this);
		morningLayout.setOnClickListener(this);
		afternoonLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		editInfoLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		
		// These dialog views exist at this point only because initViews has already inflated
		// editDialogView.
		editManLayout.setOnClickListener(this);
		editGirlLayout.setOnClickListener(this);
		confirmEditButton.setOnClickListener(this);
		cancelEditButton.setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		context = this;
		
		// Created before the load task starts because the arrow handlers read its size.
		scheduleGroups = new ArrayList<List<Map<String, Object>>>();
		
		// Both progress dialogs are built once here; the two tasks show and dismiss them.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		submitDialog = new ProgressDialogHelper(context).showUploadDialog();
		
		// Wraps the view inflated in initViews; tapping outside the dialog dismisses it without
		// copying any field.
		editDialog = new Dialog(context, R.style.viewDialog);
		editDialog.setContentView(editDialogView);
		editDialog.setCanceledOnTouchOutside(true);
		
		Intent intent = getIntent();
		// If the extra is absent this is null, and JSONObject.put with a null value leaves the ID
		// key out of the request.
		doctorId = intent.getStringExtra("activity_intent_data_id");
		
		// The header comes from item 0 of the shared cached list, not from doctorId. Its fields
		// are copied into UserSession and then shown from there; with an empty list the header
		// keeps its layout defaults and UserSession is not touched.
		List<Map<String, Object>> results = ListCache.getInstance().getItems();
		if (ValidateUtils.isNotEmptyList(results)) {
			UserSession.setDoctorId(doctorId);
			UserSession.setDepartmentId(results.get(0).get("DepartmentId").toString());
			UserSession.setPhotoUrl(results.get(0).get("PhotoUrl").toString());
			UserSession.setRealName(results.get(0).get("RealName").toString());
			UserSession.setPositionName(results.get(0).get("PositionName").toString());
			UserSession.setHospitalName(results.get(0).get("HospitalName").toString());
			UserSession.setDepartmentName(results.get(0).get("DepartmentName").toString());
			
			ImageLoader.getInstance().displayImage(UserSession.getPhotoUrl(), doctorPhoto);
			doctorNameView.setText(UserSession.getRealName());
			doctorJobView.setText(UserSession.getPositionName());
			doctorHospitalView.setText(UserSession.getHospitalName());
			doctorOfficeView.setText(UserSession.getDepartmentName());
		}
		
		// Both keys default to an empty string, so a first run shows a blank name and skips the
		// phone masking below.
		SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
		realName = sharedPreferences.getString("real_name", "");
		mobilePhone = sharedPreferences.getString("mobile_phone", "");
		
		userNameView.setText(realName);
		// Keeps the first three and the last four characters of an 11-character number, for
		// example "13800001234" becomes "138****1234".
		if (mobilePhone.length() > 0) {
			userPhoneView.setText(mobilePhone.subSequence(0, 3) + "****" + mobilePhone.substring(7, 11));
		}
		
		// Without a network no load task starts, scheduleGroups stays empty, and the arrows then
		// do nothing.
		if (NetworkHelper.isNetworkAvailable(context)) {
			LoadScheduleTask loadScheduleTask = new LoadScheduleTask();
			loadScheduleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			ToastUtil.showNoNetwork(context);
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.llTitleLeft:
				finish();
				break;
			case R.id.ivAppiintmentDateLeft:
				// At the first date the left arrow re-renders that date instead of moving, which
				// clears any chosen period. The isEmpty check is needed because
				// showScheduleForDate calls get on the index.
				if (dateIndex <= 0) {
					dateIndex = 0;
					if (!scheduleGroups.isEmpty()) {
						showScheduleForDate(dateIndex);
					}
				} else {
					dateIndex--;
					showScheduleForDate(dateIndex);
				}
				break;
			case R.id.ivAppiintmentDateRight:
				// Moves only while a later group exists; with 3 groups and index 2, 3 < 3 fails
				// and nothing happens.
				if (dateIndex + 1 < scheduleGroups.size()) {
					dateIndex++;
					showScheduleForDate(dateIndex);
				}
				break;
			case R.id.rlAppiintmentDateMorning:
				// Tapping the ticked period clears the choice back to "2", while tapping the other
				// one switches to it. At most one tick is visible, and selectedPeriod follows it.
				if (morningSelect.getVisibility() == View.VISIBLE) {
					selectedPeriod = "2";
					morningSelect.setVisibility(View.INVISIBLE);
				} else {
					selectedPeriod = "0";
					afternoonSelect.setVisibility(View.INVISIBLE);
					morningSelect.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.rlAppiintmentDateAfternoon:
				if (afternoonSelect.getVisibility() == View.VISIBLE) {
					selectedPeriod = "2";
					afternoonSelect.setVisibility(View.INVISIBLE);
				} else {
					selectedPeriod = "1";
					morningSelect.setVisibility(View.INVISIBLE);
					afternoonSelect.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.tvAppiintmentDateConfirm:
				if (NetworkHelper.isNetworkAvailable(context)) {
					// A booking needs a network and a chosen period. It always uses the date on
					// screen, because paging resets selectedPeriod to "2".
					if (!selectedPeriod.equalsIgnoreCase("2")) {
						diseaseName = diseaseNameEdit.getText().toString();
						diseaseContent = diseaseDescEdit.getText().toString();
						
						SubmitAppointmentTask submitAppointmentTask = new SubmitAppointmentTask();
		        		submitAppointmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					} else {
						ToastUtil.showToast(context, "请选择预约时间");
					}
				} else {
					ToastUtil.showNoNetwork(context);
				}
				break;
			case R.id.llAppoinmentVoice:
				visitWay = 2;
				voiceSelect.setVisibility(View.VISIBLE);
				videoSelect.setVisibility(View.INVISIBLE);
				break;
			case R.id.llAppoinmentVideo:
				visitWay = 1;
				voiceSelect.setVisibility(View.INVISIBLE);
				videoSelect.setVisibility(View.VISIBLE);
				break;
			case R.id.rlAppointmentEditInfo:
				editDialog.show();
				break;
			// The sex choice is stored right away, so it stays in patientSex even if the dialog is
			// then cancelled; the label on the page changes only when confirm is pressed.
			case R.id.llAppointmentEditMan:
				editManSelect.setVisibility(View.VISIBLE);
				editGirlSelect.setVisibility(View.INVISIBLE);
				patientSex = 1;
				break;
			case R.id.llAppointmentEditGirl:
				editManSelect.setVisibility(View.INVISIBLE);
				editGirlSelect.setVisibility(View.VISIBLE);
				patientSex = 0;
				break;
			case R.id.tvAppointmentConfirm:
				String name = editNameEdit.getText().toString();
				String mobileNo = editPhoneEdit.getText().toString();
				String ageStr = editAgeEdit.getText().toString();
				// All three fields must be non-blank before anything is copied; otherwise the
				// dialog stays open and a toast asks for completion.
				if (ValidateUtils.isNotBlank(name) && ValidateUtils.isNotBlank(mobileNo)
						&& ValidateUtils.isNotBlank(ageStr)) {
					editDialog.dismiss();
					realName = name;
					mobilePhone = mobileNo;
					patientAge = Integer.valueOf(ageStr);
					userNameView.setText(realName);
					// The phone entered here is shown in full, unlike the masked value from
					// preferences.
					userPhoneView.setText(mobilePhone);	
					userAgeView.setText(patientAge + "");
					// The label follows patientSex, so with no sex tapped it shows the girl label
					// because the field is still 0.
					if (patientSex == 1) {
						userSexView.setText("男");
					} else {
						userSexView.setText("女");
					}
				} else {
					ToastUtil.showToast(context, "请填写完整！");
				}
				break;
			case R.id.tvAppointmentCancel:
				// Closes without copying the name, age or phone back to the page.
				editDialog.dismiss();
				break;
		}
	}
	
	/**
	 * 加载日程任务。
	 */
	private class LoadScheduleTask extends AsyncTask {
		/**
		 * The task is a raw AsyncTask, so params arrive as Object[]. The cast works because
		 * initData passes a new String[0] as the varargs array.
		 */
		@Override
		protected String doInBackground(Object... params) {
			return fetchScheduleList((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread; result is null when the request threw.
			handleScheduleResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			// Shown before the background work starts; handleScheduleResult dismisses it on every
			// path.
			loadingDialog.show();
		}
		
		protected String fetchScheduleList(String... params) {
			String jsonText = null;
			// Built from the server_url string resource plus the schedule path.
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/DoctorSchedule_ScheduleList";
			
			NetworkHelper httpHelper = new NetworkHelper();
			try {
				JSONObject paramObject = new JSONObject();
				paramObject.put("ID", doctorId);
				paramObject.put("pageNumber", pageNumber);
				
				AppLog.debug("预约诊疗地址: " + url + ", 参数: " + paramObject.toString());
				jsonText = httpHelper.post(url, paramObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("预约诊疗JSON数据: " + jsonText);
			return jsonText;
		}
		
		protected void handleScheduleResult(String jsonText) {
			// A blank reply and a reply with no parsed rows are handled the same way: both period
			// rows are hidden and a no-data toast is shown.
			if (ValidateUtils.isNotBlank(jsonText)) {
				List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
				JsonParser jsonParser = new JsonParser();
				// Rows come from the "data" element, and later code reads them by the keys
				// WorkDate, NowHour, TotalNum, DoneNum, Start, End, RegisteredFee and Id.
				pageList = jsonParser.parseNested(jsonText, null, "data", ScheduleColumns.scheduleColumns, ScheduleColumns.scheduleListColumns);
				if (ValidateUtils.isNotEmptyList(pageList)) {
					buildScheduleGroups(pageList);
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
	 * A new group starts only when a row's WorkDate differs from the row just before it, so the
	 * rows are expected to be grouped by date, and a date that appears again later starts a second
	 * group. The starting row goes first, then the whole list is scanned for rows on the same date
	 * from the other half of the day. For example, rows (D1,"0"), (D1,"1") and (D2,"1") give
	 * [[D1/0, D1/1], [D2/1]]; the second D1 row is skipped because dateFlag already holds D1.
	 */
	private void buildScheduleGroups(List<Map<String, Object>> results) {
		String dateFlag = "";
		for (int i = 0; i < results.size(); i++) {
			List<Map<String, Object>> dayList = new ArrayList<Map<String, Object>>();
			String workDate = results.get(i).get("WorkDate").toString();
			
			if (!workDate.equalsIgnoreCase(dateFlag)) {
				String nowHour = results.get(i).get("NowHour").toString();
				AppLog.debug("上午下午: " + nowHour);
				
				// When a morning row starts the date, this scan adds every row with the same date
				// whose NowHour is neither this row's value nor noonHourCode.
				if (nowHour.equalsIgnoreCase(noonHourCode)) {
					// 上午
					Map<String, Object> morning = new HashMap<String, Object>();
					morning = results.get(i);
					if (ValidateUtils.isNotEmptyMap(morning)) {
						dayList.add(morning);
					}
					
					for (int j = 0; j < results.size(); j++) {
						String workDate2 = results.get(j).get("WorkDate").toString();
						String nowHour2 = results.get(j).get("NowHour").toString();
						if (!nowHour2.equalsIgnoreCase(nowHour) && workDate2.equalsIgnoreCase(workDate) 
								&& !nowHour2.equalsIgnoreCase(noonHourCode)) {
							Map<String, Object> afternoon = new HashMap<String, Object>();
							afternoon = results.get(j);
							if (ValidateUtils.isNotEmptyMap(afternoon)) {
								dayList.add(afternoon);
							}
						}
					}
				} else {
					// When an afternoon row starts the date, the scan below adds only the same
					// date's rows whose NowHour is "0".
					if (!nowHour.equalsIgnoreCase(noonHourCode)) {
						// 下午
						Map<String, Object> afternoon = new HashMap<String, Object>();
						afternoon = results.get(i);
						if (ValidateUtils.isNotEmptyMap(afternoon)) {
							dayList.add(afternoon);
						}
						
						for (int j = 0; j < results.size(); j++) {
							String workDate2 = results.get(j).get("WorkDate").toString();
							String nowHour2 = results.get(j).get("NowHour").toString();
							if (!nowHour2.equalsIgnoreCase(nowHour) && workDate2.equalsIgnoreCase(workDate)
									&& nowHour2.equalsIgnoreCase("0")) {
								Map<String, Object> morning = new HashMap<String, Object>();
								morning = results.get(j);
								if (ValidateUtils.isNotEmptyMap(morning)) {
									dayList.add(morning);
								}
							}
						}
					}
				}
				// Appends to scheduleGroups without clearing it, so each call adds to any groups
				// already there.
				scheduleGroups.add(dayList);
				AppLog.debug("时间表: " + scheduleGroups.toString());
			}
			// Updated for every row, so the check above compares each row only with the row just
			// before it.
			dateFlag = workDate;
		}
		// Renders the group at the current index, which is 0 after a first load.
		showScheduleForDate(dateIndex);
	}
	
	/**
	 * The parameter shadows the field of the same name. Every render clears the period choice and
	 * both ticks, so after paging the user has to pick a period again.
	 */
	private void showScheduleForDate(int dateIndex) {
		List<Map<String, Object>> schedule = new ArrayList<Map<String, Object>>();
		schedule = scheduleGroups.get(dateIndex);
		selectedPeriod = "2";
		morningSelect.setVisibility(View.INVISIBLE);
		afternoonSelect.setVisibility(View.INVISIBLE);
		
		AppLog.debug("某一日期: " + dateIndex + "," + schedule.toString());
		
		// Both panels are hidden first, and each row then turns on only the panel for its half of
		// the day. Only groups of one or two rows are drawn; any other size leaves both panels
		// hidden and the date text as it was.
		if (ValidateUtils.isNotEmptyList(schedule)) {
			Map<String, Object> scheduleMap = new HashMap<String, Object>();
			morningLayout.setVisibility(View.GONE);
			afternoonLayout.setVisibility(View.GONE);
			if (schedule.size() == 1) {
				scheduleMap = schedule.get(0);
				String nowHour = scheduleMap.get("NowHour").toString();
				String workDate = scheduleMap.get("WorkDate").toString();
				
				dateText.setText(workDate);
				
				if (nowHour.equalsIgnoreCase(noonHourCode)) {
					// 上午
					if (ValidateUtils.isNotEmptyMap(scheduleMap)) {
						morningLayout.setVisibility(View.VISIBLE);
						// Remaining places equal TotalNum minus DoneNum; with 20 total and 8 done,
						// the count shows "8人" and the surplus "12人".
						String  totalNum = scheduleMap.get("TotalNum").toString();
                        String  doneNum = scheduleMap.get("DoneNum").toString();
                        int total = ValidateUtils.toInt(totalNum);
                        int done = ValidateUtils.toInt(doneNum);
						morningStart.setText(scheduleMap.get("Start").toString());
						morningEnd.setText(scheduleMap.get("End").toString());
						morningCount.setText(done + "人");
						morningSurplus.setText(total - done + "人");
						// The fee is shown as the server's text with the 元 unit added, with no
						// number formatting.
						morningFee.setText(scheduleMap.get("RegisteredFee").toString() + "元");
					} else {
						morningLayout.setVisibility(View.GONE);
					}
				} else {
					if (!nowHour.equalsIgnoreCase(noonHourCode)) {
						// 下午
						if (ValidateUtils.isNotEmptyMap(scheduleMap)) {
							afternoonLayout.setVisibility(View.VISIBLE);
							String  totalNum = scheduleMap.get("TotalNum").toString();
							String  doneNum = scheduleMap.get("DoneNum").toString();
							int total = ValidateUtils.toInt(totalNum);
							int done = ValidateUtils.toInt(doneNum);
							afternoonStart.setText(scheduleMap.get("Start").toString());
							afternoonEnd.setText(scheduleMap.get("End").toString());
							afternoonCount.setText(done + "人");
							afternoonSurplus.setText(total - done + "人");
							afternoonFee.setText(scheduleMap.get("RegisteredFee").toString() + "元");
						} else {
							afternoonLayout.setVisibility(View.GONE);
						}
					}
				}
				
			} else if (schedule.size() == 2) {
				for (int j = 0; j < schedule.size(); j++) {
					scheduleMap = schedule.get(j);
					String nowHour = scheduleMap.get("NowHour").toString();
					String workDate = scheduleMap.get("WorkDate").toString();
					
					// Both rows of a two-row group are on the same date, so setting the text twice
					// leaves the same value.
					dateText.setText(workDate);
					
					if (nowHour.equalsIgnoreCase(noonHourCode)) {
						// 上午
						if (ValidateUtils.isNotEmptyMap(scheduleMap)) {
							morningLayout.setVisibility(View.VISIBLE);
							String  totalNum = scheduleMap.get("TotalNum").toString();
	                        String  doneNum = scheduleMap.get("DoneNum").toString();
	                        int total = ValidateUtils.toInt(totalNum);
	                        int done = ValidateUtils.toInt(doneNum);
							morningStart.setText(scheduleMap.get("Start").toString());
							morningEnd.setText(scheduleMap.get("End").toString());
							morningCount.setText(done + "人");
							morningSurplus.setText(total - done + "人");
							morningFee.setText(scheduleMap.get("RegisteredFee").toString() + "元");
						} else {
							morningLayout.setVisibility(View.GONE);
						}
					} else {
						if (!nowHour.equalsIgnoreCase(noonHourCode)) {
							// 下午
							if (ValidateUtils.isNotEmptyMap(scheduleMap)) {
								afternoonLayout.setVisibility(View.VISIBLE);
								String  totalNum = scheduleMap.get("TotalNum").toString();
								String  doneNum = scheduleMap.get("DoneNum").toString();
								int total = ValidateUtils.toInt(totalNum);
								int done = ValidateUtils.toInt(doneNum);
								afternoonStart.setText(scheduleMap.get("Start").toString());
								afternoonEnd.setText(scheduleMap.get("End").toString());
								afternoonCount.setText(done + "人");
								afternoonSurplus.setText(total - done + "人");
								afternoonFee.setText(scheduleMap.get("RegisteredFee").toString() + "元");
							} else {
								afternoonLayout.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		} else {
			// An empty group clears the date text and hides both panels.
			dateText.setText("");
			morningLayout.setVisibility(View.GONE);
			afternoonLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 提交预约诊疗申请任务。
	 */
	private class SubmitAppointmentTask extends AsyncTask {
		@Override
		protected String doInBackground(Object... params) {
			// The same raw-AsyncTask cast as the load task; the confirm handler passes a new
			// String[0].
			return submitInBackground((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleSubmitResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			submitDialog.show();
		}
		
		protected String submitInBackground(String... params) {
			String jsonText = null;
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/DoctorSchedule_ToSubscribe";
			SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			// Defaults to an empty string when no user id is stored, and is sent as UID.
			String userId = sharedPreferences.getString("user_id", "");
			String scheduleId = "";
			// These defaults are sent when no row of the shown date has a NowHour equal to
			// selectedPeriod.
			String fee = "0.0";
			
			List<Map<String, Object>> schedule = new ArrayList<Map<String, Object>>();
			// Uses the date currently on screen; paging clears the selected period, so a new
			// period must be picked for the new date.
			schedule = scheduleGroups.get(dateIndex);
			
			if (ValidateUtils.isNotEmptyList(schedule)) {
				for (int i = 0; i < schedule.size(); i++) {
					// If several rows match, the last matching row's id and fee are the ones sent.
					if (schedule.get(i).get("NowHour").toString().equalsIgnoreCase(selectedPeriod)) {
						scheduleId = schedule.get(i).get("Id").toString();
						fee = schedule.get(i).get("RegisteredFee").toString();
					}
				}
			}
			
			NetworkHelper httpHelper = new NetworkHelper();
			try {
				JSONObject paramObject = new JSONObject();
				// ID goes out empty, while SEX, AGE and WAY go out as numbers taken from the
				// fields set on the screen.
				paramObject.put("ID", "");
				paramObject.put("UID", userId);
				paramObject.put("DID", doctorId);
				paramObject.put("SCHEDULEID", scheduleId);
				paramObject.put("NAME", realName);
				paramObject.put("SEX", patientSex);
				paramObject.put("AGE", patientAge);
				paramObject.put("WAY", visitWay);
				paramObject.put("DISEASE", diseaseName);
				paramObject.put("CONTENT", diseaseContent);
				paramObject.put("subpay", fee);	// 预约诊疗费用
				
				AppLog.debug("预约诊疗申请: " + url + ", 参数: " + paramObject.toString());
				jsonText = httpHelper.post(url, paramObject.toString());
			} catch (IOException e) {
				// On an IO or JSON error the trace is printed and null is returned, which
				// handleSubmitResult reports as a failure.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("预约诊疗JSON数据: " + jsonText);
			return jsonText;
		}
		
		protected void handleSubmitResult(String jsonText) {
			// Dismissed first so the progress dialog closes on every outcome.
			submitDialog.dismiss();
			// A reply whose data is false also shows the failure message.
			if (ValidateUtils.isNotBlank(jsonText)) {
				JsonParser jsonParser = new JsonParser();
				// The reply's "data" element decides between the success and failure messages.
				boolean result = jsonParser.getBooleanWithLog(jsonText, "data");
				if (result) {
					// After success the confirm button and both disease fields are disabled, so
					// this screen cannot send another booking.
					confirmButton.setEnabled(false);
					diseaseNameEdit.setEnabled(false);
					diseaseDescEdit.setEnabled(false);
					ToastUtil.showToast(context, "预约申请成功！");
				} else {
					ToastUtil.showToast(context, "预约申请失败！");
				}
			} else {
				ToastUtil.showToast(context, "预约申请失败！");
			}
		}
	}
}
