/*
 * Handles a tab change in MineOfflineAppointmentDoctorListActivity's radio-button tab strip. It
 * slides the indicator view from its previous offset to the checked tab, switches the ViewPager to
 * the matching page, and scrolls the tab strip toward that tab. It also resizes the indicator to
 * the tab's width. The activity's scrollOffset field carries the indicator position from one
 * change to the next.
 */
package com.beltano.txpd.user.activity;

import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltano.txpd.user.R;

import java.util.Map;

class MineOfflineAppointmentDoctorTabChangeListener implements RadioGroup.OnCheckedChangeListener {

    final MineOfflineAppointmentDoctorListActivity activity;

    MineOfflineAppointmentDoctorTabChangeListener(MineOfflineAppointmentDoctorListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Page index is this ID minus tabIdBase, e.g. base 100 and ID 101 select page 1, so tab
        // IDs must run consecutively from tabIdBase.
        int currentId = group.getCheckedRadioButtonId();
        RadioButton checkedTabRadioButton = (RadioButton) this.activity.findViewById(currentId);// 被选中的tab

        @SuppressWarnings("unchecked")
        Map<String, Object> currentData = (Map<String, Object>) checkedTabRadioButton.getTag();

        // 为指示器指定动画效果
        AnimationSet animationSet = new AnimationSet(true);
        // X moves from the scrollOffset stored on the previous change to the new tab's left edge;
        // Y stays 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(this.activity.scrollOffset,
                checkedTabRadioButton.getLeft(), 0, 0);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillBefore(true);
        // Fill-after keeps the indicator on the new tab once the 300 ms animation ends instead of
        // returning to its start.
        animationSet.setFillAfter(true);
        animationSet.setDuration(300);

        // 执行指示器动画
        this.activity.indicator.startAnimation(animationSet);

        // 根据tab切换ViewPager
        this.activity.viewPager.setCurrentItem(currentId - this.activity.tabIdBase);

        // 因切换动画而切换滚动条
        this.activity.scrollOffset = checkedTabRadioButton.getLeft();
        // scrollOffset was updated after the animation was built, so the animation started from
        // the old value; the scroll keeps an rdo2 margin, e.g. left 500 px minus 120 px scrolls to
        // x 380.
        this.activity.tabScrollView.smoothScrollTo(
                (int) this.activity.scrollOffset
                        - (int) this.activity.getResources().getDimension(R.dimen.rdo2), 0);

        // 调整指示器长度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(checkedTabRadioButton.getRight()
                - checkedTabRadioButton.getLeft(), 6);
        // Width equals the tab's right minus left edge, e.g. 620 − 500 = 120 px; the height is
        // fixed at 6 px.
        this.activity.indicator.setLayoutParams(layoutParams);
    }

}
