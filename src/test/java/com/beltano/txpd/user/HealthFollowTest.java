/*
 * Robolectric tests for the health follow-up tab and the reminder screens its rows open, run with
 * the AppTest.NoSandbox shadow. healthTab opens the launcher on that tab. page clicks the radio
 * button with id 1000 + i and then searches the ViewPager for the embedded
 * HealthFollowListActivity whose "type" extra matches that page. openRow clicks a row on that page
 * and returns the screen it starts. Page indexes 0, 1 and 2 map to types "0", "1" and "3". Type
 * "2" has no tab, so the renewal test opens that list directly. The last test repeats the pages as
 * a user with no follow-ups and checks that rows there open nothing.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.beltano.txpd.user.activity.AppointmentDateActivity2;
import com.beltano.txpd.user.activity.ConsultClassifyActivity;
import com.beltano.txpd.user.activity.HealthFollowDiagnosisActivity;
import com.beltano.txpd.user.activity.HealthFollowDrugsActivity;
import com.beltano.txpd.user.activity.HealthFollowFeedbackActivity;
import com.beltano.txpd.user.activity.HealthFollowListActivity;
import com.beltano.txpd.user.activity.HealthFollowRenewActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** H1-H5: the health follow-up tab, its three lists and the reminder screens their rows open. */
@org.robolectric.annotation.Config(shadows = AppTest.NoSandbox.class)
public class HealthFollowTest extends AppTest {

