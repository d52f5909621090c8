/*
 * Builds a home screen with recommended doctors, a scrolling banner, seven department tiles and
 * service shortcuts, and routes taps to other activities. createView inflates the root that
 * initData searches for views, initListeners wires them, and initLogic starts parallel AsyncTasks
 * whose onPostExecute callbacks fill the doctor, banner and department lists on the UI thread.
 * Once banners arrive, initAll builds pages and dot indicators, and a single-thread timer advances
 * bannerIndex and hands each page change to scrollHandler. Chosen doctors and departments reach
 * the next activity through DoctorSelection rather than Intent extras, and a scanned QR code is
 * resolved to a doctor id the same way.
 */
package com.beltano.txpd.user.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.ImagePagerAdapter;
import com.beltano.txpd.user.adapter.HomeDoctorGridAdapter;
import com.beltano.txpd.user.activity.AllDepartmentListActivity;
import com.beltano.txpd.user.activity.DoctorDetailActivity;
import com.beltano.txpd.user.activity.DoctorListActivity;
import com.beltano.txpd.user.activity.GreenPathActivity;
import com.beltano.txpd.user.activity.HomeDoctorSearchActivity;
import com.beltano.txpd.user.activity.IntroduceActivity;
import com.beltano.txpd.user.activity.MedicalOfficeActivity;
import com.beltano.txpd.user.activity.MineAfterAttendingActivity;
import com.beltano.txpd.user.activity.MineAppointmentDoctorList;
import com.beltano.txpd.user.activity.MineOfflineAppointmentDoctorListActivity;
import com.beltano.txpd.user.activity.MineOnlineTreatmentDoctor;
import com.beltano.txpd.user.columns.BannerFields;
import com.beltano.txpd.user.columns.RegionColumns;
import com.beltano.txpd.user.columns.UserProfileFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭医生
 */
