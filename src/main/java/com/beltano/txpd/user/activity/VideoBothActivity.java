/*
 * Hosts a P2PMessageActivity for the calling account inside a ViewPager during a video call. It
 * runs the chat as an embedded activity through LocalActivityManager and uses that window's decor
 * view as the pager's only page. start builds the launching intent, and onCreate passes its
 * KEY_ACCOUNT extra on to the child. Pause, resume, destroy and activity results are forwarded to
 * the embedded activity, and the back key is swallowed so the call screen cannot be left that way.
 */
package com.beltano.txpd.user.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.util.ToastUtil;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.ArrayList;

/**
 * Video
 */
public class VideoBothActivity extends UI {
    private ViewPager viewPager;
    /**
     * Holds the decor views of embedded activities; the pager adapter reads its pages from here by
     * position.
     */
    private ArrayList<View> pageViews;

    LocalActivityManager activityManager = null;

    /**
     * Set to false by start before each launch.
     */
    public static boolean firstLaunch = true;

    /**
     * Starting the child under an id lets it be looked up again later, as onActivityResult does
     * with View1.
     */
    private View getChildView(String id, Intent intent) {
        return activityManager.startActivity(id, intent).getDecorView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_both);
        //2.初始化资源
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        // Single mode keeps only one embedded activity active at a time; dispatchCreate hands the
        // saved state on so children can be restored.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);
        pageViews = new ArrayList<View>();
        //2.1 初始化定义子Activity启动要用到的Intent变量
        Intent preintent = null;
        //2.2启动第1个子Activity：
        preintent = new Intent(this, P2PMessageActivity.class);
        preintent.putExtra("id", 1);
        // Needs extras on the launching intent, as start provides; an intent without extras fails
        // here.
        preintent.putExtra("account", getIntent().getExtras().getString("KEY_ACCOUNT"));
        preintent.putExtra("customization", NimUIKit.commonP2PSessionCustomization);
        preintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pageViews.add(getChildView("View1", preintent));
        //3.设置ViewPager适配器
        viewPager.setAdapter(new VideoPagerAdapter());
        viewPager.setCurrentItem(0);
    }

    public static void start(Context context, AVChatData config, int source) {
        firstLaunch = false;
        Intent intent = new Intent();
        intent.setClass(context, VideoBothActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_CALL_CONFIG", config);
        intent.putExtra("KEY_ACCOUNT", config.getAccount());
        intent.putExtra("KEY_IN_CALLING", true);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding keeps the embedded chat activity's lifecycle in step with this one;
        // isFinishing tells it whether the pause is final.
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Embedded activities are destroyed along with the host, marked as finishing when the host
        // is.
        activityManager.dispatchDestroy(isFinishing());
    }


    //定义内部类ViewPagerAdapter
    private class VideoPagerAdapter extends PagerAdapter {
        // 销毁position位置的界面
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        // 获取当前窗体界面数
        @Override
        public int getCount() {
            // In practice one page, since onCreate adds a single view.
            return pageViews.size();
        }

        // 初始化position位置的界面
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // The view itself serves as the key object, which is why isViewFromObject compares by
            // identity.
            return pageViews.get(position);
        }

        // 判断是否由对象生成界面

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the base handling, the result is passed on to the embedded chat activity, found by
        // its View1 id.
        super.onActivityResult(requestCode,resultCode,data);
        ((P2PMessageActivity)activityManager.getActivity("View1")).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void finish() {
        super.finish();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key-down event is consumed, after a toast; the key-up and all other keys
        // go through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ToastUtil.showToast(this,"视频中，禁止返回");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        //空函数，什么都不执行，达到屏蔽返回按钮的目的
    }
}
