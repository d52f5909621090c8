/*
 * Item click listener for SelfDiagnosisSelfDetailActivity whose onItemClick body is empty, so taps
 * on the list it is set on do nothing.
 */
package com.beltano.txpd.user.activity;

import android.view.View;
import android.widget.AdapterView;

class QuestionItemClickListener implements AdapterView.OnItemClickListener {
    final SelfDiagnosisSelfDetailActivity activity;

    QuestionItemClickListener(SelfDiagnosisSelfDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }
}
