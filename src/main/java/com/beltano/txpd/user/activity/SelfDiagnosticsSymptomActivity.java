/*
 * Symptom self-diagnosis for one body part. initData reads the part's id and name from the extras,
 * sets up the symptom and disease lists with their adapters, and starts LoadTask. LoadTask posts
 * symptomId to SelfDiagnosis_GetSymptomDiseases and rebuilds both lists from the response's
 * "symptoms" and "diseases" arrays. symptomId and symptomNames hold the current selection, and
 * LoadTask shows symptomNames in the selected line each time it runs. The fields the two click
 * listeners read are package-visible.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.SelfDiagnosticsDiseaseAdapter;
import com.beltano.txpd.user.adapter.SelfDiagnosticsSymptomAdapter;
import com.beltano.txpd.user.columns.DiseaseColumns;
import com.beltano.txpd.user.columns.OrganFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 症状自诊：按身体部位选择症状，显示可继续选择的症状和可能的疾病
 * extras: id 部位编号, name 部位名称
 */
public class SelfDiagnosticsSymptomActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * DiagnosticsSymptomClickListener and SymptomResultClickListener read these fields.
	 */
	Context context;
	/**
	 * 部位编号和已选症状编号，逗号分隔，如 "部位,7,9"
	 */
	String symptomId = "";
	/**
	 * 部位名称和已选症状名称，逗号分隔
	 */
	String symptomNames = "";
	/**
	 * Each successful load replaces this list with a new object rather than changing it in place,
	 * so onPostExecute hands both lists to the adapters again.
	 */
	List<Map<String, Object>> symptomList;
	List<Map<String, Object>> diseaseList;

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;

	private TextView selectedText;
	private ListView symptomListView;
	private ListView diseaseListView;
	private SelfDiagnosticsSymptomAdapter symptomAdapter;
	private SelfDiagnosticsDiseaseAdapter diseaseAdapter;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_self_diagnostics_symptom);
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
	}

	@Override
	public void initViews() {
		selectedText = (TextView) findViewById(R.id.tvSymptomSelected);
		symptomListView = (ListView) findViewById(R.id.lvSymptom);
		diseaseListView = (ListView) findViewById(R.id.lvSymptomDisease);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		symptomListView.setOnItemClickListener(new DiagnosticsSymptomClickListener(this));
		diseaseListView.setOnItemClickListener(new SymptomResultClickListener(this));
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// With no extras, both values stay "": the title is empty and the request sends an empty
		// ID.
		if (bundle != null) {
			symptomId = bundle.getString("id", "");
			symptomNames = bundle.getString("name", "");
		}
		// The title is set only here, so it keeps the original part name while the selection
		// grows.
		titleNameText.setText(symptomNames);
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		// The lists start empty so the adapters have items before the first response arrives.
		symptomList = new ArrayList<Map<String, Object>>();
		diseaseList = new ArrayList<Map<String, Object>>();
		symptomAdapter = new SelfDiagnosticsSymptomAdapter(context);
		diseaseAdapter = new SelfDiagnosticsDiseaseAdapter(context);
		symptomAdapter.setItems(symptomList);
		diseaseAdapter.setItems(diseaseList);
		symptomListView.setAdapter(symptomAdapter);
		diseaseListView.setAdapter(diseaseAdapter);
		// Without a network no request is made and both lists stay empty.
		if (NetworkHelper.isNetworkAvailable(context)) {
			new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNetworkUnavailable(context);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.llTitleLeft:
				finish();
				break;
		}
	}

	/**
	 * 按 symptomId 重新加载可选症状和可能的疾病
	 */
	class LoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// The selected line shows symptomNames as it stands when this load starts.
			selectedText.setText(symptomNames);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/SelfDiagnosis_GetSymptomDiseases";
			String json = null;
			NetworkHelper networkHelper = new NetworkHelper();
			try {
				JSONObject object = new JSONObject();
				// The whole comma-separated string is sent as ID; for example, "3,7" for part 3
				// with symptom 7 picked.
				object.put("ID", symptomId);
				AppLog.debug("症状自诊地址: " + url + ", 参数: " + object.toString());
				// Stays null after an IOException or JSONException, which leads to the load-failed
				// toast.
				json = networkHelper.post(url, object.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("症状自诊JSON数据: " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (ValidateUtils.isNotBlank(json)) {
				// Both lists are rebuilt from the same response.
				symptomList = new JsonParser().parseNested(json, null, "symptoms",
						OrganFields.organColumns, OrganFields.organColumnsAlt);
				diseaseList = new JsonParser().parseNested(json, null, "diseases",
						DiseaseColumns.diseaseColumns, DiseaseColumns.diseaseListColumns);
			} else {
				// On a blank response the previous lists are kept and set on the adapters again.
				ToastUtil.showLoadFailed(context);
			}
			symptomAdapter.setItems(symptomList);
			diseaseAdapter.setItems(diseaseList);
			// The dialog closes only after both adapters have their items.
			loadingDialog.dismiss();
		}
	}
}
