/*
 * Runs a keyword search across diseases, departments and doctors. The search button clears the
 * list, checks the input and the network, then starts KeywordSearchTask. That task posts the
 * keyword as JSON off the main thread and parses the reply's data array into row maps for
 * DoctorSearchAdapter. The results list is shared between the task, which replaces it, and the
 * item click handler, which reads rows by position. A tapped row's Type value picks the next
 * screen, and searchType from the starting intent is passed along to it.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.DoctorSearchAdapter;
import com.beltano.txpd.user.columns.ClinicFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeDoctorSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	Context context;
	
	// 搜索框
	private LinearLayout backLayout;
	private AutoCompleteTextView searchInput;
	private ImageView clearButton;
	private TextView searchButton;
	
	// 搜索结果列表
	private ListView resultList;
	/**
	 * Holds the rows currently given to the adapter; on a tap, a row's Type, Id and sometimes Name
	 * entries are read, so each parsed row needs at least Type and Id.
	 */
	private List<Map<String, Object>> results;
	private DoctorSearchAdapter resultAdapter;
	String searchKeyword;
	/**
	 * Stays 0 when the starting intent has no extras or no searchType; the value 4 sends doctor
	 * rows to ConsultClassifyActivity2 instead of the detail screen.
	 */
	private int searchType = 0;
	
	@Override
	public void initViews() {
		backLayout = (LinearLayout)findViewById(R.id.llHomeSearchBack);
		searchInput = (AutoCompleteTextView)findViewById(R.id.actvHomeSearch);
		clearButton = (ImageView)findViewById(R.id.ivHomeSearch);
		searchButton = (TextView)findViewById(R.id.tvHomeSearch);
		resultList = (ListView)findViewById(R.id.lvHomeSearch);
	}

	@Override
	public void initListeners() {
		backLayout.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		resultList.setOnItemClickListener(this);
		searchInput.addTextChangedListener(new HomeDoctorSearchTextWatcher(this));
	}

	@Override
	public void initData() {
		context = this;
		results = new ArrayList<Map<String, Object>>();
		resultAdapter = new DoctorSearchAdapter(context);
		resultList.setAdapter(resultAdapter);
		
		// 接收动态数据
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if(null != bundle){
			searchType = bundle.getInt("searchType", 0);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.llHomeSearchBack:
			// 返回
			finish();
			break;
		case R.id.ivHomeSearch:
			// 清空搜索框
			searchInput.setText("");
			break;
		case R.id.tvHomeSearch:
			// 搜索结果
			results.clear();
			resultAdapter.setData(results);
			
			if(ValidateUtils.isNotBlank(searchInput.getText().toString())){
				if(NetworkHelper.isNetworkAvailable(context)){
					// Runs on the serial executor, so repeated taps finish in the order they were
					// made and the latest search is shown last.
					new KeywordSearchTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				} else {
					// 网络状态未开启
					ToastUtil.showNetworkError(context);
				}
			} else {
				// 搜索内容为空
				ToastUtil.showEmptyInput(context);
			}
			
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home_search);
		super.onCreate(savedInstanceState);
	}

	class KeywordSearchTask extends AsyncTask<String, Void, String> {

		/**
		 * Posts {"searchText": searchKeyword} to the server URL plus the SearchKey_GetKeyWord
		 * path; the varargs are not used. An IOException or JSONException is printed and leaves
		 * the result null, which showResults turns into an empty list.
		 */
		private String fetchKeywordJson(String... arg) {
			String result = null;
			
			String tempUrl = getResources().getString(R.string.server_url) + "TerminalsApi/SearchKey_GetKeyWord";
			
			NetworkHelper networkHelper = new NetworkHelper();
			try {
				JSONObject object = new JSONObject();
				object.put("searchText", searchKeyword);
				
				AppLog.debug("首页搜索地址: " + tempUrl + ", 参数: " + object.toString());
				
				result = networkHelper.postJson(tempUrl, object.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			AppLog.debug("首页搜索JSON数据: " + result);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			showResults(result);
		}
		
		protected void showResults(String result) {
			// A null or blank reply skips parsing. Otherwise the old list is emptied and replaced
			// by rows parsed from the reply's data field, using the ClinicFields column names and
			// their alternates.
			if(ValidateUtils.isNotBlank(result)){
				
				if(null != results){
					results.clear();
				}
				
				results = new JsonParser().parseNested(result, null, "data", ClinicFields.clinicColumns, ClinicFields.clinicColumnsAlt);
			}
			
			// If the parser gave null or nothing was parsed into a fresh list, an empty list takes
			// its place, so the adapter and onItemClick see a list, possibly empty.
			if(results == null) {
				results = new ArrayList<Map<String, Object>>();
			}
			
			resultAdapter.setData(results);
		}

		@Override
		protected String doInBackground(String... arg) {
			return fetchKeywordJson(arg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = null;
		// position indexes results directly, so this relies on the adapter showing the same list
		// in the same order. Type 1 (disease) opens related departments with type 2, and 2
		// (department) stores the section and opens it. Type 3 (doctor) opens consultation or
		// details, and 4 opens a department list titled by the row's Name with type 1. Any other
		// value does nothing.
		int tempType = ValidateUtils.parseInt(results.get(position).get("Type").toString());
		
		if (tempType == 1) {
			AppLog.debug("搜索疾病");
			intent = new Intent(context, DepartmentListActivity.class);
			intent.putExtra("title", "相关科室");
			intent.putExtra("keyword", results.get(position).get("Id").toString());
			intent.putExtra("type", 2);
			intent.putExtra("searchType", searchType);
			startActivity(intent);
		} else if (tempType == 2) {
			String sectionName = results.get(position).get("Name").toString();
			String sectionId = results.get(position).get("Id").toString();
			
			AppLog.debug("搜索科室: " + sectionName + ",id" + sectionId);
			
			// The section id and name go into the shared DoctorSelection state rather than the
			// intent; only searchType travels as an extra.
			DoctorSelection.setSectionId(sectionId);
			DoctorSelection.setSectionName(sectionName);
			
			// 点击科室
			intent = new Intent(context, MedicalOfficeActivity.class);
			intent.putExtra("searchType", searchType);
			startActivity(intent);
		} else if (tempType == 3) {
			AppLog.debug("搜索医生");
			// 点击专家(医生)
			if(searchType == 4){
				// 点击专家(医生)--searchType为4时
				intent = new Intent(context, ConsultClassifyActivity2.class);
				intent.putExtra("activity_intent_data_id", results.get(position).get("Id").toString());
				// The doctor id is passed both as an intent extra and through DoctorSelection.
				DoctorSelection.setDoctorId(results.get(position).get("Id").toString());
				startActivity(intent);
			} else {
				// 点击专家(医生)---其他操作
				DoctorSelection.setDoctorId(results.get(position).get("Id").toString());
				// DoctorDetailActivity gets no extras; the doctor id reaches it only through
				// DoctorSelection.
				intent = new Intent(context, DoctorDetailActivity.class);
				startActivity(intent);
			}
		} else if (tempType == 4) {
			intent = new Intent(context, DepartmentListActivity.class);
			intent.putExtra("title", results.get(position).get("Name").toString());
			intent.putExtra("keyword", results.get(position).get("Id").toString());
			intent.putExtra("type", 1);
			intent.putExtra("searchType", searchType);
			startActivity(intent);
		}
	}

}
