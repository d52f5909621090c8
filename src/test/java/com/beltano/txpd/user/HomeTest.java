package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beltano.txpd.user.activity.AllDepartmentListActivity;
import com.beltano.txpd.user.activity.CommonIntroduceActivity;
import com.beltano.txpd.user.activity.DepartmentListActivity;
import com.beltano.txpd.user.activity.DoctorDetailActivity;
import com.beltano.txpd.user.activity.DoctorListActivity;
import com.beltano.txpd.user.activity.HomeDoctorSearchActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MedicalOfficeActivity;
import com.beltano.txpd.user.activity.OfficeDiseaseSelectActivity;
import com.beltano.txpd.user.activity.UserLoginActivity;
import com.beltano.txpd.user.common.ImageUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs B1-B5: the home tab, the recommended doctors, departments, the global search, the QR scan. */
public class HomeTest extends AppTest {

    /** B1: banners (auto-advance, tap), recommended doctors grid (tap), department tiles and the fixed eighth tile. */
    @Test
    public void homePage() {
        IndexActivity index = open(IndexActivity.class);
        await(() -> texts(index).contains("赵丽") && texts(index).contains("内科"));
        String home = texts(index);
        assertTrue(home, home.contains("接诊人次：") && home.contains("皮肤科") && home.contains("其他科室"));
        // seven tiles from the department rows (name and its first character), the eighth fixed
        assertTrue(home, home.contains("眼科\n眼\n") || home.contains("眼\n眼科\n"));

        ViewPager pager = index.findViewById(R.id.myviewPager);
        LinearLayout dots = index.findViewById(R.id.dotLayout);
        await(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // the timer moves to the second banner after a second
        await(() -> pager.getCurrentItem() == 1);

        // tapping the shown banner opens its page
        View banner = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        banner.performClick();
        Intent page = shadowOf(index).peekNextStartedActivity();
        assertEquals("专家视频问诊限时优惠", page.getStringExtra("title"));
        assertEquals(context().getString(R.string.web_url) + "Preferentialshow/41002", page.getStringExtra("url"));
        CommonIntroduceActivity intro = next(index, CommonIntroduceActivity.class);
        assertTrue(texts(intro).contains("专家视频问诊限时优惠"));

        // the best rated doctor comes first in the grid
        AdapterView<?> grid = index.findViewById(R.id.gvHomeDoctor);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        DoctorDetailActivity doctor = next(index, DoctorDetailActivity.class);
        await(() -> texts(doctor).contains("赵丽") && texts(doctor).contains("滨海市中医院"));

        click(index, R.id.rlDep1);
        MedicalOfficeActivity first = next(index, MedicalOfficeActivity.class);
        assertTrue(texts(first).contains("内科"));
        click(index, R.id.rlDep8);
        MedicalOfficeActivity other = next(index, MedicalOfficeActivity.class);
        assertTrue(texts(other).contains("其他科室"));
    }

    /** B2: "查看更多" pages the recommended doctors: pull up appends the next page, an empty page keeps the rows, pull down reloads page 1. */
    @Test
    public void recommendedDoctorsPaged() {
        login("13800000001", "123456");
        context().getSharedPreferences(AppConfig.SETTING_PREF, 0).edit().putInt("page_size", 2).commit();
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvMoredoctor);
        DoctorListActivity list = next(index, DoctorListActivity.class);
        PullToRefreshListView ptr = list.findViewById(R.id.ptrlvDoctorList);
        await(() -> rows(ptr) == 2);
        assertTrue(texts(list), texts(list).contains("擅长: 湿疹、荨麻疹、痤疮") && texts(list).contains("35元"));

        // pages 2 and 3 of the five doctors (a reload of page 1 would show all five at once)
        pull(ptr, list, true);
        await(() -> !ptr.isRefreshing());
        assertEquals(4, rows(ptr));
        pull(ptr, list, true);
        await(() -> rows(ptr) == 5 && !ptr.isRefreshing());
        ShadowToast.reset();
        pull(ptr, list, true);
        awaitToast("查询不到数据");
        await(() -> !ptr.isRefreshing());
        assertEquals(5, rows(ptr));
        pull(ptr, list, false);
        await(() -> !ptr.isRefreshing());
        assertEquals(5, rows(ptr));

        // a row opens that doctor (rows follow the score: 赵丽 first)
        ptr.getRefreshableView().performItemClick(null, 1, 0);
        DoctorDetailActivity doctor = next(list, DoctorDetailActivity.class);
        await(() -> texts(doctor).contains("赵丽"));
    }

