package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.beltano.txpd.user.activity.ConsultClassifyActivity2;
import com.beltano.txpd.user.activity.DiseaseDetailActivity;
import com.beltano.txpd.user.activity.DiseaseSearchActivity;
import com.beltano.txpd.user.activity.DoctorDetailActivity;
import com.beltano.txpd.user.activity.DoctorListActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MedicalOfficeActivity;
import com.beltano.txpd.user.activity.OfficeDiseaseSelectActivity;
import com.beltano.txpd.user.activity.UserLoginActivity;
import com.beltano.txpd.user.session.UserSession;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs B6-B8: a doctor's page, diseases by department, the disease search. */
public class DoctorTest extends AppTest {

    /** The home page's first recommended doctor (赵丽, the best rated), opened from the grid. */
    static DoctorDetailActivity firstRecommended() {
        IndexActivity index = open(IndexActivity.class);
        AdapterView<?> grid = index.findViewById(R.id.gvHomeDoctor);
        await(() -> texts(index).contains("赵丽"));
        grid.performItemClick(null, 0, 0);
        DoctorDetailActivity doctor = next(index, DoctorDetailActivity.class);
        await(() -> texts(doctor).contains("赵丽"));
        return doctor;
    }

    /** B6: prices and the buttons the permissions show, the reviews, follow and unfollow, the QR dialog and its share. */
    @Test
    public void doctorPage() {
        login("13800000001", "123456");
        DoctorDetailActivity doctor = firstRecommended();
        String page = texts(doctor);
        assertTrue(page, page.contains("主任医师(已认证)") && page.contains("湿疹、荨麻疹、痤疮")
                && page.contains("滨海市中医院") && page.contains("皮肤科"));
        // 赵丽 has no PERMISSION_ONLINE: 预约诊疗 hidden, the other three show their prices
        assertTrue(page, page.contains("在线诊疗\n90元") && page.contains("专家面诊\n60元") && page.contains("诊后关怀\n35元"));
        assertEquals(View.INVISIBLE, doctor.findViewById(R.id.tvDoctorDetailAppointment).getVisibility());
        // her one review, the name masked
        PullToRefreshListView reviews = doctor.findViewById(R.id.lvDoctorDetailComment);
        await(() -> reviews.getVisibility() == View.VISIBLE);
        ListView reviewRows = reviews.getRefreshableView();
        assertEquals(1, ((HeaderViewListAdapter) reviewRows.getAdapter()).getWrappedAdapter().getCount());
        String review = texts(reviewRows.getAdapter().getView(1, null, reviewRows));
        assertTrue(review, review.contains("张**") && review.contains("湿疹") && review.contains("用药后明显好转"));

        // 张三 follows her (seed): a tap unfollows, the next follows again
        assertTrue(texts(doctor).contains("取消关注"));
        click(doctor, R.id.llDoctorDetailBeCareful);
        awaitToast("已取消关注");
        assertTrue(!texts(doctor).contains("取消关注") && texts(doctor).contains("关注"));
        click(doctor, R.id.llDoctorDetailBeCareful);
        awaitToast("已成功关注");
        assertTrue(texts(doctor).contains("取消关注"));

        click(doctor, R.id.tvDoctorDetailText);
        Intent consult = shadowOf(doctor).getNextStartedActivity();
        assertEquals(ConsultClassifyActivity2.class.getName(), consult.getComponent().getClassName());
        assertEquals("20004", consult.getStringExtra("activity_intent_data_id"));

        click(doctor, R.id.ivQrcode);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertTrue(texts(qr.getWindow().getDecorView()).contains("赵丽 主任医师"));
        await(() -> qr.findViewById(R.id.llShare).getWidth() > 0);
        qr.findViewById(R.id.btnShare0).performClick();
        Intent share = shadowOf(doctor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // the shared picture is the QR code with her name, hospital and department
        View card = qr.findViewById(R.id.llShare);
        assertTrue(texts(card), texts(card).contains("赵丽 主任医师") && texts(card).contains("滨海市中医院"));
        assertTrue(card.findViewById(R.id.ivQrcodeBig) != null);
        Bitmap picture = BitmapFactory.decodeFile(images.get(0).getPath());
        assertEquals(card.getHeight(), picture.getHeight());
    }

    /** B6 rules: logged out, the service and follow buttons send to the login screen; offline, 家庭医生 starts nothing. */
    @Test
    public void doctorPageNeedsLogin() {
        DoctorDetailActivity doctor = firstRecommended();
        for (int id : new int[] {R.id.tvDoctorDetailOnline, R.id.tvDoctorDetailRegister, R.id.llDoctorDetailBeCareful}) {
            click(doctor, id);
            awaitToast("请登录！");
            next(doctor, UserLoginActivity.class);
        }
        // offline the page stays empty, and 家庭医生 has nothing to hand on
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DoctorDetailActivity offline = open(DoctorDetailActivity.class);
        click(offline, R.id.llHomeDoctor);
        assertEquals(null, peekStarted(offline));
    }

    /** B7: a department's page, "更多疾病", a department on the left, its diseases on the right, a disease's detail. */
    @Test
    public void diseasesByDepartment() {
        IndexActivity index = open(IndexActivity.class);
        await(() -> texts(index).contains("眼科"));
        click(index, R.id.rlDep5);
        MedicalOfficeActivity office = next(index, MedicalOfficeActivity.class);
        click(office, R.id.tvMedicalOfficeMoreDisease);
        OfficeDiseaseSelectActivity select = next(office, OfficeDiseaseSelectActivity.class);
        ListView left = select.findViewById(R.id.lvOfficeDiseaseSelectLeft);
        ListView right = select.findViewById(R.id.lvOfficeDiseaseSelectRight);
        await(() -> left.getAdapter().getCount() == 9);
        left.performItemClick(null, 4, 0);
        await(() -> right.getAdapter().getCount() == 2);
        assertTrue(texts(right), texts(right).contains("结膜炎") && texts(right).contains("近视"));
        right.performItemClick(null, 0, 0);
        DiseaseDetailActivity detail = next(select, DiseaseDetailActivity.class);
        String page = texts(detail);
        assertTrue(page, page.contains("结膜炎") && page.contains("常见病") && page.contains("俗称红眼病"));
    }

    /**
     * B8: the disease search from "按科室找": typing lists the matching diseases, a row opens its detail
     * screen and its doctors, the search button lists the keyword itself (a blank one, nothing).
     */
    @Test
    public void diseaseSearch() {
        OfficeDiseaseSelectActivity select = open(OfficeDiseaseSelectActivity.class);
        click(select, R.id.tvOfficeDiseaseSelect);
        DiseaseSearchActivity search = next(select, DiseaseSearchActivity.class);
        ListView results = search.findViewById(R.id.lvDiseaseSearch);
        type(search, R.id.actvDiseaseSearch, "肾炎");
        await(() -> results.getAdapter().getCount() == 1 && texts(results).contains("慢性肾炎"));
        results.performItemClick(null, 0, 0);
        DiseaseDetailActivity detail = next(search, DiseaseDetailActivity.class);
        assertTrue(texts(detail), texts(detail).contains("慢性肾炎\n常见病\n"));
        click(detail, R.id.llDiseaseDetailDoctor);
        DoctorListActivity doctors = next(detail, DoctorListActivity.class);
        await(() -> rows(doctors, R.id.ptrlvDoctorList).contains("王建国"));
        assertFalse(rows(doctors, R.id.ptrlvDoctorList).contains("赵丽"));

        type(search, R.id.actvDiseaseSearch, "胃");
        await(() -> results.getAdapter().getCount() == 2);
        click(search, R.id.tvDiseaseSearch);
        await(() -> texts(results).equals("胃\n"));
        type(search, R.id.actvDiseaseSearch, "");
        click(search, R.id.tvDiseaseSearch);
        await(() -> texts(results).isEmpty());
    }

    /** Rules: a disease or a department that matches nothing lists no doctors. */
    @Test
    public void unknownDiseaseOrDepartmentListsNoDoctors() {
        UserSession.setDiseaseId("DIS99");
        UserSession.setDepartmentId("DEP99");
        for (String mode : new String[] {"疾病对应的医生列表", "科室对应的医生列表"}) {
            ShadowToast.reset();
            DoctorListActivity doctors = open(DoctorListActivity.class,
                    new Intent(context(), DoctorListActivity.class).putExtra("activity_intent_data_id", mode));
            awaitToast("查询不到数据");
            assertEquals(0, HomeTest.rows((PullToRefreshListView) doctors.findViewById(R.id.ptrlvDoctorList)));
        }
    }
}
