/*
 * Exercises the Mine tab of IndexActivity and the screens its entries open: the login gate with no
 * one signed in, the header's coupon count and balance, the referral QR dialog and its share
 * intent, and the feedback and settings screens. Most tests start from mineTab with one account,
 * so the expected name 张三 and the single coupon belong to that account's data. The referral test
 * decodes the shown QR bitmap with ZXing to compare its content. The settings test reruns the
 * Application's onCreate to check that the notification toggle is read back.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltano.txpd.user.activity.FeedbackSuggestionsActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MineCouponListActivity;
import com.beltano.txpd.user.activity.MineMoneyActivity;
import com.beltano.txpd.user.activity.MineOrderListActivity;
import com.beltano.txpd.user.activity.PayActivity;
import com.beltano.txpd.user.activity.SettingActivity;
import com.beltano.txpd.user.activity.UserLoginActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab itself, D9 coupons and balance, D10 the referral card, D11 feedback and settings. */
public class MineTest extends AppTest {

    /** Logged out, the tab offers login and its entries open the login screen with a prompt; logged in it shows the user. */
    @Test
    public void tabLoginGate() {
        // Opens the index without logging in and switches to the Mine tab through its radio
        // button.
        IndexActivity index = open(IndexActivity.class);
        index.findViewById(R.id.rbMine).performClick();
        await(() -> texts(index).contains(context().getString(R.string.login_or_register)));
        // Sign-out is hidden while no one is logged in.
        assertEquals(View.GONE, index.findViewById(R.id.tvMineSignOut).getVisibility());
        // Both an entry row and the name line lead to login; the 请登录！ toast is checked only for
        // the entry row.
        click(index, R.id.rlMineRecord);
        next(index, UserLoginActivity.class);
        awaitToast("请登录！");
        click(index, R.id.tvMineName);
        next(index, UserLoginActivity.class);

        IndexActivity mine = mineTab("13800000001", "123456");
        assertTrue(texts(mine).contains("张三 13800000001"));
        click(mine, R.id.rlMineRecord);
        next(mine, MineOrderListActivity.class);
        click(mine, R.id.tvMineSignOut);
        next(mine, UserLoginActivity.class);
        // Signing out must clear is_login; reading it with a default of true makes a missing key
        // fail the check too.
        assertTrue(!context().getSharedPreferences(com.beltano.txpd.user.util.AppConfig.SETTING_PREF, 0).getBoolean("is_login", true));
    }

    /** D9: the header's coupon count and balance; the coupon list; the balance screen and its top-up. */
    @Test
    public void couponsAndBalance() {
        IndexActivity index = mineTab("13800000001", "123456");
        // Waits for the coupon count to load before either header figure is read.
        await(() -> ((TextView) index.findViewById(R.id.tvCoupon)).getText().length() > 0);
        assertEquals("1张", ((TextView) index.findViewById(R.id.tvCoupon)).getText().toString());
        // substring(1) drops the one-character currency sign, leaving the bare amount that the
        // balance and pay screens are compared with.
        String balance = ((TextView) index.findViewById(R.id.tvMoney)).getText().toString().substring(1);

        click(index, R.id.llCoupon);
        MineCouponListActivity coupons = next(index, MineCouponListActivity.class);
        await(() -> rows(coupons, R.id.ptrlvDataList).contains("视频问诊券"));
        String shown = rows(coupons, R.id.ptrlvDataList);
        assertTrue(shown, shown.contains("新用户问诊券") && shown.contains("图文问诊满30元可用") && shown.contains("有效期："));

        click(index, R.id.llMoney);
        MineMoneyActivity money = next(index, MineMoneyActivity.class);
        assertEquals(balance, ((TextView) money.findViewById(R.id.tvBalance)).getText().toString());
        // The top-up panel stays hidden until llRefill is tapped.
        assertEquals(View.GONE, money.findViewById(R.id.llPay).getVisibility());
        click(money, R.id.llRefill);
        assertEquals(View.VISIBLE, money.findViewById(R.id.llPay).getVisibility());
        click(money, R.id.btnPay);
        PayActivity pay = next(money, PayActivity.class);
        // The pay screen must show the same amount with ￥ in front, for example ￥35.00 for a
        // header amount of 35.00.
        await(() -> ((TextView) pay.findViewById(R.id.tvPayBalance)).getText().toString().equals("￥" + balance));
    }

    /** D10: the referral card shows the user and a QR code of the referral link; sharing captures the card for the share sheet. */
    @Test
    public void referralCard() throws Exception {
        IndexActivity index = mineTab("13800000001", "123456");
        click(index, R.id.llQrcode);
        // The card is the most recent dialog shown after the tap.
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        String shown = texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("张三") && shown.contains("随身医生推荐码") && shown.contains("请扫描以下二维码注册"));
        ImageView qr = (ImageView) card.findViewById(R.id.ivQrcodeBig);
        // The QR image arrives after the dialog shows, so the test waits for a BitmapDrawable
        // before reading pixels.
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white, and QRCodeReader decodes it; the
        // text must equal this account's referral link.
        assertEquals("http://wx.clinic.example/doctorintroduce/index/10001", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());

        card.findViewById(R.id.btnShare0).performClick();
        // The share sheet is started from the index, so its intent is read there.
        Intent share = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The captured card is saved under tempImage, named after the user, and the file must not
        // be empty.
        assertTrue(images.get(0).getPath().endsWith("/tempImage/张三.jpg"));
        assertTrue(new File(images.get(0).getPath()).length() > 0);
    }

    /** D11: feedback and the settings screen open from the tab. */
    @Test
    public void feedbackAndSettings() {
        IndexActivity index = mineTab("13800000001", "123456");
        click(index, R.id.rlMineSuggestions);
        FeedbackSuggestionsActivity feedback = next(index, FeedbackSuggestionsActivity.class);
        assertTrue(texts(feedback).contains("意见反馈"));
        type(feedback, R.id.etFeedbackSuggestions, "希望增加夜间门诊");
        // Submits the feedback; nothing is asserted about it before settings open from the tab.
        click(feedback, R.id.tvFeedbackSuggestions);

        click(index, R.id.rlSetting);
        SettingActivity setting = next(index, SettingActivity.class);
        assertTrue(texts(setting).contains("系统设置") && texts(setting).contains("当前版本："));
        android.widget.CheckBox notify = (android.widget.CheckBox) setting.findViewById(R.id.cbSettingNotify);
        // Reads the current state, so the test works whichever way the box starts.
        boolean was = notify.isChecked();
        notify.performClick();
        // The click writes the flipped state to NotificationCache at once.
        assertEquals(!was, com.beltano.txpd.user.settings.AppSettings.NotificationCache.getNotificationToggle());
        // kept across a restart: the app's start reads it back
        com.beltano.txpd.user.settings.AppSettings.NotificationCache.setNotificationToggle(was);
        ((android.app.Application) context()).onCreate();
        // The cache now holds the old value, yet the new screen must show the flipped one, so the
        // value has to be read back during onCreate rather than taken from the cache.
        SettingActivity again = open(SettingActivity.class);
        assertEquals(!was, ((android.widget.CheckBox) again.findViewById(R.id.cbSettingNotify)).isChecked());
    }
}
