/*
 * Drives PayActivity from a face-to-face registration booked through the home tab, in two runs. In
 * the first, a low balance makes balance pay refuse and WeChat pay fall back to a toast. A made-up
 * WeChat paid response is then given to WXPayEntryActivity, and the countdown picks up the stored
 * result. In the second, a full balance payment succeeds, then for a second booking a cancel
 * response is given and the countdown runs out to its timeout dialog. Main-looper time is advanced
 * by hand, and activity results are delivered by hand with receiveResult.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.beltano.txpd.user.activity.DoctorRegisterActivity2;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MineOfflineAppointmentDoctorListActivity;
import com.beltano.txpd.user.activity.PayActivity;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Paying: PayActivity as the face-to-face registration (C3) opens it. WeChat can't pay here (no WeChat
 * app); its pay response is what the test hands WXPayEntryActivity, the screen WeChat would open.
 */
public class PayTest extends AppTest {

    @Test
    public void tooLittleBalanceWeChatUnpaidThenWeChatReportsPaid() {
        // This account's balance is 20, below the 50 price.
        login("13800000002", "654321");
        DoctorRegisterActivity2 register = registration();
        PayActivity pay = payScreen(register);
        // The order summary is matched as newline-joined screen text, with the price shown to two
        // decimal places.
        assertEquals(true, texts(pay).contains("线下加号\n预约医生孙强线下加号\n￥50.00\n"));
        assertEquals(20, balance(pay), 0.001);
        click(pay, R.id.btnPayBalance);
        awaitToast("余额不足，请选择微信支付");
        click(pay, R.id.btnPayWechat);
        awaitToast("请先安装微信");
        // Three seconds of countdown with no WeChat result must leave the pay screen open.
        countdown(3);
        assertFalse(pay.isFinishing());

        // A response with errCode 0 makes the entry screen toast, finish, and store 0 under
        // wxPayResult.
        WXPayEntryActivity entry = weChatAnswers(0);
        awaitToast("支付成功");
        assertEquals(true, entry.isFinishing());
        assertEquals(0, context().getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE).getInt("wxPayResult", -1));
        // The next three-second check reads the stored result, so the pay screen finishes with
        // payWay 1 in its result intent.
        countdown(3);
        await(pay::isFinishing);
        assertEquals(1, shadowOf(pay).getResultIntent().getIntExtra("payWay", 0));
        // The pay screen's result is delivered to the registration by hand; the registration then
        // toasts and finishes.
        shadowOf(register).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        awaitToast("支付成功，请在约定时间前去就诊。");
        assertEquals(true, register.isFinishing());
    }

    @Test
    public void balancePaysWholePriceWeChatCancelKeepsWaitingCountdownTimesOut() {
        // This account's balance covers the 50 price, so balance pay ends at once with RESULT_OK
        // and 50 in dbalanceToPay.
        login("13800000001", "123456");
        DoctorRegisterActivity2 first = registration();
        PayActivity paid = payScreen(first);
        double before = balance(paid);
        click(paid, R.id.btnPayBalance);
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertEquals(50.0, shadowOf(paid).getResultIntent().getDoubleExtra("dbalanceToPay", 0), 0.001);
        shadowOf(first).receiveResult(paid.getIntent(), Activity.RESULT_OK, shadowOf(paid).getResultIntent());
        awaitToast("支付成功，请在约定时间前去就诊。");

        DoctorRegisterActivity2 second = registration();
        PayActivity pay = payScreen(second);
        // The second pay screen shows the balance 50 lower; for example, 120.00 before gives
        // 70.00.
        assertEquals(before - 50, balance(pay), 0.001);
        // A -2 cancel response does not end the pay screen; its countdown keeps running.
        weChatAnswers(-2);
        countdown(3);

        assertFalse(pay.isFinishing());
        AlertDialog timeout = timeoutDialog(pay);
        // Confirming the timeout dialog closes the pay screen with RESULT_CANCELED.
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(pay::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    /** 专家面诊 from the home tab: 孙强's free afternoon, submitted. */
    private static DoctorRegisterActivity2 registration() {
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvHomeDoctorSelf);
        MineOfflineAppointmentDoctorListActivity tabs = next(index, MineOfflineAppointmentDoctorListActivity.class);
        // The first embedded tab lists the doctors, and the row for 孙强 opens his registration
        // screen.
        clickRow(embedded(tabs, R.id.ptrlvMineDoctorList, 0), R.id.ptrlvMineDoctorList, "孙强");
        DoctorRegisterActivity2 register = next(tabs, DoctorRegisterActivity2.class);
        await(() -> texts(register).contains("14:00") && texts(register).contains("孙强"));
        // Picks the free afternoon and submits; the toast asks the user to go and pay.
        click(register, R.id.rlAppiintmentDateAfternoon);
        click(register, R.id.tvAppiintmentDateConfirm);
        awaitToast("线下加号预约申请成功，请前去支付！");
        return register;
    }

    /** The PayActivity the caller opened, once it shows the balance. */
    private static PayActivity payScreen(Activity caller) {
        // Waits for the caller to start an activity before taking it as the PayActivity.
        awaitStarted(caller);
        PayActivity pay = next(caller, PayActivity.class);
        // A length over 1 means more than the ￥ sign is shown, so the amount has loaded.
        await(() -> ((TextView) pay.findViewById(R.id.tvPayBalance)).getText().length() > 1);
        return pay;
    }

    private static double balance(PayActivity pay) {
        // Strips the leading ￥ and parses through BigDecimal; for example, ￥20.00 gives 20.0.
        return new BigDecimal(((TextView) pay.findViewById(R.id.tvPayBalance)).getText().toString().substring(1)).doubleValue();
    }

    /** Lets the payment countdown run for the seconds (it re-checks balance and WeChat's result every third second). */
    private static void countdown(int seconds) {
        // idleFor runs every main-looper task that falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets pay's countdown run out (the 300 s, and the few that main-thread work delays its ticks); its dialog. */
    private static AlertDialog timeoutDialog(PayActivity pay) {
        // Advances 295 seconds at once, then one second at a time for up to 30 more, checking
        // after each step.
        countdown(295);
        for (int i = 0; i < 30; i++) {
            countdown(1);
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // Only a showing dialog whose base context is this pay screen and whose whole text
                // is the timeout message counts.
                if (d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == pay && texts(d.getWindow().getDecorView()).equals("支付超时\n确定\n")) {
                    return (AlertDialog) d;
                }
            }
        }
        // Fails once 325 seconds have passed with no such dialog.
        throw new AssertionError("no 支付超时 dialog");
    }

    /** WeChat hands its pay response (errCode 0 paid, -2 cancelled) to the app's WXPayEntryActivity, as WeChat would. */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        // The response goes into extras through the SDK's own toBundle, as a real reply would.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://pay", wechat = "com.tencent.mm";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The extra names and the checksum, computed from the same content, SDK version and
        // package values, make the intent look as WeChat sends it.
        Intent intent = new Intent(context(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, wechat));
        return open(WXPayEntryActivity.class, intent);
    }
}
