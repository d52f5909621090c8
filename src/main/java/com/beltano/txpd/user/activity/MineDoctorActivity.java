/*
 * Hosts two embedded list screens as swipeable pages under a row of radio-button tabs, with a back
 * button in the title bar. onCreate builds everything in a fixed order: the LocalActivityManager,
 * the tab descriptions, the tab buttons, the page-change listener and finally the pages. Each page
 * is the decor view of a MineDoctorListActivity started by that manager. Swiping to a page clicks
 * the matching tab button, found by its id. The activity's resume, pause and destroy callbacks are
 * passed on to the manager, so the embedded screens follow this activity's lifecycle.
 */
package com.beltano.txpd.user.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MineDoctorActivity extends BaseActivity implements OnClickListener {
	private LinearLayout titleLeftLayout;
	private TextView titleLeftText, titleText;
	private LinearLayout titleLayout;
	private LinearLayout tabContainer;
	private RadioGroup tabGroup;
	ImageView tabIndicator;
	float indicatorOffset;
	HorizontalScrollView tabScrollView;
	ViewPager viewPager;
	private ArrayList<View> pageViews;

	LocalActivityManager activityManager = null;

	/**
	 * Tab buttons get the ids tabIdBase + index (1000 and 1001), which lets onPageSelected find a
	 * page's button from its position.
	 */
	int tabIdBase = 1000;

	private List<Map<String, Object>> tabInfos = new ArrayList<Map<String, Object>>();

	/**
	 * Starts the embedded activity under the given id and returns its window's root view for use
	 * as a page; the manager must already have received dispatchCreate.
	 */
	private View createTabView(String id, Intent intent) {
		return activityManager.startActivity(id, intent).getDecorView();
	}

	private void initTabData() {
		Map<String, Object> tabInfo1 = new HashMap<String, Object>();
		tabInfo1.put("id", 0);
		tabInfo1.put("title", "关注的医生");
		tabInfos.add(tabInfo1);
		Map<String, Object> tabInfo2 = new HashMap<String, Object>();
		tabInfo2.put("id", 1);
		tabInfo2.put("title", "看过的医生");
		tabInfos.add(tabInfo2);
		
	}

	private void initTabs() {
		titleLayout = (LinearLayout) this.findViewById(R.id.title_lay);
		tabContainer = (LinearLayout) this.findViewById(R.id.lay);
		tabIndicator = (ImageView) this.findViewById(R.id.img1);
		tabScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		viewPager = (ViewPager) this.findViewById(R.id.pager);

		tabGroup = new RadioGroup(this);
		tabGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		tabGroup.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.addView(tabGroup);

		// Buttons are added in tabInfos order, so tab i corresponds to page i.
		for (int i = 0; i < tabInfos.size(); i++) {
			Map<String, Object> tabInfo = tabInfos.get(i);
			/** 新建一个单选按钮被使用 */
			RadioButton rb = new RadioButton(this);
			rb.setBackgroundResource(R.drawable.radiobtn_selector);
			rb.setButtonDrawable(android.R.color.white);
			LinearLayout.LayoutParams defautParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 17);
			rb.setLayoutParams(defautParams);
			rb.setGravity(Gravity.CENTER);
			rb.setPadding(40, 15, 40, 15);
			rb.setId(tabIdBase + i);
			rb.setText(tabInfo.get("title") + "");
			rb.setTextSize(14);
			rb.setTextColor(Color.BLACK);
			rb.setTag(tabInfo);

			// The indicator is sized once, to the first tab: its measured title width plus the
			// left and right padding, 6 pixels high. For example, a title measuring 56 pixels
			// gives 56 + 40 + 40 = 136.
			if (i == 0) {
				rb.setChecked(true);
				/** 设置初始宽度 */
				TextPaint tp = rb.getPaint();
				int width = (int) tp.measureText(tabInfo.get("title") + "");
				LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
						width + rb.getPaddingLeft() + rb.getPaddingRight(), 6);
				tabIndicator.setLayoutParams(indicatorParams);
			}
			tabGroup.addView(rb);
		}

		tabGroup.setOnCheckedChangeListener(new MineDoctorTabChangeListener(
				this));
	}

	private void initPages() {
		pageViews = new ArrayList<View>();
		Intent intent1 = new Intent(MineDoctorActivity.this,
				MineDoctorListActivity.class);
		// The id extra chooses the list: 1 loads the followed doctors and 2 loads the history
		// list, matching the tab titles in order.
		intent1.putExtra("id", 1);
		pageViews.add(createTabView("View1", intent1));
		Intent intent2 = new Intent(MineDoctorActivity.this,
				MineDoctorListActivity.class);
		intent2.putExtra("id", 2);
		pageViews.add(createTabView("View2", intent2));
		viewPager.setAdapter(new TabPagerAdapter());
	}

	private void initPageListener() {
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * The button is clicked rather than just checked so that the tab group's change listener
		 * runs, as it does for a tap.
		 */
		@Override
		public void onPageSelected(int position) {
			// 把tab按钮的事件响应出发
			((RadioButton) MineDoctorActivity.this.findViewById(tabIdBase
					+ position)).performClick();
		}
	}

	/**
	 * Pages are the two views built once in initPages; instantiateItem adds the cached view and
	 * destroyItem removes it, so pages are reused rather than rebuilt. isViewFromObject can
	 * compare by identity because the view itself is returned as the key.
	 */
	private class TabPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			/** page view 总数 */
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
		titleText.setText("我的医生");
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

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_doctor);
		super.onCreate(savedInstanceState);

		// The manager must exist and receive dispatchCreate before initPages starts the embedded
		// activities.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);

		// Order matters: the tab data must exist before the buttons are built from it, and
		// initTabs finds the ViewPager that initPageListener and initPages use.
		initTabData();
		initTabs();
		initPageListener();
		initPages();
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing isFinishing tells the manager whether the embedded activities are ending for
		// good.
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.dispatchDestroy(isFinishing());
	}
}
