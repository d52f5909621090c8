/*
 * Hosts two swipeable tabs that both show MineOfflineAppointmentDoctorListActivity2, started twice
 * through a LocalActivityManager with id extras 1 and 2. onCreate builds the tab entries, creates
 * a RadioButton per entry, binds the page listener and then builds the pages. A swipe clicks the
 * button whose id is tabIdBase plus the page index, while button checks are handled by a separate
 * listener class. Lifecycle calls are forwarded, so the embedded activities resume, pause and are
 * destroyed with the host.
 */
package com.beltano.txpd.user.activity;

import android.app.LocalActivityManager;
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

public class MineOfflineAppointmentDoctorListActivity extends BaseActivity implements View.OnClickListener {
	ViewPager viewPager;
	LocalActivityManager localActivityManager=null;
	/**
	 * Button ids are tabIdBase + index, which gives 1000 and 1001 here. Page index i is tied to
	 * button 1000 + i.
	 */
	int tabIdBase=1000;
	//普通文本变量
	private TextView leftText,titleText;
	private LinearLayout leftLayout;

	private LinearLayout titleLayout;//标题布局
	private LinearLayout contentLayout;//整块内容布局
	private RadioGroup tabGroup;
	HorizontalScrollView tabScrollView;//头部导航
	ImageView indicator;//坐标图标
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
		// Returns the root view of the embedded activity's window. The name is the activity's key
		// in the manager, and the two pages use different names, View1 and View2.
		return localActivityManager.startActivity(name, it).getDecorView();

	}

	/**
	 * 初始化组件数据
	 */
	private void initTabData(){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("id", 0);
		// This title ends with a space, which is also measured when the indicator width is
		// computed.
		map.put("title", "两周内有空余预约名额的医生 ");
		tabItems.add(map);
		map=new HashMap<String, Object>();
		map.put("id", 1);
		map.put("title", "两周内预约已满的医生");
		tabItems.add(map);
	}
	/**
	 * 获取TabGroup(Tab分组)
	 */
	private void initTabs(){
		titleLayout=(LinearLayout)findViewById(R.id.title_lay);
		contentLayout=(LinearLayout)findViewById(R.id.lay);
		indicator=(ImageView)findViewById(R.id.img1);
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
				indicator.setLayoutParams(lp);
			}
			tabGroup.addView(radioBtn);
		}
		// Attached after the loop so the initial setChecked(true) does not trigger it.
		tabGroup.setOnCheckedChangeListener(new MineOfflineAppointmentDoctorTabChangeListener(this));
	}
	/**
	 * 视图滑动初始化
	 */
	private void initPages() {
		pageViews = new ArrayList<View>();
		// Both pages run the same activity class; only the id extra (1 or 2) and the manager key
		// differ.
		Intent intent1=new Intent(this, MineOfflineAppointmentDoctorListActivity2.class);
		intent1.putExtra("id",1);
		pageViews.add(createTabView("View1",intent1));

		Intent intent2=new Intent(this, MineOfflineAppointmentDoctorListActivity2.class);
		intent2.putExtra("id",2);
		pageViews.add(createTabView("View2",intent2));

		viewPager.setAdapter(new PagerAdapter()
		{
			// Pages are created once and held in pageViews; the adapter just attaches and detaches
			// those same views.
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
				return view == object;
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader)
			{
			}

			@Override
			public Parcelable saveState()
			{
				// No adapter state is saved, so nothing is restored when the pager is recreated.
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
	private class DoctorPageListener implements ViewPager.OnPageChangeListener {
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
			RadioButton rb=(RadioButton)MineOfflineAppointmentDoctorListActivity.this.findViewById(tabIdBase+position);
			rb.performClick();
		}
	}
	/**
	 * 绑定页面变化监听事件
	 */
	private void bindPageListener(){
		viewPager.setOnPageChangeListener(new DoctorPageListener());
	}

	/**
	 * 获取标题组件，并设置组件内容
	 */
	@Override
	public void initTitle() {
		leftLayout=(LinearLayout) findViewById(R.id.llTitleLeft);
		leftText=(TextView)findViewById(R.id.tvTitleLeft);
		titleText=(TextView)findViewById(R.id.tvTitleName);
		//设置标题显示内容
		leftText.setText("返回");
		// The title is read from a string resource rather than set as a literal.
		titleText.setText(getResources().getString(R.string.offline_diagnosis_treatment));
	}
	/**
	 * 设置监听事件
	 */
	@Override
	public void initListener() {
		// Only the left area gets a click listener, so onClick handles just the back action.
		leftLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft://左边按钮-返回
				finish();
				break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_offline_appointment_doctor_list);
		super.onCreate(savedInstanceState);
		// Single mode keeps at most one embedded activity resumed. dispatchCreate hands
		// savedInstanceState to the embedded activities.
		localActivityManager=new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);
		initTabData();
		initTabs();
		bindPageListener();
		initPages();
		// Shows page 0, which matches the first button checked in initTabs.
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing() tells the embedded activities whether the host is going away for good.
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localActivityManager.dispatchDestroy(isFinishing());
	}
}