public class HomeDoctorFragment extends  BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * 首页滚动图片数据
	 */
	private List<Map<String, Object>> bannerList;
	/**
	 * 科室列表数据
	 */
	private List<Map<String, Object>> departmentList;
	/**
	 * 医生列表数据
	 */
	private List<Map<String, Object>> doctorList;
	/**
	 * One dialog is shared by the recommended-doctor, banner and department tasks; each shows it
	 * in onPreExecute and dismisses it on every path of its own onPostExecute.
	 */
	private Dialog loadingDialog;

	/**
	 * Kept from createView so that initAll can inflate banner pages later, after the banner
	 * request returns.
	 */
	private LayoutInflater layoutInflater;
	// ViewPager相关的变量
	ViewPager bannerPager;
	//小圆点列表
	private List<ImageView> dotViews;
	//广告图片列表
	private List<ImageView> bannerViews;
	// 定义一个盛放小圆点的LinearLayout
	private LinearLayout dotLayout;

	// 定时任务
	private ScheduledExecutorService scrollExecutor;
	/**
	 * Installed versionName, compared as a string with the server's latest version in
	 * CheckVersionTask.
	 */
	private String appVersionName;
	String latestVersion;
	Context context;

	/**
	 * Root view from createView; every findViewById in initData runs against it, so createView
	 * must run before initData.
	 */
	private View rootView3;
	private HomeDoctorGridAdapter doctorAdapter;
	private RelativeLayout searchLayout;
	// 二维码扫一扫标签
	private LinearLayout sweepLayout;

	private GridView doctorGrid;
	private TextView selfConsultLabel, greenPathLabel, attentionLabel, appointmentLabel,
			onlineLabel, careAfterLabel, moreDoctorLink, moreDepartmentLink;
	private RelativeLayout dep1Layout, dep2Layout, dep3Layout, dep4Layout,
			dep5Layout, dep6Layout, dep7Layout,dep8Layout;
	private TextView dep1Label, dep2Label, dep3Label, dep4Label, dep5Label, dep6Label, dep7Label,
			 dep1Initial, dep2Initial, dep3Initial, dep4Initial, dep5Initial, dep6Initial, dep7Initial;


	@Override
	public View createView(LayoutInflater layoutInflater) {
		rootView3 = layoutInflater.inflate(R.layout.fragment_home_doctor, null);
		this.layoutInflater= layoutInflater;
		return rootView3;
	}

	@Override
	public void initData() {

			searchLayout = (RelativeLayout) rootView3
					.findViewById(R.id.rlHomeSearch);
			sweepLayout = (LinearLayout) rootView3
					.findViewById(R.id.llHomeDoctorSweep);
			doctorGrid = (GridView) rootView3
					.findViewById(R.id.gvHomeDoctor);
			selfConsultLabel = (TextView) rootView3
					.findViewById(R.id.tvHomeDoctorSelf);
			greenPathLabel = (TextView) rootView3
					.findViewById(R.id.tvHomeDoctorMine);
			attentionLabel = (TextView) rootView3
					.findViewById(R.id.tvAttention);
			appointmentLabel = (TextView) rootView3
					.findViewById(R.id.tvHomeDoctorAppointment);
			onlineLabel = (TextView) rootView3
					.findViewById(R.id.tvHomeDoctorOnline);
			careAfterLabel = (TextView) rootView3
					.findViewById(R.id.tvCareAfterAttending);
			moreDoctorLink = (TextView) rootView3
					.findViewById(R.id.tvMoredoctor);
			moreDepartmentLink = (TextView) rootView3
					.findViewById(R.id.tvMoreDepartment);
			dep1Layout = (RelativeLayout) rootView3
					.findViewById(R.id.rlDep1);
			dep2Layout = (RelativeLayout) rootView3
					.findViewById(R.id.rlDep2);
			dep3Layout = (RelativeLayout) rootView3
					.findViewById(R.id.rlDep3);
			dep4Layout = (RelativeLayout) rootView3
					.findViewById(R.id.rlDep4);
			dep5Layout = (RelativeLayout) rootView3
					.findViewById(R.id.rlDep5);
			dep6Layout = (RelativeLayout) rootView3
					.findViewById(R.id.rlDep6);
			dep7Layout = (RelativeLayout) rootView3
					.findViewById(R.id.rlDep7);
			dep8Layout = (RelativeLayout) rootView3
					.findViewById(R.id.rlDep8);
			dep1Label = (TextView) rootView3
					.findViewById(R.id.tvDep1);
			dep2Label = (TextView) rootView3
					.findViewById(R.id.tvDep2);
			dep3Label = (TextView) rootView3
					.findViewById(R.id.tvDep3);
			dep4Label = (TextView) rootView3
					.findViewById(R.id.tvDep4);
			dep5Label = (TextView) rootView3
					.findViewById(R.id.tvDep5);
			dep6Label = (TextView) rootView3
					.findViewById(R.id.tvDep6);
			dep7Label = (TextView) rootView3
					.findViewById(R.id.tvDep7);
			dep1Initial = (TextView) rootView3
					.findViewById(R.id.tvDep11);
			dep2Initial = (TextView) rootView3
					.findViewById(R.id.tvDep22);
			dep3Initial = (TextView) rootView3
					.findViewById(R.id.tvDep33);
			dep4Initial = (TextView) rootView3
					.findViewById(R.id.tvDep44);
			dep5Initial = (TextView) rootView3
					.findViewById(R.id.tvDep55);
			dep6Initial = (TextView) rootView3
					.findViewById(R.id.tvDep66);
			dep7Initial = (TextView) rootView3
					.findViewById(R.id.tvDep77);
		// The pager and the dot container are used later by initAll, which runs only after
		// BannerListTask succeeds.
		bannerPager = (ViewPager) rootView3.findViewById(R.id.myviewPager);
		// The dot container's design-time children are cleared so that initAll's loop starts from
		// an empty row and adds exactly one dot per banner.
		dotLayout = (LinearLayout) rootView3.findViewById(R.id.dotLayout);
		// 移除内部控件，用代码添加小圆点及图片
		dotLayout.removeAllViews();

	}

	/**
	 * Every view registers this fragment as its listener, so all taps meet in onClick's switch on
	 * the view id and grid taps go to onItemClick; initData must have run first or these fields
	 * are null.
	 */
	@Override
	public void initListeners() {
		searchLayout.setOnClickListener(this);
		sweepLayout.setOnClickListener(this);
		// 专家面诊
		selfConsultLabel.setOnClickListener(this);
		// 绿色通道
		greenPathLabel.setOnClickListener(this);
		// 专家详情
		doctorGrid.setOnItemClickListener(this);
		// 家庭医生
		attentionLabel.setOnClickListener(this);
		// 预约诊疗
		appointmentLabel.setOnClickListener(this);
		// 在线诊疗
		onlineLabel.setOnClickListener(this);
		// 诊后关爱
		careAfterLabel.setOnClickListener(this);
		// 科室定义
		dep1Layout.setOnClickListener(this);
		dep2Layout.setOnClickListener(this);
		dep3Layout.setOnClickListener(this);
		dep4Layout.setOnClickListener(this);
		dep5Layout.setOnClickListener(this);
		dep6Layout.setOnClickListener(this);
		dep7Layout.setOnClickListener(this);
		// The eighth tile gets no label from the server; its click in onClick uses a fixed
		// department.
		dep8Layout.setOnClickListener(this);
		// 推荐专家-查看更多
		moreDoctorLink.setOnClickListener(this);
		// 科室更多
		moreDepartmentLink.setOnClickListener(this);
	}

	@Override
	public void initLogic() {
		// context is set first because every task, toast and preference lookup below uses it. The
		// lists start empty, so onClick and onItemClick ignore taps that need data until the tasks
		// replace them.
		context = getActivity();
		// 初始化数据列表
		doctorList = new ArrayList<>();
		bannerList = new ArrayList<>();
		departmentList = new ArrayList<>();

		// showLoadingDialog returns the dialog that the three data tasks reuse.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

		// 填充数据列表
		doctorAdapter = new HomeDoctorGridAdapter(getActivity());
		doctorGrid.setAdapter(doctorAdapter);
		doctorAdapter.setData(doctorList);

		// Network availability is checked separately before each task, so when offline each of the
		// three checks shows its own toast.
		if (NetworkHelper.isNetworkAvailable(context)) {
			// 推荐专家数据
			new RecommendDoctorTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}
		if (NetworkHelper.isNetworkAvailable(context)) {
			// 首页滚动图片列表
			new BannerListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}

		if (NetworkHelper.isNetworkAvailable(context)) {
			// 科室数据
			new DepartmentListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}

		// versionName is read inside the same try before CheckVersionTask starts, so if reading it
		// throws, the version check is skipped and the task only runs after appVersionName has
		// been assigned.
		try {
			// 获取应用的版本名
			appVersionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
			// 获取点弹对话框的版本名
			if (NetworkHelper.isNetworkAvailable(context)) {
				// The version check is silent on failure: there is no toast when offline and no
				// dialog for a blank reply.
				new CheckVersionTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 初始化全部数据
	 */
	public void initAll() {
		// 初始化小圆点列表
		dotViews = new ArrayList<ImageView>();
		// 初始化广告图片列表
		bannerViews = new ArrayList<ImageView>();
		// 实例化小圆点对象
		for (int i = 0; i < bannerList.size(); i++) {
			// For each banner entry, one dot and one page are built in the same index order, so
			// dot i stays paired with page i, which onPageSelected relies on. initAll is only
			// reached after a non-empty banner list has been parsed.
			ImageView dotView = new ImageView(context);
			// The margins and size are raw pixel values: each dot is 20 by 20 px with 7 px on each
			// side, so five banners take 5 × 34 = 170 px of row width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ActionBar.LayoutParams(
							ActionBar.LayoutParams.WRAP_CONTENT,
							ActionBar.LayoutParams.WRAP_CONTENT));
			// 不能忘了设边距
			params.leftMargin = 7;
			params.rightMargin = 7;
			// 小圆圈的尺寸
			params.height = 20;
			params.width = 20;
			// 默认选中第一张图片
			if (i == 0) {
				// Dot 0 starts highlighted to match the setCurrentItem(0) call below.
				dotView.setBackgroundResource(R.mipmap.point_pressed);
			} else {
				dotView.setBackgroundResource(R.mipmap.point_unpressed);
			}
			// 添加到LinearLayout
			dotLayout.addView(dotView, params);
			// 添加到小圆点列表
			dotViews.add(dotView);

			// Each banner map needs "Id" and "FileName", because a missing key makes toString
			// throw. The click target is web_url plus "Preferentialshow/" plus Id, and the image
			// is pic_url plus FileName.
			Map<String, Object> bannerMap = bannerList.get(i);
			ImageView bannerView = (ImageView) layoutInflater.inflate(
					R.layout.scroll_vew_item, null);
			String bannerUrl = getResources().getString(R.string.web_url)
					+ "Preferentialshow/"
					+ bannerMap.get("Id").toString();
			String bannerImg = getResources().getString(R.string.pic_url)
					+ bannerMap.get("FileName").toString();
			// The shared ImageLoader fills the view asynchronously, so the page is added to the
			// list before its picture arrives.
			ImageLoader.getInstance().displayImage(bannerImg, bannerView);
			// 给View添加点击事件
			bannerView.setOnClickListener(new DoctorIntroClickListener(this, bannerMap, bannerUrl));
			bannerViews.add(bannerView);
			}
			// 实例化适配器
			ImagePagerAdapter bannerAdapter = new ImagePagerAdapter(
					(ArrayList<ImageView>) bannerViews);
			// The adapter receives the finished bannerViews list, so the page count equals
			// bannerList.size().
			bannerPager.setAdapter(bannerAdapter);
			// 默认为第一张
			bannerPager.setCurrentItem(0);
			bannerPager.setOnPageChangeListener(new BannerPageChangeListener());
	}
	// ViewPager的监听器事件类
	private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Cleared when a drag starts (state 1) and set when the pager settles (state 2). At idle
		 * it separates a completed swipe from a drag that could not move the page.
		 */
		boolean isAutoPlay = false;
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				case 0:// 闲置状态
					// Wrapping happens only at idle after a drag that had no settle phase, such as
					// pushing past an edge. With 3 pages, dragging left on page 2 goes from state
					// 1 to 0, so page 0 is shown; the smooth move that call starts passes through
					// state 2, so the following idle does not wrap back. With one page, both
					// indexes are 0 and this branch just reselects it.
					if (bannerPager.getCurrentItem() == bannerPager.getAdapter().getCount() - 1 && !isAutoPlay) {
						bannerPager.setCurrentItem(0);
						System.out.println(" 滑动到最后一张");
					} else if (bannerPager.getCurrentItem() == 0 && !isAutoPlay) {
						bannerPager.setCurrentItem(bannerPager.getAdapter().getCount() - 1);
						System.out.println(" 滑动到第一张");
					}
					break;
				case 1:// 滑动中
					isAutoPlay = false;
					System.out.println(" 手势滑动，空闲中");
					break;
				case 2:// 滑动到最终页面
					isAutoPlay = true;
					System.out.println(" 界面切换中");
					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// bannerIndex is updated under the same lock that AutoScrollTask uses, so after a
			// manual swipe the timer continues from the page the user chose. For example, if the
			// user picks page 1, the next tick moves to page 2.
			synchronized (bannerPager) {
				bannerIndex = pos;
			}
			// 循环判断处理小圆点图片切换
			for (int i = 0; i < dotViews.size(); i++) {
				if (i == pos) {
					dotViews.get(pos).setBackgroundResource(
							R.mipmap.point_pressed);
				} else {
					dotViews.get(i).setBackgroundResource(
							R.mipmap.point_unpressed);
				}
			}
		}
	}
	// 标记当前的图片序号
	volatile int bannerIndex = 0;
	// 标记当前是否为自动滚动进行切换
	boolean autoScroll = true;

	/**
	 * 启动自动滚动
	 */
	private void startAutoScroll() {
		// A new executor is created on each call. It first fires one second after the banners load
		// and then every four seconds, until onDestroy shuts it down.
		scrollExecutor = Executors.newSingleThreadScheduledExecutor();
		scrollExecutor.scheduleAtFixedRate(new AutoScrollTask(), 1, 4,
				TimeUnit.SECONDS);
	}

	@Override
	public void onDestroy() {
		// The null check covers the case where banners never loaded and the timer was never
		// started.
		if (scrollExecutor != null) {
			scrollExecutor.shutdownNow();
		}
		// Pending page-switch messages are removed so that none are handled after the fragment is
		// destroyed.
		scrollHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 自动滚动定时任务，同步ViewPager对象
	 */
	private class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			// This runs on the timer thread, so it only advances the index and posts message 100,
			// leaving the pager itself to scrollHandler. With 3 banners and bannerIndex 2, (2 + 1)
			// % 3 = 0 wraps to the first page. bannerViews is non-empty here because
			// startAutoScroll is only reached after a non-empty banner list.
			synchronized (bannerPager) {
				bannerIndex = (bannerIndex + 1) % bannerViews.size();
				scrollHandler.sendEmptyMessage(100);
			}
		}
	}

	/**
	 * 刷新页面使用的句柄
	 */
	private Handler scrollHandler = new PageSwitchHandler(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one the scan click passes to startActivityForResult; cancelled
		// scans fail the RESULT_OK check and are ignored.
		switch (requestCode) {
			// 二维码
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					// The decoded text comes from the scanner's "result" extra and is stored for
					// QrCodeDoctorTask to send.
					scanResult = bundle.getString("result");
					if (NetworkHelper.isNetworkAvailable(context)) {
						// 根据二维码获取id号并访问接口
						new QrCodeDoctorTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						ToastUtil.showNoNetwork(context);
					}
				}
				break;
		}
	}

	/**
	 * Written on the UI thread in onActivityResult before QrCodeDoctorTask starts, then read in
	 * its doInBackground as the qrcode_url parameter.
	 */
	private String scanResult = "";

	@Override
	public void onClick(View v) {
		// Most service shortcuts read the "is_login" flag, which defaults to false. A logged-out
		// user is sent to IntroduceActivity with a "type" extra naming the service, instead of to
		// the service screen.
		switch (v.getId()) {
			// 家庭医生
			case R.id.tvAttention:
				// 当前用户是否已登录
				boolean attentionFlag = context.getSharedPreferences(
						AppConfig.SETTING_PREF, Context.MODE_PRIVATE)
						.getBoolean("is_login", false);
				// 无论是否登录均跳转至介绍界面
				if (attentionFlag) {
					// Both branches start the same IntroduceActivity with the same extra, so the
					// login flag does not change the outcome for this tile.
					Intent attentionIntent = new Intent(context,IntroduceActivity.class);
					attentionIntent.putExtra("type","家庭医生");
					startActivity(attentionIntent);
				} else {
					Intent attentionIntent = new Intent(context,IntroduceActivity.class);
					attentionIntent.putExtra("type","家庭医生");
					startActivity(attentionIntent);
				}
				break;
			// 搜索输入框
			case R.id.rlHomeSearch:
				startActivity(new Intent(context,
						HomeDoctorSearchActivity.class));
				break;
			// 二维码扫一扫
			case R.id.llHomeDoctorSweep:
				Intent intent = new Intent();
				intent.setClass(context, CaptureActivity.class);
				// Request code 0 links the scanner's result to the case 0 branch in
				// onActivityResult.
				startActivityForResult(intent, 0);
				break;
			// 在线诊疗
			case R.id.tvHomeDoctorOnline:
				// 当前用户是否已登录
				boolean onlineFlag = context.getSharedPreferences(
						AppConfig.SETTING_PREF, Context.MODE_PRIVATE)
						.getBoolean("is_login", false);
				// 已登录跳转至在线诊疗界面，否则跳转到介绍界面
				if (onlineFlag) {
					startActivity(new Intent(context,
							MineOnlineTreatmentDoctor.class));
				} else {
					Intent intent1 = new Intent(context,IntroduceActivity.class);
					intent1.putExtra("type","在线诊疗");
					startActivity(intent1);
				}
				break;
			// 预约诊疗
			case R.id.tvHomeDoctorAppointment:
				// 当前用户是否已登录
				boolean appointmentFlag = context.getSharedPreferences(
						AppConfig.SETTING_PREF, Context.MODE_PRIVATE)
						.getBoolean("is_login", false);
				// 已登录跳转至预约诊疗界面，否则跳转到介绍界面
				if (appointmentFlag) {
					startActivity(new Intent(context,
							MineAppointmentDoctorList.class));
				} else {
					Intent intent1 = new Intent(context,IntroduceActivity.class);
					intent1.putExtra("type","预约诊疗");
					startActivity(intent1);
				}
				break;
			// 专家面诊
			case R.id.tvHomeDoctorSelf:
				boolean offlineFlag = context.getSharedPreferences(
						AppConfig.SETTING_PREF, Context.MODE_PRIVATE)
						.getBoolean("is_login", false);
				// 已登录跳转至专家面诊界面，否则跳转到介绍界面
				if (offlineFlag) {
					startActivity(new Intent(context,
							MineOfflineAppointmentDoctorListActivity.class));
				} else {
					Intent intent1 = new Intent(context,IntroduceActivity.class);
					intent1.putExtra("type","专家面诊");
					startActivity(intent1);
				}
				break;
			// 诊后关怀
			case R.id.tvCareAfterAttending:
				// 当前用户是否已登录
				boolean careAfterFlag = context.getSharedPreferences(
						AppConfig.SETTING_PREF, Context.MODE_PRIVATE)
						.getBoolean("is_login", false);
				// 已登录跳转至诊后关怀界面，否则跳转到介绍界面
				if (careAfterFlag) {
					startActivity(new Intent(context,
							MineAfterAttendingActivity.class));
				} else {
					Intent intent1 = new Intent(context,IntroduceActivity.class);
					intent1.putExtra("type","诊后关怀");
					startActivity(intent1);
				}
				break;
			// 绿色通道
			case R.id.tvHomeDoctorMine:
				// 当前用户是否已登录
				boolean greenFlag = context.getSharedPreferences(
						AppConfig.SETTING_PREF, Context.MODE_PRIVATE)
						.getBoolean("is_login", false);
				// 已登录跳转至绿色通道界面，否则跳转到介绍界面
				if (greenFlag) {
					startActivity(new Intent(context, GreenPathActivity.class));
				} else {
					Intent intent1 = new Intent(context,IntroduceActivity.class);
					intent1.putExtra("type","绿色通道");
					startActivity(intent1);
				}
				break;
			// 推荐专家-查看更多
			case R.id.tvMoredoctor:
				Intent recommendIntent = new Intent(context,
						DoctorListActivity.class);
				// DoctorListActivity is told what to show by a fixed "activity_intent_data_id"
				// extra, not through DoctorSelection.
				recommendIntent.putExtra(
						"activity_intent_data_id", "推荐医生列表");
				startActivity(recommendIntent);
				break;
			// 科室更多
			case R.id.tvMoreDepartment:
				startActivity(new Intent(context,
						AllDepartmentListActivity.class));
				break;
			// 科室定义
			case R.id.rlDep1:
				if (departmentList.size() <= 0) break;
				Intent depIntent1 = new Intent(context,MedicalOfficeActivity.class);
				// The tiles rlDep1 to rlDep7 use departmentList positions 0 to 6, in the same
				// order DepartmentListTask uses for the labels. A tap is ignored until the list
				// holds the tile's entry; each entry needs "Id" and "Name". The chosen department travels through
				// DoctorSelection, not as an Intent extra, so it is set before startActivity.
				DoctorSelection.setDepartmentId(departmentList.get(0).get("Id").toString());
				DoctorSelection.setDepartmentName(departmentList.get(0).get("Name").toString());
				startActivity(depIntent1);
				break;
			case R.id.rlDep2:
				if (departmentList.size() <= 1) break;
				Intent depIntent2 = new Intent(context,MedicalOfficeActivity.class);
				DoctorSelection.setDepartmentId(departmentList.get(1).get("Id").toString());
				DoctorSelection.setDepartmentName(departmentList.get(1).get("Name").toString());
				startActivity(depIntent2);
				break;
			case R.id.rlDep3:
				if (departmentList.size() <= 2) break;
				Intent depIntent3 = new Intent(context,MedicalOfficeActivity.class);
				DoctorSelection.setDepartmentId(departmentList.get(2).get("Id").toString());
				DoctorSelection.setDepartmentName(departmentList.get(2).get("Name").toString());
				startActivity(depIntent3);
				break;
			case R.id.rlDep4:
				if (departmentList.size() <= 3) break;
				Intent depIntent4 = new Intent(context,MedicalOfficeActivity.class);
				DoctorSelection.setDepartmentId(departmentList.get(3).get("Id").toString());
				DoctorSelection.setDepartmentName(departmentList.get(3).get("Name").toString());
				startActivity(depIntent4);
				break;
			case R.id.rlDep5:
				if (departmentList.size() <= 4) break;
				Intent depIntent5 = new Intent(context,MedicalOfficeActivity.class);
				DoctorSelection.setDepartmentId(departmentList.get(4).get("Id").toString());
				DoctorSelection.setDepartmentName(departmentList.get(4).get("Name").toString());
				startActivity(depIntent5);
				break;
			case R.id.rlDep6:
				if (departmentList.size() <= 5) break;
				Intent depIntent6 = new Intent(context,MedicalOfficeActivity.class);
				DoctorSelection.setDepartmentId(departmentList.get(5).get("Id").toString());
				DoctorSelection.setDepartmentName(departmentList.get(5).get("Name").toString());
				startActivity(depIntent6);
				break;
			case R.id.rlDep7:
				if (departmentList.size() <= 6) break;
				Intent depIntent7 = new Intent(context,MedicalOfficeActivity.class);
				DoctorSelection.setDepartmentId(departmentList.get(6).get("Id").toString());
				DoctorSelection.setDepartmentName(departmentList.get(6).get("Name").toString());
				startActivity(depIntent7);
				break;
			case R.id.rlDep8:
				// This tile skips departmentList and always sets the same fixed id and the name
				// 其他科室, so it works even when the department request failed.
				Intent depIntent8 = new Intent(context,MedicalOfficeActivity.class);
				DoctorSelection.setDepartmentId("E51E3B2E579D43E19E4944B01104546B");
				DoctorSelection.setDepartmentName("其他科室");
				startActivity(depIntent8);
				break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// This checks only that the list is non-empty. position indexes doctorList directly, and
		// each entry needs "UserId"; the doctor id is handed over through DoctorSelection before
		// the detail screen starts.
		if (ValidateUtils.isNotEmptyList(doctorList)) {
			Intent intent = new Intent(context,
					DoctorDetailActivity.class);
			DoctorSelection.setDoctorId(doctorList.get(position).get("UserId").toString());
			startActivity(intent);
		}
	}

	/**
	 * 推荐专家列表
	 *
	 */
	private class RecommendDoctorTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String recommendDoctorUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/User_GetRecommendationDoctorList";
			NetworkHelper networkHelper = new NetworkHelper();
			String recommendDoctorJson = null;
			// On IOException the reply stays null, which onPostExecute treats like a blank reply
			// and answers with the no-data toast.
			try {
				AppLog.debug("医生列表数据地址: " + recommendDoctorUrl);
				recommendDoctorJson = networkHelper.postRequest(
						recommendDoctorUrl, "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			AppLog.debug("医生列表数据JSON数据: " + recommendDoctorJson);
			return recommendDoctorJson;
		}

		protected void onPostExecute(String recommendDoctorJson) {
			if (ValidateUtils.isNotBlank(recommendDoctorJson)) {
				// doctorList is reassigned even when parsing yields nothing, while the adapter
				// keeps its previous list in that case. onItemClick checks doctorList, so taps are
				// ignored then.
				doctorList = new JsonParser().parseList(recommendDoctorJson,
						null,"data",
						UserProfileFields.userColumns,
						UserProfileFields.userColumnsAlt);
				if (ValidateUtils.isNotEmptyList(doctorList)) {
					doctorAdapter.setData(doctorList);
				} else {
					AppLog.debug("医生列表数据解析错误");
					ToastUtil.showNoData(context);
				}
			} else {
				ToastUtil.showNoData(context);
			}
			// Dismissed on every path, including a blank reply and an empty parse.
			loadingDialog.dismiss();
		}
	}

	/**
	 * 首页滚动图片列表
	 *
	 */

	private class BannerListTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String bannerUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/User_GetImageNewsList";
			NetworkHelper networkHelper = new NetworkHelper();
			String bannerJson = null;
			try {
				AppLog.debug("首页滚动图片列表数据地址: " + bannerUrl);
				bannerJson = networkHelper.postRequest(bannerUrl, "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			AppLog.debug("首页滚动图片列表数据JSON数据: " + bannerJson);
			return bannerJson;
		}

		protected void onPostExecute(String bannerJson) {
			if (ValidateUtils.isNotBlank(bannerJson)) {
				bannerList = new JsonParser().parseList(bannerJson, null,"data",
						BannerFields.bannerColumns,BannerFields.bannerColumnsAlt);
				// initAll and the timer start only for a non-empty list, which keeps the modulo in
				// AutoScrollTask from dividing by zero.
				if (ValidateUtils.isNotEmptyList(bannerList)) {
					initAll();
					if (autoScroll) {
						startAutoScroll();
					}
				} else {
					AppLog.debug("首页滚动图片列表数据解析错误");
					ToastUtil.showNoData(context);
				}
			} else {
				ToastUtil.showNoData(context);
			}
			loadingDialog.dismiss();
		}
	}

	/**
	 * 科室列表
	 *
	 */
	private class DepartmentListTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String departmentUrl = getResources().getString(R.string.server_url)
					+ "TerminalsApi/Department_DepartmentList";
			NetworkHelper networkHelper = new NetworkHelper();
			String departmentJson = null;
			try {
				AppLog.debug("按科室找: " + departmentUrl);
				departmentJson = networkHelper.postRequest(
						departmentUrl, "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			AppLog.debug("按科室找JSON数据: " + departmentJson);
			return departmentJson;
		}

		@Override
		protected void onPostExecute(String departmentJson) {
			if (ValidateUtils.isNotBlank(departmentJson)) {
				List<Map<String, Object>> parsedList = new JsonParser()
						.parseList(departmentJson,null,"data",
								RegionColumns.regionColumns,
								RegionColumns.regionListColumns);
				// Fewer than seven entries count as a failure, and departmentList keeps its
				// previous value, so onClick's size checks keep ignoring the tiles. The early
				// return must dismiss the dialog itself because the trailing dismiss is skipped.
				if (parsedList == null || parsedList.size() < 7) {
					AppLog.debug("按科室找数据解析错误");
					ToastUtil.showNoData(context);
					loadingDialog.dismiss();
					return;
				}
				departmentList = parsedList;
				//设置科室名称及图标
				dep1Label.setText(departmentList.get(0).get("Name").toString());
				dep2Label.setText(departmentList.get(1).get("Name").toString());
				dep3Label.setText(departmentList.get(2).get("Name").toString());
				dep4Label.setText(departmentList.get(3).get("Name").toString());
				dep5Label.setText(departmentList.get(4).get("Name").toString());
				dep6Label.setText(departmentList.get(5).get("Name").toString());
				dep7Label.setText(departmentList.get(6).get("Name").toString());

				// Each initial is the first character of the name, so "Cardiology" gives "C". Name
				// must not be empty, because substring(0,1) on an empty string throws.
				dep1Initial.setText(departmentList.get(0).get("Name").toString().substring(0,1));
				dep2Initial.setText(departmentList.get(1).get("Name").toString().substring(0,1));
				dep3Initial.setText(departmentList.get(2).get("Name").toString().substring(0,1));
				dep4Initial.setText(departmentList.get(3).get("Name").toString().substring(0,1));
				dep5Initial.setText(departmentList.get(4).get("Name").toString().substring(0,1));
				dep6Initial.setText(departmentList.get(5).get("Name").toString().substring(0,1));
				dep7Initial.setText(departmentList.get(6).get("Name").toString().substring(0,1));

			} else {
				ToastUtil.showNoData(context);
			}
			loadingDialog.dismiss();
		}
	}

	/**
	 * 根据二维码获取专家
	 *
	 */
	private class QrCodeDoctorTask extends AsyncTask<String, Void, String> {

		/**
		 * This task shows no loading dialog, unlike the three data tasks.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String qrCodeDoctorUrl = getResources().getString(
					R.string.server_url)
					+ "TerminalsApi/Doctor_GetDoctorIDByQrcode";
			NetworkHelper networkHelper = new NetworkHelper();
			String qrCodeDoctorJson = null;
			try {
				// The scanned text is sent in a JSON body under "qrcode_url". An IOException or
				// JSONException leaves the reply null.
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("qrcode_url", scanResult);
				AppLog.debug("地址: " + qrCodeDoctorUrl + "参数: "
						+ jsonParam.toString());

				qrCodeDoctorJson = networkHelper.postRequest(
						qrCodeDoctorUrl, jsonParam.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("JSON数据: " + qrCodeDoctorJson);
			return qrCodeDoctorJson;
		}

		@Override
		protected void onPostExecute(String qrCodeDoctorJson) {
			if (ValidateUtils.isNotBlank(qrCodeDoctorJson)) {
				// A non-blank "doctor_id" is stored in DoctorSelection before DoctorDetailActivity
				// starts, the same hand-off onItemClick uses. A blank reply or a blank id shows
				// the no-data toast instead.
				String doctorId= new JsonParser().parseValue(qrCodeDoctorJson,"doctor_id");
				if (ValidateUtils.isNotBlank(doctorId)) {
					Intent intent = new Intent(context,
							DoctorDetailActivity.class);
					DoctorSelection.setDoctorId(doctorId);
					startActivity(intent);
				} else {
					ToastUtil.showNoData(context);
				}

			} else {
				ToastUtil.showNoData(context);
			}
		}
	}

	class CheckVersionTask extends AsyncTask<String, Void, String> {
		final HomeDoctorFragment fragment = HomeDoctorFragment.this;

		private CheckVersionTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String checkVersionUrl = getResources().getString(
					R.string.server_url)
					+ "TerminalsApi/Sys_GeLatestVersion";
			NetworkHelper networkHelper = new NetworkHelper();
			String checkVersionContactJson = null;
			try {
				JSONObject jsonParam = new JSONObject();
				// 用户类型
				jsonParam.put("user_type", 2);
				AppLog.debug("地址: " + checkVersionUrl + ", 参数: "
						+ jsonParam.toString());
				checkVersionContactJson = networkHelper.postRequest(
						checkVersionUrl, jsonParam.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("JSON数据: " + checkVersionContactJson);
			return checkVersionContactJson;
		}

		@Override
		protected void onPostExecute(String checkVersionContactJson) {
			if (ValidateUtils.isNotBlank(checkVersionContactJson)) {
				// latestVersion is kept in a field of the fragment rather than the task.
				latestVersion = new JsonParser().parseValue(checkVersionContactJson,
						"user_version");
				// The stored "passversion" defaults to "" when it is absent.
				String passVersion = context
						.getSharedPreferences(AppConfig.SETTING_PREF,
								Context.MODE_PRIVATE).getString("passversion",
								"");
				// 已忽略的版本或当前版本则不弹出提示窗口
				if (!passVersion.equals(latestVersion)
						&& !appVersionName.equals(latestVersion)) {
					// The prompt appears only when the latest version differs from both the stored
					// skipped version and the installed versionName. With 1.2 installed, 1.3
					// latest and "" stored, it appears; with 1.3 stored, it does not. The
					// comparison is on exact strings, so "1.3" and "1.3.0" count as different.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("有新版本");
					builder.setMessage("发现新版本：V" + latestVersion);
					builder.setPositiveButton("前去更新", new VersionUpdateClickListener(this));
					builder.setNegativeButton("取消", new PasswordVersionSaveListener(this));
					builder.show();
				}
			}
		}

	}

}
