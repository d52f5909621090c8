/*
 * Builds a health follow-up screen with three swipeable pages under a row of radio-button tabs.
 * Each page is the window of a HealthFollowListActivity, run inside this fragment by a
 * LocalActivityManager that onCreate creates and the lifecycle methods keep informed. createView
 * fills the tab list, builds the tab buttons, attaches the page listener, then starts one embedded
 * activity per tab. Swiping checks the matching tab button by id, and tab checks go to a listener
 * given this fragment.
 */
package com.beltano.txpd.user.fragment;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.beltano.txpd.user.activity.HealthFollowListActivity;
import com.beltano.txpd.user.common.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthFollowFragment extends BaseFragment implements OnClickListener {
    private TextView titleLeftText, titleText;
    private LinearLayout titleLeftLayout;
    private TextView titleRightText;
    private LinearLayout titleRightLayout;
    /**
     * Root inflated by createView; every lookup in this class goes through it, and BaseFragment
     * also stores the same view in rootView.
     */
    View rootView2;
    private Context context;

    private LinearLayout titleLayout;
    private LinearLayout tabContainer;
    /**
     * These package-visible fields, like pager and tabIdBase, can be reached by the tab listener,
     * which receives this fragment in setupTabs.
     */
    ImageView indicatorImage;
    float indicatorOffset;
    HorizontalScrollView tabScroll;
    ViewPager pager;
    private ArrayList<View> pages;
    /**
     * Created in onCreate; the true flag keeps at most one embedded activity resumed at a time.
     */
    LocalActivityManager activityManager = null;
    /**
     * Tab button i gets view id 1000 + i (for example 1002 for the third tab), and onPageSelected
     * finds buttons by the same sum, so tab index and page index must stay equal.
     */
    int tabIdBase = 1000;
    /**
     * Each map holds an Integer "id" and a String "title"; list order sets both tab order and page
     * order.
     */
    private List<Map<String, Object>> tabs = new ArrayList<Map<String, Object>>();
    private RadioGroup tabGroup;

    /**
     * Has the manager start the activity registered under id and takes its window's decor view. A
     * view can have only one parent, so it is detached before ViewPager adds it.
     */
    private View startTabActivity(String id, Intent intent) {
        View view = activityManager.startActivity(id, intent).getDecorView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Ids 0, 1 and 3 are not page indexes; only the "type" extra carries them. This clears the
     * list and fills it again.
     */
    private void initTabData() {
        // 初始化选项卡信息
        tabs.clear();

        Map<String, Object> tab = new HashMap<String, Object>();
        tab.put("id", 0);
        tab.put("title", "用药提醒");
        tabs.add(tab);

        tab = new HashMap<String, Object>();
        tab.put("id", 1);
        tab.put("title", "复诊提醒");
        tabs.add(tab);

        tab = new HashMap<String, Object>();
        tab.put("id", 3);
        tab.put("title", "诊后关怀反馈");
        tabs.add(tab);

    }

    private void setupTabs() {

        titleLayout = (LinearLayout) rootView2.findViewById(R.id.title_lay);
        tabContainer = (LinearLayout) rootView2.findViewById(R.id.lay);

        indicatorImage = (ImageView) rootView2.findViewById(R.id.img1);

        tabScroll = (HorizontalScrollView) rootView2.findViewById(R.id.horizontalScrollView);
        pager = (ViewPager) rootView2.findViewById(R.id.pager);

        tabGroup = new RadioGroup(context);
        tabGroup.setLayoutParams(new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
        ));
        tabGroup.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.addView(tabGroup);

        for (int i = 0; i < tabs.size(); i++) {
            final Map<String, Object> tab = (Map<String, Object>) tabs.get(i);

            RadioButton button = new RadioButton(context);

            button.setBackgroundResource(R.drawable.radiobtn_selector);

            // The white color drawable replaces the radio circle, leaving only the selector
            // background and the text.
            button.setButtonDrawable(android.R.color.white);
            // Every button has the same weight, so spare width in the group is split equally; only
            // the equality matters, not the value 17.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 17);

            button.setLayoutParams(layoutParams);

            button.setGravity(Gravity.CENTER);
            button.setPadding(40, 15, 40, 15);

            button.setId(tabIdBase + i);
            button.setText("" + tab.get("title"));
            button.setTextSize(14);
            button.setTextColor(Color.BLACK);
            button.setTag(tab);

            if (i == 0) {
                button.setChecked(true);

                // 指示条宽度 = 第一个选项卡的文字宽度 + 左右内边距
                Paint textPaint = button.getPaint();
                // Padding is in pixels. Example: a title measuring 112 px gives an indicator 112 +
                // 40 + 40 = 192 px wide and 6 px high.
                int x = (int) textPaint.measureText("" + tab.get("title"));
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(x + button.getPaddingLeft() + button.getPaddingRight(), 6);
                indicatorImage.setLayoutParams(layoutParams1);
            }

            tabGroup.addView(button);
        }
        // Attached after all buttons exist, so checking tab 0 inside the loop reaches no listener.
        tabGroup.setOnCheckedChangeListener(new RadioIndicatorListener(this));
    }

    private void setupPages() {
        pages = new ArrayList<View>();


        for (int i = 0; i < tabs.size(); i++) {
            Intent intent = new Intent(context, HealthFollowListActivity.class);
            // The "type" extra is the tab id as text ("0", "1" or "3"), while the manager ids run
            // "View0" to "View2" by position.
            intent.putExtra("type", tabs.get(i).get("id").toString());
            pages.add(startTabActivity("View" + i, intent));
        }
        // 让适配器绑定ViewPager视图对象和ViewPager数据
        HealthFollowPagerAdapter pagerAdapter = new HealthFollowPagerAdapter();

        pager.setAdapter(pagerAdapter);
    }

    /**
     * Pages are built once and kept in pages; instantiateItem and destroyItem only attach and
     * detach those views, so an embedded activity's view survives being swiped off screen.
     * instantiateItem returns the view itself, which is why isViewFromObject compares identity.
     */
    private class HealthFollowPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns no state, since the pages are rebuilt from tabs on each createView.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

    private void setupPageListener() {
        pager.setOnPageChangeListener(new HealthFollowPageListener());
    }

    private class HealthFollowPageListener implements OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * performClick checks the tab's button, which reaches the group's check listener, so
         * swiping and tapping share one path; swiping to page 2 clicks view 1002.
         */
        public void onPageSelected(int i) {
            RadioButton radio = (RadioButton) rootView2.findViewById(tabIdBase + i);
            radio.performClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must exist before createView starts activities through it, and onCreate runs first;
        // dispatchCreate hands it the saved state.
        activityManager = new LocalActivityManager(getActivity(), true);
        activityManager.dispatchCreate(savedInstanceState);
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag tells the manager whether the host activity is finishing, which it passes on to
        // its embedded activities as they pause.
        activityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true forces the embedded activities to finish as they are destroyed.
        activityManager.dispatchDestroy(true);
    }

    @Override
    public void onClick(View v) {
        // No id has a case, so taps on the two title layouts registered in initListeners do
        // nothing.
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Order matters here. tabs must be filled before setupTabs and setupPages loop over it,
        // and setupTabs looks up pager, which both setupPageListener and setupPages use.
        rootView2 = inflater.inflate(R.layout.fragment_health_follow, null);
        context = getActivity();
        initTabData();
        setupTabs();
        setupPageListener();
        setupPages();
        // Page 0 matches the tab checked in setupTabs.
        pager.setCurrentItem(0);

        if (Build.VERSION.SDK_INT >= 19) {
            // 标题栏下移，为状态栏留出空间
            LinearLayout title = (LinearLayout) rootView2.findViewById(R.id.startupTitle);
            title.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);

        }
        return rootView2;
    }

    @Override
    public void initViews() {
        titleLeftLayout = (LinearLayout) rootView2.findViewById(R.id.llTitleLeft);
        titleRightLayout = (LinearLayout) rootView2.findViewById(R.id.llTitleRight);
        titleLeftText = (TextView) rootView2.findViewById(R.id.tvTitleLeft);
        titleText = (TextView) rootView2.findViewById(R.id.tvTitleName);
        titleRightText = (TextView) rootView2.findViewById(R.id.tvTitleRight);
        titleText.setText("健康追踪");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        titleRightLayout.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void initLogic() {

    }









}
