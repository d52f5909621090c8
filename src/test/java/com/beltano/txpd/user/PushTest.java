/*
 * Sends opened-notification broadcasts with a JSON extra, then checks which screen, if any, the
 * app starts and that the started screen loads the pushed subject. ConsultReply leads to the
 * consult chat, and Conlonoscopy leads to a web page built from the pushed id. Another action, or
 * no action at all, starts nothing.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.beltano.txpd.user.activity.CommonIntroduceActivity;
import com.beltano.txpd.user.activity.TextPicChatActivity;

import cn.jpush.android.api.d;

import org.junit.Test;

/** I1: a push notification the user opens reaches JpushReceiver, which opens the screen its "action" names. */
public class PushTest extends AppTest {

    /** Sends the opened-notification broadcast and returns what it started (or null). */
    private static Intent openPush(String extra) {
        Application app = (Application) context();
        app.sendBroadcast(new Intent(d.g).putExtra(d.w, extra));
        // Idling the main looper delivers the broadcast before the started activity is read;
        // getNextStartedActivity returns null when none was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void consultReplyOpensTheChat() {
        Intent started = openPush("{\"action\":\"ConsultReply\",\"activity_intent_data_id\":\"32001\","
                + "\"customer_name\":\"张三\",\"customer_id\":\"10001\",\"doctor_id\":\"20001\","
                + "\"update_time\":\"2000-01-01 08:00\",\"doctor_name\":\"王建国\"}");
        assertEquals(TextPicChatActivity.class.getName(), started.getComponent().getClassName());
        // Opening the very intent the push produced checks that its extras are enough for the chat
        // to load consult 32001.
        TextPicChatActivity chat = open(TextPicChatActivity.class, started);
        // the consult 32001 of the push, question and the doctor's reply, from the server
        await(() -> texts(chat).contains("发热38度，咽痛两天") && texts(chat).contains("多喝水，注意休息"));
    }

    @Test
    public void conlonoscopyOpensThePageAndOtherActionsNothing() {
        Intent started = openPush("{\"action\":\"Conlonoscopy\",\"activity_intent_data_id\":\"31001\"}");
        assertEquals(CommonIntroduceActivity.class.getName(), started.getComponent().getClassName());
        CommonIntroduceActivity page = open(CommonIntroduceActivity.class, started);
        assertEquals(true, texts(page).contains("胃肠镜检查注意事项"));
        WebView web = page.findViewById(R.id.wvOrgPage);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL is the web_url resource and the ColonoscopyPage path, ending in the id
        // from the push.
        assertEquals(page.getString(R.string.web_url) + "UserCenter/ColonoscopyPage/31001", url);

        // An unhandled action, and JSON with no action key, must both start no activity.
        assertNull(openPush("{\"action\":\"NewsNotice\",\"activity_intent_data_id\":\"1\"}"));
        assertNull(openPush("{\"activity_intent_data_id\":\"1\"}"));
    }
}
