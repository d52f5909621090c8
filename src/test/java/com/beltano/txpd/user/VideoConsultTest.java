/*
 * Follows an instant video consultation through the patient's screens: picking a doctor from the
 * free and busy tabs, the record form, the waiting room, payment, the call and its end, plus
 * refusals, time-outs and doctors who are offline or busy. The doctor's choices reach the server
 * through doctor, which first lets pending polls settle; the waiting room sees them only on its
 * next poll, which poll brings on by advancing the main looper five seconds. consult and
 * waitingRoom give each case a fresh doctor page and waiting room, and waitingRoom returns only
 * once the server holds the registration at status 4.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.beltano.txpd.user.activity.AddMedicalRecordActivity;
import com.beltano.txpd.user.activity.ConsultClassifyActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MineOnlineTreatmentDoctor;
import com.beltano.txpd.user.activity.VideoBothActivity;
import com.beltano.txpd.user.activity.WaitChatActivity;
import com.beltano.txpd.user.avchat.activity.AVChatActivity;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

import org.junit.Test;

/**
 * C1: instant video consultation. The doctor's side (accept, refuse, call in, finish, time-outs) is
 * played through the server's test-only DoctorSide_SetTreatment, the doctor's call through the NIM
 * stand-in's peerCall.
 */
public class VideoConsultTest extends AppTest {
    /**
     * The list id that both embedded tab activities of MineOnlineTreatmentDoctor use.
     */
    private static final int LIST = R.id.ptrlvMineOnlineTreatDoctorList;

    @Test
    public void freeDoctorRecordWaitingRoomPayAndCall() throws Exception {
        login("13800000001", "123456");
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvHomeDoctorOnline);
        MineOnlineTreatmentDoctor tabs = next(index, MineOnlineTreatmentDoctor.class);
        // The host's first and second embedded activities, holding the free and the busy doctors.
        Activity free = embedded(tabs, LIST, 0), busy = embedded(tabs, LIST, 1);
        await(() -> rows(busy, LIST).contains("刘芳"));
        clickRow(free, LIST, "孙强");
        // A busy doctor appears only in the busy tab.
        assertFalse(rows(free, LIST).contains("刘芳"));
        ConsultClassifyActivity consult = next(tabs, ConsultClassifyActivity.class);
        // Waits for the doctor's department and fee, both of which come from the server.
        await(() -> texts(consult).contains("耳鼻喉科") && texts(consult).contains("75.0元"));

        WaitChatActivity wait = waitingRoom(consult, "20005", true);
        // Status 2: the doctor accepts, and the waiting room asks for payment.
        doctor("20005", "\"status\": 2");
        // The fee shows here as 75, although the doctor page showed 75.0.
        poll(() -> texts(wait).contains("医生已确认，请缴费：\n医生：孙强\n需缴费：75元\n支付"));
        click(wait, R.id.btnPay);
        payWithBalance(wait);
        // Right after payment the message has no queue length; the next poll adds the number of
        // users ahead, 0 here.
        await(() -> texts(wait).contains("缴费完成，等待医生叫号"));
        poll(() -> texts(wait).contains("缴费完成，等待医生叫号，您前面还有0个用户"));

        // TAG 1.0: the doctor calls the patient in, and btnGo appears.
        doctor("20005", "\"TAG\": 1.0");
        poll(() -> wait.findViewById(R.id.btnGo).isShown());
        // Nothing clicks btnGo: five more seconds of looper time are expected to be enough for the
        // waiting room to start the call screen by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitStarted(wait);
        AVChatActivity av = next(wait, AVChatActivity.class);
        // A video call arrives from 20005; taking it closes the call screen and opens the two-way
        // video.
        AVChatManager.getInstance().peerCall("20005", AVChatType.VIDEO);
        await(av::isFinishing);
        VideoBothActivity video = next(av, VideoBothActivity.class);
        await(() -> texts(video).contains("视频通话中"));

