/*
 * Walks the discovery tab and the disease and drug libraries, comparing list rows and page text
 * with the seed data. Helpers open the launcher on the discovery tab, pull a question list through
 * HomeTest's shared pull, and reach a disease detail through a department tile, its more-diseases
 * link and the two-column selector. Tests check how each symptom pick narrows both the symptom and
 * disease lists, how detail sections unfold and fold, that doctor lists follow the disease last
 * opened, that question pages reload instead of appending, and how the drug letter index maps onto
 * list positions.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.ListView;

import com.beltano.txpd.user.activity.DiseaseDetailActivity;
import com.beltano.txpd.user.activity.DoctorListActivity;
import com.beltano.txpd.user.activity.DrugDetailActivity;
import com.beltano.txpd.user.activity.DrugsLibraryListActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MedicalOfficeActivity;
import com.beltano.txpd.user.activity.MineOnlineTreatmentDoctorList;
import com.beltano.txpd.user.activity.OfficeDiseaseSelectActivity;
import com.beltano.txpd.user.activity.SelfDiagnosisConsultListActivity;
import com.beltano.txpd.user.activity.SelfDiagnosisDiseaseDetailActivity;
import com.beltano.txpd.user.activity.SelfDiagnosisSelectActivity;
import com.beltano.txpd.user.activity.SelfDiagnosticsMainActivity;
import com.beltano.txpd.user.activity.SelfDiagnosticsSymptomActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** F1-F4: the discovery tab (symptom self-check, disease library, disease detail, drug library). */
public class DiscoveryTest extends AppTest {

    /** The launcher on the 智能导诊 tab. */
    private static IndexActivity discovery() {
        IndexActivity index = open(IndexActivity.class);
        // The tab's title text is awaited afterwards, so callers start from a page that has been
        // drawn.
        click(index, R.id.rbDiscovery);
        await(() -> texts(index).contains("智能导诊"));
        return index;
    }

    /** Pulls the list down (up = false) or up after its last row, as a finger would; screen is its refresh listener. */
    private static void pull(SelfDiagnosisConsultListActivity screen, boolean up) {
        // Uses HomeTest's pull on the question list and passes the screen as the listener to
        // notify.
        HomeTest.pull(screen.findViewById(R.id.ptrlvSelfDiagnosisQuestionList), screen, up);
    }

    /** The disease detail of 结膜炎 (眼科), the way B7 opens it: home tile, "更多疾病", department, disease. */
    private static DiseaseDetailActivity eyeDetail() {
        IndexActivity index = open(IndexActivity.class);
        // The department label is awaited before the tile is clicked, so the tile has loaded.
        await(() -> texts(index).contains("眼科"));
        click(index, R.id.rlDep5);
        MedicalOfficeActivity office = next(index, MedicalOfficeActivity.class);
        click(office, R.id.tvMedicalOfficeMoreDisease);
        OfficeDiseaseSelectActivity select = next(office, OfficeDiseaseSelectActivity.class);
        // The left column is chosen by its row text first, which fills the right column where the
        // disease is then chosen.
        clickRow(select, R.id.lvOfficeDiseaseSelectLeft, "眼科");
        clickRow(select, R.id.lvOfficeDiseaseSelectRight, "结膜炎");
        return next(select, DiseaseDetailActivity.class);
    }

