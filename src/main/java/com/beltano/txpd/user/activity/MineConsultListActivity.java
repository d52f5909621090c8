/*
 * Lists the user's text-and-picture consultations with pull-to-refresh paging, then opens a chat
 * screen for the tapped one. initData reads paging values from settings and starts
 * LoadConsultListTask. onRefresh then either reloads from page 1 after clearing the list or asks
 * for the next page, depending on loadMore. Each task posts the user ID with pageNumber and
 * pageSize, appends the parsed rows to the shared list and always passes that list back to the
 * adapter. Failed or empty pages undo the page step, and the dialog and the refresh indicator are
 * closed at the end of every task.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.MineConsultAdapter;
import com.beltano.txpd.user.columns.QuestionColumns;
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

public class MineConsultListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private Context context;
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText, titleNameText;
	PullToRefreshListView listView;
	private MineConsultAdapter adapter;
	/**
	 * True only for loads started by a pull gesture, so onRefreshComplete is called just for
	 * those.
	 */
	private boolean refreshing = false;
	/**
	 * Picks next-page loading over a full reload in onRefresh; this class never assigns it.
	 */
	boolean loadMore = false;
	int count = 0;
	private Dialog dialog;
	/**
	 * 1-based page for the next request, raised on load more and lowered again when that page
	 * fails.
	 */
	private int pageNumber;
	private int pageSize;
	/**
	 * All rows loaded so far across pages; cleared by a pull-down refresh before reloading.
	 */
	private List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_consult_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		titleLeftLayout = (LinearLayout)this.findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView)this.findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView)this.findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText(getString(R.string.my_text_pic_treatment));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (loadMore) {
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// Here the page advances only after the network check passes, so the offline
				// branch has no increment to undo.
				pageNumber = pageNumber + 1;
				new LoadConsultListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				listView.onRefreshComplete();
			}
		} else {
			// A pull-down always restarts at page 1 with 20 rows, regardless of the values read
			// from settings in initData.
			pageNumber = 1;
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isNetworkAvailable(context)) {
				// Cleared only when a request will go out; offline, the current rows stay visible.
				list.clear();
				new LoadConsultListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void initListView() {
		listView = (PullToRefreshListView)findViewById(R.id.ptrlvMineConsult);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new MineConsultListScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		SharedPreferences settings = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Paging starts from stored settings, defaulting to page 1 and 20 rows per page when no
		// value is saved.
		pageNumber = settings.getInt("page_number", 1);//获取页码
		pageSize = settings.getInt("page_size", 20);//获取每页条数
		dialog = new ProgressDialogHelper(context).showLoadingDialog();
		list = new ArrayList<Map<String,Object>>();
		adapter = new MineConsultAdapter(context);
		// Uses listView, so initListView has to run before this method.
		listView.setAdapter(adapter);
		if (NetworkHelper.isNetworkAvailable(context)) {
			new LoadConsultListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		default:
			break;

		}
	}

	private class LoadConsultListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// The single dialog built in initData is reused for every task and dismissed at the
			// end of onPostExecute.
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			// Left null when building or posting the request throws, and that null is returned
			// unchanged.
			String json = null;
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/QuestionReplay_GetMyQuestionList";
			SharedPreferences userInfo = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userName = userInfo.getString("user_id", "");//获取存储的用户ID
			NetworkHelper networkHelper = new NetworkHelper();
			try {
				// Request body: the stored user ID (empty when none is saved) and the current
				// paging values.
				JSONObject object = new JSONObject();
				object.put("ID", userName);
				object.put("pageNumber", pageNumber);
				object.put("pageSize", pageSize);
				AppLog.debug("我的咨询地址: " + url + ", 参数: " + object.toString());
				json = networkHelper.postJson(url, object.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("我的咨询JSON数据: " + json);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				// Rows come from the "data" array, mapped through the two QuestionColumns column
				// sets.
				List<Map<String, Object>> dataList = jsonParser.parseNested(result, null, "data", QuestionColumns.consultColumns, QuestionColumns.consultListColumns);
				if (ValidateUtils.isNotEmptyList(dataList)) {
					for (int i = 0; i < dataList.size(); i++) {
						Map<String, Object> dataMap = dataList.get(i);
						list.add(dataMap);
					}
				}else{
					// An empty or unparsable page undoes the load-more step. For example, a failed
					// request for page 3 leaves pageNumber at 2, so the next pull-up retries page
					// 3; page 1 is never lowered.
					if (pageNumber > 1) {
						pageNumber = pageNumber - 1;
					}
					AppLog.debug("我的咨询json数据解析错误");
					ToastUtil.showLoadFailed(context);
				}
			}else{
				if (pageNumber > 1) {
					pageNumber = pageNumber - 1;
				}
				ToastUtil.showLoadFailed(context);
			}
			// The adapter gets the list after every task, failures included, so a failed pull-down
			// refresh, whose list.clear() already ran, shows an empty list.
			adapter.setData(list);
			if (refreshing) {
				refreshing = false;
				listView.onRefreshComplete();
			}
			dialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences userInfo = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
		String userName = userInfo.getString("user_id", "");
		String actualName = userInfo.getString("real_name", "");
		Intent intent = new Intent(context, TextPicChatActivity.class);
		// The refresh header sits at position 0, so position - 1 is the row in list. Consult,
		// doctor and time values come from that row, the customer values from stored user info,
		// and the remaining keys are sent as empty strings.
		intent.putExtra("attentionID", list.get(position - 1).get("ConsultId").toString());
		intent.putExtra("customer_name", actualName);
		intent.putExtra("doctor_name", list.get(position - 1).get("Doctor").toString());
		intent.putExtra("customer_id", userName);
		intent.putExtra("doctor_id", list.get(position - 1).get("DoctorId").toString());
		intent.putExtra("stype", "");
		intent.putExtra("status1", "");
		intent.putExtra("update_time", list.get(position - 1).get("CreateTime").toString());
		intent.putExtra("line1", "");
		intent.putExtra("line2", "");
		startActivity(intent);
	}

}
