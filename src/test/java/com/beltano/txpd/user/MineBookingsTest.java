/*
 * Robolectric tests for the Mine tab's booking and order lists, run against the server that post()
 * reaches. Each test first seeds server data through the helpers (book, setState, preAppointment
 * or a direct post), then logs in with mineTab, opens a list, taps a row and goes through
 * PayActivity or a detail screen. It then checks toasts, row-label counts and the header balance.
 * Rows left by earlier tests can remain, so counts are compared with a snapshot taken before the
 * action, and diseases carry System.nanoTime() so text searches hit only the new booking.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltano.txpd.user.activity.AddMedicalRecordActivity;
import com.beltano.txpd.user.activity.AppointmentDetailActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MineAppointmentListActivity;
import com.beltano.txpd.user.activity.MineOfflineAppointmentListActivity;
import com.beltano.txpd.user.activity.MineOfflineRegisterDetail;
import com.beltano.txpd.user.activity.MineOfflineRegisterListActivity;
import com.beltano.txpd.user.activity.MineOnlineAppointmentListActivity;
import com.beltano.txpd.user.activity.MineOnlineOrderListActivity;
import com.beltano.txpd.user.activity.PayActivity;
import com.beltano.txpd.user.util.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** D1-D4: bookings and orders of the Mine tab, paid with the balance. */
public class MineBookingsTest extends AppTest {

    /** The balance the Mine header shows after the tab is shown again. */
    static double balance(IndexActivity index) {
        ((RadioButton) index.findViewById(R.id.rbHomeDoctor)).performClick();
        // Switching to the home tab and back makes the Mine header reload; the text is cleared
        // first so the wait below sees the new value and not the stale one.
        TextView money = (TextView) index.findViewById(R.id.tvMoney);
        money.setText("");
        ((RadioButton) index.findViewById(R.id.rbMine)).performClick();
        // More than one character means a number follows the one-character prefix that
        // substring(1) drops, so a shown "￥200" parses as 200.0.
        await(() -> money.getText().length() > 1);
        return Double.parseDouble(money.getText().toString().substring(1));
    }

    static int count(String text, String label) {
        // Limit -1 keeps trailing empty parts, so a label at the very end still counts: "a等b等"
        // splits on "等" into three parts, giving 2. The label is used as a regex; the labels
        // passed here contain no regex metacharacters.
        return text.split(label, -1).length - 1;
    }

    static String field(String reply, String key) {
        // The key is read through the app's own JsonParser, so the test reads replies the same way
        // the screens do.
        return new JsonParser().getStringWithLog(reply, key);
    }

    /** Books a slot as the C2/C3 screens do (the user's earlier job); returns the new booking id. */
    static String book(String endpoint, String uid, String slot, String disease) throws Exception {
        // DID and PAYMONEY are sent blank; only the user, the schedule slot and the disease vary.
        // The new booking's id is read from the reply's "Id".
        return field(post(endpoint, "{\"ID\":\"\",\"UID\":\"" + uid + "\",\"DID\":\"\",\"SCHEDULEID\":\"" + slot
                + "\",\"NAME\":\"张三\",\"SEX\":1,\"AGE\":35,\"WAY\":\"1\",\"DISEASE\":\"" + disease
                + "\",\"CONTENT\":\"描述\",\"PAYMONEY\":\"\"}"), "Id");
    }

    static void setState(String booking, int state, String record) throws Exception {
        // The record id goes in as patientID; callers with no record pass "".
        post("DoctorSide_SetSubscribeState", "{\"ID\":\"" + booking + "\",\"State\":" + state + ",\"patientID\":\"" + record + "\"}");
    }

    static MineAppointmentListActivity videoBookings(IndexActivity index) {
        // Each call opens a new list activity, so it reflects the server's current data. Waiting
        // for a "视频" row ensures rows are loaded before the caller counts them.
        click(index, R.id.rlMineBooking);
        MineAppointmentListActivity list = next(index, MineAppointmentListActivity.class);
        await(() -> rows(list, R.id.ptrlvMineAppointment).contains("视频"));
        return list;
    }

