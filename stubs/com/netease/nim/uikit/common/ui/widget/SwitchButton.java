/*
 * settingCheck is raised only around setChecked inside setCheck, and the checked-change listener
 * tests it before calling OnChanged.
 */
package com.netease.nim.uikit.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Stand-in for the NetEase NIM UIKit's SwitchButton, on android.widget.Switch. The listener hears
 * the user's changes only; setCheck does not call it.
 */
public class SwitchButton extends Switch {

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }

    private OnChangedListener listener;
    private boolean settingCheck;

    public SwitchButton(Context context) {
        super(context);
        listen();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        listen();
    }

    private void listen() {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!settingCheck && listener != null) {
                    listener.OnChanged(SwitchButton.this, isChecked);
                }
            }
        });
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void setCheck(boolean check) {
        settingCheck = true;
        setChecked(check);
        settingCheck = false;
    }
}
