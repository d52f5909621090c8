/*
 * A dialog button listener that opens VersionUpdateActivity from the version-check task's
 * fragment; neither the dialog nor the button index is inspected.
 */
package com.beltano.txpd.user.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.beltano.txpd.user.activity.VersionUpdateActivity;

class VersionUpdateClickListener implements DialogInterface.OnClickListener{
    final HomeDoctorFragment.CheckVersionTask  task;
    
    VersionUpdateClickListener(HomeDoctorFragment.CheckVersionTask task) {
        this.task = task;
    }
    
    @Override
    public void onClick(DialogInterface dialog , int which) {
        // The intent is built on the fragment's stored context, not the dialog's.
        Intent intent = new Intent(task.fragment.context , VersionUpdateActivity.class);
        task.fragment.startActivity(intent);
    }
}