    /** B3: all departments, a department's page (famous doctors, its doctors, more diseases, more doctors). */
    @Test
    public void departments() throws Exception {
        login("13800000001", "123456");
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvMoreDepartment);
        AllDepartmentListActivity all = next(index, AllDepartmentListActivity.class);
        PullToRefreshListView deps = all.findViewById(R.id.ptrlvList);
        await(() -> rows(deps) == 9);
        deps.getRefreshableView().performItemClick(null, 5, 0);
        MedicalOfficeActivity office = next(all, MedicalOfficeActivity.class);
        RecyclerView famous = office.findViewById(R.id.rvMedicalOfficeDoctor);
        PullToRefreshListView doctors = office.findViewById(R.id.ptrlvMineOnlineTreatDoctorList);
        await(() -> famous.getAdapter().getItemCount() == 1 && rows(doctors) == 1);
        assertTrue(texts(office), texts(office).contains("眼科") && texts(office).contains("陈明"));

        famous.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        famous.layout(0, 0, 320, 200);
        famous.getChildAt(0).performClick();
        DoctorDetailActivity fromStrip = next(office, DoctorDetailActivity.class);
        await(() -> texts(fromStrip).contains("陈明"));
        doctors.getRefreshableView().performItemClick(null, 1, 0);
        DoctorDetailActivity fromList = next(office, DoctorDetailActivity.class);
        await(() -> texts(fromList).contains("陈明"));

