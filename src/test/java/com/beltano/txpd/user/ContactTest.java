/*
 * Tests the contact profile screens against the friend service and the stored user fields. It
 * covers the blacklist and notification switches on a doctor's profile and whether they survive
 * reopening, a blacklist row built straight from its adapter, and edits to the user's own
 * nickname, gender and birthday. Each test logs in first, opens its screens with an account extra,
 * and checks both the toast and the state the service then holds. The last test removes the active
 * network and expects both switches and the save button to leave that state unchanged.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.beltano.txpd.user.contact.activity.BlackListAdapter;
import com.beltano.txpd.user.contact.activity.UserProfileActivity;
import com.beltano.txpd.user.contact.activity.UserProfileEditItemActivity;
import com.beltano.txpd.user.contact.activity.UserProfileSettingActivity;
import com.beltano.txpd.user.contact.blacklist.BlackListViewHolder;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserServiceImpl;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * I4: the NIM contact screens (opened by NIM's chat UI, whose launch is not in the tree, with extra
 * "account"): the doctor's switches, my own profile's nickname, gender and birthday, the blacklist rows.
 */
public class ContactTest extends AppTest {
    /**
     * Read directly by the tests to compare what the switches show with what the service stores.
     */
    private static final FriendService FRIENDS = NIMClient.getService(FriendService.class);

    /**
     * Each call builds a new profile screen for the given account, which then has to read the
     * stored switch states itself.
     */
    private static UserProfileActivity profile(String account) {
        return open(UserProfileActivity.class,
                new Intent(context(), UserProfileActivity.class).putExtra("account", account));
    }

    @Test
    public void doctorSwitchesAndBlackListRowsWithRemove() {
        login("13800000001", "123456");
        UserProfileActivity doctor = profile("20003");
        SwitchButton black = doctor.findViewById(R.id.sbUserProfileBlack);
        SwitchButton notice = doctor.findViewById(R.id.sbUserProfileNotice);
        // Starting state for 20003 is not blacklisted with notifications on; the clicks below flip
        // each switch once.
        assertEquals(false, black.isChecked());
        assertEquals(true, notice.isChecked());

        black.performClick();
        awaitToast("加入黑名单成功");
        assertEquals(true, FRIENDS.isInBlackList("20003"));
        notice.performClick();
        awaitToast("关闭消息提醒成功");
        assertEquals(false, FRIENDS.isNeedMessageNotify("20003"));
        // reopened, the switches show what was stored
        UserProfileActivity again = profile("20003");
        assertEquals(true, ((SwitchButton) again.findViewById(R.id.sbUserProfileBlack)).isChecked());
        assertEquals(false, ((SwitchButton) again.findViewById(R.id.sbUserProfileNotice)).isChecked());

        // the blacklist row of that doctor: its name, and "移除" hands the row's user to the listener
        List<NimUserInfo> users = new ArrayList<>();
        // A row needs a loaded user info, so the test fetches it remotely into a list and waits
        // for exactly one entry before building the adapter.
        NimUserInfoCache.getInstance().getUserInfoFromRemote("20003", new RequestCallback<NimUserInfo>() {
            public void onSuccess(NimUserInfo info) { users.add(info); }
            public void onFailed(int code) { }
            public void onException(Throwable e) { }
        });
        await(() -> users.size() == 1);
        List<String> removed = new ArrayList<>();
        // Built with a delegate that always reports one view type and BlackListViewHolder. Its
        // onRemove both takes the account off the blacklist and records it, which is how the test
        // sees the row's remove button reach the listener.
        BlackListAdapter adapter = new BlackListAdapter(again, users, new TAdapterDelegate() {
            public int getViewTypeCount() { return 1; }
            public Class<? extends TViewHolder> viewHolderAtPosition(int position) { return BlackListViewHolder.class; }
            public boolean enabled(int position) { return true; }
        }, new BlackListAdapter.ViewHolderEventListener() {
            public void onItemClick(UserInfoProvider.UserInfo user) { }
            public void onRemove(UserInfoProvider.UserInfo user) {
                FRIENDS.removeFromBlackList(user.getAccount());
                removed.add(user.getAccount());
            }
        });
        // Position 0 is the only user, and the null convertView means a new row is built.
        View row = adapter.getView(0, null, new ListView(again));
        assertEquals(true, texts(row).contains("20003") && texts(row).contains("移除"));
        row.findViewById(R.id.remove).performClick();
        await(() -> !FRIENDS.isInBlackList("20003"));
        // Exactly one entry, 20003, so the remove click reached the listener once.
        assertEquals("[20003]", removed.toString());

        ((SwitchButton) again.findViewById(R.id.sbUserProfileNotice)).performClick();
        // The notice switch clicked just above turns notifications back on for 20003, undoing the
        // earlier toggle.
        awaitToast("开启消息提醒成功");
        assertEquals(true, FRIENDS.isNeedMessageNotify("20003"));
    }

