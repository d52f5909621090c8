/*
 * A dialog button listener for the version check. It stores the fragment's latestVersion under the
 * passversion key in the AppConfig.SETTING_PREF preferences, whatever button index it receives.
 */
package com.beltano.txpd.user.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.beltano.txpd.user.util.AppConfig;

class PasswordVersionSaveListener implements DialogInterface.OnClickListener{
    /**
     * Both the context and the version string are reached through task.fragment, so that fragment
     * must still hold a context when the button is pressed.
     */
    final HomeDoctorFragment.CheckVersionTask  task  ;
    
    PasswordVersionSaveListener(HomeDoctorFragment.CheckVersionTask  task) {
        this.task = task;
    }
    
    @Override
    public void onClick(DialogInterface dialog , int which) {
        // latestVersion is stored under passversion, and commit writes synchronously on the
        // calling thread.
        SharedPreferences pref = task.fragment.context.getSharedPreferences(AppConfig.SETTING_PREF , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("passversion" , task.fragment.latestVersion);
        editor.commit();
    }
}
