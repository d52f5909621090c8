/*
 * Shows two pages in a ViewPager below a row of radio-button tabs built from tabItems; each page
 * is the window of an embedded MineOnlineTreatmentDoctorList activity run through a
 * LocalActivityManager. onCreate builds the tab data, then the tabs, then the page listener, then
 * the pages, and each step uses views or lists set up by the steps before it. Swiping to a page
 * clicks the tab whose id is tabIdBase plus the page index, and tab changes go to
 * MineOnlineTreatmentDoctorTabChangeListener. Lifecycle events are forwarded to the manager, so
 * the embedded activities resume, pause and are destroyed along with this one.
 */
package com.beltano.txpd.user.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltano.txpd.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineOnlineTreatmentDoctor extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout titleLayout;
	private LinearLayout tabContainer;
	/**
	 * Runs the embedded list activities; it is created in onCreate and driven by onResume, onPause
	 * and onDestroy.
	 */
	LocalActivityManager activityManager = null;
	private RadioGroup tabGroup;

	HorizontalScrollView tabScrollView;
	ViewPager viewPager;
	ImageView indicatorImage;
	/**
	 * Tab radio buttons get the ids 1000, 1001 and so on, so a page index maps directly to the
	 * view id of its tab.
	 */
	int tabIdBase = 1000;
	float indicatorOffset;
	private ArrayList<View> pageViews;

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;

	private List<Map<String, Object>> tabItems = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_mine_online_treatment_doctor);
		super.onCreate(savedInstanceState);

		// The manager is created and dispatched its create call before initPages starts child
		// activities through it.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
		// initTabs loops over tabItems, and initPageListener and initPages use the viewPager found
		// in initTabs, so this order must hold.
		initTabItems();
		initTabs();
		initPageListener();
		initPages();
		viewPager.setCurrentItem(0);
	}

	private void initTabItems() {
		Map<String, Object> freeDoctor = new HashMap<String, Object>();
		freeDoctor.put("id", 0);
		freeDoctor.put("title", "空闲医生");
		tabItems.add(freeDoctor);

		Map<String, Object> busyDoctor = new HashMap<String, Object>();
		busyDoctor.put("id", 1);
		busyDoctor.put("title", "忙碌医生");
		tabItems.add(busyDoctor);
	}

	private void initTabs() {
		titleLayout = (LinearLayout) findViewById(R.id.title_lay);
		tabContainer = (LinearLayout) findViewById(R.id.lay);
		indicatorImage = (ImageView) findViewById(R.id.img1);
		tabScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		viewPager = (ViewPager) findViewById(R.id.pager);

		tabGroup = new RadioGroup(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tabGroup.setLayoutParams(params);
		tabGroup.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.addView(tabGroup);

		for (int i = 0; i < tabItems.size(); i++) {
			Map<String, Object> tabItem = tabItems.get(i);
			RadioButton radioButton = new RadioButton(this);
			radioButton.setBackgroundResource(R.drawable.radiobtn_selector);
			// A plain white drawable replaces the radio circle, which leaves the selector
			// background as the look of the tab.
			radioButton.setButtonDrawable(android.R.color.white);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			radioButton.setLayoutParams(params2);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setPadding(40, 15, 40, 15);
			radioButton.setId(this.tabIdBase + i);
			radioButton.setText("" + tabItem.get("title"));
			radioButton.setTextSize(14);
			radioButton.setTextColor(Color.BLACK);
			radioButton.setTag(tabItem);
			if (i == 0) {
				radioButton.setChecked(true);
				// The indicator is sized to the first tab: its measured text width plus the left
				// and right padding (40 + 40), at 6 pixels high. A title that measures 56 pixels
				// gives a 136-pixel bar.
				int width = (int) radioButton.getPaint().measureText(
						"" + tabItem.get("title"));
				indicatorImage.setLayoutParams(new LinearLayout.LayoutParams(width
						+ radioButton.getPaddingLeft()
						+ radioButton.getPaddingRight(), 6));
			}
			tabGroup.addView(radioButton);
		}

		tabGroup.setOnCheckedChangeListener(new MineOnlineTreatmentDoctorTabChangeListener(this));

	}

	private void initPages() {
		pageViews = new ArrayList<View>();
		Intent intent = new Intent(this, MineOnlineTreatmentDoctorList.class);
		// Each embedded activity gets an "id" extra: 1 for the first page and 2 for the second.
		intent.putExtra("id", 1);
		pageViews.add(createTabView("View1", intent));
		Intent intent2 = new Intent(this, MineOnlineTreatmentDoctorList.class);
		intent2.putExtra("id", 2);
		pageViews.add(createTabView("View2", intent2));
		viewPager.setAdapter(new TabPagerAdapter());
	}

	private View createTabView(String id, Intent intent) {
		// Starts the child activity under the given id and uses the decor view of its window as
		// the page.
		return activityManager.startActivity(id, intent).getDecorView();
	}

	private void initPageListener() {
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// performClick checks the matching tab, so the tab row follows swipes; positions 0 and
			// 1 map to ids 1000 and 1001.
			RadioButton radioButton = (RadioButton) findViewById(tabIdBase
					+ position);
			radioButton.performClick();
		}

	}

	/**
	 * Pages are the fixed views in pageViews, created once; destroyItem detaches a view, and
	 * instantiateItem attaches the same instance again.
	 */
	private class TabPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// This works because instantiateItem returns the view itself as the page key.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/*
	 * 标题栏
	 */

	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) this.findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) this.findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("即时视频");
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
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

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the embedded activities are being finished as
		// well.
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.dispatchDestroy(isFinishing());
	}
}
