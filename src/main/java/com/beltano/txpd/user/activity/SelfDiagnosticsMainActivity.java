/*
 * Acts as a body-part menu for symptom self-diagnosis: fifteen buttons each open
 * SelfDiagnosticsSymptomActivity with a fixed id string and a name for that part. Views are looked
 * up in initView. Every button and the back layout share this activity as click listener in
 * initListener, and onClick dispatches on the clicked view's id. initData only stores the context
 * that onClick uses to build intents, so clicks rely on it having run.
 */
package com.beltano.txpd.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;

public class SelfDiagnosticsMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initData and used as the source of every intent built in onClick.
     */
    private Context context;
    // 顶部标题控件
    private LinearLayout titleLeftLayout;
    private TextView titleLeftText, titleNameText;

    // 各部位按钮
    // 在每个按钮点击事件中设置参数，并跳转到下级页面
    private Button eyeButton, noseButton, lungButton, liverButton, kidneyButton, bladderButton, skinButton,
            brainButton, earButton, teethButton, throatButton, heartButton, stomachButton, intestinesButton,
            boneButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_self_diagnostics_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        titleLeftText.setText("返回");
        titleNameText.setText("症状自诊");
    }


    /**
     * Each field is bound to its button by resource id. A button missing from the layout would
     * leave its field null, and initListener would then fail when it registers that button.
     */
    @Override
    public void initView() {
        // 眼
        eyeButton = (Button) findViewById(R.id.btnEye);
        // 鼻
        noseButton = (Button) findViewById(R.id.btnNose);
        // 肺
        lungButton = (Button) findViewById(R.id.btnLung);
        // 肝
        liverButton = (Button) findViewById(R.id.btnLiver);
        // 肾
        kidneyButton = (Button) findViewById(R.id.btnKidney);
        // 泌尿系统
        bladderButton = (Button) findViewById(R.id.btnBladder);
        // 皮肤
        skinButton = (Button) findViewById(R.id.btnSkin);
        // 脑
        brainButton = (Button) findViewById(R.id.btnBrain);
        // 耳
        earButton = (Button) findViewById(R.id.btnEar);
        // 牙齿
        teethButton = (Button) findViewById(R.id.btnTeeth);
        // 咽喉
        throatButton = (Button) findViewById(R.id.btnThroat);
        // 心
        heartButton = (Button) findViewById(R.id.btnHeart);
        // 胃
        stomachButton = (Button) findViewById(R.id.btnStomach);
        // 肠
        intestinesButton = (Button) findViewById(R.id.btnIntestines);
        // 骨
        boneButton = (Button) findViewById(R.id.btnBone);
    }

    @Override
    public void initListener() {
        // The back layout and all fifteen buttons share this activity as listener. A new button
        // needs both a registration here and a case in onClick; without either one, its clicks do
        // nothing.
        titleLeftLayout.setOnClickListener(this);

        eyeButton.setOnClickListener(this);
        noseButton.setOnClickListener(this);
        lungButton.setOnClickListener(this);
        liverButton.setOnClickListener(this);
        kidneyButton.setOnClickListener(this);
        bladderButton.setOnClickListener(this);
        skinButton.setOnClickListener(this);
        brainButton.setOnClickListener(this);
        earButton.setOnClickListener(this);
        teethButton.setOnClickListener(this);
        throatButton.setOnClickListener(this);
        heartButton.setOnClickListener(this);
        stomachButton.setOnClickListener(this);
        intestinesButton.setOnClickListener(this);
        boneButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only the context is stored; the menu needs no loaded data because every id and name is
        // fixed in onClick.
        context = this;
    }

    @Override
    public void onClick(View view) {
        // The switch has no default, so clicks from views not listed here are ignored.
        switch (view.getId()) {
            // 头部左侧返回按钮
            case R.id.llTitleLeft:
                // Only the back layout closes this menu; every other case leaves it on the back
                // stack.
                finish();
                break;
            // 眼睛
            case R.id.btnEye:
                // A fresh intent is built for each click, so no extras carry over between cases.
                Intent eyeIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                // Every case passes the same two extras, id and name. The id is a fixed identifier
                // string and the name is the text the next page receives, so remapping a part
                // means editing both values in its case.
                eyeIntent.putExtra("id", "7E313462A0CC455AAA24C76622E4313C");
                eyeIntent.putExtra("name", "眼");
                // The activity is started without finish(), so pressing back from the symptom page
                // returns to this menu.
                startActivity(eyeIntent);
                break;
            // 鼻
            case R.id.btnNose:
                Intent noseIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                noseIntent.putExtra("id", "57F697E243AB4B5E921A76B5A1B958D1");
                noseIntent.putExtra("name", "鼻");
                startActivity(noseIntent);
                break;
            // 肺
            case R.id.btnLung:
                Intent lungIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                lungIntent.putExtra("id", "AD8B8BC451374C9DA62C0D525E460FF8");
                lungIntent.putExtra("name", "肺");
                startActivity(lungIntent);
                break;
            // 肝
            case R.id.btnLiver:
                Intent liverIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                liverIntent.putExtra("id", "399D840697504556BAF492BD7098B2C7");
                liverIntent.putExtra("name", "肝");
                startActivity(liverIntent);
                break;
            // 肾
            case R.id.btnKidney:
                Intent kidneyIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                kidneyIntent.putExtra("id", "D4868408F0E74DF1A2D03104169A0A84");
                kidneyIntent.putExtra("name", "肾");
                startActivity(kidneyIntent);
                break;
            // 泌尿系统
            case R.id.btnBladder:
                Intent bladderIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                bladderIntent.putExtra("id", "F251AEC3900E40E68C163EF39BBDC17B");
                // The name sent is 泌尿系统, a system rather than a single organ; it matches the
                // button's comment rather than its field name.
                bladderIntent.putExtra("name", "泌尿系统");
                startActivity(bladderIntent);
                break;
            // 皮肤
            case R.id.btnSkin:
                Intent skinIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                skinIntent.putExtra("id", "7502C1FC34824E2BB461F44D991BAB20");
                // The name sent is 皮肤症状, not the 皮肤 of the field comment, so the next page
                // receives the longer string.
                skinIntent.putExtra("name", "皮肤症状");
                startActivity(skinIntent);
                break;
            // 脑
            case R.id.btnBrain:
                Intent brainIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                brainIntent.putExtra("id", "BAB098176D4D40A4927FCA5BACAAC350");
                brainIntent.putExtra("name", "脑");
                startActivity(brainIntent);
                break;
            // 耳
            case R.id.btnEar:
                Intent earIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                earIntent.putExtra("id", "3E907228D0534587A2EAABCC1C9C29B9");
                earIntent.putExtra("name", "耳");
                startActivity(earIntent);
                break;
            // 牙齿
            case R.id.btnTeeth:
                Intent teethIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                teethIntent.putExtra("id", "2A0F0CF47023452F99C2A084D23D0BF5");
                // Although the field and comment refer to teeth, the name sent is 口腔.
                teethIntent.putExtra("name", "口腔");
                startActivity(teethIntent);
                break;
            // 咽喉
            case R.id.btnThroat:
                Intent throatIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                throatIntent.putExtra("id", "C7E1CF5BE34A438CAF43FC070CDDC0EB");
                // The name sent is 咽颈部, which covers more than the 咽喉 in the case comment.
                throatIntent.putExtra("name", "咽颈部");
                startActivity(throatIntent);
                break;
            // 心
            case R.id.btnHeart:
                Intent heartIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                heartIntent.putExtra("id", "E6333812A109488DA65F9EE1D0D12064");
                // Sends 心脏 as the name, not the single character 心 from the case comment.
                heartIntent.putExtra("name", "心脏");
                startActivity(heartIntent);
                break;
            // 胃
            case R.id.btnStomach:
                Intent stomachIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                stomachIntent.putExtra("id", "C9AC8F3C783144B6BD820F726B814CC3");
                stomachIntent.putExtra("name", "胃");
                startActivity(stomachIntent);
                break;
            // 肠
            case R.id.btnIntestines:
                Intent intestinesIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                // Stomach and intestines have separate buttons and different id strings, so the
                // next page gets different parameters for each.
                intestinesIntent.putExtra("id", "B9B36F3D1C754EA79FBED9EF0571DDE7");
                intestinesIntent.putExtra("name", "肠");
                startActivity(intestinesIntent);
                break;
            // 骨
            case R.id.btnBone:
                Intent boneIntent = new Intent(context, SelfDiagnosticsSymptomActivity.class);
                // This is the last case; any button added to the layout needs a similar case after
                // it, with its own id and name pair.
                boneIntent.putExtra("id", "C9BCEFAE6E654A9BB9F18337F44B8F19");
                boneIntent.putExtra("name", "骨");
                startActivity(boneIntent);
                break;
        }
    }

}
