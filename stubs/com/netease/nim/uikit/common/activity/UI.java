package com.netease.nim.uikit.common.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toolbar;

import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * Stand-in for the NetEase NIM UIKit's UI, the base of its screens.
 */
public abstract class UI extends FragmentActivity {

    /** Gives the layout's Toolbar the activity's title. */
    public void setToolBar(int toolBarId, ToolBarOptions options) {
        View toolbar = findViewById(toolBarId);
        if (toolbar instanceof Toolbar) {
            ((Toolbar) toolbar).setTitle(getTitle());
        }
    }
}
