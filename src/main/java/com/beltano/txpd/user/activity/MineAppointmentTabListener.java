/*
 * Moves the tab indicator and pages the ViewPager when a different tab button is checked. The
 * indicator slides from the stored indicatorWidth x position to the checked button's left edge,
 * and the pager jumps to the matching page. The tab strip then scrolls to follow, and the
 * indicator is resized to the button's width at a height of 6 pixels.
 */
package com.beltano.txpd.user.activity;

import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltano.txpd.user.R;

import java.util.Map;

class MineAppointmentTabListener implements RadioGroup.OnCheckedChangeListener {

    final MineAppointmentDoctorList activity;

    MineAppointmentTabListener(MineAppointmentDoctorList mineAppointmentDoctorList) {
        activity = mineAppointmentDoctorList;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int selectedId = group.getCheckedRadioButtonId();
        RadioButton radioButton = ((RadioButton) activity.findViewById(selectedId));
        Map tagInfo = (Map) radioButton.getTag();

        // fillAfter keeps the indicator drawn at its end position once the 300 ms slide finishes.
        AnimationSet animationSet = new AnimationSet(true);
        //位移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(
                activity.indicatorWidth, radioButton.getLeft(), 0, 0);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(300);
        activity.indicatorImage.startAnimation(animationSet);
        // The page index is the checked id minus tabIdBase, so the tab ids are expected to run
        // consecutively from tabIdBase. For example, base 100 and checked id 102 select page 2.
        activity.viewPager.setCurrentItem(selectedId - activity.tabIdBase);
        // This value is updated only after the animation is built, because the animation uses the
        // previous position as its start.
        activity.indicatorWidth = radioButton.getLeft(); //重设起始移动位置

        //自动移动tabScrollView
        activity.tabScrollView.smoothScrollTo((int) activity.indicatorWidth - (int) activity.getResources().getDimension(R.dimen.rdo2), 0);
        //重设指示图片的宽度
        activity.indicatorImage.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (radioButton.getRight() - radioButton.getLeft()), 6));
    }
}
