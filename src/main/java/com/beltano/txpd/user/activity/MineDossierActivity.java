/*
 * Hosts a two-tab screen whose pages are the window views of two embedded list activities run
 * through a LocalActivityManager. onCreate builds the tab entries and turns each one into a
 * RadioButton in a horizontal group. It then binds the pager listener and creates the pages. A
 * swipe clicks the button whose id is tabIdBase plus the page index, and button checks are handled
 * by a separate listener class. The embedded activities get lifecycle events only because
 * onResume, onPause and onDestroy forward them to the manager. The title bar's left area closes
 * the screen and its right area opens the add-record screen.
 */
package com.beltano.txpd.user.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

/**
 * 功能：我的档案夹
 */
public class MineDossierActivity extends BaseActivity implements View.OnClickListener {

	//点击切换的页面(pager,tab)
	ViewPager viewPager;
	LocalActivityManager localActivityManager=null;
	/**
	 * Tab buttons get ids tabIdBase + index, so the first is 1000 and the second 1001. The page
	 * listener relies on this to map a page index back to its button.
	 */
	int tabIdBase=1000;
	//普通文本变量
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private TextView leftText;
	private TextView titleText;
	private TextView rightText;
	//页面相关变量(上方菜单列表,下方容器布局,各种按钮视图,导航数据等...)
	private Context context;
	private LinearLayout titleLayout;//标题布局
	private LinearLayout contentLayout;//整块内容布局
	private RadioGroup tabGroup;
	HorizontalScrollView tabScrollView;//头部导航
	ImageView imgIndicator;//坐标图标
	float scrollOffset;
	private ArrayList<View> pageViews;
	private List<Map<String, Object>> tabItems=new ArrayList<Map<String, Object>>();//保存所有选项卡菜单对应的数据

	/**
	 * 根据一个Intent对象构建视图
	 *
	 * @param name 要打开的窗口名
	 * @param it 要打开窗口的Intent对象
	 * @return 返回这个窗口的视图
	 */
	private View createTabView(final String name, final Intent it) {
		// Starts the embedded activity under the given name and returns its window's root view, so
		// the pager can show it as a page. The activity itself stays owned by
		// localActivityManager.
		return localActivityManager.startActivity(name, it).getDecorView();
	}