    @Test
    public void symptomSelfCheck() {
        IndexActivity index = discovery();
        click(index, R.id.rlSelfDiagnosisSelf);
        SelfDiagnosticsMainActivity main = next(index, SelfDiagnosticsMainActivity.class);
        click(main, R.id.btnEye);
        SelfDiagnosticsSymptomActivity symptoms = next(main, SelfDiagnosticsSymptomActivity.class);
        // The expected strings give each row followed by a "--" line: three symptoms and two
        // diseases before any pick.
        await(() -> rows(symptoms, R.id.lvSymptom).equals("眼睛发红\n--\n视力模糊\n--\n眼睛干涩\n--\n")
                && rows(symptoms, R.id.lvSymptomDisease).equals("结膜炎\n--\n近视\n--\n"));
        clickRow(symptoms, R.id.lvSymptom, "眼睛发红");
        // Picking 眼睛发红 must leave only 眼睛干涩 among the symptoms and only 结膜炎 among the diseases.
        await(() -> rows(symptoms, R.id.lvSymptom).equals("眼睛干涩\n--\n")
                && rows(symptoms, R.id.lvSymptomDisease).equals("结膜炎\n--\n"));
        // The chosen path starts with the body part, followed by each symptom picked, separated by
        // commas.
        assertTrue(texts(symptoms).contains("眼,眼睛发红"));
        clickRow(symptoms, R.id.lvSymptom, "眼睛干涩");
        // After the second pick no symptom is left to choose, and the path lists both picks.
        await(() -> texts(symptoms).contains("眼,眼睛发红,眼睛干涩") && rows(symptoms, R.id.lvSymptom).isEmpty());
        clickRow(symptoms, R.id.lvSymptomDisease, "结膜炎");
        DiseaseDetailActivity detail = next(symptoms, DiseaseDetailActivity.class);
        assertTrue(texts(detail).contains("结膜炎\n常见病\n结膜组织的炎症反应，俗称红眼病。"));
        // Tapping the complication header unfolds its body directly below it.
        click(detail, R.id.llDiseaseDetailComplication);
        assertTrue(texts(detail).contains("并发症\n注意休息，及时就医。\n"));
    }

    @Test
    public void diseaseLibrary() {
        IndexActivity index = discovery();
        click(index, R.id.rlSelfDiagnosisDisease);
        SelfDiagnosisSelectActivity library = next(index, SelfDiagnosisSelectActivity.class);
        clickRow(library, R.id.lvSelfDiagnosisSelectLeft, "内科");
        // A prefix match is used because the right column has more rows after these three.
        await(() -> rows(library, R.id.lvSelfDiagnosisSelectRight).startsWith("急性上呼吸道感染\n--\n急性支气管炎\n--\n慢性胃炎"));
        // no answered question names 急性上呼吸道感染
        clickRow(library, R.id.lvSelfDiagnosisSelectRight, "急性上呼吸道感染");
        SelfDiagnosisDiseaseDetailActivity cold = next(library, SelfDiagnosisDiseaseDetailActivity.class);
        click(cold, R.id.rlSelfDiagnosisDiseaseQuestionMore);
        SelfDiagnosisConsultListActivity none = next(cold, SelfDiagnosisConsultListActivity.class);
        // Old toasts are cleared so that the awaited empty-result toast can only come from this
        // pull.
        ShadowToast.reset();
        pull(none, false);
        awaitToast("查询不到数据");
        // The empty result leaves the list with no rows at all.
        assertEquals(0, HomeTest.rows((PullToRefreshListView) none.findViewById(R.id.ptrlvSelfDiagnosisQuestionList)));

        // The library screen stays usable after the first detail, and a different department and
        // disease open a new detail.
        clickRow(library, R.id.lvSelfDiagnosisSelectLeft, "皮肤科");
        clickRow(library, R.id.lvSelfDiagnosisSelectRight, "湿疹");
        SelfDiagnosisDiseaseDetailActivity disease = next(library, SelfDiagnosisDiseaseDetailActivity.class);
        assertTrue(texts(disease), texts(disease).contains("疾病信息\n湿疹\n常见病\n"));

        click(disease, R.id.rlSelfDiagnosisDiseaseQuestionMore);
        SelfDiagnosisConsultListActivity questions = next(disease, SelfDiagnosisConsultListActivity.class);
        pull(questions, false);
        // the answered question that names this disease, with the doctor's answer
        await(() -> rows(questions, R.id.ptrlvSelfDiagnosisQuestionList).contains("手臂起红疹很痒"));
        String page = rows(questions, R.id.ptrlvSelfDiagnosisQuestionList);
        // Only questions for this disease may be listed, so text from an unrelated question must
        // be absent.
        assertTrue(page, page.contains("赵丽") && page.contains("炉甘石洗剂") && !page.contains("发热38度"));

        click(questions, R.id.llSelfDiagnosisListConsult);
        DoctorListActivity doctors = next(questions, DoctorListActivity.class);
        await(() -> rows(doctors, R.id.ptrlvDoctorList).contains("赵丽"));
        // Doctors are filtered to this disease, so a doctor seeded for another disease must be
        // missing.
        assertFalse(rows(doctors, R.id.ptrlvDoctorList).contains("王建国"));

        // offline, a pull down keeps the questions
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no network, a pull down must keep the rows that were already loaded.
        pull(questions, false);
        assertTrue(rows(questions, R.id.ptrlvSelfDiagnosisQuestionList).contains("手臂起红疹很痒"));
    }

