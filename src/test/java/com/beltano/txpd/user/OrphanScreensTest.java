/*
 * Opens screens directly with open and the intent extras they read, and checks them against the
 * same test data. It covers subscribing a home doctor from DoctorDetailActivity and finding him in
 * HomeDoctorListActivity, and the time-slot checks of two booking screens. It also covers the
 * dossier's embedded lists, the chooser screens' targets and extras, and WlsTestActivity's pager,
 * which advances by itself. Screens take their subject either from DoctorSelection or from an
 * activity_intent_data_id extra.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.beltano.txpd.user.activity.AppointmentDateActivity;
import com.beltano.txpd.user.activity.DoctorDetailActivity;
import com.beltano.txpd.user.activity.DoctorListActivity;
import com.beltano.txpd.user.activity.DoctorRegisterActivity;
import com.beltano.txpd.user.activity.DrugsLibraryListActivity;
import com.beltano.txpd.user.activity.HomeDoctorListActivity;
import com.beltano.txpd.user.activity.HomeDoctorOrderActivity;
import com.beltano.txpd.user.activity.MineDossierActivity;
import com.beltano.txpd.user.activity.OfficeDiseaseSelectActivity;
import com.beltano.txpd.user.activity.OnlineTreatmentActivity;
import com.beltano.txpd.user.activity.SelfDiagnosisActivity;
import com.beltano.txpd.user.activity.SelfDiagnosisSelectActivity;
import com.beltano.txpd.user.activity.UserLoginActivity;
import com.beltano.txpd.user.activity.WlsTestActivity;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Section J: the screens nothing in the tree opens, opened with the extras they read. */
public class OrphanScreensTest extends AppTest {

    @Test
    public void homeDoctorOrderedFromDoctorDetail() {
        login("13800000001", "123456");
        // DoctorDetailActivity reads the doctor from DoctorSelection, so the id is set before the
        // screen opens.
        DoctorSelection.setId("20003");
        DoctorDetailActivity detail = open(DoctorDetailActivity.class);
        await(() -> texts(detail).contains("订阅家庭医生"));
        click(detail, R.id.llHomeDoctor);
        // The started intent is peeked before next consumes it, so the same intent can be handed
        // back with the result.
        Intent orderIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        HomeDoctorOrderActivity order = next(detail, HomeDoctorOrderActivity.class);
        assertEquals(true, texts(order).contains("我的家庭医生"));
        click(order, R.id.btnPay);
        // Paying sets RESULT_OK on the order screen; the test delivers it to the detail by hand,
        // and the detail must then show the subscribed text.
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        shadowOf(detail).receiveResult(orderIntent, Activity.RESULT_OK, new Intent());
        await(() -> texts(detail).contains("您已订阅家庭医生"));

        // 我的家庭医生 lists him; logged out, his row asks for the login, logged in it opens his page
        context().getSharedPreferences(AppConfig.SETTING_PREF, 0).edit().putBoolean("is_login", false).commit();
        HomeDoctorListActivity mine = open(HomeDoctorListActivity.class);
        // onRefresh is called by hand to load the rows.
        mine.onRefresh(mine.findViewById(R.id.ptrlMineHomeDoctorList));
        clickRow(mine, R.id.ptrlMineHomeDoctorList, "陈明");
        next(mine, UserLoginActivity.class);
        login("13800000001", "123456");
        // After logging in, the same list is shown again, and the same row now opens the doctor's
        // page instead of login.
        reshow(mine);
        clickRow(mine, R.id.ptrlMineHomeDoctorList, "陈明");
        next(mine, DoctorDetailActivity.class);
    }

