/*
 * Starts MineConsultListActivity from ConsultClassifyActivity2 when the dialog button this
 * listener is attached to is clicked.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;
import android.content.Intent;

class OpenConsultListListener implements DialogInterface.OnClickListener {
    final ConsultClassifyActivity2 activity;

    OpenConsultListListener(ConsultClassifyActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity.context, MineConsultListActivity.class);
        activity.startActivity(intent);
    }
}
