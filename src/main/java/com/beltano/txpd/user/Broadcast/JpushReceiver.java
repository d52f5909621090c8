/*
 * Receives push broadcasts and branches on the intent action by comparing it with constants of
 * class d, logging what each branch reads. Before any branch, printBundle turns every extra into
 * log text. Only the d.g branch starts anything: it reads a JSON extra, maps its "action" field to
 * an index, and opens a chat or introduction screen with the whole extras bundle forwarded. The
 * d.e_3 branch also hands the extras to handleCustomMessage.
 */
package com.beltano.txpd.user.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.d;

import com.beltano.txpd.user.activity.CommonIntroduceActivity;
import com.beltano.txpd.user.activity.TextPicChatActivity;
import com.beltano.txpd.user.util.JsonParser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // printBundle runs before the action is checked, so every broadcast has all its extras
        // logged, whichever branch it takes, including the unhandled one.
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (d.b.equals(intent.getAction())) {
            String regId = bundle.getString(d.l);
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
        } else if (d.e_3.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(d.t));
            handleCustomMessage(context, bundle);

        } else if (d.f.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(d.x);
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (d.g.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");

            //打开自定义的Activity
            String extra = bundle.getString("cn.jpush.android.EXTRA").toString();
            // JsonParser pulls the "action" field out of the JSON text stored under the
            // cn.jpush.android.EXTRA key.
            String action = new JsonParser().getString(extra, "action");

            // The action string is first mapped to a small index, which stays -1 when it matches
            // neither known value, so the launch switch below starts nothing for unknown actions;
            // for example "Conlonoscopy" gives 1 and opens CommonIntroduceActivity.
            int what = -1;
            switch (action) {
                case "ConsultReply":
                    what = 0;
                    break;
                case "Conlonoscopy":
                    what = 1;
                    break;
            }

            switch (what) {
                case 0:
                    // NEW_TASK is needed because a receiver's context is not an activity, and
                    // CLEAR_TOP closes any screens above an existing instance of the target so
                    // that instance is reused; the full extras are forwarded so the opened screen
                    // sees the push data.
                    Intent i = new Intent(context, TextPicChatActivity.class);
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;
                case 1:
                    Intent i2 = new Intent(context, CommonIntroduceActivity.class);
                    i2.putExtras(bundle);
                    i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i2);
                    break;
            }



        } else if (d.E.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(d.w));
        } else if (d.a.equals(intent.getAction())) {
            // Falls back to false when the boolean extra is absent.
            boolean connected = intent.getBooleanExtra(d.k_2, false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "key, value" line per extra, choosing the getter by key: d.x is read as an
        // int, d.k_2 as a boolean, d.w as JSON expanded into one line per field, and every other
        // key as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(d.x)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(d.k_2)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(d.w)) {
                // An empty d.w string adds no line at all, only an info log.
                if (bundle.getString(d.w).isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON field becomes its own line tagged with the outer key,
                    // and optString turns non-string values into text; invalid JSON is logged and
                    // contributes nothing, while the loop goes on with the remaining keys.
                    JSONObject json = new JSONObject(bundle.getString(d.w));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e("JPush", "Get message extra JSON error!");
                }
                // 自定义参数
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }



    /**
     * Called only from the d.e_3 branch of onReceive, with the received extras; with no body, that
     * action leads to nothing beyond its log line.
     */
    private void handleCustomMessage(Context context, Bundle bundle) {
        // 根据 bundle 的信息加入新功能
    }
}
