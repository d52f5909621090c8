/*
 * Lets the user browse departments in a left list and their diseases in a right list, or open
 * disease search. initData wires both adapters and starts LoadDepartmentsTask, which posts an
 * empty body to the department-list endpoint and fills the left list with the parsed rows.
 * LoadDiseasesTask posts departmentId with a fixed first page of 100 and replaces the right list's
 * contents. Both tasks share one loading dialog, shown before each request and dismissed after
 * parsing; the item clicks of both lists go to separate listener classes that are handed this
 * activity.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.OfficeDiseaseLeftAdapter;
import com.beltano.txpd.user.adapter.OfficeDiseaseRightAdapter;
import com.beltano.txpd.user.columns.DiseaseColumns;
import com.beltano.txpd.user.columns.RegionColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficeDiseaseSelectActivity extends BaseActivity implements View.OnClickListener {
	Context context;
	/**
	 * Each parse replaces these lists outright instead of appending, so each holds only the latest
	 * reply.
	 */
	List<Map<String, Object>> departments,diseases;
	private Dialog loadingDialog;

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText, titleNameText,searchButton;
	private ListView departmentListView,diseaseListView;

	OfficeDiseaseLeftAdapter departmentAdapter;
	private OfficeDiseaseRightAdapter diseaseAdapter;
	/**
	 * Department key sent by LoadDiseasesTask; it must hold the chosen department before that task
	 * runs.
	 */
	String departmentId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_office_disease_select);
		// The layout is set before super.onCreate so the view lookups in initTitleBar and
		// initViews can find their views.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
		titleNameText.setText("按科室找");
	}

	@Override
	public void initViews() {
		searchButton=(TextView) findViewById(R.id.tvOfficeDiseaseSelect);
		departmentListView=(ListView) findViewById(R.id.lvOfficeDiseaseSelectLeft);
		diseaseListView=(ListView) findViewById(R.id.lvOfficeDiseaseSelectRight);
	}

	@Override
	public void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		departmentListView.setOnItemClickListener(new OfficeDiseaseItemClickListener(this));
		diseaseListView.setOnItemClickListener(new OfficeDiseaseDetailClickListener(this));
	}

	@Override
	public void initData() {
		context = this;

		departments = new ArrayList<Map<String, Object>>();
		diseases = new ArrayList<Map<String, Object>>();
		// One dialog serves both tasks: each shows it before its request and dismisses it after
		// parsing.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		
		departmentAdapter=new OfficeDiseaseLeftAdapter(context);
		diseaseAdapter=new OfficeDiseaseRightAdapter(context);
		departmentListView.setAdapter(departmentAdapter);
		diseaseListView.setAdapter(diseaseAdapter);

		if (NetworkHelper.isNetworkAvailable(context)) {
			// Only departments load at start; the right-hand list stays empty until
			// LoadDiseasesTask runs.
			new LoadDepartmentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			ToastUtil.showNoNetwork(context);
		}
	}

	private class LoadDepartmentsTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			return fetchDepartments((String[]) arg0);
		}
		@Override
		protected void onPostExecute(Object result) {
			parseDepartments((String) result);
		}

		protected String fetchDepartments(String... args) {
			String response = null;

			String postUrl = getResources().getString(R.string.server_url) + "TerminalsApi/Department_DepartmentList";

			// The department list takes no parameters, so an empty body is posted.
			NetworkHelper nh = new NetworkHelper();
			try {
				AppLog.debug("按科室找: " + postUrl);
				// 返回json数据
				response = nh.post(postUrl, "");
			} catch (IOException e) {
				// Only IOException is caught; on failure response stays null and parseDepartments
				// shows the no-data toast.
				e.printStackTrace();
			}

			AppLog.debug("按科室找JSON数据: " + response);
			return response;
		}

		protected void parseDepartments(String response) {
			if (ValidateUtils.isNotBlank(response)) {
				JsonParser jp = new JsonParser();
				// 解析json数据
				departments = jp.parseNested(response, null, "data", RegionColumns.regionColumns, RegionColumns.regionListColumns);
				// The adapter is updated only when rows came back, so an empty or failed reply
				// leaves it untouched.
				if (ValidateUtils.isNotEmptyList(departments)) {
					departmentAdapter.setItems(departments);
				} else {
					AppLog.debug("按科室找数据解析错误");
					ToastUtil.showNoData(context);
				}
			} else {
				ToastUtil.showNoData(context);
			}
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft:
				finish();
				break;
			case R.id.tvOfficeDiseaseSelect:
				Intent intent=new Intent(context,DiseaseSearchActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * Each run needs departmentId set beforehand and a fresh instance, since an AsyncTask runs
	 * only once.
	 */
	class LoadDiseasesTask extends  AsyncTask {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			return fetchDiseases((String[]) arg0);
		}
		@Override
		protected void onPostExecute(Object result) {
			parseDiseases((String) result);
		}

		
		// 疾病数据
		protected String fetchDiseases(String... args) {
			String response = null;
			
		 	String postUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/Department_DepartmentDiseaselist";
			
			NetworkHelper nh = new NetworkHelper();
			// 参数
			JSONObject param = new JSONObject();
			try {
				param.put("ID", departmentId);
				param.put("pageNumber", 1);
				// A fixed first page of 100 rows is requested, so a department with more diseases
				// shows only the first 100.
				param.put("pageSize", 100);
				AppLog.debug("疾病地址: " + postUrl + ", 参数: " + param.toString());
				// 返回json数据
				response = nh.post(postUrl, param.toString());
			} catch (IOException e) {
				// Either exception leaves response null, which skips the parse in parseDiseases.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("疾病JSON数据: " + response);
			return response;
		}

		protected void parseDiseases(String response) {
			if (ValidateUtils.isNotBlank(response)) {
				JsonParser jp = new JsonParser();
				// 解析json数据
				if (diseases!=null) {
	 				diseases.clear();
				}
				diseases=jp.parseNested(response, null, "data", DiseaseColumns.diseaseColumns, DiseaseColumns.diseaseListColumns);
			}
			// 获得数据或刷新
			if (diseases == null) {
				diseases = new ArrayList<Map<String, Object>>();
			}
			diseaseAdapter.setItems(diseases);
			
			// The dialog is dismissed whether or not diseases came back.
			loadingDialog.dismiss();
		}
	}
}
