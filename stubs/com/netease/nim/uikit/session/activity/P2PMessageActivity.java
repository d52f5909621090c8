package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.beltano.txpd.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NetEase NIM UIKit's P2PMessageActivity: a plain chat screen with the account in
 * extra "account". There is no message server: the messages sent here are kept in memory per
 * account, for as long as the process lives, and shown in a list.
 */
public class P2PMessageActivity extends Activity {
    private static final Map<String, List<String>> messages = new HashMap<String, List<String>>();

    private List<String> sent;
    private ArrayAdapter<String> adapter;
    private EditText input;

    /** The messages sent to the account. */
    private static List<String> messagesOf(String account) {
        List<String> list = messages.get(account);
        if (list == null) {
            list = new ArrayList<String>();
            messages.put(account, list);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_p2p_message);
        sent = messagesOf(getIntent().getStringExtra("account"));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sent);
        ((ListView) findViewById(R.id.nim_message_list)).setAdapter(adapter);
        input = (EditText) findViewById(R.id.nim_message_input);
        findViewById(R.id.nim_message_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        sent.add(text);
        adapter.notifyDataSetChanged();
        input.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