    /** The launcher on the 健康追踪 tab. */
    private static IndexActivity healthTab() {
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.rbHealthFollow);
        // Waits for the tab's heading so the pages exist before a caller switches between them.
        await(() -> texts(index).contains("健康追踪"));
        return index;
    }

    /** Shows page i of the tab (its radio button, id 1000 + i) and returns that page's activity. */
    private static HealthFollowListActivity page(IndexActivity index, int i) {
        click(index, 1000 + i);
        // Maps the index to the page's type: 0 gives "0", 1 gives "1", 2 gives "3"; any other i
        // throws.
        String type = new String[] {"0", "1", "3"}[i];
        ViewPager pager = index.findViewById(R.id.pager);
        // Waits because the selected page may not be attached to the pager yet.
        await(() -> find(pager, type) != null);
        return find(pager, type);
    }

    private static HealthFollowListActivity find(ViewPager pager, String type) {
        for (int k = 0; k < pager.getChildCount(); k++) {
            // Each page is an activity's view hosted in the pager, so the list's context is taken
            // as the page's activity. Children without the list are skipped.
            View list = pager.getChildAt(k).findViewById(R.id.ptrlDataList);
            Activity a = list == null ? null : (Activity) list.getContext();
            // The instanceof test also rejects a null activity. The method returns null when no
            // page has this type.
            if (a instanceof HealthFollowListActivity && type.equals(a.getIntent().getStringExtra("type"))) {
                return (HealthFollowListActivity) a;
            }
        }
        return null;
    }

    /** Opens the reminder that the first row of page i (its text shown) opens. */
    private static <T extends Activity> T openRow(IndexActivity index, int i, String text, Class<T> type) {
        HealthFollowListActivity list = page(index, i);
        clickRow(list, R.id.ptrlDataList, text);
        return next(list, type);
    }

    @Test
    public void threeListsOpenTheirReminders() {
        login("13800000001", "123456");
        IndexActivity index = healthTab();
        // The tab shows the titles of all three lists.
        assertTrue(texts(index).contains("用药提醒") && texts(index).contains("复诊提醒") && texts(index).contains("诊后关怀反馈"));
        HealthFollowDrugsActivity drugs = openRow(index, 0, "请按时服用阿莫西林胶囊", HealthFollowDrugsActivity.class);
        assertTrue(texts(drugs).contains("王建国"));
        // The revisit row is matched by the doctor's name, not by a reminder text.
        HealthFollowDiagnosisActivity revisit = openRow(index, 1, "王建国", HealthFollowDiagnosisActivity.class);
        assertTrue(texts(revisit).contains("复诊提醒"));
        HealthFollowFeedbackActivity feedback = openRow(index, 2, "服药后咳嗽是否好转", HealthFollowFeedbackActivity.class);
        assertTrue(texts(feedback).contains("王建国"));
    }

    @Test
    public void medicationReminderListsDrugsAndIsRead() {
        login("13800000001", "123456");
        HealthFollowDrugsActivity drugs = openRow(healthTab(), 0, "请按时服用阿莫西林胶囊", HealthFollowDrugsActivity.class);
        // The drug's name and its dose, frequency and timing labels are read as one string with no
        // separators.
        await(() -> texts(drugs).contains("复方甘草片每次用量：2片每天次数：每日3次服用时间：饭后"));
        assertTrue(texts(drugs).contains("奥美拉唑肠溶胶囊每次用量：20mg每天次数：每日1次服用时间：饭前"));
        // llTitleRight saves and gives "保存成功"; btnKnow then closes the reminder.
        click(drugs, R.id.llTitleRight);
        awaitToast("保存成功");
        click(drugs, R.id.btnKnow);
        assertTrue(drugs.isFinishing());
    }

    @Test
    public void revisitReminderBooksOrTreatsOnline() {
        login("13800000001", "123456");
        HealthFollowDiagnosisActivity revisit = openRow(healthTab(), 1, "王建国", HealthFollowDiagnosisActivity.class);
        click(revisit, R.id.btnAppointment);
        AppointmentDateActivity2 booking = next(revisit, AppointmentDateActivity2.class);
        // From one revisit reminder, btnAppointment opens booking at 100.00元 and
        // btnOnlineTreatment opens online consult at 80.0元.
        await(() -> texts(booking).contains("王建国") && texts(booking).contains("100.00元"));
        click(revisit, R.id.btnOnlineTreatment);
        ConsultClassifyActivity online = next(revisit, ConsultClassifyActivity.class);
        await(() -> texts(online).contains("王建国") && texts(online).contains("80.0元"));
    }

    @Test
    public void afterCareFeedbackIsSent() {
        login("13800000001", "123456");
        HealthFollowFeedbackActivity feedback = openRow(healthTab(), 2, "服药后咳嗽是否好转", HealthFollowFeedbackActivity.class);
        // The doctor's three advice lines are read joined by newlines.
        await(() -> texts(feedback).contains("多喝水，注意休息，忌辛辣\n按时服药，不可自行停药\n如出现高热不退请及时就诊"));
        type(feedback, R.id.etFeedback, "咳嗽好多了");
        click(feedback, R.id.llTitleRight);
        awaitToast("保存成功");
    }

    /** H5 has no tab (the fragment makes pages 0, 1 and 3 only): its page is opened as the fragment would open a type "2" page. */
    @Test
    public void renewalReminderOpensPayment() {
        login("13800000001", "123456");
        Intent intent = new Intent(context(), HealthFollowListActivity.class).putExtra("type", "2");
        HealthFollowListActivity list = open(HealthFollowListActivity.class, intent);
        // three blank rows between the pull header and footer
        await(() -> listOf(list, R.id.ptrlDataList).getCount() == 5);
        // Position 0 is the pull header, so position 1 is the first blank row.
        listOf(list, R.id.ptrlDataList).performItemClick(null, 1, 1);
        HealthFollowRenewActivity renew = next(list, HealthFollowRenewActivity.class);
        assertTrue(texts(renew).contains("续费提醒"));
        click(renew, R.id.btnPay);
        PayActivity pay = next(renew, PayActivity.class);
        // The pay screen has loaded once the balance label and currency sign show.
        await(() -> texts(pay).contains("账户余额：\n￥"));
    }

    @Test
    public void blankFeedbackAndEmptyListsStop() {
        login("13800000001", "123456");
        HealthFollowFeedbackActivity feedback = openRow(healthTab(), 2, "服药后咳嗽是否好转", HealthFollowFeedbackActivity.class);
        click(feedback, R.id.llTitleRight);
        awaitToast("请填写反馈信息");
        type(feedback, R.id.etFeedback, "   ");
        // Clears earlier toasts so the next wait cannot be met by the first refusal:
        // whitespace-only feedback must be refused as well.
        ShadowToast.reset();
        click(feedback, R.id.llTitleRight);
        awaitToast("请填写反馈信息");

        // a user without follow-ups: every page says so and has no row to open
        login("13800000002", "654321");
        ShadowToast.reset();
        IndexActivity index = healthTab();
        awaitToast("查询不到数据");
        for (int i = 0; i < 3; i++) {
            HealthFollowListActivity list = page(index, i);
            // A count of 2 is the pull header and footer with no data rows.
            await(() -> listOf(list, R.id.ptrlDataList).getCount() == 2);
            // Drains activities started earlier, so the check after the click sees only what the
            // click itself started.
            while (org.robolectric.Shadows.shadowOf(list).getNextStartedActivity() != null) {
            }
            listOf(list, R.id.ptrlDataList).performItemClick(null, 1, 1);
            // The click on position 1 must start nothing, because there is no data row there.
            assertEquals(null, org.robolectric.Shadows.shadowOf(list).getNextStartedActivity());
        }
    }
}
