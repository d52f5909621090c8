/*
 * Orders drug maps by their name value using a Collator for Locale.CHINESE. compare casts both
 * arguments to maps and delegates to compareByName, which gets a new Collator on each call.
 */
package com.beltano.txpd.user.activity;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

class DrugsLibraryNameComparator implements Comparator {
    final DrugsLibraryListActivity.LoadDrugsTask holder;

    DrugsLibraryNameComparator(DrugsLibraryListActivity.LoadDrugsTask holder) {
        this.holder = holder;
    }

    public int compareByName(Map<String, Object> drugA, Map<String, Object> drugB) {
        // Both maps need a non-null name entry, because toString is called on it directly.
        String drugAName = drugA.get("name").toString();
        String drugBName = drugB.get("name").toString();
        Collator myCollator = Collator.getInstance(Locale.CHINESE);
        return myCollator.compare(drugAName, drugBName);
    }

    @Override
    public int compare(Object drugA, Object drugB) {
        return compareByName((Map<String, Object>) drugA, (Map<String, Object>) drugB);
    }
}
