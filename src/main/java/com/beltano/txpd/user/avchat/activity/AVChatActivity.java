/*
 * Waiting screen that keeps an incoming-call observer registered with the AVChat SDK while it
 * exists. When a call arrives, it passes the call data to VideoBothActivity and closes itself; the
 * title-bar back item also just closes it. The observer is registered in initData and removed in
 * onDestroy using the same field instance.
 */
package com.beltano.txpd.user.avchat.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.activity.BaseActivity;
import com.beltano.txpd.user.activity.VideoBothActivity;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * 等待医生视频呼叫：医生叫号后 WaitChatActivity 打开本界面（无 extras），
 * 收到医生的来电后交给 VideoBothActivity 接听。
 */
public class AVChatActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private LinearLayout titleLeftLayout;
    private TextView titleLeftText;
    private TextView titleNameText;

    /**
     * Held in a field so that the register and unregister calls receive the same object, which
     * makes the removal match.
     */
    private Observer<AVChatData> incomingCallObserver = new Observer<AVChatData>() {
        @Override
        public void onEvent(AVChatData data) {
            // source 0: an incoming call, which VideoFragment accepts at once.
            VideoBothActivity.start(context, data, 0);
            // Finishing leaves VideoBothActivity as the only call screen, and onDestroy then
            // removes the observer so later calls are not delivered here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and context are assigned before super.onCreate, so they are already in place for
        // anything it triggers.
        setContentView(R.layout.activity_avchat);
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        titleLeftText.setText("返回");
        titleNameText.setText("视频诊疗");
    }

    @Override
    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, true);
    }

    @Override
    protected void onDestroy() {
        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, false);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the title's left area has this listener, so any click that reaches here means back.
        finish();
    }
}
