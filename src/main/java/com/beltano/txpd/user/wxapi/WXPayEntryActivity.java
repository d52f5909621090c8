package com.beltano.txpd.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.ToastUtil;
import com.tencent.b.a.f.a_2;
import com.tencent.b.a.f.b;
import com.tencent.b.a.f.d;

/**
 * 微信支付结果Activity
 */
public class WXPayEntryActivity extends Activity implements b {

    private a_2 wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        wxApi = d.a(this, "YOUR_WECHAT_APP_ID");
        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replace the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        wxApi.a(intent, this);
    }

    @Override
    public void a(com.tencent.b.a.b.a_2 resp) {
    }

    @Override
    public void a(com.tencent.b.a.b.b resp) {
        Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.a);
        // Only a response with a() equal to 5 and field a equal to 0 stores a result. Any other
        // response just closes.
        if (resp.a() == 5) {
            if (resp.a == 0) {
            	ToastUtil.showToast(this, "支付成功");            	
                // commit writes synchronously, so the value is saved before finish runs.
                getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE)
                        .edit().putInt("wxPayResult", 0).commit();
            }
        }
        finish();
    }

}
