/*
 * Shows the account and display name of the IM user named by the "account" extra, and opens
 * UserProfileEditItemActivity for the name, gender or birthday row. initData shows a cancellable
 * loading dialog and asks NimUserInfoCache to fetch the user from the server, giving
 * UserInfoCallback this activity. updateUI then closes the dialog and fills the two texts from
 * userInfo.
 */
package com.beltano.txpd.user.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.activity.BaseActivity;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * 我的云信资料：账号和昵称，点击各项进入 UserProfileEditItemActivity 修改
 * extra: account 云信账号
 */
public class UserProfileSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read by updateUI, so it has to be set before updateUI runs or the getAccount call throws a
     * NullPointerException.
     */
    NimUserInfo userInfo;

    private String account;
    private TextView accountText;
    private TextView nameText;
    private View nameLayout;
    private View genderLayout;
    private View birthdayLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_profile_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        accountText = (TextView) findViewById(R.id.tvUserSettingAccount);
        nameText = (TextView) findViewById(R.id.tvUserSettingName);
        nameLayout = findViewById(R.id.llUserSettingName);
        genderLayout = findViewById(R.id.llUserSettingGender);
        birthdayLayout = findViewById(R.id.llUserSettingBirthday);
    }

    @Override
    public void setListeners() {
        nameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        account = getIntent().getStringExtra("account");
        DialogMaker.showProgressDialog(this, null, "正在加载...", true, new CancelListener(this));
        NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new UserInfoCallback(this));
    }

    void updateUI() {
        DialogMaker.dismissProgressDialog();
        accountText.setText(userInfo.getAccount());
        // The displayed name is looked up in the cache by account rather than read from userInfo
        // itself.
        nameText.setText(NimUserInfoCache.getInstance().getUserDisplayName(userInfo.getAccount()));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, UserProfileEditItemActivity.class);
        // Only the name row sends its current value as "data". Gender and birthday send none, so
        // the edit screen starts with male checked and an empty birthday text; any view other than
        // the name and gender rows lands in the birthday branch.
        if (v == nameLayout) {
            intent.putExtra("key", 1);
            intent.putExtra("data", nameText.getText().toString());
        } else if (v == genderLayout) {
            intent.putExtra("key", 2);
        } else {
            intent.putExtra("key", 3);
        }
        startActivity(intent);
    }

    static void showToast(UserProfileSettingActivity activity, int stringRes) {
        Toast.makeText(activity, stringRes, Toast.LENGTH_SHORT).show();
    }
}
