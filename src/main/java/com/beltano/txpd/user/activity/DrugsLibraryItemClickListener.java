/*
 * Turns a tapped row of the drug library list into a drug record and opens DrugDetailActivity with
 * that drug's name, USAGE, PHARMACOLOGICAL_ACTION and FUNCTIONS as string extras. Adapter rows mix
 * drugs with other rows, so the row index cannot be used on activity.drugs directly. Instead the
 * index is clamped to the last drug and walked down until a name matches the row's text.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens drug details for a clicked row. Section header rows (view type 1) open nothing.
 */
class DrugsLibraryItemClickListener implements AdapterView.OnItemClickListener {
    final DrugsLibraryListActivity activity;

    DrugsLibraryItemClickListener(DrugsLibraryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.drugsAdapter.getItem(position).viewType == 0) {
            String title = activity.drugsAdapter.getItem(position).text;

            // Example: with rows [A, drug0, drug1, B, drug2] and three drugs, tapping drug2 at row
            // 4 clamps to 2 and matches at once. Tapping drug1 at row 2 steps from 2 down to 1.
            if (position >= activity.drugs.size()) {
                position = activity.drugs.size() - 1;
            }

            // The walk expects the row text to equal some drug name at or below the starting
            // index. With duplicate names, the highest such index wins.
            while (!title.equals(activity.drugs.get(position).get("name").toString())) {
                --position;
            }

            Intent intent = new Intent(activity.context, DrugDetailActivity.class);
            intent.putExtra("name", activity.drugs.get(position).get("name").toString());
            intent.putExtra("USAGE", activity.drugs.get(position).get("USAGE").toString());
            intent.putExtra("PHARMACOLOGICAL_ACTION", activity.drugs.get(position).get("PHARMACOLOGICAL_ACTION").toString());
            intent.putExtra("FUNCTIONS", activity.drugs.get(position).get("FUNCTIONS").toString());
            activity.startActivity(intent);
        }
    }
}
