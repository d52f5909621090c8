/*
 * Callback for a click on a view, passing the clicked item's position.
 */
package com.beltano.txpd.user.listener;

import android.view.View;

public interface OnViewClickListener {
    void onItemClick(View view, int position);
}
