/*
 * Robolectric tests that drive the real account screens against a running server reached through
 * post. They check toasts, started activities, shared preferences and the IM account reported by
 * AuthServiceImpl. Server state outlives each test, so tests that create a user take a new phone
 * from freshPhone and read SMS codes back with smsCode. Tests needing an existing account use seed
 * users 13800000001 (password 123456, shown as 张三) and 13800000002 (password 654321). Helpers such
 * as click, type, next, await, open and login are inherited from AppTest.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.beltano.txpd.user.activity.ChangePwdActivity;
import com.beltano.txpd.user.activity.ForgetPwdActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MineAccountActivity;
import com.beltano.txpd.user.activity.MineAccountEditActivity;
import com.beltano.txpd.user.activity.UserLoginActivity;
import com.beltano.txpd.user.activity.UserRegisterActivity;
import com.beltano.txpd.user.util.AppConfig;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** E1-E6: register, log in, forgotten and changed password, the profile, log out. */
public class AccountTest extends AppTest {
    /**
     * The weak-password toast shared by the register, forgotten-password and change-password
     * screens; "abc123" and "xyz789" get it for lacking an upper-case letter, while "Abc123"
     * passes.
     */
    private static final String WEAK = "密码必须包含大写字母、小写字母、数字，限6-12位字符！";
    /** Phones not yet registered: the server's store lives as long as it runs. */
    private static long nextPhone = System.nanoTime() % 100000000L;

    private static String freshPhone() {
        // Prefixes 139 to eight digits; for example, nextPhone 12345 gives "13900012345". The
        // counter moves on by one per call, and the modulo keeps it to eight digits.
        return String.format("139%08d", nextPhone++ % 100000000L);
    }

    /** The code last texted to phone, as its owner reads it. */
    private static String smsCode(String phone) throws Exception {
        // Asks the server's phone-side endpoint for the code last sent to phone and returns its
        // "verification" field, so it only has something to read once a code was requested.
        return new JSONObject(post("PhoneSide_LastSmsCode", new JSONObject().put("phone", phone).toString()))
                .getString("verification");
    }

    /** A user registered on the server (named name, which may be empty); returns its phone. */
    private static String newUser(String name, String password) throws Exception {
        // The code is requested before registering so smsCode has one to return; the email is
        // built from the phone and the id number is left empty.
        String phone = freshPhone();
        post("User_GetSmsCode", new JSONObject().put("phone", phone).toString());
        post("User_APPRegister", new JSONObject().put("phone", phone).put("password", password).put("name", name)
                .put("email", phone + "@example.com").put("idNumber", "").put("code", smsCode(phone)).toString());
        return phone;
    }

    private static SharedPreferences userInfo() {
        // Mode 0 is Context.MODE_PRIVATE; the assertions read the user's id, phone, password,
        // name, address and photo from this file.
        return context().getSharedPreferences(AppConfig.USER_INFO_PREF, 0);
    }

    private static boolean loggedIn() {
        // Login state is the is_login flag in the settings preferences, false when absent.
        return context().getSharedPreferences(AppConfig.SETTING_PREF, 0).getBoolean("is_login", false);
    }