        click(office, R.id.tvMedicalOfficeMoreDisease);
        next(office, OfficeDiseaseSelectActivity.class);
        click(office, R.id.tvMedicalOfficeMoreDoctor);
        DoctorListActivity more = next(office, DoctorListActivity.class);
        PullToRefreshListView moreRows = more.findViewById(R.id.ptrlvDoctorList);
        // the department's doctors only
        await(() -> rows(moreRows) > 0);
        assertEquals(texts(more), 1, rows(moreRows));
        assertTrue(texts(more).contains("陈明"));
        reloadFails(all, R.id.ptrlvList, "眼科");
    }

    /** B4: the global search, each kind of hit to its screen. */
    @Test
    public void globalSearch() throws Exception {
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.rlHomeSearch);
        HomeDoctorSearchActivity search = next(index, HomeDoctorSearchActivity.class);

        // disease -> related departments -> department page
        hit(search, "结膜炎");
        DepartmentListActivity related = next(search, DepartmentListActivity.class);
        PullToRefreshListView relatedRows = related.findViewById(R.id.ptrlvList);
        await(() -> rows(relatedRows) == 1 && texts(related).contains("眼科"));
        relatedRows.getRefreshableView().performItemClick(null, 1, 0);
        MedicalOfficeActivity eye = next(related, MedicalOfficeActivity.class);
        await(() -> texts(eye).contains("陈明"));

        // department
        hit(search, "耳鼻喉");
        MedicalOfficeActivity ent = next(search, MedicalOfficeActivity.class);
        await(() -> texts(ent).contains("耳鼻喉科") && texts(ent).contains("孙强"));

        // doctor
        hit(search, "刘芳");
        DoctorDetailActivity doctor = next(search, DoctorDetailActivity.class);
        await(() -> texts(doctor).contains("刘芳") && texts(doctor).contains("滨海市儿童医院"));

        // hospital -> its departments -> that department within the hospital
        hit(search, "中医院");
        DepartmentListActivity hospital = next(search, DepartmentListActivity.class);
        PullToRefreshListView hospitalRows = hospital.findViewById(R.id.ptrlvList);
        await(() -> rows(hospitalRows) == 2);
        assertTrue(texts(hospital), texts(hospital).contains("皮肤科") && texts(hospital).contains("耳鼻喉科"));
        hospitalRows.getRefreshableView().performItemClick(null, 1, 0);
        MedicalOfficeActivity inHospital = next(hospital, MedicalOfficeActivity.class);
        assertEquals("H02", inHospital.getIntent().getStringExtra("keyWord"));
        await(() -> texts(inHospital).contains("赵丽") || texts(inHospital).contains("孙强"));
        reloadFails(hospital, R.id.ptrlvList, "皮肤科");
    }

    /** Types the text into the search box and taps its only hit. */
    private static void hit(HomeDoctorSearchActivity search, String text) {
        type(search, R.id.actvHomeSearch, text);
        ListView results = search.findViewById(R.id.lvHomeSearch);
        await(() -> results.getAdapter().getCount() == 1 && texts(results).contains(text));
        results.performItemClick(null, 0, 0);
    }

    /** B5: "扫一扫" on the home page, the scanner given the picture of 陈明's QR code, then his page. */
    @Test
    public void scanDoctorQrCode() {
        IndexActivity index = open(IndexActivity.class);
        DoctorDetailActivity doctor = scan(index, "http://wx.host.example/doctorintroduce/index/20003");
        await(() -> texts(doctor).contains("陈明") && texts(doctor).contains("眼科"));
    }

    /** Scans the text and opens the page it starts. */
    static DoctorDetailActivity scan(IndexActivity index, String text) {
        scanCode(index, text);
        await(() -> shadowOf(index).peekNextStartedActivity() != null);
        return next(index, DoctorDetailActivity.class);
    }

    /** Taps "扫一扫", lets the scanner read a QR picture of the text, hands its result back. */
    static void scanCode(IndexActivity index, String text) {
        // what the launcher started before (its permission request) is not the scanner
        while (shadowOf(index).getNextStartedActivityForResult() != null) {
            shadowOf(index).getNextStartedActivity();
        }
        click(index, R.id.llHomeDoctorSweep);
        ShadowActivity.IntentForResult scanner = shadowOf(index).getNextStartedActivityForResult();
        shadowOf(index).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        File picture = new File(context().getCacheDir(), "qr.png");
        assertTrue(ImageUtils.createQrCode(text, 400, 400, null, picture.getPath()));
        CaptureActivity capture = open(CaptureActivity.class, new Intent(scanner.intent).setData(Uri.fromFile(picture)));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(index).receiveResult(scanner.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Rules: an empty department (famous-doctor stub, load-failed toast), an unknown QR code, a blank search. */
    @Test
    public void emptyAndRefusedReplies() {
        IndexActivity index = open(IndexActivity.class);
        await(() -> texts(index).contains("其他科室"));
        click(index, R.id.rlDep8);
        MedicalOfficeActivity other = next(index, MedicalOfficeActivity.class);
        awaitToast("查询不到数据");
        await(() -> texts(other).contains("暂无数据"));
        assertEquals(0, rows(other.findViewById(R.id.ptrlvMineOnlineTreatDoctorList)));

        // the server does not know the code: no doctor page opens
        ShadowToast.reset();
        scanCode(index, "http://wx.host.example/other/1");
        awaitToast("查询不到数据");
        assertNull(shadowOf(index).peekNextStartedActivity());

        click(index, R.id.rlHomeSearch);
        HomeDoctorSearchActivity search = next(index, HomeDoctorSearchActivity.class);
        click(search, R.id.tvHomeSearch);
        awaitToast("搜索内容不能为空");
    }

    /** Rules: logged out, a doctor row of the recommended list or of a department page leads to the login screen; logged in, to the doctor. */
    @Test
    public void doctorRowsNeedLogin() {
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvMoredoctor);
        DoctorListActivity list = next(index, DoctorListActivity.class);
        PullToRefreshListView rows = list.findViewById(R.id.ptrlvDoctorList);
        await(() -> rows(rows) == 5);
        rows.getRefreshableView().performItemClick(null, 1, 0);
        awaitToast("请登录！");
        next(list, UserLoginActivity.class);

        click(index, R.id.rlDep1);
        MedicalOfficeActivity office = next(index, MedicalOfficeActivity.class);
        PullToRefreshListView doctors = office.findViewById(R.id.ptrlvMineOnlineTreatDoctorList);
        await(() -> rows(doctors) == 1);
        doctors.getRefreshableView().performItemClick(null, 1, 0);
        awaitToast("请登录！");
        next(office, UserLoginActivity.class);

        // once logged in, back on the list a row opens the doctor
        login("13800000001", "123456");
        reshow(list);
        rows.getRefreshableView().performItemClick(null, 1, 0);
        next(list, DoctorDetailActivity.class);
    }

    /** Rows of a pull-to-refresh list (without its header and footer). */
    static int rows(PullToRefreshListView ptr) {
        return ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * A pull as the library reports it: the list scrolled to its end (up) or start (down), the scroll state
     * change the screen's scroll listener reads, then the refreshing state and the screen's refresh listener.
     */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView ptr, Object screen, boolean up) {
        ListView lv = ptr.getRefreshableView();
        lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 320, 200);
        for (int i = 0; i < 100; i++) {
            lv.scrollListBy(up ? 200 : -200);
        }
        ((AbsListView.OnScrollListener) ptr).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ptr.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener<ListView>) screen).onRefresh(ptr);
    }
}
