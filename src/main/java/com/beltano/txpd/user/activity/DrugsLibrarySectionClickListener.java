package com.beltano.txpd.user.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * The clicked index is a section. It is mapped to that section's first list position.
 */
class DrugsLibrarySectionClickListener implements AdapterView.OnItemClickListener {
    final DrugsLibraryListActivity activity;

    DrugsLibrarySectionClickListener(DrugsLibraryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Jumps there at once, then smooth-scrolls, then tells the adapter to redraw.
        activity.drugsListView.setSelection(activity.drugsAdapter.getPositionForSection(position));
        activity.drugsListView.smoothScrollToPosition(activity.drugsAdapter.getPositionForSection(position));
        activity.drugsAdapter.notifyDataSetChanged();
    }
}