	/**
	 * 初始化组件数据
	 */
	private void initTabData(){
		// Entry order decides button order: entry 0 becomes button 1000 and is paired with page 0,
		// and entry 1 becomes button 1001 and page 1. The id values stored in these maps take no
		// part in that pairing.
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("id", 0);
		map.put("title", "病历");
		tabItems.add(map);
		map=new HashMap<String, Object>();
		map.put("id", 2);
		map.put("title", "诊断结果");
		tabItems.add(map);
	}
	/**
	 * 获取TabGroup(Tab分组)
	 */
	private void initTabs(){
		titleLayout=(LinearLayout)findViewById(R.id.title_lay);
		contentLayout=(LinearLayout)findViewById(R.id.lay);
		imgIndicator=(ImageView)findViewById(R.id.img1);
		tabScrollView=(HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		viewPager=(ViewPager)findViewById(R.id.pager);
		tabGroup=new RadioGroup(this);
		tabGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		tabGroup.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(tabGroup);

		for(int i=0;i<tabItems.size();i++){
			Map<String, Object> dataMap=tabItems.get(i);
			RadioButton radioBtn=new RadioButton(this);
			radioBtn.setBackgroundResource(R.drawable.radiobtn_selector);//设置div背景
			radioBtn.setButtonDrawable(android.R.color.white);//设置图片背景
			radioBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 17));
			// Gravity 17 is Gravity.CENTER, so the title sits in the middle of the button.
			radioBtn.setGravity(17);//文本位置
			radioBtn.setPadding(40, 15, 40, 15);//内边距
			radioBtn.setId(tabIdBase+i);//编号设定
			radioBtn.setText(""+dataMap.get("title"));//标题
			radioBtn.setTextSize(14);//字体大小
			radioBtn.setTextColor(Color.BLACK);//文字颜色
			radioBtn.setTag(dataMap);//保存数据
			if(i==0){
				radioBtn.setChecked(true);//默认选中
				//绘制坐标图标
				int w=(int) radioBtn.getPaint().measureText(""+dataMap.get("title"));
				w+=radioBtn.getPaddingLeft()+radioBtn.getPaddingRight();
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(w,6);
				imgIndicator.setLayoutParams(lp);
			}
			tabGroup.addView(radioBtn);
		}
		// The listener is attached after the loop, so the setChecked(true) on the first button
		// does not fire it during setup.
		tabGroup.setOnCheckedChangeListener(new MineDossierTabChangeListener(this));
	}
	/**
	 * 视图滑动初始化
	 */
	private void initPages() {
		// Page order must match tabItems order, since page index i is paired with button tabIdBase
		// + i.
		pageViews = new ArrayList<View>();
		Intent intent=new Intent(this, MineDossierListActivity.class);
		intent.putExtra("id", 1);
		pageViews.add(createTabView("View1", intent));
		intent=new Intent(this, MineDiagnosisListActivity.class);
		intent.putExtra("id", 3);
		pageViews.add(createTabView("View3",intent));
		viewPager.setAdapter(new PagerAdapter()
		{
			// Pages are built once and kept in pageViews, so the adapter only attaches and
			// detaches the same view objects and recreates nothing.
			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public void finishUpdate(View container)
			{
			}

			@Override
			public int getCount()
			{
				return pageViews.size();
			}

			@Override
			public Object instantiateItem(View container, int position)
			{
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader)
			{

			}

			@Override
			public Parcelable saveState()
			{
				// Returning null means the pager keeps no adapter state across recreation.
				return null;
			}

			@Override
			public void startUpdate(View container)
			{
			}

		});

	}
	/**
	 * 视图滑动监听事件
	 */
	private class DossierPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			//state==1时表示正在滑动，state==2时表示滑动完毕了，state==0时表示什么都没做。
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			//当position为0的时候表示滑动到首页了，position为1的时候表示滑动到第二页了
			RadioButton rb=(RadioButton)MineDossierActivity.this.findViewById(tabIdBase+position);
			rb.performClick();
		}
	}
	/**
	 * 绑定页面变化监听事件
	 */
	private void bindPageListener(){
		viewPager.setOnPageChangeListener(new DossierPageListener());
	}
	/**
	 * 获取标题组件，并设置组件内容
	 */
	@Override
	public void initTitle() {
		leftLayout=(LinearLayout) findViewById(R.id.llTitleLeft);
		rightLayout=(LinearLayout) findViewById(R.id.llTitleRight);
		leftText=(TextView)findViewById(R.id.tvTitleLeft);
		titleText=(TextView)findViewById(R.id.tvTitleName);
		rightText=(TextView) findViewById(R.id.tvTitleRight);
		//设置标题显示内容
		leftText.setText("返回");
		titleText.setText("我的病历夹");
		rightText.setText("新增");
	}

	/**
	 * 设置监听事件
	 */
	@Override
	public void initListener() {
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft://左边按钮-返回
				finish();
				break;
			case R.id.llTitleRight://右边按钮-新增病历
				Intent intent=new Intent(context, AddMedicalRecordActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made during the base
		// class's creation can find these views.
		setContentView(R.layout.activity_mine_dossier);
		super.onCreate(savedInstanceState);
		// The second argument puts the manager in single mode, keeping at most one embedded
		// activity resumed. dispatchCreate hands savedInstanceState to the embedded activities.
		localActivityManager=new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);
		initTabData();
		initTabs();
		// The pager listener is bound before the adapter exists. setCurrentItem(0) then shows the
		// page that matches the pre-checked first button.
		bindPageListener();
		initPages();
		viewPager.setCurrentItem(0);
		// context is assigned only here, after setup; onClick uses it to build the add-record
		// intent.
		context=getContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing isFinishing() tells the embedded activities whether the host is going away for
		// good, so they end with it.
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localActivityManager.dispatchDestroy(isFinishing());
	}
}