    @Test
    public void diseaseDetailSectionsAndDoctors() {
        DiseaseDetailActivity detail = eyeDetail();
        String remark = "结膜组织的炎症反应，俗称红眼病。可由细菌、病毒、衣原体感染或过敏引起，多发于春夏季节，易在家庭、学校等人群密集处传播。患眼发红、异物感、分泌物增多，应避免揉眼，毛巾脸盆专人专用。";
        // Folded, the remark shows only its first 72 characters followed by the show-all link, and
        // the three sections show only their headers.
        assertTrue(texts(detail).contains("结膜炎\n常见病\n" + remark.substring(0, 72) + "\n点击查看全部内容\n病因\n临床表现\n并发症\n"));
        click(detail, R.id.tvDiseaseDetailRemarkAll);
        assertTrue(texts(detail).contains(remark + "\n点击隐藏部分内容\n"));
        // A second tap folds the remark back to the same 72-character prefix.
        click(detail, R.id.tvDiseaseDetailRemarkAll);
        assertTrue(texts(detail).contains(remark.substring(0, 72) + "\n点击查看全部内容\n"));

        click(detail, R.id.llDiseaseDetailNosogenesis);
        click(detail, R.id.llDiseaseDetailClinical);
        click(detail, R.id.llDiseaseDetailComplication);
        assertTrue(texts(detail).contains("病因\n细菌、病毒感染或过敏。\n临床表现\n眼红、异物感、分泌物增多。\n并发症\n注意休息，及时就医。\n"));
        // Tapping the clinical header again folds only that section, so its header is followed
        // directly by the complication header.
        click(detail, R.id.llDiseaseDetailClinical);
        assertTrue(texts(detail).contains("临床表现\n并发症\n"));

        click(detail, R.id.llDiseaseDetailDoctor);
        DoctorListActivity doctors = next(detail, DoctorListActivity.class);
        await(() -> rows(doctors, R.id.ptrlvDoctorList).contains("陈明"));
        assertFalse(rows(doctors, R.id.ptrlvDoctorList).contains("王建国"));
    }

    /** The doctors of a disease found by symptoms are that disease's, whatever disease was looked at before. */
    @Test
    public void symptomDiseaseDoctorsAreItsOwn() {
        // The return value is unused; opening this detail only makes an eye disease the one looked
        // at before.
        eyeDetail();
        IndexActivity index = discovery();
        click(index, R.id.rlSelfDiagnosisSelf);
        SelfDiagnosticsMainActivity main = next(index, SelfDiagnosticsMainActivity.class);
        click(main, R.id.btnStomach);
        SelfDiagnosticsSymptomActivity symptoms = next(main, SelfDiagnosticsSymptomActivity.class);
        clickRow(symptoms, R.id.lvSymptomDisease, "慢性胃炎");
        DiseaseDetailActivity detail = next(symptoms, DiseaseDetailActivity.class);
        click(detail, R.id.llDiseaseDetailDoctor);
        DoctorListActivity doctors = next(detail, DoctorListActivity.class);
        await(() -> rows(doctors, R.id.ptrlvDoctorList).contains("王建国"));
        // The stomach disease's doctor list must not carry over the doctor from the eye disease
        // opened first.
        assertFalse(rows(doctors, R.id.ptrlvDoctorList).contains("陈明"));
    }

