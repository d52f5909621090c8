/*
 * Runs the picture-and-text consultation from the patient's side: reaching a doctor's page from
 * the home tile, submitting the question form, paying from the balance or being refused for too
 * little, then reading and writing in the chat and the consultation list. doctorPage and
 * consultList are the shared entry points, and both log in before the first screen opens. Results
 * between activities are handed back by hand with receiveResult, and the doctor's reply is posted
 * straight to the server, so each check waits for data that the server returns.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltano.txpd.user.activity.ConsultClassifyActivity2;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MineAfterAttendingActivity;
import com.beltano.txpd.user.activity.MineConsultListActivity;
import com.beltano.txpd.user.activity.PayActivity;
import com.beltano.txpd.user.activity.PicDetailActivity;
import com.beltano.txpd.user.activity.TextChatActivity;
import com.beltano.txpd.user.activity.TextPicChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** C4 and C5: a text and picture consultation, paid with the balance, and its chat. */
public class TextConsultTest extends AppTest {

    /** Home "诊后关怀" → the doctor list → 王建国's page. */
    static ConsultClassifyActivity2 doctorPage(String user, String password) {
        // Logs in before IndexActivity opens, so the home screen starts in the logged-in state.
        login(user, password);
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.tvCareAfterAttending);
        MineAfterAttendingActivity doctors = next(index, MineAfterAttendingActivity.class);
        clickRow(doctors, R.id.ptrlvMineOnlineTreatDoctorList, "王建国");
        ConsultClassifyActivity2 doctor = next(doctors, ConsultClassifyActivity2.class);
        // The fee text appears only once the doctor's details have come from the server.
        await(() -> texts(doctor).contains("30.0元"));
        return doctor;
    }

    @Test
    public void c4AskByTextPayWithBalanceThenSeeList() {
        ConsultClassifyActivity2 doctor = doctorPage("13800000001", "123456");
        assertTrue(texts(doctor).contains("图文问诊流程"));
        click(doctor, R.id.rlConsultClassifyTextChat);
        TextChatActivity chat = next(doctor, TextChatActivity.class);
        assertTrue(texts(chat).contains("王建国医生 图文问诊费用：￥30"));

        // nanoTime makes the title unique, so the list check finds this run's consultation and not
        // one left by an earlier run against the same server.
        String title = "头痛" + System.nanoTime();
        type(chat, R.id.etTextChatName, title);
        type(chat, R.id.etTextChatDesc, "头痛三天，夜里加重");
        // The title bar's right button submits the form; paying follows once the next screen has
        // started.
        click(chat, R.id.llTitleRight);
        awaitStarted(chat);
        payWithBalance(chat);
        await(chat::isFinishing);

        // Robolectric does not return results on its own: the chat's result code and intent are
        // passed to the doctor page's onActivityResult, with the chat's own intent standing as the
        // request.
        shadowOf(doctor).receiveResult(chat.getIntent(), shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("图文问诊申请成功", shadowOf(done).getTitle().toString());
        // Confirming the success dialog opens the consultation list.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(doctor);
        MineConsultListActivity list = next(doctor, MineConsultListActivity.class);
        // Waits because the list is read from the server after the payment.
        await(() -> rows(list, R.id.ptrlvMineConsult).contains("咨询疾病：" + title));
        assertTrue(rows(list, R.id.ptrlvMineConsult).contains("咨询内容：头痛三天，夜里加重"));
    }

    @Test
    public void c4EmptyFormAndTooLittleBalance() {
        // 李四 has 20 on his account, 王建国 asks 30
        ConsultClassifyActivity2 doctor = doctorPage("13800000002", "654321");
        click(doctor, R.id.rlConsultClassifyTextChat);
        TextChatActivity chat = next(doctor, TextChatActivity.class);
        // A title with no description: submitting only toasts and starts nothing.
        type(chat, R.id.etTextChatName, "失眠");
        click(chat, R.id.llTitleRight);
        assertEquals("咨询内容不能为空", ShadowToast.getTextOfLatestToast());

        type(chat, R.id.etTextChatDesc, "睡不着，半夜易醒");
        click(chat, R.id.llTitleRight);
        awaitStarted(chat);
        PayActivity pay = next(chat, PayActivity.class);
        // Waits until the balance view holds more than one character, so the button is pressed
        // against the balance shown from the account.
        await(() -> ((TextView) pay.findViewById(R.id.tvPayBalance)).getText().length() > 1);
        click(pay, R.id.btnPayBalance);
        // A balance of 20 against a fee of 30: the balance button only toasts, and the pay screen
        // stays open.
        assertEquals("余额不足，请选择微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(!pay.isFinishing());

        // back from paying, 提交 again leads to paying again
        click(pay, R.id.llTitleLeft);
        // Going back leaves a result, which is handed to the chat by hand; submitting again must
        // then open the pay screen a second time.
        shadowOf(chat).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        click(chat, R.id.llTitleRight);
        awaitStarted(chat);
        next(chat, PayActivity.class);
    }

    /** Mine tab as 张三 → "我的咨询". */
    static MineConsultListActivity consultList() {
        // The list counts as ready once an older consultation from the server's data shows.
        IndexActivity index = mineTab("13800000001", "123456");
        click(index, R.id.rlMineConsult);
        MineConsultListActivity list = next(index, MineConsultListActivity.class);
        await(() -> rows(list, R.id.ptrlvMineConsult).contains("咨询疾病：湿疹"));
        return list;
    }

    @Test
    public void c5ChatTextPictureAndOldConsultation() throws Exception {
        MineConsultListActivity list = consultList();
        clickRow(list, R.id.ptrlvMineConsult, "咨询疾病：感冒");
        TextPicChatActivity chat = next(list, TextPicChatActivity.class);
        // Waits for the doctor's earlier reply, then checks the patient's question in the same
        // rows.
        await(() -> rows(chat, R.id.ptrlvVideoChatText).contains("对乙酰氨基酚"));
        assertTrue(rows(chat, R.id.ptrlvVideoChatText).contains("发热38度，咽痛两天"));
        // A recent consultation keeps its input bar visible.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rlInfo).getVisibility());

        String ask = "吃药后还是咳嗽" + System.nanoTime();
        type(chat, R.id.etVideoChatText, ask);
        click(chat, R.id.tvVideoChatSend);
        await(() -> rows(chat, R.id.ptrlvVideoChatText).contains(ask));
        // After sending, the input box is emptied.
        assertEquals("", ((TextView) chat.findViewById(R.id.etVideoChatText)).getText().toString());

        String answer = "可加服止咳糖浆" + System.nanoTime();
        // Acts as the doctor: posts a reply to consultation 32001, the one opened here, with a
        // unique text so that replies from earlier runs cannot match.
        post("DoctorSide_ReplyQuestion", new JSONObject().put("consult_id", "32001").put("CONTENT", answer).toString());
        click(chat, R.id.tvVideoChatFile);
        // The reply is awaited only after a photo has been sent through the file button; both then
        // show in the chat.
        takePhoto(chat);
        await(() -> rows(chat, R.id.ptrlvVideoChatText).contains(answer));
        // The row holding the picture placeholder opens the picture screen, whose pic extra must
        // be a full address under the picture server URL.
        clickRow(chat, R.id.ptrlvVideoChatText, "添加图片");
        PicDetailActivity pic = next(chat, PicDetailActivity.class);
        assertTrue(texts(pic).contains("查看图片"));
        assertTrue(pic.getIntent().getStringExtra("pic").startsWith(context().getString(R.string.pic_server_url)));

        // 湿疹 was asked six days ago: the chat shows, the input is hidden
        clickRow(list, R.id.ptrlvMineConsult, "咨询疾病：湿疹");
        TextPicChatActivity old = next(list, TextPicChatActivity.class);
        await(() -> rows(old, R.id.ptrlvVideoChatText).contains("手臂起红疹很痒"));
        // The older consultation still shows its messages but hides the input bar.
        assertEquals(View.GONE, old.findViewById(R.id.rlInfo).getVisibility());
    }

    @Test
    public void c5EmptyInputsAndFollowUpFromTheList() {
        MineConsultListActivity list = consultList();
        ListView lv = listOf(list, R.id.ptrlvMineConsult);
        View card = null;
        // Builds row views straight from the adapter until one shows the wanted consultation, so
        // its own input and ask button can be used through the listeners set up for that view.
        for (int i = 0; card == null || !texts(card).contains("咨询疾病：感冒"); i++) {
            card = lv.getAdapter().getView(i, null, lv);
        }
        // Asking with an empty input only toasts.
        card.findViewById(R.id.llMineConsultQuestion).performClick();
        assertEquals("请先输入咨询内容", ShadowToast.getTextOfLatestToast());
        String again = "还需要复查吗" + System.nanoTime();
        ((TextView) card.findViewById(R.id.etMineConsult)).setText(again);
        card.findViewById(R.id.llMineConsultQuestion).performClick();
        // A filled input is sent from the list card; success arrives from the server as a toast,
        // so the test waits for it.
        awaitToast("上传数据成功");

        clickRow(list, R.id.ptrlvMineConsult, "咨询疾病：感冒");
        TextPicChatActivity chat = next(list, TextPicChatActivity.class);
        // The follow-up sent from the card must also appear in the chat.
        await(() -> rows(chat, R.id.ptrlvVideoChatText).contains(again));
        // Sending with an empty input only toasts.
        click(chat, R.id.tvVideoChatSend);
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

        // a bubble without a picture opens nothing
        clickRow(chat, R.id.ptrlvVideoChatText, "对乙酰氨基酚");
        // Drains every intent started after the click; intents without a component are allowed,
        // but none may open the picture screen.
        for (android.content.Intent i; (i = shadowOf(chat).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().endsWith("PicDetailActivity"));
        }
    }
}
