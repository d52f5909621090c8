/*
 * Robolectric tests for the green channel, run as user 张三: offline and online pre-appointments
 * with a doctor, and the hospital appointment form. greenPath logs in and opens the channel from
 * the home screen. Each form is then filled with shared steps: pickDateAndTime sets a fixed date
 * and time, addAndDeletePhoto checks that removing a photo also deletes its file, and pick chooses
 * a row in a titled list dialog. The second test submits forms that are only partly filled and
 * checks which validation toast appears at each stage and that the form stays open.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import com.beltano.txpd.user.activity.AppointmentHospitalActivity;
import com.beltano.txpd.user.activity.AppointmentOfflineActivity;
import com.beltano.txpd.user.activity.AppointmentOnlineActivity;
import com.beltano.txpd.user.activity.ConsultClassifyActivity2;
import com.beltano.txpd.user.activity.GreenPathActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.OfflineAppointmentDoctorListActivity;
import com.beltano.txpd.user.activity.OnlineAppointmentDoctorListActivity;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C6: the green channel's offline and online pre-appointments and the hospital appointment. */
public class GreenPathTest extends AppTest {

    /** Home "绿色通道" as 张三. */
    static GreenPathActivity greenPath() {
        // Logs in before the launcher opens, so the green channel is reached as a logged-in user.
        login("13800000001", "123456");
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvHomeDoctorMine);
        // The tvHomeDoctorMine tile must have started GreenPathActivity from the launcher.
        return next(index, GreenPathActivity.class);
    }

    /** Picks 2030-5-6 and 9:05 with the form's date and time pickers. */
    static void pickDateAndTime(Activity form) {
        click(form, R.id.llDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 4 is May, and the form shows "2030-5-6".
        date.updateDate(2030, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(form, R.id.llTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:05 is shown as "9:5", with the minutes unpadded, which is what the await below looks
        // for.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> texts(form).contains("2030-5-6") && texts(form).contains("9:5"));
    }

    /** Adds a photo with the camera, long-presses it and confirms the deletion. */
    static void addAndDeletePhoto(Activity form) throws Exception {
        click(form, R.id.tvTextChatAddPhoto);
        takePhoto(form);
        GridView grid = (GridView) form.findViewById(R.id.gvTextChat);
        await(() -> grid.getAdapter().getCount() == 1);
        // Each grid item is a Map whose "path" entry is the saved photo's file path.
        File photo = new File(((Map<?, ?>) grid.getAdapter().getItem(0)).get("path").toString());
        assertTrue(photo.exists());
        // The long-click listener is called directly, with the first child view at position 0 and
        // id 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除图片: ", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> grid.getAdapter().getCount() == 0);
        // Confirming removes the file from disk as well as the item from the grid.
        assertTrue(!photo.exists());
    }

    @Test
    public void c6PreAppointmentsAndHospitalAppointment() throws Exception {
        GreenPathActivity green = greenPath();

        click(green, R.id.ll1);
        OfflineAppointmentDoctorListActivity offlineDoctors = next(green, OfflineAppointmentDoctorListActivity.class);
        clickRow(offlineDoctors, R.id.ptrlvList, "王建国");
        ConsultClassifyActivity2 offlinePage = next(offlineDoctors, ConsultClassifyActivity2.class);
        // This price appears once the doctor's offline page has loaded; the online page below
        // shows 150.0元 instead.
        await(() -> texts(offlinePage).contains("120.0元"));
        assertTrue(texts(offlinePage).contains("预约专家面诊流程"));
        click(offlinePage, R.id.rlConsultClassifyOfflinePre);
        AppointmentOfflineActivity offline = next(offlinePage, AppointmentOfflineActivity.class);
        // The offline form is prefilled with the logged-in patient's name.
        assertTrue(texts(offline).contains("张三"));
        type(offline, R.id.etTextChatName, "腰痛");
        type(offline, R.id.etTextChatDesc, "久坐后腰痛一个月");
        pickDateAndTime(offline);
        addAndDeletePhoto(offline);
        // llTitleRight is the submit button on every form in this test.
        click(offline, R.id.llTitleRight);
        awaitToast("预约申请成功！");
        assertTrue(offline.isFinishing());

        click(green, R.id.ll2);
        OnlineAppointmentDoctorListActivity onlineDoctors = next(green, OnlineAppointmentDoctorListActivity.class);
        clickRow(onlineDoctors, R.id.ptrlvList, "王建国");
        ConsultClassifyActivity2 onlinePage = next(onlineDoctors, ConsultClassifyActivity2.class);
        await(() -> texts(onlinePage).contains("150.0元"));
        click(onlinePage, R.id.rlConsultClassifyOnlinePre);
        AppointmentOnlineActivity online = next(onlinePage, AppointmentOnlineActivity.class);
        type(online, R.id.etTextChatName, "胃痛");
        type(online, R.id.etTextChatDesc, "饭后胃痛两周");
        pickDateAndTime(online);
        click(online, R.id.tvTextChatAddPhoto);
        // The online form is submitted with its photo still attached, unlike the other two forms.
        takePhoto(online);
        click(online, R.id.llTitleRight);
        // Here the test waits for the form to close and only then checks the toast.
        await(online::isFinishing);
        assertEquals("预约申请成功！", ShadowToast.getTextOfLatestToast());

        click(green, R.id.ll3);
        AppointmentHospitalActivity hospital = next(green, AppointmentHospitalActivity.class);
        type(hospital, R.id.etTextChatName, "头晕");
        type(hospital, R.id.etTextChatDesc, "起身时头晕");
        click(hospital, R.id.llHospital);
        // Row 1 of the hospital picker is 滨海市中医院 and row 0 of the department picker is 内科, as the
        // next line checks.
        pick("选择医院", 1);
        click(hospital, R.id.llDepartment);
        pick("选择科室", 0);
        assertTrue(texts(hospital).contains("滨海市中医院") && texts(hospital).contains("内科"));
        pickDateAndTime(hospital);
        addAndDeletePhoto(hospital);
        click(hospital, R.id.llTitleRight);
        awaitToast("咨询申请成功！");
        assertTrue(hospital.isFinishing());
    }

    @Test
    public void c6RequiredFields() {
        GreenPathActivity green = greenPath();
        click(green, R.id.ll3);
        AppointmentHospitalActivity hospital = next(green, AppointmentHospitalActivity.class);
        click(hospital, R.id.llTitleRight);
        // The first check is on the consult text, before the hospital or date is looked at.
        assertEquals("咨询内容不能为空", ShadowToast.getTextOfLatestToast());
        type(hospital, R.id.etTextChatName, "头晕");
        type(hospital, R.id.etTextChatDesc, "起身时头晕");
        click(hospital, R.id.llTitleRight);
        // With the text filled in, the missing hospital and department are reported next.
        assertEquals("请选择医院和科室", ShadowToast.getTextOfLatestToast());
        click(hospital, R.id.llHospital);
        pick("选择医院", 0);
        click(hospital, R.id.llDepartment);
        pick("选择科室", 0);
        click(hospital, R.id.llTitleRight);
        // The date and time are checked last. Each failed submit leaves the form open.
        assertEquals("请选择日期时间", ShadowToast.getTextOfLatestToast());
        assertTrue(!hospital.isFinishing());

        click(green, R.id.ll1);
        OfflineAppointmentDoctorListActivity doctors = next(green, OfflineAppointmentDoctorListActivity.class);
        clickRow(doctors, R.id.ptrlvList, "王建国");
        ConsultClassifyActivity2 page = next(doctors, ConsultClassifyActivity2.class);
        await(() -> texts(page).contains("120.0元"));
        click(page, R.id.rlConsultClassifyOfflinePre);
        AppointmentOfflineActivity offline = next(page, AppointmentOfflineActivity.class);
        type(offline, R.id.etTextChatName, "腰痛");
        click(offline, R.id.llTitleRight);
        // A title alone is not enough: an empty description still gives the empty-content toast.
        assertEquals("咨询内容不能为空", ShadowToast.getTextOfLatestToast());
        type(offline, R.id.etTextChatDesc, "久坐后腰痛");
        click(offline, R.id.llTitleRight);
        // The offline form has no hospital step, so the next missing field is the date and time.
        assertEquals("请选择日期时间", ShadowToast.getTextOfLatestToast());
        assertTrue(!offline.isFinishing());
    }

    /** Waits for the picker with this title and picks its row. */
    private static void pick(String title, int row) {
        // Waits until the latest alert dialog exists and carries this title, so an earlier dialog
        // is never picked from.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }
}