    @Test
    public void editNicknameGenderAndBirthday() {
        login("13800000001", "123456");
        UserProfileSettingActivity mine = open(UserProfileSettingActivity.class,
                new Intent(context(), UserProfileSettingActivity.class).putExtra("account", "10001"));
        await(() -> texts(mine).contains("10001"));

        // Each settings row opens the same edit screen, which the test then takes from the started
        // activities.
        mine.findViewById(R.id.llUserSettingName).performClick();
        UserProfileEditItemActivity name = next(mine, UserProfileEditItemActivity.class);
        // A nickname of only two spaces must produce the empty-name toast and keep the screen
        // open; the next try has spaces around the name, and the reopened settings must show it.
        type(name, R.id.etUserProfileEdit, "  ");
        click(name, R.id.btnUserProfileSave);
        assertEquals(name.getString(R.string.nickname_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(name, R.id.etUserProfileEdit, " 小张 ");
        click(name, R.id.btnUserProfileSave);
        awaitToast("保存成功");
        assertEquals(true, name.isFinishing());
        UserProfileSettingActivity reopened = open(UserProfileSettingActivity.class,
                new Intent(context(), UserProfileSettingActivity.class).putExtra("account", "10001"));
        await(() -> texts(reopened).contains("小张"));

        reopened.findViewById(R.id.llUserSettingGender).performClick();
        UserProfileEditItemActivity gender = next(reopened, UserProfileEditItemActivity.class);
        click(gender, R.id.rbUserProfileFemale);
        click(gender, R.id.btnUserProfileSave);
        await(gender::isFinishing);
        // Choosing the female button must store GENDER as 2 for account 10001.
        assertEquals(2, UserServiceImpl.field("10001", UserInfoFieldEnum.GENDER));

        reopened.findViewById(R.id.llUserSettingBirthday).performClick();
        UserProfileEditItemActivity birthday = next(reopened, UserProfileEditItemActivity.class);
        click(birthday, R.id.tvUserProfileBirthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so updateDate(1990, 4, 6) must be shown and stored as
        // 1990-05-06.
        picker.updateDate(1990, 4, 6);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await(() -> texts(birthday).contains("1990-05-06"));
        click(birthday, R.id.btnUserProfileSave);
        await(birthday::isFinishing);
        assertEquals("1990-05-06", UserServiceImpl.field("10001", UserInfoFieldEnum.BIRTHDAY));
    }

    @Test
    public void withoutNetworkSwitchesGoBackAndNothingIsSaved() {
        login("13800000001", "123456");
        UserProfileActivity doctor = profile("20005");
        // Opened directly with extras key 1 and data "x" while still online; the test later types
        // a new name into it.
        UserProfileEditItemActivity name = open(UserProfileEditItemActivity.class,
                new Intent(context(), UserProfileEditItemActivity.class).putExtra("key", 1).putExtra("data", "x"));
        // A null active network makes the device read as offline; both screens above were created
        // before this.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        String offline = doctor.getString(R.string.network_is_not_available);

        SwitchButton black = doctor.findViewById(R.id.sbUserProfileBlack);
        black.performClick();
        awaitToast(offline);
        // Offline, the blacklist switch must fall back to off after the toast, and the notice
        // switch must stay on; the service still has 20005 off the blacklist.
        assertEquals(false, black.isChecked());
        SwitchButton notice = doctor.findViewById(R.id.sbUserProfileNotice);
        notice.performClick();
        assertEquals(true, notice.isChecked());
        assertEquals(false, FRIENDS.isInBlackList("20005"));

        type(name, R.id.etUserProfileEdit, "新名字");
        click(name, R.id.btnUserProfileSave);
        awaitToast(offline);
        // An offline save shows the network toast and leaves the edit screen open.
        assertEquals(false, name.isFinishing());
    }
}
