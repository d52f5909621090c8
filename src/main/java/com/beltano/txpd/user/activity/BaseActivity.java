/*
 * Base class for the screens. onCreate registers the activity with AppManager and then calls empty
 * hook methods in a fixed order: title, views, listeners, then data. Subclasses override whichever
 * hooks they need to find views, attach listeners and start loading. The hooks call findViewById,
 * so a subclass sets its layout before calling super.onCreate, as PayActivity and the other
 * screens here do. Several hooks belong to each stage, and a subclass may override any one of
 * them.
 */
package com.beltano.txpd.user.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.beltano.txpd.user.util.AppManager;

/**
 * @explain: Activity基类
 * 子类先调用setContentView再调用super.onCreate，这里依次执行标题、控件、监听、数据四组初始化方法。
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        //标题
        initTitle();
        // Within each group the hooks run in the order listed, so a later hook can use views found
        // by an earlier one.
        initTitleBar();
        initTitleViews();
        initTitleView();
        findTitleViews();
        setTitleByType();
        //控件
        initViews();
        initView();
        findViews();
        initListView();
        initContentViews();
        //监听
        setListeners();
        bindListeners();
        initListener();
        initListeners();
        //数据
        initData();
        loadData();
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public void initTitle() {
    }

    public void initTitleBar() {
    }

    public void initTitleViews() {
    }

    public void initTitleView() {
    }

    public void findTitleViews() {
    }

    public void setTitleByType() {
    }

    public void initViews() {
    }

    public void initView() {
    }

    public void findViews() {
    }

    public void initListView() {
    }

    public void initContentViews() {
    }

    public void setListeners() {
    }

    public void bindListeners() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    public void loadData() {
    }
}
