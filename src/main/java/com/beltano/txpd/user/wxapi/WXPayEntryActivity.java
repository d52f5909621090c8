/*
 * Handles the WeChat SDK callback after a payment. The activity shows the result layout and hands
 * its launching intent, and any later intent, to the SDK, which calls onResp. A successful payment
 * response shows a toast and stores 0 under "wxPayResult" in the settings preferences, and every
 * response then closes the activity.
 */
package com.beltano.txpd.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果Activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this delivery rather than
        // the one that created the activity.
        setIntent(intent);
        // wxApi is set in onCreate, which runs before any new intent arrives.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq resp) {
    }

    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
        // Only a response with getType() equal to 5 and errCode equal to 0 stores a result. Any other
        // response just closes.
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {
            	ToastUtil.showToast(this, "支付成功");            	
                // commit writes synchronously, so the value is saved before finish runs.
                getSharedPreferences(AppConfig.SETTING_PREF, MODE_PRIVATE)
                        .edit().putInt("wxPayResult", 0).commit();
            }
        }
        finish();
    }

}
