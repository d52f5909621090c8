/*
 * Edits one field of the user's own IM profile, picked by the integer "key" extra. initData shows
 * only the matching input (name field, gender radio group or birthday text) and fills it from the
 * "data" extra. The gender choice is kept in gender, and the picked date in year, month and day,
 * which updateDate formats into the birthday text. update puts one value into a UserInfoFieldEnum
 * map, shows a progress dialog and sends the map through UserService.updateUserInfo, handing the
 * result to UpdateResultCallback. onUpdateSuccess toasts and closes the screen.
 */
package com.beltano.txpd.user.contact.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.activity.BaseActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改一项云信资料：昵称（key 1）、性别（key 2，1 男 2 女）或生日（key 3，yyyy-MM-dd）
 * extras: key 资料项, data 当前值
 */
public class UserProfileEditItemActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Defaults to 1 (name) when the extra is missing; update maps any value other than 1 or 2 to
     * the birthday field.
     */
    int key;
    EditText editText;
    TextView birthdayText;
    /**
     * Written only by onCheckedChanged: 2 for the female button, 1 for any other checked id, and 0
     * until a check change is reported.
     */
    int gender;
    /**
     * Set to today's date in initData for the birthday case, not parsed from the "data" extra;
     * month is zero-based, like Calendar.MONTH.
     */
    int year;
    int month;
    int day;

    private TextView titleNameText;
    private RadioGroup genderGroup;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_profile_edit_item);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        editText = (EditText) findViewById(R.id.etUserProfileEdit);
        birthdayText = (TextView) findViewById(R.id.tvUserProfileBirthday);
        genderGroup = (RadioGroup) findViewById(R.id.rgUserProfileGender);
        saveButton = findViewById(R.id.btnUserProfileSave);
    }

    @Override
    public void setListeners() {
        saveButton.setOnClickListener(new EditItemClickListener(this));
        birthdayText.setOnClickListener(this);
        genderGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        key = getIntent().getIntExtra("key", 1);
        String data = getIntent().getStringExtra("data");
        // Each visibility tests its own key, so at most one of the three inputs shows.
        editText.setVisibility(key == 1 ? View.VISIBLE : View.GONE);
        genderGroup.setVisibility(key == 2 ? View.VISIBLE : View.GONE);
        birthdayText.setVisibility(key == 3 ? View.VISIBLE : View.GONE);
        if (key == 1) {
            titleNameText.setText("昵称");
            editText.setText(data);
        } else if (key == 2) {
            titleNameText.setText("性别");
            // Any data other than "2", null included, preselects male.
            genderGroup.check("2".equals(data) ? R.id.rbUserProfileFemale : R.id.rbUserProfileMale);
        } else {
            titleNameText.setText("生日");
            // The picker opens on today, while the text keeps showing the stored value until a
            // date is picked.
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            birthdayText.setText(data);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        gender = checkedId == R.id.rbUserProfileFemale ? 2 : 1;
    }

    @Override
    public void onClick(View v) {
        // Only the birthday text is clicked here; month is zero-based, as DatePickerDialog wants.
        new DatePickerDialog(this, new DateSetListener(this), year, month, day).show();
    }

    void updateDate() {
        // Adds one to the zero-based month and pads the parts to yyyy-MM-dd; for example, year
        // 1992, month 1, day 2 gives "1992-02-02".
        birthdayText.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
    }

    void onUpdateSuccess() {
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 提交修改，结果由 UpdateResultCallback 处理
     */
    void update(Serializable value) {
        // The map always holds exactly one entry, so each save changes only this screen's field.
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>();
        if (key == 1) {
            fields.put(UserInfoFieldEnum.Name, value);
        } else if (key == 2) {
            fields.put(UserInfoFieldEnum.GENDER, value);
        } else {
            fields.put(UserInfoFieldEnum.BIRTHDAY, value);
        }
        // The progress dialog opens before the request is sent, and nothing in this method closes
        // it.
        DialogMaker.showProgressDialog(this, null, true);
        NIMClient.getService(UserService.class).updateUserInfo(fields)
                .setCallback(new UpdateResultCallback(this));
    }
}
