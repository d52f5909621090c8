/*
 * Drives the Mine tab's record screens in Robolectric as one logged-in account, checking what each
 * list and detail screen shows and which screen or intent each tap leads to. The static helpers
 * open the order list or the lab-report list from an IndexActivity and wait until a known row has
 * loaded. Because they do so, a test can open a list again after saving and match rows in the new
 * list. Order rows are matched by dates that daysAgo computes relative to the day the test runs.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.beltano.txpd.user.activity.AddMedicalRecordActivity;
import com.beltano.txpd.user.activity.CommonIntroduceActivity;
import com.beltano.txpd.user.activity.DoctorDetailActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MineColonoscopyListActivity;
import com.beltano.txpd.user.activity.MineDoctorActivity;
import com.beltano.txpd.user.activity.MineDossierListActivity;
import com.beltano.txpd.user.activity.MineOrderInfoActivity;
import com.beltano.txpd.user.activity.MineOrderListActivity;
import com.beltano.txpd.user.activity.ScoreActivity;
import com.beltano.txpd.user.activity.TextPicChatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** D5-D8: orders, colonoscopy orders, health records and my doctors, from the Mine tab. */
public class MineRecordsTest extends AppTest {

    /**
     * Formats today minus days as yyyy-MM-dd in the default time zone; a negative count gives a
     * future date, so daysAgo(-7) is one week ahead.
     */
    static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Taps the order entry and returns the list only once a 图文问诊 row is present, so callers can
     * match rows straight away.
     */
    static MineOrderListActivity orders(IndexActivity index) {
        click(index, R.id.rlMineRecord);
        MineOrderListActivity list = next(index, MineOrderListActivity.class);
        await(() -> rows(list, R.id.ptrlvMineDossierList).contains("图文问诊"));
        return list;
    }

