/*
 * Moves HomeDoctorFragment's banner pager to the fragment's current bannerIndex on a message whose
 * what is 100. Any other message only reaches the base handler.
 */
package com.beltano.txpd.user.fragment;

import android.os.Handler;
import android.os.Message;

class PageSwitchHandler extends Handler{
    final HomeDoctorFragment fragment;
    
    PageSwitchHandler(HomeDoctorFragment fragment){
        this.fragment = fragment;
    }
    
    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        if(msg.what == 100)
        fragment.bannerPager.setCurrentItem(fragment.bannerIndex);
        
    }
    
}
