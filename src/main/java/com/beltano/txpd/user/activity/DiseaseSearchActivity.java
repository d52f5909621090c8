/*
 * Lets the user type a disease keyword and pick a row from a result list, which opens the disease
 * detail screen. A tap on the search button shows the typed keyword itself as the only row.
 * SearchDiseaseTask posts searchKeyword to the server and replaces the rows with the parsed "data"
 * entries. Both paths put their rows in results and hand them to the adapter, and onItemClick
 * reads the tapped row from that same list, so results must stay in step with what the adapter
 * shows. A row click copies the row's disease columns into intent extras and into UserSession,
 * then starts DiseaseDetailActivity.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.DiseaseSearchAdapter;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.columns.DiseaseColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.UserSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseSearchActivity extends BaseActivity
		implements OnClickListener, OnItemClickListener {

	Context context;
	
	private LinearLayout backLayout;
	
	private AutoCompleteTextView searchInput;
	private ImageView clearIcon;
	private TextView searchButton;

	private ListView resultList;
	/**
	 * Rows given to the adapter; each map is keyed by names from DiseaseColumns.diseaseColumns,
	 * and onItemClick indexes it by list position.
	 */
	private List<Map<String, Object>> results;
	private DiseaseSearchAdapter adapter;
	
	@Override
	public void findViews() {

		backLayout = (LinearLayout) findViewById(R.id.llDiseaseSearchBack);
		
		searchInput = (AutoCompleteTextView) findViewById(
				R.id.actvDiseaseSearch);
		clearIcon = (ImageView) findViewById(R.id.ivDiseaseSearch);
		searchButton = (TextView) findViewById(R.id.tvDiseaseSearch);

		resultList = (ListView) findViewById(R.id.lvDiseaseSearch);
	}

	@Override
	public void setListeners() {

		backLayout.setOnClickListener(this);
		
		clearIcon.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		resultList.setOnItemClickListener(this);
		searchInput.addTextChangedListener(new DiseaseSearchTextWatcher(this));
	}

	@Override
	public void initData() {

		context = this;
		results = new ArrayList<Map<String, Object>>();
    	adapter = new DiseaseSearchAdapter(context);
    	resultList.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
			case R.id.llDiseaseSearchBack: 
				finish(); break;
			
			case R.id.ivDiseaseSearch: 
				searchInput.setText(""); break;
			
			case R.id.tvDiseaseSearch:
		    	// The old results are dropped before the keyword is checked, so a blank keyword
		    	// leaves the list empty.
		    	results.clear();
				String keyword = searchInput.getText().toString();
				if (ValidateUtils.isNotBlank(keyword)) {
					
					// Typing "flu" gives one row {Name: "flu"}, with no ID or other column.
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("Name", keyword);
						
					results.add(item);
				}
				adapter.setItems(results);
				
				break;
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views already exist if the base class
		// looks them up while it creates the screen.
		setContentView(R.layout.activity_disease_search);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Read by SearchDiseaseTask on its background thread as the "searchText" value, so it must be
	 * set before the task starts.
	 */
	String searchKeyword;
	
	class SearchDiseaseTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			
			// Stays null if building the JSON or the post throws, and onPostExecute then keeps the
			// current rows and shows them again.
			String result = null;
			
			String searchDiseaseUrl = getResources().getString(
					R.string.server_url) + "TerminalsApi/SearchKey_GetDiseaseKeyWord";
				
			NetworkHelper networkHelper = new NetworkHelper();
			
			try {
				
				JSONObject json = new JSONObject();
				json.put("searchText", searchKeyword);

				AppLog.debug("疾病地址: " + searchDiseaseUrl + ", 参数: "
						+ json.toString());
				
				result = networkHelper.postRequest(searchDiseaseUrl, 
						json.toString());
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (JSONException je) {
				je.printStackTrace();
			}
			
			AppLog.debug("疾病JSON数据: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (ValidateUtils.isNotBlank(result)) {
				
				String jsonArrayKey = "data";
				
				if (results != null) {
					results.clear();
				}
				// If parsing yields null, the check below swaps in an empty list, so the adapter
				// and onItemClick never get null.
				results = new JsonParser().parseNested(result, null,
		    			jsonArrayKey, DiseaseColumns
		    			.diseaseColumns, DiseaseColumns.diseaseListColumns);
			}
	    	
	    	if (results == null) {
	    		results = new ArrayList<Map<String, Object>>();
	    	}
			
			adapter.setItems(results);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// As OfficeDiseaseDetailClickListener does, with "" for a field the row lacks (the keyword row
		// holds only Name).
		Map<String, Object> disease = results.get(position);
		Intent intent = new Intent(context, DiseaseDetailActivity.class);
		for (String key : DiseaseColumns.diseaseColumns) {
			intent.putExtra(key, disease.containsKey(key) ? disease.get(key).toString() : "");
		}
		// The session copies are read back from the extras, so a keyword row stores "" for the ID
		// and the content and the typed keyword as the name.
		UserSession.setDiseaseId(intent.getStringExtra("ID"));
		UserSession.setDiseaseName(intent.getStringExtra("Name"));
		UserSession.setDiseaseContent(intent.getStringExtra("DiseaseConnent"));
		startActivity(intent);
	}
}
