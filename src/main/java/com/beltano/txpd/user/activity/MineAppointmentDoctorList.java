/*
 * Builds a two-tab screen that switches between two embedded doctor-list activities. initTabItems
 * supplies the titles, initTabs turns them into RadioButtons with ids tabIdBase+index and sizes
 * the underline from the first title, and initPages starts one MineAppointmentDoctorList2 per page
 * through activityManager and uses their decor views as ViewPager pages. Swiping a page clicks the
 * tab with the matching id. onCreate sets the needed order, and the lifecycle overrides pass each
 * resume, pause and destroy to the embedded activities.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltano.txpd.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约问诊列表
 */
public class MineAppointmentDoctorList extends BaseActivity
		implements View.OnClickListener{

    
	private LinearLayout titleLeftLayout;			//标题栏左侧控件
	private TextView titleLeftText;					//标题栏左侧文本
	private TextView titleNameText;					//标题栏中间文本
	
	private LinearLayout titleLayout;
	private LinearLayout tabContainer ;				//tab容器
	private RadioGroup tabGroup; 					//tabs
	
	HorizontalScrollView tabScrollView;				//tab滚动视图
	private ArrayList<View> pageViews;  			//页面
	ViewPager viewPager; 							//页卡内容  
	LocalActivityManager activityManager = null; 	//用于管理Activity
	ImageView indicatorImage;  						//页卡头标底部指示器
	
	/**
	 * Tab ids are this base plus the tab index, 1000 and 1001, and PageChangeListener finds a tab
	 * again through the same sum.
	 */
	int tabIdBase = 1000;
	
	float indicatorWidth;
	/**
	 * Each entry holds an id and a title; the list order gives the tab order and the id offset.
	 */
	private List<Map<String, Object>> tabItems = 
			new ArrayList<Map<String,Object>>();	//标头数据
	
	//初始化tab数据
	private void initTabItems(){
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("id", 0);
		map.put("title", "两周内有空余预约名额的医生 ");
		tabItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", 1);
		map.put("title", "两周内预约已满的医生");
		tabItems.add(map);
	}
	
	//初始化tab界面
	private void initTabs(){
		titleLayout = (LinearLayout) findViewById(R.id.title_lay);
		tabContainer = (LinearLayout) findViewById(R.id.lay);
		indicatorImage = (ImageView) findViewById(R.id.img1);			//下划线
		tabScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		// The RadioGroup is built in code and added to the container, so checking one tab unchecks
		// the other.
		tabGroup = new RadioGroup(this);
		tabGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tabGroup.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.addView(tabGroup);
		for (int i = 0; i < tabItems.size(); i++) {
			Map<String, Object> map = tabItems.get(i);								//获取标头
			
			//设置标头属性
			RadioButton radioButton = new RadioButton(this);
			radioButton.setBackgroundResource(R.drawable.radiobtn_selector);
	        radioButton.setButtonDrawable(android.R.color.white);
			// Every tab gets the same weight of 17, so they share the spare width equally.
			LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,17.0F);
			radioButton.setLayoutParams(params2);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setPadding(40, 15,40, 15);
			radioButton.setId(tabIdBase+i);											//设置标头id
			radioButton.setText(map.get("title")+"");								//设置标头title
			radioButton.setTextSize(14);
			radioButton.setTextColor(Color.BLACK);
			// The title map is kept as the tab's tag.
			radioButton.setTag(map);
			if(i==0){ 																//第一个标头属性
				radioButton.setChecked(true); 
				float f=radioButton.getPaint().measureText(map.get("title")+"");
				int w= (int) f;
				// The underline is as wide as the first title's text plus 40+40 padding and 6 px
				// high; a title measuring 300 px gives 380 px.
				LayoutParams cursor_Params = new LayoutParams(
						+w + radioButton.getPaddingLeft()
								+ radioButton.getPaddingRight(), 6);
				indicatorImage.setLayoutParams(cursor_Params);
				
			}
			
			tabGroup.addView(radioButton);											//添加标头
		}

		// Set after all buttons are added, so the first tab's setChecked(true) above does not
		// reach this listener.
		tabGroup.setOnCheckedChangeListener(new MineAppointmentTabListener(this));	//设置标头点击事件
		
		
	}
	
	
	/**
	 * The id string keys the embedded activity in activityManager, and the started window's decor
	 * view becomes the page.
	 */
	private View startTabActivity(String id, Intent intent){  
        return activityManager.startActivity(id, intent).getDecorView();  
	}  
	
	//初始化要传送到预约医生列表的参数
	private void initPages(){
		
		pageViews = new ArrayList<View>();
		
		// Page numbers start at 1 while tab indexes start at 0, so ViewPager position 0 shows the
		// activity started with extra id 1.
		int page = 1;
		Intent intent = new Intent(this, MineAppointmentDoctorList2.class);
		intent.putExtra("id", page);
		pageViews.add(startTabActivity("View"+page, intent));
		
		page = 2;
		intent = new Intent(this, MineAppointmentDoctorList2.class);
		intent.putExtra("id", page);
		pageViews.add(startTabActivity("View"+page, intent));
		
		// Set after both views exist, because the adapter reads pageViews for its count and items.
		viewPager.setAdapter(new PageAdapter());

	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * Clicks the RadioButton whose id is tabIdBase plus the page position, so the tab bar
		 * follows a swipe.
		 */
		@Override
		public void onPageSelected(int position) {
			((RadioButton)(findViewById(tabIdBase+position))).performClick();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	}
	
	private class PageAdapter extends PagerAdapter{  
		  
        /**
         * Removes the view but keeps it in pageViews, so instantiateItem can add the same view
         * again later.
         */
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager)container).removeView(pageViews.get(position));  
        }  
  
        @Override  
        public void finishUpdate(View container) {  
             
        }  
  
        @Override  
        public int getCount() {  
              
            return pageViews.size();  
        }  
  
        /**
         * Returns the view itself as the page key, which is why isViewFromObject compares by
         * identity.
         */
        @Override  
        public Object instantiateItem(View container, int position) {  
              
            ((ViewPager) container).addView(pageViews.get(position));  
            return pageViews.get(position);  
        }  
  
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
              
            return view ==(object);   
        }  
  
        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {  
              
        }  
  
        /**
         * Returns null, so the adapter saves no state of its own.
         */
        @Override  
        public Parcelable saveState() {  
              
            return null;  
        }  
  
        @Override  
        public void startUpdate(View container) {  
              
        }  
    }
	//添加界面滑动事件，可以左右滑动切换标头
	private void initPageListener(){
		
		// Must run after initTabs, which looks up viewPager.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
	}

	@Override
	public void initTitleBar() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText(getResources().getString(R.string.appointment_diagnosis_treatment));
	}

	@Override
	public void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTitleLeft:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_offline_appointment_doctor_list);
		super.onCreate(savedInstanceState);
		// Created right after super.onCreate and before initPages, which starts activities through
		// it.
		activityManager=new LocalActivityManager(this, true);
		// Passes the saved state on to the embedded activities.
		activityManager.dispatchCreate(savedInstanceState);
		
		// initTabItems must come before initTabs, which loops over tabItems.
		initTabItems();
		initTabs();																//初始化标头栏
		initPageListener();														//滑动标头事件
		initPages();															//页面跳转
		// Shows the first page, whose tab was already checked in initTabs.
		viewPager.setCurrentItem(0);											//显示第一页
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the embedded activities after this one.
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the embedded activities whether this screen is finishing.
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the embedded activities along with this one.
		activityManager.dispatchDestroy(isFinishing());
	}
}