    /** Clicks, waits for the request's loading dialog to close. */
    private static void clickAndWait(Activity a, int id) {
        // The latest dialog is taken right after the click, so the click must open its loading
        // dialog at once; otherwise an older dialog, or null, is what gets awaited.
        click(a, id);
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tick(int seconds) {
        // Advances the main looper's clock and runs the delayed tasks that fall due, which is how
        // the countdown checks move time on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The launcher on the Mine tab. */
    private static ActivityController<IndexActivity> mineTab() {
        // setup() takes the launcher through create, start and resume before the tab is clicked;
        // waiting for 关于我们 makes sure the Mine tab has drawn.
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        click(index.get(), R.id.rbMine);
        await(() -> texts(index.get()).contains("关于我们"));
        return index;
    }

    // ---------------------------------------------------------------- E1

    /** E1: Mine → 登录/注册 → 用户注册; code with countdown, inviter, submit; logged in (app and IM) on the home screen. */
    @Test
    public void registerLogsInToHome() throws Exception {
        IndexActivity index = mineTab().get();
        click(index, R.id.tvMineName);
        UserLoginActivity login = next(index, UserLoginActivity.class);
        click(login, R.id.tvUserLoginRegister);
        UserRegisterActivity register = next(login, UserRegisterActivity.class);

        // The name ends with the phone's last four digits, tying it to this run's phone.
        String phone = freshPhone();
        String name = "新" + phone.substring(7);
        type(register, R.id.etUserLoginName, phone);
        // After the code request the button is disabled and, one second later, shows 59秒.
        clickAndWait(register, R.id.btnIdentifyCode);
        assertFalse(register.findViewById(R.id.btnIdentifyCode).isEnabled());
        tick(1);
        assertEquals("59秒", shown(register, R.id.btnIdentifyCode));
        type(register, R.id.etUserName, name);
        type(register, R.id.etUserID, "110101199202023456");
        type(register, R.id.etUserEmail, phone + "@example.com");
        type(register, R.id.etUserLoginPassword, "Abc123");
        type(register, R.id.etUserLoginPassword2, "Abc123");
        type(register, R.id.etIdentifyCode, smsCode(phone));
        // Picks the first inviter in the list dialog, which the test expects to fill 王建国 into the
        // room-name field.
        click(register, R.id.llInviter);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("王建国", shown(register, R.id.etRoomName));

        // Draining the activities started so far makes the one peeked after submitting the one
        // that registration opens.
        while (shadowOf(register).getNextStartedActivity() != null) {
            // the launcher's permission request
        }
        click(register, R.id.llUserLogin);
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("注册成功,前去登陆"));
        IndexActivity home = next(register, IndexActivity.class);
        await(() -> texts(home).contains("其他科室"));
        // A successful registration also logs in: the settings flag is set, the phone is stored,
        // and the IM account equals the app's user id.
        assertTrue(loggedIn());
        assertEquals(phone, userInfo().getString("mobile_phone", ""));
        assertEquals(userInfo().getString("user_id", "-"), AuthServiceImpl.account());
        click(home, R.id.rbMine);
        // The Mine tab shows the name and phone joined by one space.
        await(() -> texts(home).contains(name + " " + phone));
    }

    /** E1: the name, password, required-field and code rules; a phone already registered; a name already taken. */
    @Test
    public void registerRulesAndRegisteredPhone() throws Exception {
        UserRegisterActivity register = open(UserRegisterActivity.class);
        // With no phone typed, the code button refuses before anything is sent.
        click(register, R.id.btnIdentifyCode);
        assertEquals("请填写电话号码", ShadowToast.getTextOfLatestToast());
        // Each step breaks one rule with the others met, and the phone stays empty until the
        // fourth. So name length (2 to 6 characters), password strength and the matching repeat
        // are all checked before the required-field rule, and the code only after them. These
        // toasts are read at once, without awaiting.
        submit(register, "", "张", "Abc123", "Abc123", "");
        assertEquals("姓名限2-6个字符！", ShadowToast.getTextOfLatestToast());
        submit(register, "", "张三丰", "abc123", "abc123", "");
        assertEquals(WEAK, ShadowToast.getTextOfLatestToast());
        submit(register, "", "张三丰", "Abc123", "Abc124", "");
        assertEquals("2次输入密码不一致！", ShadowToast.getTextOfLatestToast());
        submit(register, "", "张三丰", "Abc123", "Abc123", "");
        assertEquals("电话号码、密码、姓名均为必填！", ShadowToast.getTextOfLatestToast());
        // 123456 is refused while no code has been requested for this phone.
        submit(register, "13800000001", "张三丰", "Abc123", "Abc123", "123456");
        assertEquals("短信验证码不正确！", ShadowToast.getTextOfLatestToast());

        // 13800000001 is a seed user: a code with an extra digit is refused, and the correct code
        // ends in the server's already-registered message, which needs awaitToast.
        clickAndWait(register, R.id.btnIdentifyCode);
        String code = smsCode("13800000001");
        submit(register, "13800000001", "张三丰", "Abc123", "Abc123", code + "0");
        assertEquals("短信验证码不正确！", ShadowToast.getTextOfLatestToast());
        submit(register, "13800000001", "张三丰", "Abc123", "Abc123", code);
        awaitToast("电话号码已经注册，请检查");
        assertFalse(loggedIn());

        // Sixty seconds end the countdown: the button reads 获取验证码 again and is enabled.
        tick(60);
        assertEquals("获取验证码", shown(register, R.id.btnIdentifyCode));
        assertTrue(register.findViewById(R.id.btnIdentifyCode).isEnabled());

        // 李四 is a seed user's name: refused, and the phone stays unregistered
        String phone = freshPhone();
        type(register, R.id.etUserLoginName, phone);
        clickAndWait(register, R.id.btnIdentifyCode);
        submit(register, phone, "李四", "Abc123", "Abc123", smsCode(phone));
        awaitToast("注册失败");
        assertFalse(loggedIn());
        // Logging in with that phone straight through User_Login shows that no account was
        // created.
        assertEquals("用户不存在", new JSONObject(post("User_Login",
                new JSONObject().put("user_name", phone).put("user_pwd", "Abc123").toString())).getString("Message"));
    }

    private static void submit(UserRegisterActivity r, String phone, String name, String pwd, String pwd2, String code) {
        // Every field is overwritten on each call, so an empty argument clears it; the submit row
        // is then clicked without waiting.
        type(r, R.id.etUserLoginName, phone);
        type(r, R.id.etUserName, name);
        type(r, R.id.etUserLoginPassword, pwd);
        type(r, R.id.etUserLoginPassword2, pwd2);
        type(r, R.id.etIdentifyCode, code);
        click(r, R.id.llUserLogin);
    }

    // ---------------------------------------------------------------- E2

    /** E2: Mine → 登录/注册; a wrong password shows the server's message; then logged in, IM and push alias set, Mine shows the user. */
    @Test
    public void loginFromMine() {
        ActivityController<IndexActivity> index = mineTab();
        click(index.get(), R.id.tvMineName);
        // Pausing the launcher here lets the resume below run again, which is when the Mine tab is
        // expected to show the logged-in user.
        index.pause();
        UserLoginActivity login = next(index.get(), UserLoginActivity.class);
        type(login, R.id.etUserLoginName, "13800000001");
        type(login, R.id.etUserLoginPassword, "12345");
        click(login, R.id.llUserLogin);
        // A wrong password is answered by the server, so the toast is awaited and the user is not
        // marked logged in.
        awaitToast("密码错误");
        assertFalse(loggedIn());

        type(login, R.id.etUserLoginPassword, "123456");
        click(login, R.id.llUserLogin);
        await(login::isFinishing);
        assertTrue(loggedIn());
        // The seed user has id 10001, and the typed password is kept in user_login_pwd.
        assertEquals("10001", userInfo().getString("user_id", ""));
        assertEquals("123456", userInfo().getString("user_login_pwd", ""));
        assertEquals("10001", AuthServiceImpl.account());
        // The test takes this UserLoginActivity log line as the sign that the push alias was set.
        assertTrue(ShadowLog.getLogsForTag("UserLoginActivity").stream().anyMatch(l -> l.msg.equals("gotResult: 0")));
        index.resume();
        await(() -> texts(index.get()).contains("张三 13800000001") && texts(index.get()).contains("注销"));
    }

    /** E2: an empty name or password is asked for before any request; an unknown user gets the server's message. */
    @Test
    public void loginNeedsNameAndPasswordOfAKnownUser() {
        UserLoginActivity login = open(UserLoginActivity.class);
        // An empty account is checked before an empty password, and both toasts come before any
        // request.
        click(login, R.id.llUserLogin);
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etUserLoginName, "13800000001");
        click(login, R.id.llUserLogin);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A fresh phone is unknown to the server, which answers 用户不存在.
        type(login, R.id.etUserLoginName, freshPhone());
        type(login, R.id.etUserLoginPassword, "123456");
        click(login, R.id.llUserLogin);
        awaitToast("用户不存在");
        assertFalse(loggedIn());
    }

