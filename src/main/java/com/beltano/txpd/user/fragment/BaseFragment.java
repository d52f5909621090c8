/*
 * Base for the app's fragments that fixes the setup order. onCreateView takes the root view from
 * the subclass's createView and stores it in rootView. It then runs initViews, initData,
 * initListeners and initLogic before returning the view. The four hooks do nothing by default, so
 * a subclass overrides only those it needs, and a later hook can use fields an earlier one set.
 */
package com.beltano.txpd.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private Object data = null;
    /**
     * Overwritten on every onCreateView with whatever createView returned.
     */
    public View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * 初始化所有
     */
    private void initAll() {
        initViews();
        initData();
        initListeners();
        initLogic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化布局
        rootView = createView(inflater);
        // 初始化
        initAll();
        return rootView;
    }

    /**
     * 创建视图
     */
    public abstract View createView(LayoutInflater inflater);

    /**
     * 初始化view view必须在initViews()中完成初始化 view的初始化需要依赖createView(inflater);
     */
    public void initViews() {
    }

    /**
     * 初始化数据
     */
    public void initData() {
    }

    /**
     * 初始化监听器
     */
    public void initListeners() {
    }

    /**
     * 业务逻辑
     */
    public void initLogic() {
    }


}
