/*
 * Drives the app's start-up in Robolectric against the test server: opening the launcher,
 * switching its tabs, leaving with Back, the version check with its dialog and update screen, and
 * the introduction pages that logged-out users see. Each test opens IndexActivity afresh and moves
 * on by clicking views and taking the next started activity, and it waits on anything the server
 * fills in. Two pieces of state outlive a single activity here: the package's versionName, patched
 * through the shadow package manager, and the put-off version kept in SETTING_PREF.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.IntroduceActivity;
import com.beltano.txpd.user.activity.MineOnlineTreatmentDoctor;
import com.beltano.txpd.user.activity.UserLoginActivity;
import com.beltano.txpd.user.activity.UserRegisterActivity;
import com.beltano.txpd.user.activity.VersionUpdateActivity;
import com.beltano.txpd.user.util.AppConfig;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A1-A4: the launcher and its tabs, leaving it, the version check, the introduction pages. */
public class StartTest extends AppTest {

    /** A1: the launcher asks its permissions and opens on the home tab, loaded from the server (printed for the README); the five tabs switch. */
    @Test
    public void launcherShowsHomeTab() {
        IndexActivity index = open(IndexActivity.class);
        // Waits for both a doctor's name and a department label, since the home tab's content
        // arrives from the server rather than with the layout.
        await(() -> texts(index).contains("赵丽") && texts(index).contains("其他科室"));
        System.out.println(texts(index));

        // The last permission request must use code 110 and include camera, microphone and fine
        // location; containsAll lets the request carry further permissions as well.
        ShadowActivity.PermissionsRequest asked = shadowOf(index).getLastRequestedPermission();
        assertEquals(110, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)));

        // Visits the other four tabs and ends on home again, so tab's check sees the home marker
        // vanish on each other tab and come back at the end.
        tab(index, R.id.rbDiscovery, "药品库");
        tab(index, R.id.rbMine, "关于我们");
        tab(index, R.id.rbHealthFollow, "复诊提醒");
        tab(index, R.id.rbMessage, "全部");
        tab(index, R.id.rbHomeDoctor, "其他科室");
    }

    /**
     * Clicks a tab, waits for its own marker text, then checks that the home tab's marker shows
     * exactly when the clicked tab is home; for rbMine, for example, it must be absent.
     */
    private static void tab(IndexActivity index, int id, String shown) {
        click(index, id);
        await(() -> texts(index).contains(shown));
        // the other tabs are hidden
        assertEquals(id == R.id.rbHomeDoctor, texts(index).contains("其他科室"));
    }

    /** A2: Back once warns, the second Back finishes the activities and exits; a held key's repeats don't count. */
    @Test
    public void backTwiceExits() {
        IndexActivity index = open(IndexActivity.class);
        // Down and event times 0 with repeat count 1 make this a repeat of a held key, which must
        // raise no toast and so does not count as the first press.
        index.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The two-argument constructor gives repeat count 0, a real first press: it shows the
        // warning and keeps the activity open.
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());

        // A one-element array lets the anonymous SecurityManager record the exit status; -1 stays
        // there if System.exit is never reached, and the later check against 0 would then fail.
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // checkPermission is emptied so every other permission check passes, including restoring
        // the old manager in finally; checkExit records the status and throws, so System.exit
        // unwinds back into the test instead of stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The second press must reach System.exit; if dispatchKeyEvent returns normally, fail
            // reports it.
            index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            // Restored even when an assertion fails, otherwise later tests in the same JVM would
            // run under the intercepting manager.
            System.setSecurityManager(before);
        }
        assertEquals(0, exit[0]);
        // The exception stops the app's code at exit, so a finishing activity here shows that
        // finish was called before System.exit.
        assertTrue(index.isFinishing());
    }

    /** A3: an installed version older than the server's is offered at start; the update screen offers the download. */
    @Test
    public void newerVersionOffered() {
        // An installed 0.9 against the server's 1.0 makes the start-up check offer the update.
        installedVersion("0.9");
        IndexActivity index = open(IndexActivity.class);
        // The version check answers asynchronously, so the dialog is waited for rather than read
        // at once.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：V1.0", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks the button queued, among them starting the update screen.
        shadowOf(Looper.getMainLooper()).idle();

        VersionUpdateActivity update = next(index, VersionUpdateActivity.class);
        await(() -> texts(update).contains("有新版本，点击更新"));
        // The screen shows the installed name after "v " and the server's name on the line above
        // the update prompt.
        assertTrue(texts(update).contains("v 0.9") && texts(update).contains("1.0\n有新版本，点击更新"));
        click(update, R.id.rlVersionUpdateCheck);
        Intent browser = shadowOf(update).getNextStartedActivity();
        // The update row starts an intent whose data is the configured server URL followed by
        // AppDownload.
        assertEquals(context().getString(R.string.server_url) + "AppDownload", browser.getDataString());
    }

    /** A3: the same version is not offered and the update screen says it is the latest; a version put off with 取消 is not offered again. */
    @Test
    public void sameOrPutOffVersionNotOffered() {
        // No version is patched here, so the installed name matches the server's and no dialog is
        // expected.
        IndexActivity index = open(IndexActivity.class);
        VersionUpdateActivity update = aboutScreen(index);
        await(() -> texts(update).contains("已经是最新版本"));
        // Drains every activity started so far, so the null check after the click sees only what
        // the click itself started.
        while (shadowOf(update).getNextStartedActivity() != null) {
            // the permission request
        }
        click(update, R.id.rlVersionUpdateCheck);
        // At the latest version the update row only toasts: it starts nothing and shows no dialog.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(update).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // From here a newer server version is offered once and put off with the negative button.
        installedVersion("0.9");
        IndexActivity first = open(IndexActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The put-off version is stored as passversion in SETTING_PREF (mode 0, private); a
        // missing key would read as the empty default and fail the check.
        assertEquals("1.0", context().getSharedPreferences(AppConfig.SETTING_PREF, 0).getString("passversion", ""));
        IndexActivity again = open(IndexActivity.class);
        VersionUpdateActivity stillNewer = aboutScreen(again);
        await(() -> texts(stillNewer).contains("有新版本，点击更新"));
        // The latest dialog is still the one answered above, so reopening the launcher offered
        // nothing new, while the about screen still reports a newer version.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void installedVersion(String name) {
        Context c = context();
        // Changes the PackageInfo held by Robolectric's shadow package manager in place, so the
        // app reads the new versionName the next time it asks.
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).versionName = name;
    }

    /** Mine → 关于我们 (no login needed). */
    private static VersionUpdateActivity aboutScreen(IndexActivity index) {
        // The Mine tab's content must show before its introduction row is clicked.
        click(index, R.id.rbMine);
        await(() -> texts(index).contains("关于我们"));
        click(index, R.id.rlMineIntroduction);
        return next(index, VersionUpdateActivity.class);
    }

    /** A4: logged out, the 在线诊疗 tile introduces the service; 注册 and 登录 open their screens, and the page closes once logged in. */
    @Test
    public void introductionForLoggedOutUser() {
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvHomeDoctorOnline);
        // Built through its own controller rather than next, so the test can pause and resume this
        // page around the login.
        ActivityController<IntroduceActivity> page = Robolectric.buildActivity(IntroduceActivity.class,
                shadowOf(index).getNextStartedActivity()).setup();
        IntroduceActivity intro = page.get();
        assertTrue(texts(intro).contains("即时视频，申请专家进行在线诊疗"));

        // The register link opens UserRegisterActivity; only that start is checked, and the page
        // stays in place.
        click(intro, R.id.tvRegister);
        next(intro, UserRegisterActivity.class);
        click(intro, R.id.tvLogin);
        // Pausing mirrors the page leaving the foreground while the login screen is up.
        page.pause();
        UserLoginActivity login = next(intro, UserLoginActivity.class);
        type(login, R.id.etUserLoginName, "13800000002");
        type(login, R.id.etUserLoginPassword, "654321");
        click(login, R.id.llUserLogin);
        // The login screen finishes once the login succeeds; only then is the page brought back.
        await(login::isFinishing);
        // On coming back after a successful login, the page is expected to close itself.
        page.resume();
        assertTrue(intro.isFinishing());
    }

    /** A4: each logged-out tile has its own page (家庭医生 too); logged in, the tiles open the services instead. */
    @Test
    public void eachTileIntroducesItsService() {
        IndexActivity index = open(IndexActivity.class);
        // While the user is logged out, each tile opens IntroduceActivity with its own text; the
        // last tile's page only announces the service as coming.
        intro(index, R.id.tvHomeDoctorAppointment, "专家视频，预约专家进行在线诊疗");
        intro(index, R.id.tvCareAfterAttending, "专业医师通过用户上传的图片、文字对用户进行诊疗");
        intro(index, R.id.tvHomeDoctorMine, "绿色通道");
        intro(index, R.id.tvHomeDoctorSelf, "专家面诊，预约专家线下面对面诊疗");
        intro(index, R.id.tvAttention, "即将推出，敬请期待！");

        // The login happens after the launcher was opened, yet the same tile now starts the
        // service list, so the login state counts at click time and not at launch.
        login("13800000002", "654321");
        click(index, R.id.tvHomeDoctorOnline);
        // Compared by class name, since the started intent identifies its target only by
        // component.
        assertEquals(MineOnlineTreatmentDoctor.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    private static void intro(IndexActivity index, int tile, String shown) {
        click(index, tile);
        IntroduceActivity intro = next(index, IntroduceActivity.class);
        // The expected text doubles as the failure message, which names the tile whose page was
        // wrong.
        assertTrue(shown, texts(intro).contains(shown));
        // For a logged-out user the introduction page stays open.
        assertFalse(intro.isFinishing());
    }
}
