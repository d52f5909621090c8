/*
 * Lists the user's offline clinic appointments in a pull-to-refresh list, loaded page by page from
 * the server's Appointment_GetOfflineList endpoint. initData creates the adapter and the shared
 * appointmentList, reads paging from settings and starts LoadAppointmentListTask. onRefresh
 * restarts at page 1 or asks for the next page, according to loadMore. The task posts the user id
 * as customer_id with an empty doc_id and appends the parsed "data" rows to appointmentList before
 * handing it to the adapter. When a page fails it steps pageNumber back and shows a load-failed
 * toast. Tapping a row opens AppointmentDetailActivity for that appointment.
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
import com.beltano.txpd.user.adapter.AppointmentAdapter;
import com.beltano.txpd.user.columns.ScheduleColumns;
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

/**
 * 线下门诊的预约列表
 * 
 */
public class MineOfflineAppointmentListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private Context context;
	PullToRefreshListView listView;
	private AppointmentAdapter adapter;//预约列表的数组适配器类
	/**
	 * Grows across pages. It is cleared on a pull-down refresh and indexed by onItemClick.
	 */
	private List<Map<String, Object>> appointmentList;
	private Dialog loadingDialog;
	/**
	 * Page being requested. Load-more moves it forward, and it moves back when that page cannot be
	 * loaded, so the page is asked for again.
	 */
	private int pageNumber;
	private int pageSize;
	private boolean refreshing = false;//是否处于刷新状态
	boolean loadMore = false;//刷新加载更多标识
	int position = 0;
	//-------------------头部动态标题栏控件----------------------------
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText, titleText;

	//-----------------------end-------------------------------------
	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
		titleText.setText(getResources().getString(R.string.my_offline_appointment));
	}

	//-------------------上拉下拉刷新-实现刷新接口-----------------------------------
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//判断是继续加载更多还是刷新列表的
		
		if (loadMore) {
			refreshing = true;
			/**
			 * 加载下一页数据
			 */
			pageNumber++;
			if (NetworkHelper.isNetworkAvailable(context)) {
				//执行异步线程获取下一页的列表数据
				new LoadAppointmentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// Offline during load-more: the pull ends at once and the page step is undone,
				// e.g. 2 returns to 1.
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				listView.onRefreshComplete();
				pageNumber--;
			}
		} else {
			//刷新数据，从第一页重新加载
			pageNumber = 1;
			// A pull-down resets the size to 20, whatever page_size the settings held.
			pageSize = 20;
            refreshing = true;
            if (NetworkHelper.isNetworkAvailable(context)) {
            	// Clearing happens only when the request will be sent; notifyDataSetChanged then
            	// asks the list to redraw before the first page comes back.
            	appointmentList.clear();
            	adapter.notifyDataSetChanged();
				//执行异步线程获取第一页的列表数据
				new LoadAppointmentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				listView.onRefreshComplete();
			}
		}
		
	}
	//-------------------上拉下拉刷新结束-----------------------------------


	@Override
	public void initViews() {
		//----------得到PullToRefreshListView的对象----------------------
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvList);
		//-------------设置刷新模式：两个方向都可以刷新----------------------
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void bindListeners() {

		titleLeftLayout.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		//----------实现刷新事件接口
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new MineOfflineAppointmentListScrollListener(this));
	}

	@Override
	public void initData() {
		context = this;
		adapter = new AppointmentAdapter(context);
		listView.setAdapter(adapter);
		SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		pageNumber = sharedPreferences.getInt("page_number", 1); //第几页，默认为1
		pageSize = sharedPreferences.getInt("page_size", 20); //显示行数，默认为20
	    //--------------------获取并封装数据-exe塞入要执行的load方法--------------------------
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		// appointmentList must exist before the task runs, since onPostExecute appends to it.
		appointmentList = new ArrayList<>();
		if (NetworkHelper.isNetworkAvailable(context)) {
			new LoadAppointmentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.llTitleLeft: {
				finish();//处理返回按钮时间，销毁该activity
				break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_list);
		super.onCreate(savedInstanceState);
	}

	private class LoadAppointmentListTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			loadingDialog.show();
		}
		
		protected String doInBackground(String... para) {
			String doctorResult = null;
			String doctorUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/Appointment_GetOfflineList";
			SharedPreferences sp = MineOfflineAppointmentListActivity.this.getSharedPreferences(
					AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userID = sp.getString("user_id", "");
			NetworkHelper nu = new NetworkHelper();
			// 从服务器端获取JSON数据
			try {
				JSONObject jb = new JSONObject();
				jb.put("customer_id", userID);
				// doc_id is sent empty. customer_id is the stored user_id, or "" when none is
				// stored.
				jb.put("doc_id", "");
				jb.put("pageNumber", pageNumber);
				jb.put("pageSize", pageSize);
				AppLog.debug("我的预约地址: " + doctorUrl + ", 参数: " + jb.toString());
				doctorResult = nu.requestPost(doctorUrl, jb.toString());
			} catch (IOException e) {
				// An IO or JSON error leaves the result null, which onPostExecute handles like an
				// empty reply.
				e.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			AppLog.debug("我的预约JSON数据: " + doctorResult);
			return doctorResult;
		}

		protected void onPostExecute(String result) {
			// A blank reply and an empty parse both step the page back and both show a load-failed
			// toast: failing page 3 leaves pageNumber at 2, while page 1 stays 1.
			if (ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				List<Map<String, Object>> appointmentListMap = jsonParser.parseNested(result,
						null, "data", ScheduleColumns.subscribeColumns,
						ScheduleColumns.subscribeListColumns);
				if (ValidateUtils.isNotEmptyList(appointmentListMap)) {
					for (int i = 0; i < appointmentListMap.size(); i++) {
						Map<String, Object> map = appointmentListMap.get(i);
						appointmentList.add(map);
					}
					// The adapter receives the full accumulated list each time.
					adapter.setData(appointmentList);
				} else {
					//没有返回正确的分页数据,解析错误或没有数据不更新pageNumber
					if (pageNumber > 1) {
						pageNumber--;
					}
					AppLog.debug("我的预约json数据解析错误");
                    ToastUtil.showLoadFailed(context);
				}
			} else {
				if (pageNumber > 1) {
					pageNumber--;
				}
                ToastUtil.showLoadFailed(context);
			}
			
			//-------------刷新操作完毕后要结束刷新状态才能重新刷新-----
			if (refreshing) {
				// Only loads started by a pull end the refresh animation; the first load from
				// initData just dismisses the dialog.
				refreshing = false;
				//完成刷新
				listView.onRefreshComplete();
			}
			loadingDialog.dismiss();
		}
		
	} 


	//每条列表的点击事件执行的动作
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		//预约列表点击跳转到预约的详细信息
		Intent appointmentIntent = new Intent(context, AppointmentDetailActivity.class);
		// position minus one skips the pull-to-refresh header row: position 1 opens
		// appointmentList index 0, and that row's "ID" is passed as attentionID.
		appointmentIntent.putExtra("attentionID",(appointmentList.get(position - 1)).get("ID").toString());
		// stype is always the fixed text 预约专家面诊.
		appointmentIntent.putExtra("stype","预约专家面诊");
		context.startActivity(appointmentIntent);

	}

	
}
