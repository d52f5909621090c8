/*
 * Shows one IM contact, named by the "account" extra, with its display name, blacklist and
 * message-notify switches, add or remove friend buttons and a chat button. initData reads the
 * contact's friend, blacklist and notify status directly from the SDK's FriendService and records
 * the two switch states in switchStates. It then sets the widgets from that map. The click and
 * switch listeners are both constructed with this activity. Each add or delete request ends in
 * FriendResultCallback, which toasts the outcome and, on a completed add or delete, swaps which
 * friend button is visible.
 */
package com.beltano.txpd.user.contact.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.activity.BaseActivity;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import java.util.HashMap;
import java.util.Map;

/**
 * 云信联系人资料：加好友、删除好友、发消息，黑名单和消息提醒开关
 * extra: account 联系人云信账号
 */
public class UserProfileActivity extends BaseActivity {
    /**
     * addFriend, onRemoveFriend and onChat all send this value as it is, so it is null if the
     * extra was missing.
     */
    String account;
    View addFriendButton;
    View removeFriendButton;
    View chatButton;
    SwitchButton blackSwitch;
    SwitchButton noticeSwitch;

    private TextView nameText;
    /**
     * 开关的当前状态，键为开关的 tag（"black_list"、"msg_notice"）
     */
    private Map<String, Boolean> switchStates = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so any view lookup that call leads to
        // finds these views.
        setContentView(R.layout.activity_user_profile);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        nameText = (TextView) findViewById(R.id.tvUserProfileName);
        addFriendButton = findViewById(R.id.btnUserProfileAddFriend);
        removeFriendButton = findViewById(R.id.btnUserProfileRemoveFriend);
        chatButton = findViewById(R.id.btnUserProfileChat);
        blackSwitch = (SwitchButton) findViewById(R.id.sbUserProfileBlack);
        noticeSwitch = (SwitchButton) findViewById(R.id.sbUserProfileNotice);
        // SwitchChangedListener tells the two switches apart by these tags.
        blackSwitch.setTag("black_list");
        noticeSwitch.setTag("msg_notice");
    }

    @Override
    public void setListeners() {
        ProfileClickListener clickListener = new ProfileClickListener(this);
        addFriendButton.setOnClickListener(clickListener);
        removeFriendButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        SwitchChangedListener switchListener = new SwitchChangedListener(this);
        blackSwitch.setOnChangedListener(switchListener);
        noticeSwitch.setOnChangedListener(switchListener);
    }

    @Override
    public void initData() {
        account = getIntent().getStringExtra("account");
        // The display name comes from the local user-info cache, not from a server request.
        nameText.setText(NimUserInfoCache.getInstance().getUserDisplayName(account));
        FriendService friendService = NIMClient.getService(FriendService.class);
        // The states go into switchStates first and the switches are then set from the map, so
        // both keys are present and the Boolean unboxing in setCheck gets no null.
        updateState(friendService.isInBlackList(account), "black_list");
        updateState(friendService.isNeedMessageNotify(account), "msg_notice");
        blackSwitch.setCheck(switchStates.get("black_list"));
        noticeSwitch.setCheck(switchStates.get("msg_notice"));
        updateFriendButtons(friendService.isMyFriend(account));
    }

    /**
     * Exactly one of the two friend buttons is visible: a friend sees remove, anyone else sees
     * add.
     */
    private void updateFriendButtons(boolean isFriend) {
        addFriendButton.setVisibility(isFriend ? View.GONE : View.VISIBLE);
        removeFriendButton.setVisibility(isFriend ? View.VISIBLE : View.GONE);
    }

    /**
     * Overwrites the stored state for key; a key other than the two tags just adds an entry that
     * initData never reads.
     */
    void updateState(boolean checked, String key) {
        switchStates.put(key, checked);
    }

    /**
     * 加好友；addDirectly 为 true 时直接加为好友，否则发送验证消息 msg
     */
    void addFriend(String msg, boolean addDirectly) {
        // A direct add sends DIRECT_ADD; otherwise a VERIFY_REQUEST carrying msg is sent and the
        // callback is told it is a verification. For example, addFriend("hi", false) gives
        // FriendResultCallback(true, true), whose success only toasts that the request was sent
        // and leaves the buttons as they are.
        VerifyType verifyType = addDirectly ? VerifyType.DIRECT_ADD : VerifyType.VERIFY_REQUEST;
        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, verifyType, msg))
                .setCallback(new FriendResultCallback(true, !addDirectly));
    }

    void onRemoveFriend() {
        // Deletion uses the one-argument constructor, so verifying is false and a 200 result
        // toasts the deletion and shows the add button again.
        NIMClient.getService(FriendService.class).deleteFriend(account)
                .setCallback(new FriendResultCallback(false));
    }

    void onChat() {
        NimUIKit.startP2PSession(this, account);
    }

    /**
     * 加好友或删除好友的结果
     */
    private class FriendResultCallback extends RequestCallbackWrapper<Void> {
        /**
         * True for an add request, false for a delete; on success it becomes the new friend state
         * passed to updateFriendButtons.
         */
        private final boolean adding;
        /**
         * True only for an add sent as a verification request, so its success is reported as a
         * sent request and the buttons are not changed.
         */
        private final boolean verifying;

        FriendResultCallback(boolean adding) {
            this(adding, false);
        }

        FriendResultCallback(boolean adding, boolean verifying) {
            this.adding = adding;
            this.verifying = verifying;
        }

        @Override
        public void onResult(int code, Void result, Throwable exception) {
            // Codes are checked in order: 200 with verifying, plain 200, 408, then everything
            // else, which shows the raw code; for example, a 500 toasts "on failed:500".
            if (code == 200 && verifying) {
                Toast.makeText(UserProfileActivity.this, "添加好友请求发送成功", Toast.LENGTH_SHORT).show();
            } else if (code == 200) {
                Toast.makeText(UserProfileActivity.this, adding ? "添加好友成功" : "删除好友成功", Toast.LENGTH_SHORT).show();
                updateFriendButtons(adding);
            } else if (code == 408) {
                // 408 gets the network_is_not_available string resource instead of a code.
                Toast.makeText(UserProfileActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UserProfileActivity.this, "on failed:" + code, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
