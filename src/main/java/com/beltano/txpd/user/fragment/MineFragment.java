/*
 * Builds the signed-in user's profile tab. createView inflates the page and a separate QR-code
 * dialog, initListeners routes every clickable row and both dialog share buttons to the single
 * onClick switch, and onResume re-reads the login flag from the settings preferences each time the
 * page resumes. The loggedIn field set there is the shared gate: most onClick cases open their
 * screen only when it is true, and otherwise open UserLoginActivity and show a prompt. When logged
 * in, onResume fills the header and dialog from the user-info preferences and starts
 * CouponCountTask to fetch the coupon count and balance; sharing renders the dialog's share layout
 * to a JPEG and hands it to a send intent. initListeners and onResume both dereference views that
 * createView assigns.
 */
package com.beltano.txpd.user.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.activity.FeedbackSuggestionsActivity;
import com.beltano.txpd.user.activity.MineAccountActivity;
import com.beltano.txpd.user.activity.MineAppointmentListActivity;
import com.beltano.txpd.user.activity.MineColonoscopyListActivity;
import com.beltano.txpd.user.activity.MineConsultListActivity;
import com.beltano.txpd.user.activity.MineCouponListActivity;
import com.beltano.txpd.user.activity.MineDoctorActivity;
import com.beltano.txpd.user.activity.MineDossierListActivity;
import com.beltano.txpd.user.activity.MineMoneyActivity;
import com.beltano.txpd.user.activity.MineOfflineAppointmentListActivity;
import com.beltano.txpd.user.activity.MineOfflineRegisterListActivity;
import com.beltano.txpd.user.activity.MineOnlineAppointmentListActivity;
import com.beltano.txpd.user.activity.MineOnlineOrderListActivity;
import com.beltano.txpd.user.activity.MineOrderListActivity;
import com.beltano.txpd.user.activity.SettingActivity;
import com.beltano.txpd.user.activity.UserLoginActivity;
import com.beltano.txpd.user.activity.VersionUpdateActivity;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.ImageUtils;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated page; createView looks up every header and row view inside it and
     * returns it.
     */
    private View rootView5;// 根布局
    private Context activityContext; // 上下文
    private Dialog loadingDialog; // 等待圈
    private ImageView photoImage; // 头像图片
    private TextView nameText; // 姓名
    private TextView signOutText; // 注销
    private TextView moneyText; // 账户余额
    private TextView couponText; // 优惠券
    private LinearLayout moneyLayout; // 余额布局
    private LinearLayout couponLayout; // 优惠券布局
    private RelativeLayout bookingLayout; // 我的预约
    private RelativeLayout consultLayout; // 我的咨询
    private RelativeLayout diagnosisLayout; // 我的诊断
    private RelativeLayout doctorLayout; // 我的医生
    private RelativeLayout orderLayout; // 我的订单
    private RelativeLayout dossierLayout; // 健康档案
    private RelativeLayout colonoscopyLayout; // 肠镜列表
    private RelativeLayout accountLayout; // 我的账户
    private RelativeLayout introductionLayout; // 关于我们
    private RelativeLayout suggestionsLayout; // 意见建议
    private RelativeLayout registerLayout; // 线下挂号
    private RelativeLayout settingLayout; // 系统设置
    private RelativeLayout onlineAppointmentLayout; // 线上预约
    private RelativeLayout offlineAppointmentLayout; // 线下预约
    private LinearLayout qrcodeLayout; // 二维码布局
    private ImageView qrcodeImage; // 二维码
    /**
     * Assigned only in onResume from the is_login preference. The sign-out case writes false to
     * that preference, and this field takes the new value on the next onResume.
     */
    private boolean loggedIn = false; // 是否登录
    /**
     * Built once in createView and reused; the llQrcode case shows it, and a tap outside it
     * cancels it.
     */
    private Dialog qrcodeDialog; // 二维码大图片弹窗
    private View qrcodeDialogView; // 二维码大图片布局
    ImageView qrcodeBigImage; // 二维码大图片
    private TextView dialogNameText; // 姓名
    private ImageView logoImage; // 头像
    private TextView hospitalText; // 医院
    private TextView departmentText; // 科室
    private Button firstShareButton; // 分享按钮
    /**
     * ImageUtils.captureView renders this layout in shareQrcode, so the name, logo and texts that
     * onResume puts into the dialog are what the shared image contains.
     */
    private LinearLayout shareLayout; // 分享布局,用来生成分享图片
    /**
     * Stays empty until CouponCountTask's onPostExecute stores the server value. The money row
     * passes it as the balance extra, so opening that row before the task finishes sends an empty
     * string.
     */
    private String balance = ""; // 余额
    private Button secondShareButton; // 第二个分享按钮
    /**
     * Created and registered in createView with the same app id string passed to both calls.
     */
    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;// 将应用的appId注册到微信

    /**
     * Prefers the app-specific external files directory when external storage is mounted.
     * getExternalFilesDir can still return null, so that case also falls back to the internal
     * files directory.
     */
    private String getStoragePath(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = context.getExternalFilesDir(null);
            if (path != null) {
                return path.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 分享二维码
     */
    private void shareQrcode(int platform) {
        // Checks the login flag again even though onClick only calls this when it is true; here a
        // toast is shown instead of opening the login screen.
        if (loggedIn) {
            SharedPreferences userInfoPref = activityContext.getSharedPreferences(
                    AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
            // 布局生成图片
            Bitmap bitmap = ImageUtils.captureView(shareLayout);
            // The file name comes from the real_name preference, e.g. real_name abc gives
            // <storage>/tempImage/abc.jpg, and a missing name gives <storage>/tempImage/.jpg.
            // Repeated shares reuse the same file because saveBitmap deletes any earlier one.
            String shareImagePath = AppConfig.getInstance().getStoragePath()
                    + "/tempImage/"
                    + userInfoPref.getString("real_name", "")
                    + ".jpg";
            // saveBitmap returns nothing; it deletes the file when writing fails, so the existence
            // check below is how failure is detected.
            saveBitmap(bitmap, shareImagePath);
            if (!new File(shareImagePath).exists()) {
                ToastUtil.showToast(activityContext, "分享失败");
                return;
            }

            // 打开系统分享对话框
            Uri imageUri = Uri.fromFile(new File(shareImagePath));
            Intent shareIntent = new Intent();
            // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as an ArrayList of Uri, so the single
            // image is wrapped in a one-element list.
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            imageUris.add(imageUri);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            // Lets the receiving app read the attached image URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } else {
            ToastUtil.showToast(activityContext, "请先登录");
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied
        // here.
        rootView5 = inflater.inflate(R.layout.fragment_mine, null);
        // Kept as a field because every click handler, onResume and CouponCountTask build intents,
        // toasts and preference reads from it.
        activityContext = getActivity();
        // CouponCountTask shows this dialog in onPreExecute and dismisses it in onPostExecute.
        loadingDialog = new ProgressDialogHelper(activityContext).showLoadingDialog();

        photoImage = (ImageView) rootView5.findViewById(R.id.ivMinePhoto);
        nameText = (TextView) rootView5.findViewById(R.id.tvMineName);
        signOutText = (TextView) rootView5.findViewById(R.id.tvMineSignOut);
        moneyText = (TextView) rootView5.findViewById(R.id.tvMoney);
        couponText = (TextView) rootView5.findViewById(R.id.tvCoupon);
        moneyLayout = (LinearLayout) rootView5.findViewById(R.id.llMoney);
        couponLayout = (LinearLayout) rootView5.findViewById(R.id.llCoupon);
        settingLayout = (RelativeLayout) rootView5.findViewById(R.id.rlSetting);
        registerLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineRegister);
        bookingLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineBooking);
        consultLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineConsult);
        diagnosisLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineDiagnosis);
        doctorLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineDoctor);
        // rlMineRecord, rlMineRecord2 and rlMineRecord3 back the order, health dossier and
        // colonoscopy rows respectively; onClick keys off these ids.
        orderLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineRecord);
        dossierLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineRecord2);
        colonoscopyLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineRecord3);
        accountLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineAccount);
        introductionLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineIntroduction);
        suggestionsLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineSuggestions);
        onlineAppointmentLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineAppointmentOnline);
        offlineAppointmentLayout = (RelativeLayout) rootView5.findViewById(R.id.rlMineAppointmentOffline);
        qrcodeLayout = (LinearLayout) rootView5.findViewById(R.id.llQrcode);
        qrcodeImage = (ImageView) rootView5.findViewById(R.id.ivQrcode);

        // 二维码大图片弹窗
        qrcodeDialogView = View.inflate(activityContext, R.layout.dialog_qrcode, null);
        qrcodeDialog = new Dialog(activityContext, R.style.viewDialog_halfTranslucent);
        qrcodeDialog.setCanceledOnTouchOutside(true);
        qrcodeDialog.setContentView(qrcodeDialogView);
        qrcodeBigImage = (ImageView) qrcodeDialogView.findViewById(R.id.ivQrcodeBig);
        dialogNameText = (TextView) qrcodeDialogView.findViewById(R.id.tvName);
        logoImage = (ImageView) qrcodeDialogView.findViewById(R.id.ivLogo);
        hospitalText = (TextView) qrcodeDialogView.findViewById(R.id.tvHospital);
        departmentText = (TextView) qrcodeDialogView.findViewById(R.id.tvDepartment);
        // Both share buttons and shareLayout belong to the dialog, so sharing can only start after
        // the QR dialog is opened.
        firstShareButton = (Button) qrcodeDialogView.findViewById(R.id.btnShare0);
        shareLayout = (LinearLayout) qrcodeDialogView.findViewById(R.id.llShare);
        secondShareButton = (Button) qrcodeDialogView.findViewById(R.id.btnShare1);

        // The third argument of createWXAPI turns on the SDK's signature check; registerApp then
        // registers the same id.
        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(activityContext, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        return rootView5;
    }

    /**
     * Writes bm as a JPEG at quality 90, replacing any file already at picName. Failures are
     * printed and leave no file at picName.
     */
    public void saveBitmap(Bitmap bm, String picName) {
        // Creates missing folders such as tempImage first; FileOutputStream throws
        // FileNotFoundException when the parent directory does not exist.
        File f = new File(picName);
        if (!f.exists()) {
            f.getParentFile().mkdirs();
        }
        // Any older image at this path is removed before the new one is written.
        File file = new File(picName);
        if (file.exists()) {
            file.delete();
        }
        // Becomes true only when compress returns true and flush and close both complete. A false
        // return from compress is therefore cleaned up by the same path as an exception.
        boolean saved = false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean compressed = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            saved = compressed;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Removing a partial or empty file keeps the caller's exists() check meaningful: a file at
        // picName means a complete write.
        if (!saved) {
            file.delete();
        }
    }

    @Override
    public void initListeners() {
        // Every view here uses this fragment as its listener, so all clicks arrive in onClick's
        // switch on the view id. A new row needs a registration here and a case there.
        signOutText.setOnClickListener(this); // 注销
        nameText.setOnClickListener(this); // 未登录
        bookingLayout.setOnClickListener(this); // 我的预约
        consultLayout.setOnClickListener(this); // 我的咨询
        diagnosisLayout.setOnClickListener(this); // 我的诊断
        doctorLayout.setOnClickListener(this); // 我的医生
        orderLayout.setOnClickListener(this); // 我的订单
        colonoscopyLayout.setOnClickListener(this); // 肠镜列表
        dossierLayout.setOnClickListener(this); // 健康档案
        accountLayout.setOnClickListener(this); // 我的账户
        introductionLayout.setOnClickListener(this); // 关于我们
        suggestionsLayout.setOnClickListener(this); // 意见建议
        registerLayout.setOnClickListener(this); // 线下挂号
        moneyLayout.setOnClickListener(this); // 账户余额
        couponLayout.setOnClickListener(this); // 优惠券
        settingLayout.setOnClickListener(this); // 系统设置
        qrcodeLayout.setOnClickListener(this); // 二维码
        firstShareButton.setOnClickListener(this); // 分享
        secondShareButton.setOnClickListener(this); // 第二个分享按钮
        offlineAppointmentLayout.setOnClickListener(this); // 线下预约
        onlineAppointmentLayout.setOnClickListener(this); // 线上预约
    }

    @Override
    public void onClick(View v) {
        // Most cases follow one pattern: when logged in, open the row's screen, otherwise open
        // UserLoginActivity and show the login prompt. The about, settings, name, sign-out and QR
        // cases differ.
        switch (v.getId()) {
            // 优惠券
            case R.id.llCoupon:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, MineCouponListActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 分享一
            case R.id.btnShare0:
                if (loggedIn) {
                    shareQrcode(0);
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 分享二
            case R.id.btnShare1:
                if (loggedIn) {
                    shareQrcode(1);
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 姓名，未登录
            case R.id.tvMineName:
                // Acts only when logged out; onResume also disables this view when logged in, so
                // it does not fire then.
                if (!loggedIn) {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                }
                break;
            // 注销
            case R.id.tvMineSignOut:
                // Sign-out clears the is_login flag, logs out the NIM AuthService session and
                // opens the login screen. The user-info preferences are left as they were.
                SharedPreferences settingPref = activityContext.getSharedPreferences(
                        AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor settingEditor = settingPref.edit();
                settingEditor.putBoolean("is_login", false);
                // commit writes synchronously, so the flag is already false when the login screen
                // starts and when this fragment's onResume next reads it.
                settingEditor.commit();

                NIMClient.getService(AuthService.class).logout();

                startActivity(new Intent(activityContext, UserLoginActivity.class));
                break;
            // 二维码
            case R.id.llQrcode:
                // There is no else branch: when logged out, a tap on the QR row does nothing.
                if (loggedIn) {
                    qrcodeDialog.show();
                }
                break;
            // 账户余额
            case R.id.llMoney:
                if (loggedIn) {
                    // Forwards the balance string last fetched by CouponCountTask, or an empty
                    // string if none has arrived yet.
                    Intent intent = new Intent(activityContext, MineMoneyActivity.class);
                    intent.putExtra("balance", balance);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 我的账户
            case R.id.rlMineAccount:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, MineAccountActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 我的订单
            case R.id.rlMineRecord:
                if (loggedIn) {
                    Intent intent3 = new Intent(activityContext, MineOrderListActivity.class);
                    // The order list gets type "0", as the colonoscopy list does below, while the
                    // health dossier list gets type "1".
                    intent3.putExtra("type", "0");
                    startActivity(intent3);
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 我的诊断
            case R.id.rlMineDiagnosis:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, MineOnlineOrderListActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 我的预约
            case R.id.rlMineBooking:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, MineAppointmentListActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 线下挂号
            case R.id.rlMineRegister:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, MineOfflineRegisterListActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 我的咨询
            case R.id.rlMineConsult:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, MineConsultListActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 线上预约
            case R.id.rlMineAppointmentOnline:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, MineOnlineAppointmentListActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 线下预约
            case R.id.rlMineAppointmentOffline:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, MineOfflineAppointmentListActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 肠镜列表
            case R.id.rlMineRecord3:
                if (loggedIn) {
                    Intent intent = new Intent(activityContext, MineColonoscopyListActivity.class);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 我的医生
            case R.id.rlMineDoctor:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, MineDoctorActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 健康档案
            case R.id.rlMineRecord2:
                if (loggedIn) {
                    Intent intent2 = new Intent(activityContext, MineDossierListActivity.class);
                    intent2.putExtra("type", "1");
                    startActivity(intent2);
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 关于我们
            case R.id.rlMineIntroduction:
                // The about-us row opens VersionUpdateActivity with no login check.
                startActivity(new Intent(activityContext, VersionUpdateActivity.class));
                break;
            // 意见建议
            case R.id.rlMineSuggestions:
                if (loggedIn) {
                    startActivity(new Intent(activityContext, FeedbackSuggestionsActivity.class));
                } else {
                    startActivity(new Intent(activityContext, UserLoginActivity.class));
                    ToastUtil.showLoginPrompt(activityContext);
                }
                break;
            // 系统设置
            case R.id.rlSetting:
                // Settings also open without a login check.
                startActivity(new Intent(activityContext, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or sign-out done on another screen shows up when the
        // user comes back to this tab.
        SharedPreferences settingPref = activityContext.getSharedPreferences(
                AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
        SharedPreferences userInfoPref = activityContext.getSharedPreferences(
                AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
        // A missing is_login key counts as logged out.
        loggedIn = settingPref.getBoolean("is_login", false);
        // 已登录，获取用户信息
        if (loggedIn) {
            signOutText.setVisibility(View.VISIBLE);
            nameText.setEnabled(false);
            // Header text is real_name, a space, then user_name, e.g. abc and u1 give "abc u1"; if
            // both keys are missing the text is a single space.
            nameText.setText(userInfoPref.getString("real_name", "")
                            + " "
                            + userInfoPref.getString("user_name", "")
            );

            // 获取优惠券数量和账户余额
            if (NetworkHelper.isNetworkAvailable(activityContext)) {
                // THREAD_POOL_EXECUTOR lets the request run in parallel instead of on AsyncTask's
                // serial default executor. A new task starts on every logged-in resume.
                new CouponCountTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNetworkUnavailable(activityContext);
            }
            // logo
            ImageLoader.getInstance().displayImage(
                    userInfoPref.getString("photo_url", ""), logoImage);
            // 姓名
            dialogNameText.setText(userInfoPref.getString("real_name", ""));
            // Fixed labels for the dialog's hospital and department text views, which also end up
            // in the shared image.
            hospitalText.setText("随身医生推荐码");
            departmentText.setText("请扫描以下二维码注册");
            // The millisecond timestamp gives each resume a new file name under the storage path
            // from getStoragePath.
            String path = getStoragePath(activityContext) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
            // Runs on a new plain thread, started again on each logged-in resume, with this
            // fragment, the user_id preference and the path built above.
            new Thread(new AvatarLoader(this, userInfoPref.getString("user_id", ""), path)).start();
        } else { // 未登录
            // Logged-out state hides sign-out and re-enables the name text so tapping it opens the
            // login screen.
            signOutText.setVisibility(View.GONE);
            nameText.setEnabled(true);
            nameText.setText(getResources().getString(R.string.login_or_register));
        }

        // Runs in both branches; when logged out it loads whatever photo_url is still stored, or
        // an empty string when there is none.
        ImageLoader.getInstance().displayImage(
                userInfoPref.getString("photo_url", ""), photoImage);
    }

    /**
     * 获取优惠券数量和账户余额
     *
     */
    private class CouponCountTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs on the UI thread before the request; onPostExecute dismisses the dialog on both
         * success and failure.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String jsonData = null;
            // The request URL is the server_url string resource with the User_GetCouponCount path
            // appended.
            String url = getResources().getString(R.string.server_url)
                    + "TerminalsApi/User_GetCouponCount";
            // user_id is read from the user-info preferences on the background thread; a missing
            // key sends an empty id.
            String userId = getActivity().getSharedPreferences(
                    AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE).getString(
                    "user_id", "");
            NetworkHelper httpUtil = new NetworkHelper();
            JSONObject jsonObject = null;
            try {
                // Besides user_id, the body sends empty order_id, type and platform fields and a
                // fixed price value.
                jsonObject = new JSONObject();
                jsonObject.put("user_id", userId);
                jsonObject.put("order_id", "");
                jsonObject.put("type", "");
                jsonObject.put("platform", "");
                jsonObject.put("price", 10000.0);
                AppLog.debug("地址: " + url + ", 参数: "
                        + jsonObject.toString());
                // If postJson throws IOException, or building the body throws JSONException,
                // jsonData stays null; onPostExecute treats that as a failed request.
                jsonData = httpUtil.postJson(url, jsonObject.toString());// 网络请求
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("我的咨询JSON数据: " + jsonData);
            return jsonData;
        }

        // 显示优惠券数量和余额
        @Override
        protected void onPostExecute(String jsonData) {
            // The blank check also covers null. For example, data 3 and balance 12.50 display as
            // "3张" and "￥12.50", and the balance string is stored for the money row.
            if (ValidateUtils.isNotBlank(jsonData)) {
                int data = new JsonParser().getInt(jsonData, "data");
                couponText.setText(data + "张");
                balance = new JsonParser().getStringWithLog(jsonData, "balance");
                moneyText.setText("￥" + balance);
            } else {
                ToastUtil.showRequestFailed(activityContext);
            }
            // Dismissed outside the if, so the loading dialog closes whether the request succeeded
            // or failed.
            loadingDialog.dismiss();
        }
    }

}
