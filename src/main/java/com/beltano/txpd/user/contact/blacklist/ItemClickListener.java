/*
 * Forwards a click on a blacklist row to the adapter's event listener, passing the user the holder
 * shows at click time.
 */
package com.beltano.txpd.user.contact.blacklist;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final BlackListViewHolder holder;

    ItemClickListener(BlackListViewHolder blacklistviewholder) {
        holder = blacklistviewholder;
    }

    @Override
    public void onClick(View view) {
        holder.getBlackListAdapter().getEventListener().onItemClick(holder.info);
    }
}
