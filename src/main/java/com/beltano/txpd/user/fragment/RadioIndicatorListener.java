/*
 * Drives HealthFollowFragment's top navigation. On a check change it slides the indicator from the
 * stored offset to the checked button and switches the pager to the matching page. It then saves
 * the new offset, scrolls the tab strip and sets the indicator to the button width.
 */
package com.beltano.txpd.user.fragment;

import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltano.txpd.user.R;

import java.util.Map;

/**
 * 顶部导航
 */
class RadioIndicatorListener implements RadioGroup.OnCheckedChangeListener {
    final HealthFollowFragment fragment;
    
    
    RadioIndicatorListener(HealthFollowFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group , int checkedId) {
        // The button is resolved inside rootView2 from the group's current checked id.
        int cur = group.getCheckedRadioButtonId();
        RadioButton rdo = (RadioButton)fragment.rootView2.findViewById(cur);
        Map tag = (Map)rdo.getTag();
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(fragment.indicatorOffset , rdo.getLeft() , 0.0F , 0.0F);
        set.addAnimation(translate);
        // Filling before and after leaves the indicator where the 300 ms slide ends instead of
        // snapping back.
        set.setFillBefore(true);
        set.setFillAfter(true);
        set.setDuration(300L);
        fragment.indicatorImage.startAnimation(set);
        
        // Button ids must run consecutively from tabIdBase in page order; tabIdBase 50 with a
        // checked id of 53 selects page 3.
        int position = cur - fragment.tabIdBase;
        fragment.pager.setCurrentItem(position);
        // Updated only after the animation is created; doing it earlier would make the slide start
        // at its own end point.
        fragment.indicatorOffset = rdo.getLeft();
        
        // The scroll target is the button's left edge minus rdo2 in pixels, so a left edge of 300
        // and an rdo2 of 80 scroll to 220.
        fragment.tabScroll.smoothScrollTo((int)fragment.indicatorOffset - (int)fragment.getResources().getDimension(R.dimen.rdo2) , 0);
        fragment.indicatorImage.setLayoutParams(new LinearLayout.LayoutParams(rdo.getRight() - rdo.getLeft() , 6));
    }
}
