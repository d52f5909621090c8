/*
 * Keeps MessageFragment's tab strip, sliding indicator and pager in step when a tab radio button
 * is checked. It slides the indicator from the stored offset to the new button and turns the
 * button id into a page index. It then records the new offset, scrolls the strip and resizes the
 * indicator to the button width.
 */
package com.beltano.txpd.user.fragment;

import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltano.txpd.user.R;

import java.util.Map;

class MessageTabCheckListener implements RadioGroup.OnCheckedChangeListener {

    final MessageFragment owner;

    MessageTabCheckListener(MessageFragment owner) {
        this.owner = owner;

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The id is read back from the group rather than from checkedId, and the button is looked
        // up in rootView4.
        int tabId = group.getCheckedRadioButtonId();
        RadioButton tabButton;
        tabButton = (RadioButton) owner.rootView4.findViewById(tabId);
        Map map = (Map) tabButton.getTag();
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation;
        translateAnimation = new TranslateAnimation(owner.indicatorOffset, tabButton.getLeft(), 0, 0);
        animationSet.addAnimation(translateAnimation);
        // Filling before and after keeps the indicator at its end position once the 300 ms slide
        // finishes.
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(300);
        owner.indicatorImage.startAnimation(animationSet);
        // The page index is the id's distance from tabIdBase; with tabIdBase 100 and a checked id
        // of 102 the pager moves to page 2.
        int position = tabId - owner.tabIdBase;
        owner.pager.setCurrentItem(position);
        // Stored only after the animation is built, so the next slide starts from this button's
        // left edge.
        owner.indicatorOffset = tabButton.getLeft();
        // Scrolls the strip to the button's left edge minus the rdo2 dimension in pixels. For
        // example, a left edge of 400 and an rdo2 of 120 give 280.
        owner.tabScroll.smoothScrollTo(((int) owner.indicatorOffset) - ((int)owner.getResources().getDimension(R.dimen.rdo2)), 0);
        // The indicator width matches the button; the height is a fixed 6 pixels.
        owner.indicatorImage.setLayoutParams(new LinearLayout.LayoutParams(tabButton.getRight() - tabButton.getLeft(), 6));
    }
}
