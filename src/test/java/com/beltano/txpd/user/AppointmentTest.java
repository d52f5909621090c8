/*
 * Drives the expert video appointment and the face-to-face registration end to end through the
 * app's own screens against the in-process server. Each flow runs login, launcher, a tab screen
 * with two embedded doctor lists, the slot screen, the patient dialog, submit, and then
 * PayActivity. Two more tests open the slot screens directly with a doctor id, then walk the
 * validation toasts and the server's full-place refusal. Expected days are offsets from today
 * through day(n), so the checks hold on any run date, while names, prices and places rest on the
 * server's seeded data.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beltano.txpd.user.activity.AppointmentDateActivity2;
import com.beltano.txpd.user.activity.DoctorRegisterActivity2;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MineAppointmentDoctorList;
import com.beltano.txpd.user.activity.MineOfflineAppointmentDoctorListActivity;
import com.beltano.txpd.user.activity.PayActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** C2 expert video appointment and C3 face-to-face registration: doctor tabs, day and half-day, patient, submit, pay. */
public class AppointmentTest extends AppTest {
    /**
     * Both tab pages inflate a list with this same id, so embedded() tells them apart by page
     * index.
     */
    private static final int VIDEO_LIST = R.id.ptrlvMineAppoinmentDoctorList;
    private static final int FACE_LIST = R.id.ptrlvMineDoctorList;

