/*
 * A plain ListView with the two standard constructors, plus a SectionHeaderProvider interface by
 * which an adapter reports whether a given view type is a section header.
 */
package com.beltano.txpd.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分组列表控件，适配器通过SectionHeaderProvider说明哪种条目是分组标题。
 */
public class FastSectionListView extends ListView {

    public FastSectionListView(Context context) {
        super(context);
    }

    public FastSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 分组标题判断
     */
    public interface SectionHeaderProvider {
        boolean isSectionHeader(int viewType);
    }
}