    @Test
    public void drugLibrary() {
        IndexActivity index = discovery();
        click(index, R.id.rlSelfDiagnosisDrug);
        DrugsLibraryListActivity drugs = next(index, DrugsLibraryListActivity.class);
        ListView list = drugs.findViewById(R.id.lvDrugsLibraryList);
        // The adapter is awaited as well as the text. The ten rows put letter headers before their
        // drugs: A at 0 with two drugs, B at 3, F at 5 and L at 7.
        await(() -> list.getAdapter() != null && rows(drugs, R.id.lvDrugsLibraryList).equals("A\n--\n阿莫西林胶囊\n--\n奥美拉唑肠溶胶囊\n--\nB\n--\n布洛芬缓释胶囊\n--\n"
                + "F\n--\n复方甘草片\n--\nL\n--\n炉甘石洗剂\n--\n氯雷他定片\n--\n"));
        clickRow(drugs, R.id.lvDrugsLetter, "F");
        // F's header is at position 5, and the test accepts either the selected row or, when
        // nothing is selected, the first visible row.
        assertEquals(5, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());

        clickRow(drugs, R.id.lvDrugsLibraryList, "复方甘草片");
        DrugDetailActivity detail = next(drugs, DrugDetailActivity.class);
        String page = texts(detail);
        assertTrue(page, page.contains("药品详情") && page.contains("复方甘草片") && page.contains("口服，一次2片，每日3次")
                && page.contains("镇咳祛痰") && page.contains("用于镇咳祛痰"));
        click(detail, R.id.btnOnlineTreatment);
        next(detail, MineOnlineTreatmentDoctorList.class);
    }

    /** Related questions: pulling down again reloads page 1 (not appended twice); an empty next page keeps the rows. */
    @Test
    public void questionPagesReloadAndEnd() {
        IndexActivity index = discovery();
        click(index, R.id.rlSelfDiagnosisDisease);
        SelfDiagnosisSelectActivity library = next(index, SelfDiagnosisSelectActivity.class);
        clickRow(library, R.id.lvSelfDiagnosisSelectLeft, "皮肤科");
        clickRow(library, R.id.lvSelfDiagnosisSelectRight, "湿疹");
        SelfDiagnosisDiseaseDetailActivity disease = next(library, SelfDiagnosisDiseaseDetailActivity.class);
        click(disease, R.id.rlSelfDiagnosisDiseaseQuestionMore);
        SelfDiagnosisConsultListActivity questions = next(disease, SelfDiagnosisConsultListActivity.class);
        ListView list = listOf(questions, R.id.ptrlvSelfDiagnosisQuestionList);
        pull(questions, false);
        // The first pull down loads the page, and its row count becomes the baseline.
        await(() -> rows(questions, R.id.ptrlvSelfDiagnosisQuestionList).contains("手臂起红疹很痒"));
        int count = list.getCount();
        // A second pull down must leave the count unchanged, so page 1 is reloaded rather than
        // appended.
        pull(questions, false);
        await(() -> list.getCount() == count);
        ShadowToast.reset();
        // Pulling up asks for the next page, which is empty here: the toast appears and the count
        // stays the same.
        pull(questions, true);
        awaitToast("查询不到数据");
        assertEquals(count, list.getCount());
    }

    /** Drug index: a letter without drugs goes to the next section, one past the last to the last; a header opens nothing. */
    @Test
    public void drugIndexEdges() {
        IndexActivity index = discovery();
        click(index, R.id.rlSelfDiagnosisDrug);
        DrugsLibraryListActivity drugs = next(index, DrugsLibraryListActivity.class);
        ListView list = drugs.findViewById(R.id.lvDrugsLibraryList);
        await(() -> list.getAdapter() != null && rows(drugs, R.id.lvDrugsLibraryList).contains("氯雷他定片"));
        ListView letters = drugs.findViewById(R.id.lvDrugsLetter);
        // Letter index position 2 must select list position 5, the F header, following the
        // next-section rule in the method's comment.
        letters.performItemClick(null, 2, 2);
        assertEquals(5, list.getSelectedItemPosition());
        // Letter index position 25 must select position 7, the L header, which is the last
        // section.
        letters.performItemClick(null, 25, 25);
        assertEquals(7, list.getSelectedItemPosition());
        // Drains activities started earlier so the check below sees only what the header clicks
        // start.
        while (org.robolectric.Shadows.shadowOf(drugs).getNextStartedActivity() != null) {
        }
        // Positions 0, 3, 5 and 7 are the A, B, F and L header rows.
        for (int header : new int[] {0, 3, 5, 7}) {
            list.performItemClick(null, header, header);
        }
        // No header click may start an activity.
        assertEquals(null, org.robolectric.Shadows.shadowOf(drugs).getNextStartedActivity());
    }
}