    @Test
    public void expertVideoAppointmentFromTheTabsToPayment() throws Exception {
        login("13800000001", "123456");
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvHomeDoctorAppointment);
        MineAppointmentDoctorList tabs = next(index, MineAppointmentDoctorList.class);
        // The first page that holds the list id in the tab screen's view tree is page 0, the
        // second is page 1.
        Activity free = embedded(tabs, VIDEO_LIST, 0), full = embedded(tabs, VIDEO_LIST, 1);
        // Waiting on page 1 first means both pages have loaded before the tap on page 0.
        await(() -> rows(full, VIDEO_LIST).contains("刘芳"));
        clickRow(free, VIDEO_LIST, "王建国");
        // 刘芳 is listed on page 1 only, so the two tabs split the doctors between them.
        assertFalse(rows(free, VIDEO_LIST).contains("刘芳"));
        AppointmentDateActivity2 date = next(tabs, AppointmentDateActivity2.class);
        // For this doctor the slot screen opens on tomorrow, and that day has both a morning and
        // an afternoon half-day.
        await(() -> texts(date).contains("王建国") && texts(date).contains(day(1)));
        assertEquals(true, texts(date).contains("08:00\n11:30\n") && texts(date).contains("14:00\n17:00\n"));
        // Each right-arrow press moves to the next day with slots. From day(1) it lands on day(3),
        // which has only a morning half-day.
        click(date, R.id.ivAppiintmentDateRight);
        assertEquals(true, texts(date).contains(day(3) + "\n08:00\n11:30\n0人\n5人\n100.00元") && !texts(date).contains("14:00"));
        // The left arrow goes back to day(1), whose afternoon row shows again.
        click(date, R.id.ivAppiintmentDateLeft);
        assertEquals(true, texts(date).contains(day(1)) && texts(date).contains("14:00\n17:00\n"));
        click(date, R.id.rlAppiintmentDateAfternoon);
        // Video and then voice are tapped in turn, and the later choice is the one the server
        // records, as the check after submit shows.
        click(date, R.id.llAppoinmentVideo);
        click(date, R.id.llAppoinmentVoice);
        patient(date);
        type(date, R.id.etAppoinmentDiseaseName, "偏头痛");
        type(date, R.id.etAppoinmentDiseaseDesc, "反复头痛一个月");
        assertEquals(true, texts(date).contains("张三\n男\n40\n13800000001\n"));
        // On this screen the submit button sits on the title bar's right, while the other tests
        // use tvAppiintmentDateConfirm.
        click(date, R.id.llTitleRight);
        awaitToast("预约申请成功，前去支付！");
        // booked the way chosen: voice
        assertTrue(post("DoctorSchedule_SubscribeList", "{\"ID\":\"10001\"}").contains("语音"));
        awaitStarted(date);
        payWithBalance(date);
        // payWithBalance hands the paid result back, and the slot screen closes on a successful
        // payment.
        await(date::isFinishing);
        // leaving the tabs ends both embedded lists
        leave(tabs);
        assertTrue(free.isDestroyed() && full.isDestroyed());
    }

    @Test
    public void faceToFaceRegistrationFromTheTabsToPayment() {
        login("13800000001", "123456");
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvHomeDoctorSelf);
        MineOfflineAppointmentDoctorListActivity tabs = next(index, MineOfflineAppointmentDoctorListActivity.class);
        Activity free = embedded(tabs, FACE_LIST, 0), full = embedded(tabs, FACE_LIST, 1);
        await(() -> rows(full, FACE_LIST).contains("陈明"));
        clickRow(free, FACE_LIST, "王建国");
        DoctorRegisterActivity2 register = next(tabs, DoctorRegisterActivity2.class);
        await(() -> texts(register).contains("王建国") && texts(register).contains(day(2)));
        // Doctor 王建国's face-to-face slot on day(2) shows the morning hours, the 50.00元 fee and the
        // clinic place.
        assertEquals(true, texts(register).contains("08:00\n11:30\n") && texts(register).contains("50.00元\n")
                && texts(register).contains("滨海市第一人民医院门诊楼3层内科诊室"));
        click(register, R.id.rlAppiintmentDateMorning);
        patient(register);
        type(register, R.id.etAppoinmentDiseaseName, "胃痛");
        type(register, R.id.etAppoinmentDiseaseDesc, "饭后胃痛");
        click(register, R.id.tvAppiintmentDateConfirm);
        awaitToast("线下加号预约申请成功，请前去支付！");
        awaitStarted(register);
        payWithBalance(register);
        awaitToast("支付成功，请在约定时间前去就诊。");
        // By the time the payment toast shows, the registration screen is already finishing.
        assertEquals(true, register.isFinishing());
        leave(tabs);
        assertTrue(free.isDestroyed() && full.isDestroyed());
    }

    @Test
    public void videoAppointmentNeedsHalfDayDiseaseFreePlaceAndPayment() {
        login("13800000001", "123456");
        // Doctor 20002 is full on day(2), and each tap on confirm shows the first missing field in
        // order: time, disease name, then description. Only after that does the request reach the
        // server.
        AppointmentDateActivity2 full = open(AppointmentDateActivity2.class, doctor(AppointmentDateActivity2.class, "20002"));
        await(() -> texts(full).contains(day(2)) && texts(full).contains("刘芳"));
        click(full, R.id.tvAppiintmentDateConfirm);
        awaitToast("请选择预约时间");
        click(full, R.id.rlAppiintmentDateMorning);
        click(full, R.id.tvAppiintmentDateConfirm);
        awaitToast("请填写疾病名称");
        type(full, R.id.etAppoinmentDiseaseName, "咳嗽");
        click(full, R.id.tvAppiintmentDateConfirm);
        awaitToast("请完善疾病描述");
        type(full, R.id.etAppoinmentDiseaseDesc, "夜间咳嗽");
        click(full, R.id.tvAppiintmentDateConfirm);
        awaitToast("预约申请失败，号源已满");

        // Doctor 20005 still has places on day(2), so the request goes through to payment.
        AppointmentDateActivity2 date = open(AppointmentDateActivity2.class, doctor(AppointmentDateActivity2.class, "20005"));
        await(() -> texts(date).contains(day(2)) && texts(date).contains("孙强"));
        click(date, R.id.rlAppiintmentDateAfternoon);
        type(date, R.id.etAppoinmentDiseaseName, "鼻炎");
        type(date, R.id.etAppoinmentDiseaseDesc, "鼻塞");
        click(date, R.id.tvAppiintmentDateConfirm);
        awaitToast("预约申请成功，前去支付！");
        awaitStarted(date);
        PayActivity pay = next(date, PayActivity.class);
        // Leaving PayActivity by its back button without paying still returns a result, and the
        // caller reads it as a failed payment.
        click(pay, R.id.llTitleLeft);
        shadowOf(date).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        awaitToast("支付失败，请重试！");
        // After a failed payment the slot screen stays open, but its confirm button is left
        // disabled.
        assertFalse(date.isFinishing() || date.findViewById(R.id.tvAppiintmentDateConfirm).isEnabled());
    }

    @Test
    public void faceToFaceNeedsHalfDayFullPatientAndFreePlace() {
        login("13800000001", "123456");
        DoctorRegisterActivity2 full = open(DoctorRegisterActivity2.class, doctor(DoctorRegisterActivity2.class, "20003"));
        await(() -> texts(full).contains(day(4)) && texts(full).contains("滨海市第一人民医院眼科中心"));
        click(full, R.id.tvAppiintmentDateConfirm);
        awaitToast("请选择预约时间");
        // Confirming the patient dialog with its fields empty is refused before any half-day is
        // chosen.
        click(full, R.id.rlAppointmentEditInfo);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAppointmentConfirm).performClick();
        awaitToast("请填写完整！");
        click(full, R.id.rlAppiintmentDateMorning);
        // Unlike the video screen, a half-day alone is enough here to reach the server's
        // full-place refusal, with no disease fields filled.
        click(full, R.id.tvAppiintmentDateConfirm);
        awaitToast("预约申请失败，号源已满");
        // After that refusal the confirm button stays enabled for another try, unlike the failed
        // payment above.
        assertEquals(true, full.findViewById(R.id.tvAppiintmentDateConfirm).isEnabled());
    }

    /** The slot screen for a doctor, as the doctor's page (ConsultClassifyActivity2) opens it. */
    private static Intent doctor(Class<? extends Activity> screen, String doctorId) {
        // The doctor id goes in under the same extra key that the doctor's page uses.
        return new Intent(context(), screen).putExtra("activity_intent_data_id", doctorId);
    }

    /** The patient dialog: age and sex (name and phone come from the profile). */
    private static void patient(Activity a) {
        click(a, R.id.rlAppointmentEditInfo);
        // The dialog is the latest one shown, the one the tap above opened.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) d.findViewById(R.id.etAppointmentEditAge)).setText("40");
        // Age 40 and the male option give the 张三\n男\n40 line checked in the video test.
        d.findViewById(R.id.llAppointmentEditMan).performClick();
        d.findViewById(R.id.tvAppointmentConfirm).performClick();
    }

    private static String day(int days) {
        // LocalDate prints in ISO year-month-day form, so the screens must show each day in that
        // same form for the text checks to match.
        return LocalDate.now().plusDays(days).toString();
    }
}
