/*
 * Shows a web page under a title bar, choosing the page from the launch extras. A
 * push-notification payload gives a fixed title and a page built from a data id. Otherwise the
 * caller supplies the title, the address and whether the title bar shows. Back simply finishes.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;

public class CommonIntroduceActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private LinearLayout titleLeftLayout;
    private TextView titleLeftText;
    private TextView titleNameText;
    private WebView webView;
    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_introduce);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        titleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        // getContext() is used here rather than the context field, which is only assigned in
        // initData.
        titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_white));
        titleLeftText.setText("返回");
        titleNameText.setText("介绍");
    }

    @Override
    public void findViews() {
        webView = (WebView) findViewById(R.id.wvOrgPage);
    }

    @Override
    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        context = this;
        // The extras are read without a null check, so every launch must carry them.
        Bundle bundle = getIntent().getExtras();
        String s = bundle.getString("cn.jpush.android.EXTRA");

        // opened from a push notification
        if (ValidateUtils.isNotBlank(s)) {
            JsonParser jp = new JsonParser();
            // The payload is JSON. Its activity_intent_data_id is appended to the web_url resource
            // path; for example, id 7 gives .../UserCenter/ColonoscopyPage/7.
            String dataId = jp.getStringWithLog(s, "activity_intent_data_id");

            titleNameText.setText("胃肠镜检查注意事项");
            webView.loadUrl(getResources().getString(R.string.web_url) + "UserCenter/ColonoscopyPage/" + dataId);
        } else {
            // Without a payload, the caller must supply title, url and hastitlebar. Only the exact
            // value "0" hides the bar; any other value keeps it.
            titleNameText.setText(bundle.getString("title"));
            webView.loadUrl(bundle.getString("url"));
            if (bundle.getString("hastitlebar").equals("0")){
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
        }
    }
}
