package com.beltano.txpd.user.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * The clicked index row is a letter. It is mapped to that letter's section and its first list position.
 */
class DrugsLibrarySectionClickListener implements AdapterView.OnItemClickListener {
    final DrugsLibraryListActivity activity;

    DrugsLibrarySectionClickListener(DrugsLibraryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index lists A to Z, but sections exist only for letters that have drugs: the tapped
        // letter is turned into the first section at or after it.
        DrugsLibraryListActivity.SectionItem[] sections = activity.drugsAdapter.getSectionItems();
        String letter = parent.getItemAtPosition(position).toString();
        int section = 0;
        while (section < sections.length - 1 && sections[section].text.compareTo(letter) < 0) {
            section++;
        }
        // Jumps there at once, then smooth-scrolls, then tells the adapter to redraw.
        activity.drugsListView.setSelection(activity.drugsAdapter.getPositionForSection(section));
        activity.drugsListView.smoothScrollToPosition(activity.drugsAdapter.getPositionForSection(section));
        activity.drugsAdapter.notifyDataSetChanged();
    }
}