    /** D1: an unpaid booking is paid with the balance; one the doctor sent back opens its record, which is revised. */
    @Test
    public void expertVideoAppointments() throws Exception {
        // The "data" field of the reply is the new record's id; it is tied to the second booking
        // below, so that booking's row later opens this record.
        String record = field(post("AppDossierFileUploads", "{\"cid\":\"10001\",\"title\":\"D1病情\",\"info\":\"头痛\","
                + "\"name\":\"张三\",\"sex\":\"1\",\"age\":\"35\",\"birthday\":\"\",\"id\":\"\",\"dossierType\":\"0\"}"), "data");
        book("AppAppointmentOnline", "10001", "SV03", "头痛");
        // The SV05 booking is sent back with state -1 and linked to the record; the SV03 booking
        // stays unpaid.
        setState(book("AppAppointmentOnline", "10001", "SV05", "头晕"), -1, record);
        IndexActivity index = mineTab("13800000001", "123456");
        double before = balance(index);
        MineAppointmentListActivity list = videoBookings(index);
        // Snapshot of the rows before paying; the checks below are relative to it.
        String shown = rows(list, R.id.ptrlvMineAppointment);

        clickRow(list, R.id.ptrlvMineAppointment, "未付款");
        payWithBalance(list);
        // One payment moves exactly one row from 未付款 to 等待就诊, and the balance drops by that
        // booking's price of 100.
        await(() -> count(rows(list, R.id.ptrlvMineAppointment), "等待就诊") == count(shown, "等待就诊") + 1);
        assertEquals(count(shown, "未付款") - 1, count(rows(list, R.id.ptrlvMineAppointment), "未付款"));
        assertEquals(before - 100, balance(index), 0.001);

        clickRow(list, R.id.ptrlvMineAppointment, "审核未通过");
        // The toast is raised synchronously by the tap, so it is read at once without awaiting.
        assertEquals("前去修改病情描述", ShadowToast.getTextOfLatestToast());
        AddMedicalRecordActivity form = next(list, AddMedicalRecordActivity.class);
        // The form shows the title "D1病情" only once the record created above has loaded, which
        // proves the row opened that record.
        await(() -> ((TextView) form.findViewById(R.id.etTitle)).getText().toString().equals("D1病情"));
        type(form, R.id.etAddMedicalRecord, "头痛三天，伴恶心");
        click(form, R.id.llTitleRight);
        awaitToast("保存成功！");
        MineAppointmentListActivity again = videoBookings(index);
        // Saving the revised record sends the booking back to review, so a fresh list shows a 审核中
        // row and one fewer 审核未通过.
        await(() -> count(rows(again, R.id.ptrlvMineAppointment), "审核中") >= 1);
        assertEquals(count(shown, "审核未通过") - 1, count(rows(again, R.id.ptrlvMineAppointment), "审核未通过"));
        reloadFails(again, R.id.ptrlvMineAppointment, "视频");
    }

    /** D2: a face-to-face registration is paid; its detail shows the booking and a QR code of its id; the disease is edited. */
    @Test
    public void faceToFaceRegistrations() throws Exception {
        // The unique disease lets the detail screen be matched to this booking and no other.
        String disease = "面诊" + System.nanoTime();
        String id = book("DoctorOfflineSchedule_ToSubscribe", "10001", "SO04", disease);
        IndexActivity index = mineTab("13800000001", "123456");
        click(index, R.id.rlMineRegister);
        MineOfflineRegisterListActivity list = next(index, MineOfflineRegisterListActivity.class);
        await(() -> rows(list, R.id.ptrlvMineRegisterList).contains("线下加号"));
        int waiting = count(rows(list, R.id.ptrlvMineRegisterList), "等待就诊");

        // The row is found by the doctor's name; tapping it opens PayActivity with the booking id
        // as the "id" extra.
        clickRow(list, R.id.ptrlvMineRegisterList, "孙强");
        PayActivity pay = next(list, PayActivity.class);
        assertEquals(id, pay.getIntent().getStringExtra("id"));
        // The pay screen loads the balance first, and the test waits for it before pressing pay.
        await(() -> ((TextView) pay.findViewById(R.id.tvPayBalance)).getText().length() > 1);
        click(pay, R.id.btnPayBalance);
        // Robolectric does not return activity results by itself, so PayActivity's result code and
        // intent are handed back to the list. That delivery produces the toast and the list
        // reload.
        shadowOf(list).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        awaitToast("支付成功，请在约定时间前去就诊");
        await(() -> count(rows(list, R.id.ptrlvMineRegisterList), "等待就诊") == waiting + 1);

        clickRow(list, R.id.ptrlvMineRegisterList, "等待就诊");
        MineOfflineRegisterDetail detail = next(list, MineOfflineRegisterDetail.class);
        assertEquals(id, detail.getIntent().getStringExtra("id"));
        await(() -> texts(detail).contains(disease));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("孙强") && shown.contains("滨海市中医院耳鼻喉科诊室") && shown.contains("0571-88000005"));
        // The QR image is decoded with ZXing: pixels are copied into an ARGB array, turned into
        // luminance and binarized, and the decoded text must equal the booking id.
        ImageView qr = (ImageView) detail.findViewById(R.id.ivQrcode);
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals(id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());

