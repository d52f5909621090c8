/*
 * Callback for a click on an item view, with its position in the list.
 */
package com.beltano.txpd.user.listener;

import android.view.View;

public interface OnViewItemClickListener {
    void onItemClick(View view, int position);
}