    /** D5: a video order's detail shows diagnosis, advice, drugs and attachments; rating the doctor marks it rated. */
    @Test
    public void ordersDetailAndRating() {
        IndexActivity index = mineTab("13800000001", "123456");
        MineOrderListActivity list = orders(index);
        // The video order is the row dated ten days back; clickRow picks it by that text.
        clickRow(list, R.id.ptrlvMineDossierList, daysAgo(10));
        MineOrderInfoActivity detail = next(list, MineOrderInfoActivity.class);
        // Waits for a field near the top and for the attachment name, then takes one snapshot that
        // every check below reads.
        await(() -> texts(detail).contains("咳嗽伴低热三天") && texts(detail).contains("胸片.png"));
        String shown = texts(detail);
        // Each fragment is asserted separately, so a failure names the missing piece and prints
        // the whole screen text; each drug is expected as one run of label and value text with no
        // separators.
        for (String s : new String[] {"诊疗详情", "王建国", "即时视频", "多喝水，注意休息，忌辛辣", "按时服药，不可自行停药",
                "阿莫西林胶囊每次用量：0.5g每天次数：每日3次服用时间：饭后", "奥美拉唑肠溶胶囊每次用量：20mg每天次数：每日1次服用时间：饭前", "7天", daysAgo(-7), "每天", "胸片.png", "未评价", "评价"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        click(detail, R.id.llFile1);
        CommonIntroduceActivity file = next(detail, CommonIntroduceActivity.class);
        // The attachment opens in CommonIntroduceActivity, with a URL built from the pic_url
        // resource followed by the file name.
        assertEquals(context().getString(R.string.pic_url) + "rec35001.png", file.getIntent().getStringExtra("url"));

        // Opening the rating screen and backing out first checks that leaving without saving does
        // not mark the order rated.
        click(detail, R.id.llTitleRight);
        ScoreActivity back = next(detail, ScoreActivity.class);
        click(back, R.id.llTitleLeft);
        // Robolectric does not hand results back by itself, so the rating screen's result code is
        // passed to the detail by hand; the same is done after saving.
        shadowOf(detail).receiveResult(back.getIntent(), shadowOf(back).getResultCode(), null);
        assertFalse(texts(detail).contains("已评价"));
        click(detail, R.id.llTitleRight);
        ScoreActivity score = next(detail, ScoreActivity.class);
        // Picks the fourth score option and types a comment before saving.
        click(score, R.id.rlScore4);
        type(score, R.id.etInfo, "讲解耐心");
        click(score, R.id.llTitleRight);
        awaitToast("保存成功");
        // The result is read only once the rating screen is finishing, so its result code is
        // final.
        await(score::isFinishing);
        shadowOf(detail).receiveResult(score.getIntent(), shadowOf(score).getResultCode(), null);
        assertTrue(texts(detail).contains("已评价"));
        // Opening the list and the same order again from the tab checks that the rating outlives
        // the open detail screen.
        MineOrderListActivity again = orders(index);
        clickRow(again, R.id.ptrlvMineDossierList, daysAgo(10));
        assertTrue(texts(next(again, MineOrderInfoActivity.class)).contains("已评价"));
    }

    /** D5: a text consultation's order opens its chat record. */
    @Test
    public void orderChatRecord() {
        MineOrderListActivity list = orders(mineTab("13800000001", "123456"));
        // The text consultation is the row dated six days back, and it is already rated.
        clickRow(list, R.id.ptrlvMineDossierList, daysAgo(6));
        MineOrderInfoActivity detail = next(list, MineOrderInfoActivity.class);
        // llDetal holds the link to the chat record and must be visible for this order.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llDetal).getVisibility());
        assertTrue(texts(detail).contains("已评价"));
        click(detail, R.id.rlDetal);
        TextPicChatActivity chat = next(detail, TextPicChatActivity.class);
        // Waits for one message in the chat before checking another.
        await(() -> texts(chat).contains("炉甘石洗剂"));
        assertTrue(texts(chat).contains("手臂起红疹很痒"));
    }

    /** D6: the colonoscopy order opens its page. */
    @Test
    public void colonoscopyOrders() {
        IndexActivity index = mineTab("13800000001", "123456");
        // The third record entry opens the colonoscopy order list.
        click(index, R.id.rlMineRecord3);
        MineColonoscopyListActivity list = next(index, MineColonoscopyListActivity.class);
        // The row is tapped before its status text is checked; the page it started is taken only
        // afterwards.
        clickRow(list, R.id.ptrlvList, "无痛肠镜检查");
        assertTrue(rows(list, R.id.ptrlvList).contains("已预约"));
        CommonIntroduceActivity page = next(list, CommonIntroduceActivity.class);
        assertEquals("胃肠镜检查", page.getIntent().getStringExtra("title"));
        // The page URL is the web_url resource followed by the ColonoscopyPage path for this row.
        assertEquals(context().getString(R.string.web_url) + "UserCenter/ColonoscopyPage/42001", page.getIntent().getStringExtra("url"));
    }

    /**
     * Taps the second record entry and returns the lab-report list once a known report row is
     * present.
     */
    static MineDossierListActivity reports(IndexActivity index) {
        click(index, R.id.rlMineRecord2);
        MineDossierListActivity list = next(index, MineDossierListActivity.class);
        await(() -> rows(list, R.id.ptrlvMineDossierList).contains("血常规化验单"));
        return list;
    }

    /** D7: a new lab report with a photo is saved, listed, opened, edited and saved again. */
    @Test
    public void healthRecords() throws Exception {
        // nanoTime makes the title unique for each run, so rows saved by earlier runs cannot
        // match.
        String title = "肝功能" + System.nanoTime();
        IndexActivity index = mineTab("13800000001", "123456");
        MineDossierListActivity list = reports(index);
        assertEquals("我的化验单", ((TextView) list.findViewById(R.id.tvTitleName)).getText().toString());
        click(list, R.id.llTitleRight);
        AddMedicalRecordActivity form = next(list, AddMedicalRecordActivity.class);
        type(form, R.id.etTitle, title);
        type(form, R.id.etAddMedicalRecord, "转氨酶偏高");
        type(form, R.id.etAge, "35");
        click(form, R.id.tvAddMedicalRecord);
        // After the add-photo tap, takePhoto supplies one picture, so the grid must hold exactly
        // one entry.
        takePhoto(form);
        assertEquals(1, ((GridView) form.findViewById(R.id.gvAddMedicalRecord)).getAdapter().getCount());
        click(form, R.id.llTitleRight);
        awaitToast("保存成功！");

        // A newly opened list must contain the saved title; the same row then opens the record for
        // editing.
        MineDossierListActivity again = reports(index);
        clickRow(again, R.id.ptrlvMineDossierList, title);
        assertTrue(rows(again, R.id.ptrlvMineDossierList).contains("转氨酶偏高"));
        AddMedicalRecordActivity edit = next(again, AddMedicalRecordActivity.class);
        // Waits until the form shows the saved title, which confirms that the row opened this
        // record before it is edited.
        await(() -> ((TextView) edit.findViewById(R.id.etTitle)).getText().toString().equals(title));
        type(edit, R.id.etAddMedicalRecord, "转氨酶偏高，复查正常");
        // Clears the recorded toasts, so the second 保存成功！ cannot be satisfied by the first save's
        // toast.
        ShadowToast.reset();
        click(edit, R.id.llTitleRight);
        awaitToast("保存成功！");
        MineDossierListActivity last = reports(index);
        assertTrue(rows(last, R.id.ptrlvMineDossierList).contains("转氨酶偏高，复查正常"));
    }

    /** D8: my doctors, followed and seen, each list's row opening the doctor's page. */
    @Test
    public void myDoctors() {
        IndexActivity index = mineTab("13800000001", "123456");
        click(index, R.id.rlMineDoctor);
        MineDoctorActivity tabs = next(index, MineDoctorActivity.class);
        // The two tabs are separate embedded activities, index 0 followed and index 1 seen, and
        // both use the same list id.
        Activity followed = embedded(tabs, R.id.ptrlvMineDoctorList, 0);
        Activity seen = embedded(tabs, R.id.ptrlvMineDoctorList, 1);
        await(() -> rows(followed, R.id.ptrlvMineDoctorList).contains("赵丽") && rows(seen, R.id.ptrlvMineDoctorList).contains("王建国"));
        clickRow(followed, R.id.ptrlvMineDoctorList, "赵丽");
        DoctorDetailActivity doctor = next(followed, DoctorDetailActivity.class);
        await(() -> texts(doctor).contains("赵丽"));
        // Leaving the tab host must destroy both embedded lists.
        leave(tabs);
        assertTrue(followed.isDestroyed() && seen.isDestroyed());
    }
}