        click(detail, R.id.tvAppoinmentDetailEditDisease);
        // The edit tap shows the confirm button; a successful upload hides it again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvAppiintmentDetailEditConfirm).getVisibility());
        type(detail, R.id.etAppoinmentDetailDisease, disease + "复诊");
        click(detail, R.id.tvAppiintmentDetailEditConfirm);
        awaitToast("上传数据成功");
        assertEquals(View.GONE, detail.findViewById(R.id.tvAppiintmentDetailEditConfirm).getVisibility());
        // Reopening the detail from the list shows the edited disease, which proves the server
        // stored it.
        clickRow(list, R.id.ptrlvMineRegisterList, "等待就诊");
        MineOfflineRegisterDetail reopened = next(list, MineOfflineRegisterDetail.class);
        await(() -> texts(reopened).contains(disease + "复诊"));
        reloadFails(list, R.id.ptrlvMineRegisterList, "线下加号");
    }

    /** A time two weeks on, unique to the test run, as a doctor would propose it. */
    static String proposedTime() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 14);
        long n = System.nanoTime() / 1000 % 1440;
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + String.format(" %02d:%02d", n / 60, n % 60);
    }

    /** Asks for a pre-appointment as the C6 screens do; returns its id. */
    static String preAppointment(String endpoint, String doctor, String disease) throws Exception {
        // The fixed starttime is only the user's wish; the doctor's confirmed time later replaces
        // it.
        return field(post(endpoint, "{\"orderID\":\"\",\"customerId\":\"10001\",\"starttime\":\"2030-1-1 9:0\",\"doctorID\":\""
                + doctor + "\",\"disease\":\"" + disease + "\",\"desc\":\"想请专家看看\"}"), "Id");
    }

    /** D3: the doctor proposes a time; the user opens the request, confirms the time and pays it with the balance. */
    @Test
    public void preAppointmentRequests() throws Exception {
        String disease = "预约" + System.nanoTime();
        String id = preAppointment("AppointmentUploads", "20002", disease);
        String time = proposedTime();
        // The start and end dates are both set to the same time. After confirmation the request
        // shows 待支付 together with that time.
        post("DoctorSide_ConfirmAppointment", "{\"ID\":\"" + id + "\",\"DOC_START_DATE\":\"" + time + "\",\"DOC_END_DATE\":\"" + time + "\"}");
        IndexActivity index = mineTab("13800000001", "123456");
        double before = balance(index);
        click(index, R.id.rlMineAppointmentOnline);
        MineOnlineAppointmentListActivity list = next(index, MineOnlineAppointmentListActivity.class);
        clickRow(list, R.id.ptrlvList, time);
        AppointmentDetailActivity detail = next(list, AppointmentDetailActivity.class);
        await(() -> texts(detail).contains(disease));
        assertTrue(texts(detail), texts(detail).contains("待支付") && texts(detail).contains(time));
        // The confirm button shows only while the request awaits payment; once it is paid the
        // button is hidden and the balance has dropped by 120.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvAppiintmentDetailEditConfirm).getVisibility());
        click(detail, R.id.tvAppiintmentDetailEditConfirm);
        payWithBalance(detail);
        await(() -> texts(detail).contains("已支付"));
        assertEquals(View.GONE, detail.findViewById(R.id.tvAppiintmentDetailEditConfirm).getVisibility());
        assertEquals(before - 120, balance(index), 0.001);
        reloadFails(list, R.id.ptrlvList, time);
    }

    /** D4: an online-treatment order the doctor accepted is unpaid in the list; paying it with the balance marks it paid. */
    @Test
    public void onlineTreatmentOrders() throws Exception {
        // The "tid" of the written treatment is what the doctor accepts with status 2. The
        // accepted order's "ID" must equal the id the pay screen receives.
        String tid = field(post("PatientPlatform_APPWritetreatment", "{\"cid\":\"10001\",\"qid\":\"\",\"did\":\"20005\",\"tag\":1,\"tid\":-1,\"Infos\":0}"), "tid");
        String order = field(post("DoctorSide_SetTreatment", "{\"tid\":\"" + tid + "\",\"status\":2}"), "ID");
        IndexActivity index = mineTab("13800000001", "123456");
        double before = balance(index);
        click(index, R.id.rlMineDiagnosis);
        MineOnlineOrderListActivity list = next(index, MineOnlineOrderListActivity.class);
        await(() -> rows(list, R.id.ptrlvMineDossierList).contains("孙强"));
        String shown = rows(list, R.id.ptrlvMineDossierList);
        clickRow(list, R.id.ptrlvMineDossierList, "未付款");
        PayActivity pay = next(list, PayActivity.class);
        assertEquals(order, pay.getIntent().getStringExtra("id"));
        await(() -> ((TextView) pay.findViewById(R.id.tvPayBalance)).getText().length() > 1);
        click(pay, R.id.btnPayBalance);
        shadowOf(list).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Paying removes one 未付款 row and takes 75 from the balance.
        await(() -> count(rows(list, R.id.ptrlvMineDossierList), "未付款") == count(shown, "未付款") - 1);
        assertEquals(before - 75, balance(index), 0.001);
        reloadFails(list, R.id.ptrlvMineDossierList, "孙强");
    }

    /** D1 rows: the label of each State the doctor's side can set, and a day gone by. */
    @Test
    public void appointmentStateLabels() throws Exception {
        String id = book("AppAppointmentOnline", "10001", "SV01", "咳嗽");
        IndexActivity index = mineTab("13800000001", "123456");
        // Each pair is a State value and the row label it should give. The booking starts unpaid,
        // so label starts at 未付款.
        String[][] states = {{"2", "审核中"}, {"3", "审核未通过"}, {"0", "审核未通过"}, {"5", "等待就诊"}, {"6", "已就诊"},
                {"-2", "支付超时"}, {"7", "已过期"}, {"1", "未付款"}};
        String label = "未付款";
        // For each state, the count of its label is taken, the state is set, and the count must
        // rise by one unless the label is unchanged. For example, 3 then 0 both give 审核未通过, so
        // that count stays at n.
        for (String[] s : states) {
            int n = count(rows(videoBookings(index), R.id.ptrlvMineAppointment), s[1]);
            setState(id, Integer.parseInt(s[0]), "");
            assertEquals(s[0], s[1].equals(label) ? n : n + 1, count(rows(videoBookings(index), R.id.ptrlvMineAppointment), s[1]));
            label = s[1];
        }
    }

    /** Paying refused: a short balance on the pay screen (WeChat pays nothing here), and a booking that timed out meanwhile. */
    @Test
    public void payRefusals() throws Exception {
        // User 10002's balance is below the price, so balance payment is refused, and the WeChat
        // button leaves the pay screen open.
        book("AppAppointmentOnline", "10002", "SV03", "发热");
        MineAppointmentListActivity list = videoBookings(mineTab("13800000002", "654321"));
        clickRow(list, R.id.ptrlvMineAppointment, "未付款");
        PayActivity pay = next(list, PayActivity.class);
        await(() -> ((TextView) pay.findViewById(R.id.tvPayBalance)).getText().length() > 1);
        click(pay, R.id.btnPayBalance);
        awaitToast("余额不足，请选择微信支付");
        click(pay, R.id.btnPayWechat);
        assertFalse(pay.isFinishing());

        book("AppAppointmentOnline", "10001", "SV05", "耳鸣");
        IndexActivity index = mineTab("13800000001", "123456");
        double before = balance(index);
        MineAppointmentListActivity mine = videoBookings(index);
        clickRow(mine, R.id.ptrlvMineAppointment, "未付款");
        PayActivity late = next(mine, PayActivity.class);
        // The booking times out (-2) after the pay screen has opened, so the server refuses the
        // payment and the balance stays as it was.
        setState(late.getIntent().getStringExtra("id"), -2, "");
        await(() -> ((TextView) late.findViewById(R.id.tvPayBalance)).getText().length() > 1);
        click(late, R.id.btnPayBalance);
        shadowOf(mine).receiveResult(late.getIntent(), shadowOf(late).getResultCode(), shadowOf(late).getResultIntent());
        awaitToast("该预约不能支付");
        assertEquals(before, balance(index), 0.001);
    }

    /** D3 branches: a request the doctor has not confirmed shows no confirm button; a face-to-face one shows its address; an empty list says so. */
    @Test
    public void preAppointmentBranches() throws Exception {
        // A face-to-face request the doctor has not confirmed: its detail shows the hospital
        // address and no confirm button.
        preAppointment("AppointmentOfflineUploads", "20001", "胃痛");
        IndexActivity index = mineTab("13800000001", "123456");
        click(index, R.id.rlMineAppointmentOffline);
        MineOfflineAppointmentListActivity list = next(index, MineOfflineAppointmentListActivity.class);
        clickRow(list, R.id.ptrlvList, "待医生确认");
        AppointmentDetailActivity detail = next(list, AppointmentDetailActivity.class);
        await(() -> texts(detail).contains("待医生确认"));
        assertTrue(texts(detail), texts(detail).contains("滨海市第一人民医院"));
        assertEquals(View.GONE, detail.findViewById(R.id.tvAppiintmentDetailEditConfirm).getVisibility());

        // User 10002 has no such requests, so opening the list gives the 查询不到数据 toast.
        IndexActivity other = mineTab("13800000002", "654321");
        click(other, R.id.rlMineAppointmentOffline);
        next(other, MineOfflineAppointmentListActivity.class);
        awaitToast("查询不到数据");
        reloadFails(list, R.id.ptrlvList, "待医生确认");
    }
}
