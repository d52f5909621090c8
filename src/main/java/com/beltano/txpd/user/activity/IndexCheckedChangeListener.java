/*
 * Maps each bottom radio button of the index screen to a fragment. When the checked button
 * changes, the activity's switchFragment receives that fragment's class name and a null second
 * argument.
 */
package com.beltano.txpd.user.activity;

import android.widget.RadioGroup;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.fragment.DiscoveryFragment;
import com.beltano.txpd.user.fragment.HealthFollowFragment;
import com.beltano.txpd.user.fragment.HomeDoctorFragment;
import com.beltano.txpd.user.fragment.MessageFragment;
import com.beltano.txpd.user.fragment.MineFragment;

class IndexCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    final IndexActivity activity;

    IndexCheckedChangeListener(IndexActivity indexActivity) {
        activity = indexActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Five ids are handled: home doctor, discovery, health follow, message and mine. Any other
        // checked id matches no case and switches nothing, so a new tab needs both its button id
        // here and a fragment class to pass.
        switch (checkedId) {
            //首页
            case R.id.rbHomeDoctor:
                activity.switchFragment(HomeDoctorFragment.class.getName(), null);
                break;
            //发现
            case R.id.rbDiscovery:
                activity.switchFragment(DiscoveryFragment.class.getName(), null);
                break;
            //自诊
            case R.id.rbHealthFollow:
                activity.switchFragment(HealthFollowFragment.class.getName(), null);
                break;
            //消息
            case R.id.rbMessage:
                activity.switchFragment(MessageFragment.class.getName(), null);
                break;
            //我的
            case R.id.rbMine:
                activity.switchFragment(MineFragment.class.getName(), null);
                break;
        }
    }
}