    @Test
    public void olderVideoBookingAndOfflineRegistrationBookASlot() {
        login("13800000001", "123456");
        // This booking screen reads its doctor from the activity_intent_data_id extra.
        AppointmentDateActivity video = open(AppointmentDateActivity.class,
                new Intent(context(), AppointmentDateActivity.class).putExtra("activity_intent_data_id", "20001"));
        await(() -> texts(video).contains("08:00"));
        // Confirming with no half-day chosen is refused with a toast.
        click(video, R.id.tvAppiintmentDateConfirm);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        // a half picked on one date is not kept for the next date
        click(video, R.id.rlAppiintmentDateAfternoon);
        // Moving to the next date must drop the afternoon picked before, so the next confirm is
        // refused again; the reset makes sure the toast read is the new one.
        click(video, R.id.ivAppiintmentDateRight);
        ShadowToast.reset();
        click(video, R.id.tvAppiintmentDateConfirm);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        // Back on the first date, the half-day is picked again and a disease name typed before a
        // confirm that succeeds.
        click(video, R.id.ivAppiintmentDateLeft);
        click(video, R.id.rlAppiintmentDateAfternoon);
        type(video, R.id.etAppoinmentDiseaseName, "头痛");
        click(video, R.id.tvAppiintmentDateConfirm);
        awaitToast("预约申请成功！");

        // The offline screen uses the same ids for its slots and its confirm button, and applies
        // the same empty-choice rule.
        DoctorRegisterActivity offline = open(DoctorRegisterActivity.class,
                new Intent(context(), DoctorRegisterActivity.class).putExtra("activity_intent_data_id", "20001"));
        // Waits for the fee text before confirming.
        await(() -> texts(offline).contains("元"));
        click(offline, R.id.tvAppiintmentDateConfirm);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        click(offline, R.id.rlAppiintmentDateMorning);
        click(offline, R.id.tvAppiintmentDateConfirm);
        awaitToast("线下挂号预约申请成功！");

        // a fee of 60 in the afternoon shows as charged
        DoctorRegisterActivity afternoon = open(DoctorRegisterActivity.class,
                new Intent(context(), DoctorRegisterActivity.class).putExtra("activity_intent_data_id", "20004"));
        // Waits for the afternoon slot, then checks the fee shown with it.
        await(() -> texts(afternoon).contains("14:00"));
        assertTrue(texts(afternoon), texts(afternoon).contains("60元"));
    }

    /** The dossier embeds its two lists through LocalActivityManager (see AppTest.NoSandbox); leaving it ends them. */
    @Test
    public void dossierShowsRecordsAndDiagnoses() {
        login("13800000001", "123456");
        MineDossierActivity dossier = open(MineDossierActivity.class);
        await(() -> texts(dossier).contains("咳嗽发热") && texts(dossier).contains("急性支气管炎"));
        // Each list is its own embedded activity, found by its list id.
        Activity records = embedded(dossier, R.id.ptrlvMineDossierList, 0), diagnoses = embedded(dossier, R.id.ptrlvMineDiagnosis, 0);
        leave(dossier);
        assertTrue(records.isDestroyed() && diagnoses.isDestroyed());
    }

    @Test
    public void choosersOpenTheirScreens() {
        OnlineTreatmentActivity online = open(OnlineTreatmentActivity.class);
        // Each chooser entry must start its own screen, checked one tap at a time.
        click(online, R.id.llOnlineTreatmentDoctor);
        next(online, DoctorListActivity.class);
        click(online, R.id.llOnlineTreatmentOffice);
        next(online, OfficeDiseaseSelectActivity.class);

        SelfDiagnosisActivity self = open(SelfDiagnosisActivity.class);
        click(self, R.id.rlSelfDiagnosisSelf);
        // The three self-diagnosis entries pass 30, 31 and 32 in activity_intent_data_id; the
        // class is checked only for the second and third targets.
        assertEquals(30, shadowOf(self).getNextStartedActivity().getIntExtra("activity_intent_data_id", 0));
        click(self, R.id.rlSelfDiagnosisDisease);
        Intent disease = shadowOf(self).getNextStartedActivity();
        assertEquals(SelfDiagnosisSelectActivity.class.getName(), disease.getComponent().getClassName());
        assertEquals(31, disease.getIntExtra("activity_intent_data_id", 0));
        click(self, R.id.rlSelfDiagnosisDrug);
        Intent drugs = shadowOf(self).getNextStartedActivity();
        assertEquals(DrugsLibraryListActivity.class.getName(), drugs.getComponent().getClassName());
        assertEquals(32, drugs.getIntExtra("activity_intent_data_id", 0));
    }

    @Test
    public void wlsPagerScrollsByItself() {
        WlsTestActivity wls = open(WlsTestActivity.class);
        ViewPager pager = wls.findViewById(R.id.myviewPager);
        // The pager has four pages and starts on the first; it must reach page 1 with no touch
        // while the looper runs.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        await(() -> pager.getCurrentItem() == 1);
    }
}
