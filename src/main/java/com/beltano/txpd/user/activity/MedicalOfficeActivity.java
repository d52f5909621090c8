/*
 * Shows one hospital department: its name from DoctorSelection in the title, a horizontal strip of
 * the department's famous doctors, and a paged pull-to-refresh list of all its doctors. initData
 * reads paging values and the intent's keyWord, then starts two background tasks that each POST a
 * JSON body to the server and parse the "data" array into row maps. The tasks share loadingDialog,
 * and the list task also shares pageNumber, doctors and refreshing with onRefresh, which drives
 * pull-down reloads and pull-up next-page loads. Tapping a list row requires a stored login and
 * then opens either a consultation screen or the doctor detail screen.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.DoctorListAdapter2;
import com.beltano.txpd.user.adapter.MedicalOfficeDiseaseAdapter;
import com.beltano.txpd.user.adapter.MedicalOfficeDoctorAdapter;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.columns.UserProfileFields;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalOfficeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>{
	Context context;
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText, titleNameText;
	private TextView moreDiseaseText, moreDoctorText;
	private RecyclerView doctorRecyclerView, diseaseRecyclerView;

	private LinearLayout consultAppointmentLayout, consultOnlineChatLayout;

	private ViewStub diseaseViewStub;

	/**
	 * diseaseList backs the disease grid and doctorList the horizontal famous-doctor strip;
	 * doctorList is replaced, not appended, when famous doctors arrive.
	 */
	List<Map<String, Object>> diseaseList, doctorList;
	private MedicalOfficeDoctorAdapter doctorAdapter;
	private MedicalOfficeDiseaseAdapter diseaseAdapter;

	PullToRefreshListView doctorListView;
	private DoctorListAdapter2 listAdapter;
	/**
	 * pageNumber is the next page the department-doctor request asks for; it rises on load-more
	 * and falls back by one when that load yields nothing.
	 */
	private int pageNumber, pageSize;
	private Dialog loadingDialog;
	/**
	 * Accumulates every department-doctor page loaded so far; its indices line up with list rows
	 * shifted by one for the header row (see onItemClick).
	 */
	private List<Map<String, Object>> doctors;
	private String departmentId = "", departmentName = "";
	/**
	 * True while a pull gesture awaits its request, so the task's completion knows to call
	 * onRefreshComplete.
	 */
	private boolean refreshing = false;
	/**
	 * Picks the direction in onRefresh: true loads the next page, false reloads from page one.
	 */
	boolean loadingMore = false;
	int selectedIndex = 0;
	/**
	 * Read from the launching intent and sent to the server as hospitalID by both requests.
	 */
	private String keyWord = "";
	/**
	 * A value of 4 sends list taps to the consultation screen instead of the doctor detail screen.
	 */
	int searchType = 0;

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
	}

	@Override
	public void initViews() {
		moreDiseaseText = (TextView) findViewById(R.id.tvMedicalOfficeMoreDisease);
		moreDoctorText = (TextView) findViewById(R.id.tvMedicalOfficeMoreDoctor);
		doctorRecyclerView = (RecyclerView) findViewById(R.id.rvMedicalOfficeDoctor);
		diseaseRecyclerView = (RecyclerView) findViewById(R.id.rvMedicalOfficeDisease);
		consultAppointmentLayout = (LinearLayout) findViewById(R.id.llToolBarConsultAppointment);
		consultOnlineChatLayout = (LinearLayout) findViewById(R.id.llToolBarConsultOnlineChat);
		diseaseViewStub = (ViewStub) findViewById(R.id.vsMedicalOfficeDisease);
		doctorListView = (PullToRefreshListView) findViewById(R.id.ptrlvMineOnlineTreatDoctorList);
		// BOTH enables pull-down and pull-up; both gestures are routed to onRefresh.
		doctorListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void initListeners() {
		titleLeftLayout.setOnClickListener(this);
		moreDiseaseText.setOnClickListener(this);
		moreDoctorText.setOnClickListener(this);
		consultAppointmentLayout.setOnClickListener(this);
		consultOnlineChatLayout.setOnClickListener(this);
		doctorListView.setOnItemClickListener(MedicalOfficeActivity.this);
		doctorListView.setOnRefreshListener(this);
		doctorListView
				.setOnScrollListener(new MedicalOfficeScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		doctors = new ArrayList<Map<String, Object>>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchType = bundle.getInt("searchType", 0);
			keyWord = bundle.getString("keyWord", "");
		}
		SharedPreferences dataPref = context.getSharedPreferences(
				AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Paging starts from stored values, defaulting to page 1 of 20 when the preferences hold
		// none.
		pageNumber = dataPref.getInt("page_number", 1);
		pageSize = dataPref.getInt("page_size", 20);

		listAdapter = new DoctorListAdapter2(context);
		// 绑定适配器
		doctorListView.setAdapter(listAdapter);
		// 选择科室id
		departmentId = DoctorSelection.getDepartmentId();
		// 选择科室名称
		departmentName = DoctorSelection.getDepartmentName();
		// 置空选择的病症名称
		UserSession.setDiseaseName("");
		// 科室对应的医生列表按此科室查询
		UserSession.setDepartmentId(departmentId);
		titleNameText.setText(departmentName);
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		diseaseList = new ArrayList<Map<String, Object>>();
		doctorList = new ArrayList<Map<String, Object>>();
		LinearLayoutManager doctorLayoutManager = new LinearLayoutManager(
				context);
		doctorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		doctorRecyclerView.setLayoutManager(doctorLayoutManager);
		StaggeredGridLayoutManager diseaseLayoutManager = new StaggeredGridLayoutManager(
				4, StaggeredGridLayoutManager.VERTICAL);
		diseaseRecyclerView.setLayoutManager(diseaseLayoutManager);
		doctorAdapter = new MedicalOfficeDoctorAdapter(context);
		diseaseAdapter = new MedicalOfficeDiseaseAdapter(context);
		doctorRecyclerView.setAdapter(doctorAdapter);
		// Adapters get empty lists first so the views can render before any response arrives.
		doctorAdapter.setItems(doctorList);
		diseaseRecyclerView.setAdapter(diseaseAdapter);
		diseaseAdapter.setItems(diseaseList);
		doctorAdapter.setItemClickListener(new MedicalOfficeDoctorClickListener(this));
		diseaseAdapter.setItemClickListener(new MedicalOfficeDiseaseClickListener(this));

		// The two requests run in parallel on the thread pool rather than the serial default
		// executor; each shows the shared loadingDialog and dismisses it when it finishes.
		if (NetworkHelper.isNetworkAvailable(context)) {
			new FamousDoctorsTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new DepartmentDoctorsTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.llTitleLeft:
			this.finish();
			break;
		case R.id.tvMedicalOfficeMoreDisease:
			startActivity(new Intent(context, OfficeDiseaseSelectActivity.class));
			break;
		// All three entries open the same doctor list screen with the same extra.
		case R.id.tvMedicalOfficeMoreDoctor:
		case R.id.llToolBarConsultAppointment:
		case R.id.llToolBarConsultOnlineChat:
			intent = new Intent(context, DoctorListActivity.class);
			intent.putExtra("activity_intent_data_id", "科室对应的医生列表");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 创建视图
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_medical_office);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 请求科室页面的名医数据
	 */
	private class FamousDoctorsTask extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String doctorsJson = null;
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/Doctor_GetHospitalDepartmentFamousDoctors";

			NetworkHelper http = new NetworkHelper();
			try {
				JSONObject object = new JSONObject();
				object.put("department_id", departmentId);
				// The famous-doctor request always asks for the first page of 20, independent of
				// pageNumber and pageSize.
				object.put("pageNumber", 1);
				object.put("pageSize", 20);
				object.put("hospitalID", keyWord);

				AppLog.debug("医生地址: " + url + ", 参数: " + object.toString());
				// On IOException or JSONException doctorsJson stays null, which onPostExecute
				// treats as no data.
				doctorsJson = http.post(url, object.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("医生JSON数据: " + doctorsJson);
			
			return doctorsJson;
		}

		@Override
		protected void onPostExecute(String doctorsJson) {
			if (ValidateUtils.isNotBlank(doctorsJson)) {		
				JsonParser jp = new JsonParser();
				// doctorList is reassigned to the parsed list and passed to the adapter again,
				// since the adapter still holds the earlier list object.
				doctorList = jp.parseNested(doctorsJson, null, "data",
						UserProfileFields.userColumns, UserProfileFields.userColumnsAlt);
				if (ValidateUtils.isNotEmptyList(doctorList)) {
					// The stub serves as the empty state: shown when the response is blank or
					// parses to no doctors, hidden otherwise.
					diseaseViewStub.setVisibility(View.GONE);
					doctorAdapter.setItems(doctorList);
				} else {
					// 显示数据为空
					diseaseViewStub.setVisibility(View.VISIBLE);
					AppLog.debug("科室页面医生数据解析错误");
				}
			} else {
				diseaseViewStub.setVisibility(View.VISIBLE);
			}
			loadingDialog.dismiss();
		}
	}

	/**
	 * 请求我的医生数据
	 */
	private class DepartmentDoctorsTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String doctorsJson = null;
			String url = getResources().getString(R.string.server_url)
					+ "TerminalsApi/doctor_gethospitaldepartmentdoctors";
			NetworkHelper http = new NetworkHelper();
			try {
				JSONObject object = new JSONObject();
				object.put("department_id", departmentId);
				object.put("pageNumber", pageNumber);
				object.put("pageSize", pageSize);
				// 医院的id
				object.put("hospitalID", keyWord);

				AppLog.debug("我的医生地址: " + url + ", 参数: " + object.toString());
				doctorsJson = http.post(url, object.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的医生JSON数据: " + doctorsJson);

			return doctorsJson;
		}

		@Override
		protected void onPostExecute(String doctorsJson) {
			if (ValidateUtils.isNotBlank(doctorsJson)) {
				// 解析内容
				JsonParser jp = new JsonParser();
				List<Map<String, Object>> list = jp.parseNested(doctorsJson,
						null, "data", UserProfileFields.userColumns,
						UserProfileFields.userColumnsAlt);

				if (ValidateUtils.isNotEmptyList(list)) {
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> doctor = list.get(i);
						// Rows are appended, so with pageSize 20 a second page leaves doctors
						// holding up to 40 entries.
						doctors.add(doctor);
					}
					listAdapter.setData(doctors);
				} else {
					// An empty page undoes a load-more increment, e.g. pageNumber 3 returns to 2
					// so the next pull-up asks for page 3 again; page 1 is never lowered.
					if (pageNumber > 1) {
						--pageNumber;
					}
					AppLog.debug("我的医生json数据解析错误");
					ToastUtil.showNoData(context);
				}
			} else {
				if (pageNumber > 1) {
					--pageNumber;
				}
				ToastUtil.showNoData(context);
			}
			// Only a gesture-started request closes the refresh indicator; the initial load from
			// initData leaves refreshing false.
			if (refreshing) {
				refreshing = false;
				doctorListView.onRefreshComplete();
			}
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences dataPref = getSharedPreferences(
				AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Login state is read from settings on each tap; without it the user is sent to the login
		// screen instead.
		boolean isLogin = dataPref.getBoolean(
				"is_login", false);
		if (isLogin) {
			// position counts the list's pull-to-refresh header as row 0, so the first doctor row
			// arrives as position 1 and maps to doctors index 0.
			if (ValidateUtils.isNotEmptyList(doctors)) {
				// Both branches store the tapped doctor's UserId in DoctorSelection; only the
				// searchType 4 branch also passes it as an intent extra.
				if (searchType == 4) {
					Intent intent = new Intent(context,
							ConsultClassifyActivity2.class);
					// 医生的id
					intent.putExtra("activity_intent_data_id",
							doctors.get(position - 1).get("UserId").toString());
					// 保存会话中医生ID
					DoctorSelection.setDoctorId(doctors.get(position - 1)
							.get("UserId").toString());
					startActivity(intent);
				} else {
					// 先切换医生，再进入医生详情页
					Intent intent = new Intent(context,
							DoctorDetailActivity.class);
					// 保存会话中医生ID
					DoctorSelection.setDoctorId(doctors.get(position - 1)
							.get("UserId").toString());
					startActivity(intent);
				}
			}
		} else {
			ToastUtil.showLoginRequired(context);
			Intent intent = new Intent(context, UserLoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (loadingMore) {
			// 上拉加载更多
			refreshing = true;
			// Advance first so the task requests the following page; without a network the
			// increment is undone.
			pageNumber++;
			if (NetworkHelper.isNetworkAvailable(context)) {
				new DepartmentDoctorsTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				--pageNumber;
				refreshing = false;
				doctorListView.onRefreshComplete();
				ToastUtil.showNoNetwork(context);
			}
		} else {
			// 下拉刷新医生列表
			pageNumber = 1;
			// Pull-down resets to page 1 of 20 regardless of the values read from preferences.
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// Clearing before the request makes page one replace the earlier rows rather than
				// append to them.
				doctors.clear();
				new DepartmentDoctorsTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				refreshing = false;
				doctorListView.onRefreshComplete();
				ToastUtil.showNoNetwork(context);
			}
		}
	}
}
