package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.MineOfflineRegisterDetail;
import com.beltano.txpd.user.activity.PayActivity;
import com.beltano.txpd.user.activity.TextPicChatActivity;

import org.junit.Test;

/** G1: the 待办事项 tab, its six to-do lists and what a row's tap does. */
public class MessagesTest extends AppTest {

    private static final int LIST = R.id.ptrlvMineAttentionList;

    /** The launcher on the messages tab. */
    private static IndexActivity messagesTab() {
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.rbMessage);
        await(() -> texts(index).contains("待办事项"));
        return index;
    }

    /** An unpaid face-to-face booking (50 元) of the user, as the C3 screens make it; its disease names it. */
    private static String unpaidVisit(String user) throws Exception {
        String disease = "待办" + System.nanoTime();
        assertTrue(post("DoctorOfflineSchedule_ToSubscribe", "{\"ID\":\"\",\"UID\":\"" + user + "\",\"DID\":\"20001\",\"SCHEDULEID\":\"SO01\","
                + "\"NAME\":\"张三\",\"SEX\":1,\"AGE\":35,\"WAY\":1,\"DISEASE\":\"" + disease + "\",\"CONTENT\":\"\",\"PAYMONEY\":\"50\"}")
                .contains("\"success\": true"));
        return disease;
    }

    @Test
    public void rowsPayOpenAndChat() throws Exception {
        String disease = unpaidVisit("10001");
        login("13800000001", "123456");
        IndexActivity index = messagesTab();
        String tabs = texts(index);
        for (String tab : new String[] {"全部", "在线问诊", "图文咨询", "在线预约", "线下上门", "关注的医生"}) {
            assertTrue(tab, tabs.contains(tab));
        }
        Activity all = embedded(index, LIST, 0);
        // a LocalActivityManager page's parent is the launcher (Robolectric leaves it unset)
        shadowOf(all).setParent(index);
        clickRow(all, LIST, disease + "\n待支付");
        awaitStarted(index);
        assertEquals(1, rows(all, LIST).split(disease, -1).length - 1);
        payWithBalance(index);
        awaitToast("支付成功");
        await(() -> rows(all, LIST).contains(disease + "\n付款完成，待诊疗"));

        clickRow(all, LIST, disease);
        awaitStarted(all);
        MineOfflineRegisterDetail detail = next(all, MineOfflineRegisterDetail.class);
        await(() -> texts(detail).contains(disease));

        clickRow(all, LIST, "咨询疾病：感冒");
        awaitStarted(all);
        TextPicChatActivity chat = next(all, TextPicChatActivity.class);
        await(() -> texts(chat).contains("王建国 : \n多喝水"));

        // logged out (Mine → 注销), the lists are cleared when the tab shows again
        click(index, R.id.rbMine);
        await(() -> index.findViewById(R.id.tvMineSignOut) != null);
        click(index, R.id.tvMineSignOut);
        click(index, R.id.rbMessage);
        await(() -> listOf(all, LIST).getCount() == 2);
    }

    @Test
    public void paymentsRefused() throws Exception {
        // a paid instant-video order still opens the payment; the server refuses it and the row stays
        login("13800000001", "123456");
        IndexActivity index = messagesTab();
        Activity all = embedded(index, LIST, 0);
        shadowOf(all).setParent(index);
        clickRow(all, LIST, "咳嗽伴低热\n已付款");
        awaitStarted(index);
        payWithBalance(index);
        awaitToast("订单已支付");
        assertTrue(rows(all, LIST).contains("咳嗽伴低热\n已付款"));
        // the result (request 3) is no scan result for the home tab: no doctor page opens
        for (android.content.Intent i; (i = shadowOf(index).getNextStartedActivity()) != null; ) {
            assertFalse(i.toString(), i.toString().contains("DoctorDetailActivity"));
        }

        // a balance below the price: the payment screen says so and stays
        String disease = unpaidVisit("10002");
        login("13800000002", "654321");
        IndexActivity index2 = messagesTab();
        Activity all2 = embedded(index2, LIST, 0);
        shadowOf(all2).setParent(index2);
        clickRow(all2, LIST, disease + "\n待支付");
        awaitStarted(index2);
        PayActivity pay = next(index2, PayActivity.class);
        await(() -> texts(pay).contains("￥20"));
        click(pay, R.id.btnPayBalance);
        awaitToast("余额不足，请选择微信支付");
        assertFalse(pay.isFinishing());
    }
}
