/*
 * Builds a tabbed to-do screen of six swipeable pages. Each page is the window of a
 * MineAttentionListActivity embedded through a LocalActivityManager, with radio-button tabs above
 * the pages. createView fills the tab list, builds the tab buttons, attaches the page listener and
 * starts one embedded activity per tab, in that order. The page listener keeps currentTab in step
 * with the visible page, so onActivityResult can forward results to that page's activity. onResume
 * asks every page's activity to reload its list.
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
import com.beltano.txpd.user.activity.MineAttentionListActivity;
import com.beltano.txpd.user.common.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment implements OnClickListener {
    private TextView titleLeftText, titleText;
    private LinearLayout titleLeftLayout;
    private TextView titleRightText;
    private LinearLayout titleRightLayout;
    /**
     * Root inflated by createView, through which every lookup here runs; BaseFragment keeps the
     * same view in rootView.
     */
    View rootView4;
    private Context context;

    private LinearLayout titleLayout;
    private LinearLayout tabContainer;
    ImageView indicatorImage;
    /**
     * Package-visible, like pager and tabIdBase, so the check listener built with this fragment in
     * setupTabs can reach them.
     */
    float indicatorOffset;
    HorizontalScrollView tabScroll;
    ViewPager pager;
    private ArrayList<View> pages;
    /**
     * Created in onCreate before any view exists; the true flag keeps at most one embedded
     * activity resumed.
     */
    LocalActivityManager activityManager = null;
    /**
     * Tab button i gets view id 1000 + i, so the sixth tab is 1005; onPageSelected relies on the
     * same sum, so tab and page indexes must match.
     */
    int tabIdBase = 1000;
    private List<Map<String, Object>> tabs = new ArrayList<Map<String, Object>>();
    private RadioGroup tabGroup;
    /**
     * Index of the selected page, 0 to 5, updated by onPageSelected; onActivityResult turns it
     * into the manager id, so page 3 means "View3".
     */
    private int currentTab = 0;

    /**
     * Starts the activity under id through the manager and returns its decor view, detached from
     * any current parent because ViewPager must add it to itself.
     */
    private View startTabActivity(String id, Intent intent) {
        View view = activityManager.startActivity(id, intent).getDecorView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Tab order is not id order. Positions 0 to 5 carry ids 0, 3, 2, 1, 4, 5, so page 1 gets type
     * "3" and page 3 gets type "1". getString needs the fragment attached, which holds when
     * createView runs.
     */
    private void initTabData() {
        // 初始化选项卡信息
        tabs.clear();

        Map<String, Object> tab = new HashMap<String, Object>();
        tab.put("id", 0);
        tab.put("title", "全部");
        tabs.add(tab);

        tab = new HashMap<String, Object>();
        tab.put("id", 3);
        tab.put("title", getString(R.string.mine_attention_type_onlinevideo));
        tabs.add(tab);

        tab = new HashMap<String, Object>();
        tab.put("id", 2);
        tab.put("title", getString(R.string.mine_attention_type_textpic));
        tabs.add(tab);

        tab = new HashMap<String, Object>();
        tab.put("id", 1);
        tab.put("title", getString(R.string.mine_attention_type_onlinesubscribe));
        tabs.add(tab);

        tab = new HashMap<String, Object>();
        tab.put("id", 4);
        tab.put("title", getString(R.string.mine_attention_type_offline));
        tabs.add(tab);

        tab = new HashMap<String, Object>();
        tab.put("id", 5);
        tab.put("title", getString(R.string.mine_attention_type_focus));
        tabs.add(tab);
    }

    private void setupTabs() {

        titleLayout = (LinearLayout) rootView4.findViewById(R.id.title_lay);
        tabContainer = (LinearLayout) rootView4.findViewById(R.id.lay);

        indicatorImage = (ImageView) rootView4.findViewById(R.id.img1);

        tabScroll = (HorizontalScrollView) rootView4.findViewById(R.id.horizontalScrollView);
        pager = (ViewPager) rootView4.findViewById(R.id.pager);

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

            // The white drawable takes the place of the radio circle, so only the selector
            // background and the text show.
            button.setButtonDrawable(android.R.color.white);
            // All six buttons share weight 17, so any spare width is split equally among them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 17);

            button.setLayoutParams(layoutParams);

            button.setGravity(Gravity.CENTER);
            button.setPadding(40, 15, 40, 15);

            button.setId(tabIdBase + i);
            button.setText("" + tab.get("title"));
            button.setTextSize(14);
            button.setTextColor(Color.BLACK);
            // The tab map travels as the button's tag, so whoever holds the checked button can
            // read its id and title.
            button.setTag(tab);

            if (i == 0) {
                button.setChecked(true);

                // 指示条宽度 = 第一个选项卡的文字宽度 + 左右内边距
                Paint textPaint = button.getPaint();
                // Example: a first title measuring 56 px, plus the 40 px left and right paddings,
                // gives an indicator 136 px wide and 6 px high.
                int x = (int) textPaint.measureText("" + tab.get("title"));
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(x + button.getPaddingLeft() + button.getPaddingRight(), 6);
                indicatorImage.setLayoutParams(layoutParams1);
            }

            tabGroup.addView(button);
        }
        // Set after the loop, so the initial check of tab 0 reaches no listener.
        tabGroup.setOnCheckedChangeListener(new MessageTabCheckListener(this));
    }

    private void setupPages() {
        pages = new ArrayList<View>();


        // Manager ids "View0" to "View5" are the keys that onActivityResult and onResume use to
        // fetch these activities back, so the format must match there.
        for (int i = 0; i < tabs.size(); i++) {
            Intent intent = new Intent(context, MineAttentionListActivity.class);
            intent.putExtra("type", tabs.get(i).get("id").toString());
            pages.add(startTabActivity("View" + i, intent));
        }
        // 让适配器绑定ViewPager视图对象和ViewPager数据
        MessagePagerAdapter pagerAdapter = new MessagePagerAdapter();

        pager.setAdapter(pagerAdapter);
    }

    /**
     * Views are built once in setupPages; instantiateItem and destroyItem only attach and detach
     * them, and instantiateItem returns the view itself, so isViewFromObject compares identity.
     */
    private class MessagePagerAdapter extends PagerAdapter {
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
         * Nothing is saved; pages come from tabs on each createView.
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
        pager.setOnPageChangeListener(new MessagePageListener());
    }

    private class MessagePageListener implements OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Clicking the tab's button checks it and reaches the group's listener; swiping to page 4,
         * for instance, clicks view 1004 and sets currentTab to 4.
         */
        public void onPageSelected(int i) {
            RadioButton radio = (RadioButton) rootView4.findViewById(tabIdBase + i);
            radio.performClick();
            currentTab = i;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The manager must exist before createView calls startTabActivity; dispatchCreate passes
        // it the saved state.
        activityManager = new LocalActivityManager(getActivity(), true);
        activityManager.dispatchCreate(savedInstanceState);
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onClick(View v) {
        // No case matches, so taps on the two title layouts wired in initListeners have no effect.
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // setupTabs looks up pager before setupPageListener and setupPages use it, and tabs is
        // filled first because both loops read it.
        rootView4 = inflater.inflate(R.layout.fragment_message, null);
        context = getActivity();
        initTabData();
        setupTabs();
        setupPageListener();
        setupPages();
        pager.setCurrentItem(0);

        if (Build.VERSION.SDK_INT >= 19) {
            // 标题栏下移，为状态栏留出空间
            LinearLayout title = (LinearLayout) rootView4.findViewById(R.id.startupTitle);
            title.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);

        }
        return rootView4;
    }

    @Override
    public void initViews() {
        titleLeftLayout = (LinearLayout) rootView4.findViewById(R.id.llTitleLeft);
        titleRightLayout = (LinearLayout) rootView4.findViewById(R.id.llTitleRight);
        titleLeftText = (TextView) rootView4.findViewById(R.id.tvTitleLeft);
        titleText = (TextView) rootView4.findViewById(R.id.tvTitleName);
        titleRightText = (TextView) rootView4.findViewById(R.id.tvTitleRight);
        titleText.setText("待办事项");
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

    /**
     * Results reach only the visible page's activity. With page 2 showing, the activity started as
     * "View2" receives them, and the cast holds because setupPages starts only
     * MineAttentionListActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((MineAttentionListActivity) activityManager.getActivity("View"+String.valueOf(currentTab))).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every one of the six embedded activities reloads, not only the visible one; i and
        // tabs.size() line up with the "View"+i ids from setupPages.
        for (int i = 0; i < tabs.size(); i++) {
            ((MineAttentionListActivity) activityManager.getActivity("View"+String.valueOf(i))).reloadList();
        }
    }

    @Override
    public void onDestroy() {
        // true forces the embedded activities to finish; this runs before super.onDestroy.
        activityManager.dispatchDestroy(true);
        super.onDestroy();
    }


}