    /** E2: a user without a name is asked for one (not blank), which the server keeps; the unknown IM account is registered first. */
    @Test
    public void loginAsksForMissingNameAndRegistersIm() throws Exception {
        // Registered with an empty name, so login stops at a dialog asking for one.
        String phone = newUser("", "Abc123");
        UserLoginActivity login = open(UserLoginActivity.class);
        type(login, R.id.etUserLoginName, phone);
        type(login, R.id.etUserLoginPassword, "Abc123");
        click(login, R.id.llUserLogin);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_content) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Submitting the blank field is refused with a toast, and the same dialog is used again.
        ask.findViewById(R.id.btn_add).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        String name = "名" + phone.substring(7);
        ((TextView) ask.findViewById(R.id.et_content)).setText(name);
        ask.findViewById(R.id.btn_add).performClick();
        await(login::isFinishing);
        // Both the name update and the IM account registration must have toasted by the time the
        // login screen finishes.
        assertTrue(ShadowToast.showedToast("设置成功") && ShadowToast.showedToast("注册成功"));
        assertEquals(name, userInfo().getString("real_name", ""));
        String id = userInfo().getString("user_id", "-");
        assertEquals(id, AuthServiceImpl.account());

        // Logging in with the new name instead of the phone must give the same user id, which
        // shows the server kept the name.
        login(name, "Abc123");
        assertEquals(id, userInfo().getString("user_id", ""));
    }

    // ---------------------------------------------------------------- E3

    /** E3: 登录 → 忘记密码; code with countdown, new password saved; the login screen takes it. */
    @Test
    public void forgottenPasswordResetBySms() throws Exception {
        // 忘 plus nanoTime modulo 1000 is at most five characters, inside the 2 to 6 limit.
        String phone = newUser("忘" + System.nanoTime() % 1000, "Abc123");
        UserLoginActivity login = open(UserLoginActivity.class);
        click(login, R.id.tvForgetPwd);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.etPhone, phone);
        clickAndWait(forget, R.id.btnIdentifyCode);
        assertFalse(forget.findViewById(R.id.btnIdentifyCode).isEnabled());
        tick(1);
        // This screen's countdown reads 还剩 59s after one second, a different format from
        // registration's.
        assertEquals("还剩 59s", shown(forget, R.id.btnIdentifyCode));
        type(forget, R.id.etNewPwd1, "Xyz789");
        type(forget, R.id.etNewPwd2, "Xyz789");
        type(forget, R.id.etIdentifyCode, smsCode(phone));
        // Submit is the title bar's right button.
        click(forget, R.id.llTitleRight);
        awaitToast("修改成功，前去登陆");

        // Success opens the login screen, where the new password then logs in.
        UserLoginActivity again = next(forget, UserLoginActivity.class);
        type(again, R.id.etUserLoginName, phone);
        type(again, R.id.etUserLoginPassword, "Xyz789");
        click(again, R.id.llUserLogin);
        await(again::isFinishing);
        assertTrue(loggedIn());
    }

    /** E3: password strength, a missing phone, a wrong or unsent code, a mistyped repeat; the countdown ends. */
    @Test
    public void forgottenPasswordRules() throws Exception {
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        click(forget, R.id.btnIdentifyCode);
        assertEquals("请填写电话号码", ShadowToast.getTextOfLatestToast());
        // Strength is checked before the phone: a weak password with no phone gets WEAK, and a
        // strong one gets the phone prompt.
        reset(forget, "", "xyz789", "xyz789", "");
        assertEquals(WEAK, ShadowToast.getTextOfLatestToast());
        reset(forget, "", "Xyz789", "Xyz789", "");
        assertEquals("请填写电话号码", ShadowToast.getTextOfLatestToast());
        String phone = freshPhone();
        // A code never requested for this phone is refused.
        reset(forget, phone, "Xyz789", "Xyz789", "123456");
        assertEquals("短信验证码不正确！", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.etPhone, phone);
        clickAndWait(forget, R.id.btnIdentifyCode);
        String code = smsCode(phone);
        reset(forget, phone, "Xyz789", "Xyz789", code + "0");
        assertEquals("短信验证码不正确！", ShadowToast.getTextOfLatestToast());
        // With the right code, only the mismatched repeat is left to refuse, and no activity is
        // started.
        reset(forget, phone, "Xyz789", "Xyz788", code);
        assertEquals("新密码2次输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivity());

        // This countdown ends with 发送验证码, not registration's 获取验证码.
        tick(60);
        assertEquals("发送验证码", shown(forget, R.id.btnIdentifyCode));
        assertTrue(forget.findViewById(R.id.btnIdentifyCode).isEnabled());
    }

    private static void reset(ForgetPwdActivity f, String phone, String pwd, String pwd2, String code) {
        // Like submit, sets every field on each call and clicks without waiting.
        type(f, R.id.etPhone, phone);
        type(f, R.id.etNewPwd1, pwd);
        type(f, R.id.etNewPwd2, pwd2);
        type(f, R.id.etIdentifyCode, code);
        click(f, R.id.llTitleRight);
    }

    // ---------------------------------------------------------------- E4

    /** E4: Mine → 我的账户 → 修改密码; a wrong old password is refused, the right one changes it; the login screen takes the new one. */
    @Test
    public void changePassword() throws Exception {
        String phone = newUser("改" + System.nanoTime() % 1000, "Abc123");
        login(phone, "Abc123");
        IndexActivity index = mineTab().get();
        click(index, R.id.rlMineAccount);
        MineAccountActivity account = next(index, MineAccountActivity.class);
        click(account, R.id.rlChangepwd);
        ChangePwdActivity change = next(account, ChangePwdActivity.class);
        // Abc124 is one digit off the real old password; the 旧密码错误 toast is read at once, without
        // awaitToast.
        type(change, R.id.etOldPwd, "Abc124");
        type(change, R.id.etNewPwd1, "Xyz789");
        type(change, R.id.etNewPwd2, "Xyz789");
        click(change, R.id.llTitleRight);
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        type(change, R.id.etOldPwd, "Abc123");
        click(change, R.id.llTitleRight);
        // Only the correct old password reaches 修改成功, which opens the login screen.
        awaitToast("修改成功，前去登陆");

        UserLoginActivity again = next(change, UserLoginActivity.class);
        type(again, R.id.etUserLoginName, phone);
        type(again, R.id.etUserLoginPassword, "Xyz789");
        click(again, R.id.llUserLogin);
        await(again::isFinishing);
        // After logging in with the new password, it replaces the old one in user_login_pwd.
        assertEquals("Xyz789", userInfo().getString("user_login_pwd", ""));
    }

    /** E4: a weak new password, an empty old one and a mistyped repeat are refused before any request. */
    @Test
    public void changePasswordRules() {
        login("13800000002", "654321");
        ChangePwdActivity change = open(ChangePwdActivity.class);
        // Each call breaks one rule with the others met, and no login screen is started by any of
        // them.
        changeTo(change, "654321", "xyz789", "xyz789");
        assertEquals(WEAK, ShadowToast.getTextOfLatestToast());
        changeTo(change, "", "Xyz789", "Xyz789");
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
        changeTo(change, "654321", "Xyz789", "Xyz788");
        assertEquals("新密码2次输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    private static void changeTo(ChangePwdActivity c, String old, String pwd, String pwd2) {
        type(c, R.id.etOldPwd, old);
        type(c, R.id.etNewPwd1, pwd);
        type(c, R.id.etNewPwd2, pwd2);
        click(c, R.id.llTitleRight);
    }

    // ---------------------------------------------------------------- E5

    /** E5: Mine → 我的账户 shows the profile; 个人信息 saves a new email and address (no photo); the account screen shows them. */
    @Test
    public void editProfileWithoutPhoto() throws Exception {
        String name = "档" + System.nanoTime() % 1000;
        String phone = newUser(name, "Abc123");
        login(phone, "Abc123");
        IndexActivity index = mineTab().get();
        click(index, R.id.rlMineAccount);
        MineAccountActivity account = next(index, MineAccountActivity.class);
        // The account screen shows the name followed by a line break, and the registration email.
        assertTrue(texts(account).contains(name + "\n") && texts(account).contains(phone + "@example.com"));

        click(account, R.id.rlMineAccountEdit);
        MineAccountEditActivity edit = next(account, MineAccountEditActivity.class);
        // The field with id etAccountPhoneEdit holds the email.
        assertEquals(phone + "@example.com", shown(edit, R.id.etAccountPhoneEdit));
        type(edit, R.id.etAccountPhoneEdit, "new" + phone + "@example.com");
        type(edit, R.id.etAccountEditAddress, "滨海市新华路" + phone.substring(7) + "号");
        click(edit, R.id.llTitleRight);
        awaitToast("已成功保存");
        // Leaving by the title's left button returns to an account screen that shows the new
        // email.
        click(edit, R.id.llTitleLeft);
        MineAccountActivity shown = next(edit, MineAccountActivity.class);
        assertTrue(texts(shown).contains("new" + phone + "@example.com"));

        // Logging in again and then reading the address from preferences checks that the server
        // kept it.
        login(phone, "Abc123");
        assertEquals("滨海市新华路" + phone.substring(7) + "号", userInfo().getString("address", ""));
    }

    /** E5: a photo taken with the camera goes up with the profile (a gallery row without a file path keeps it); the stored avatar is the server's copy. */
    @Test
    public void editProfileWithNewAvatar() throws Exception {
        String phone = newUser("像" + System.nanoTime() % 1000, "Abc123");
        login(phone, "Abc123");
        MineAccountEditActivity edit = open(MineAccountEditActivity.class);
        click(edit, R.id.rlAccountEditPhoto);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        // Taking a photo starts an ACTION_IMAGE_CAPTURE intent whose EXTRA_OUTPUT names the file
        // the app then reads.
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a small file at that path and answers the capture intent with RESULT_OK.
        Files.write(new File(output.getPath()).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // With a null path the gallery row has no file path, and choosing it must leave the camera
        // photo in place.
        FilesTest.Gallery.path = null;
        Robolectric.setupContentProvider(FilesTest.Gallery.class, "media");
        click(edit, R.id.rlAccountEditPhoto);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLocalPhoto).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));

        type(edit, R.id.etAccountEditAddress, "滨海市光明路" + phone.substring(7) + "号");
        click(edit, R.id.llTitleRight);
        // This save's toast ends with a full-width exclamation mark, unlike the save without a
        // photo.
        awaitToast("已成功保存！");
        String photo = userInfo().getString("photo_url", "");
        // The stored URL begins with the pic_url string, so it names the server's copy rather than
        // the local file.
        assertTrue(photo, photo.startsWith(context().getString(R.string.pic_url)));

        login(phone, "Abc123");
        assertEquals(photo, userInfo().getString("photo_url", ""));
        assertEquals("滨海市光明路" + phone.substring(7) + "号", userInfo().getString("address", ""));
    }

    // ---------------------------------------------------------------- E6

    /** E6: Mine → 注销 logs out of the app and IM and opens the login screen; Mine then offers 登录/注册. */
    @Test
    public void logOutFromMine() {
        login("13800000001", "123456");
        ActivityController<IndexActivity> index = mineTab();
        await(() -> texts(index.get()).contains("注销"));
        // Logout takes effect at once: the app flag and the IM account are both cleared before any
        // wait.
        click(index.get(), R.id.tvMineSignOut);
        assertFalse(loggedIn());
        assertNull(AuthServiceImpl.account());
        next(index.get(), UserLoginActivity.class);
        // Pausing and resuming redraws the Mine tab, which then offers 登录/注册 instead of 注销.
        index.pause().resume();
        assertTrue(texts(index.get()).contains("登录/注册"));
        assertFalse(texts(index.get()).contains("注销"));
    }

    /** E6: 我的账户 → 个人信息 → 退出 logs out and opens the login screen. */
    @Test
    public void logOutFromProfile() {
        login("13800000001", "123456");
        IndexActivity index = mineTab().get();
        click(index, R.id.rlMineAccount);
        MineAccountActivity account = next(index, MineAccountActivity.class);
        click(account, R.id.rlMineAccountEdit);
        MineAccountEditActivity edit = next(account, MineAccountEditActivity.class);
        // Signing out here also finishes the edit screen and starts the login screen.
        click(edit, R.id.tvAccountEditSignOut);
        assertFalse(loggedIn());
        assertTrue(edit.isFinishing());
        next(edit, UserLoginActivity.class);
    }
}
