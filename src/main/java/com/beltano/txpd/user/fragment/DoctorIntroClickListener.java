/*
 * Opens CommonIntroduceActivity for one doctor story item when its view is clicked, passing the
 * item's title, the page url and a title-bar flag as string extras.
 */
package com.beltano.txpd.user.fragment;

import android.content.Intent;
import android.view.View;

import com.beltano.txpd.user.activity.CommonIntroduceActivity;

import java.util.Map;

/**
 * 医生事迹点击方法
 */
class DoctorIntroClickListener implements View.OnClickListener {
    final HomeDoctorFragment fragment;
    final Map args;
    final String url;
    
    
    DoctorIntroClickListener(HomeDoctorFragment fragment , Map args , String url) {
        this.fragment = fragment;
        this.args = args;
        this.url = url;
    }
    
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.context , CommonIntroduceActivity.class);
        // args must hold a non-null "Title" entry, since toString is called on the lookup result.
        intent.putExtra("title" , this.args.get("Title").toString());
        intent.putExtra("url" , this.url);
        // The flag is a String "1", not a boolean extra.
        intent.putExtra("hastitlebar" , "1");
        fragment.startActivity(intent);
    }
}
