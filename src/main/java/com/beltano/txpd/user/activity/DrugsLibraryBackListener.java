/*
 * Closes DrugsLibraryListActivity by finishing it when the attached view is clicked.
 */
package com.beltano.txpd.user.activity;

import android.view.View;

class DrugsLibraryBackListener implements View.OnClickListener {
    final DrugsLibraryListActivity activity;

    DrugsLibraryBackListener(DrugsLibraryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
