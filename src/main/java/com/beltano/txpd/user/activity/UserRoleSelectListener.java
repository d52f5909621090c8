/*
 * Selection handler for the inviter list from PresenterListTask: it stores the chosen row's UserId
 * and RealName as presenterId and presenterName, and shows the row's label in inviterText.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

import java.util.List;
import java.util.Map;

class UserRoleSelectListener implements DialogInterface.OnClickListener {

    final UserRegisterActivity.PresenterListTask owner;
    final List list;
    final String[] names;

    UserRoleSelectListener(UserRegisterActivity.PresenterListTask presenterListTask, List list, String[] names) {
        this.owner = presenterListTask;
        this.list = list;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // list and names are read at the same index, so they must match row for row; a row missing
        // either key fails in toString.
        owner.activity.presenterId = ((Map) list.get(which)).get("UserId").toString();
        owner.activity.presenterName = ((Map) list.get(which)).get("RealName").toString();
        owner.activity.inviterText.setText(names[which]);
    }
}
