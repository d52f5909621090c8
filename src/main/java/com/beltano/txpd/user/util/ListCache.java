/*
 * Lazily created, synchronized singleton that hands one list of row maps between callers. It
 * starts with an empty list, setItems swaps in the given list reference, and getItems returns
 * whatever was last set, null included.
 */
package com.beltano.txpd.user.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListCache {

    private static ListCache instance = null;

    private List<Map<String, Object>> items;


    private ListCache() {
        items = new ArrayList<Map<String, Object>>();
    }

    public static synchronized ListCache getInstance() {
        if (null == instance) {
            instance = new ListCache();
        }
        return instance;
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

}