        // Status 0 ends the consultation and shows btnFinish.
        doctor("20005", "\"status\": 0");
        poll(() -> wait.findViewById(R.id.btnFinish).isShown());
        click(wait, R.id.btnFinish);
        next(wait, IndexActivity.class);
        // Leaving the host must also destroy both of its embedded tab activities.
        leave(tabs);
        assertTrue(free.isDestroyed() && busy.isDestroyed());
    }

    @Test
    public void waitingRoomShowsRefusalAndBothTimeOuts() {
        login("13800000001", "123456");
        // Each case registers afresh with doctor 20001 in a waiting room of its own.
        WaitChatActivity refused = waitingRoom(consult("20001"), "20001", false);
        // Status 1 is a refusal.
        doctor("20001", "\"status\": 1");
        poll(() -> texts(refused).contains("医生忙拒绝了您的申请，请返回选择其他医生"));

        WaitChatActivity unpaid = waitingRoom(consult("20001"), "20001", false);
        doctor("20001", "\"status\": 2");
        poll(() -> unpaid.findViewById(R.id.btnPay).isShown());
        // Status 10 after acceptance means payment timed out: the order is cancelled and the pay
        // button is hidden.
        doctor("20001", "\"status\": 10");
        poll(() -> texts(unpaid).contains("支付超时！订单已取消，请重新挂号！"));
        assertFalse(unpaid.findViewById(R.id.btnPay).isShown());

        WaitChatActivity uncalled = waitingRoom(consult("20001"), "20001", false);
        doctor("20001", "\"status\": 2");
        poll(() -> uncalled.findViewById(R.id.btnPay).isShown());
        // Status 11 after acceptance means the doctor never called the patient in, and the message
        // promises a refund.
        doctor("20001", "\"status\": 11");
        poll(() -> texts(uncalled).contains("医生长时间未叫号/叫号不成功，请重新选择医生挂号，你支付的款项将原路返回！"));
    }

    @Test
    public void offlineOrBusyDoctorAndUntitledRecordGoNoFurther() {
        login("13800000001", "123456");
        // An offline doctor (20003) and a busy one (20002) only toast, and the busy doctor's page
        // starts nothing.
        click(consult("20003"), R.id.rlConsultClassifyVideoChat);
        awaitToast("当前医生离线...");
        ConsultClassifyActivity busy = consult("20002");
        click(busy, R.id.rlConsultClassifyVideoChat);
        awaitToast("当前医生忙碌...");
        assertNull(shadowOf(busy).getNextStartedActivity());

        ConsultClassifyActivity online = consult("20004");
        click(online, R.id.rlConsultClassifyVideoChat);
        awaitStarted(online);
        AddMedicalRecordActivity record = next(online, AddMedicalRecordActivity.class);
        // Only the description is filled, not etTitle or etAge, and saving fails with a toast.
        type(record, R.id.etAddMedicalRecord, "咳嗽");
        click(record, R.id.llTitleRight);
        awaitToast("保存失败！");
        Intent after = shadowOf(record).getNextStartedActivity();
        // No explicit activity may start after the failed save; an intent without a component is
        // allowed.
        assertTrue(after == null || after.getComponent() == null);
    }

    /** ConsultClassifyActivity for a doctor, as the doctor's page opens it, once the doctor shows. */
    private static ConsultClassifyActivity consult(String doctorId) {
        // Opens the page with the doctor id under the extra name that the doctor list uses.
        ConsultClassifyActivity consult = open(ConsultClassifyActivity.class,
                new Intent(context(), ConsultClassifyActivity.class).putExtra("activity_intent_data_id", doctorId));
        // The fee line, ending in 元 and a line break, shows that the doctor's details have
        // arrived.
        await(() -> texts(consult).contains("元\n"));
        return consult;
    }

    /** 视频咨询, the record form (with a camera photo if asked), 保存; the waiting room once it has registered. */
    private static WaitChatActivity waitingRoom(ConsultClassifyActivity consult, String doctorId, boolean photo) {
        click(consult, R.id.rlConsultClassifyVideoChat);
        awaitStarted(consult);
        AddMedicalRecordActivity record = next(consult, AddMedicalRecordActivity.class);
        assertEquals(true, texts(record).contains("填写病情记录"));
        type(record, R.id.etTitle, "头痛");
        type(record, R.id.etAge, "35");
        type(record, R.id.etAddMedicalRecord, "头痛三天");
        if (photo) {
            click(record, R.id.tvAddMedicalRecord);
            try {
                takePhoto(record);
            } catch (IOException e) {
                // takePhoto declares IOException, so it is rethrown unchecked, since this helper
                // declares none.
                throw new UncheckedIOException(e);
            }
            // Taking one photo puts exactly one picture in the grid.
            assertEquals(1, ((GridView) record.findViewById(R.id.gvAddMedicalRecord)).getAdapter().getCount());
        }
        click(record, R.id.llTitleRight);
        awaitStarted(record);
        WaitChatActivity wait = next(record, WaitChatActivity.class);
        // An empty change only reads; this waits until the server holds the registration at status
        // 4, so that the doctor's later changes apply to it.
        await(() -> doctor(doctorId, "").contains("\"status\": 4"));
        return wait;
    }

    /** What the doctor's app would do with the patient's latest treatment ("" only reads it), once the polls under way end; the server's reply. */
    private static String doctor(String doctorId, String change) {
        // a poll still on its way would show the state from before the change after the next poll's reply
        settle();
        try {
            // With doctor 20005 and the change "status": 2, the body becomes {"userid": "10001",
            // "doctor_id": "20005", "status": 2}; with an empty change the trailing comma part is
            // left out.
            return post("DoctorSide_SetTreatment", "{\"userid\": \"10001\", \"doctor_id\": \"" + doctorId + "\""
                    + (change.isEmpty() ? "" : ", " + change) + "}");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lets the waiting room's 5 s poll run and waits until its reply shows. */
    private static void poll(java.util.function.BooleanSupplier shown) {
        // Advances the main looper's clock five seconds so a scheduled poll fires, then waits for
        // its reply to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(shown);
    }
}
