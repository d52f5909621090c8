/*
 * Forwards a click on a row's remove button to the adapter's event listener with the holder's
 * current user.
 */
package com.beltano.txpd.user.contact.blacklist;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
    final BlackListViewHolder holder;

    RemoveClickListener(BlackListViewHolder blacklistviewholder) {
        holder = blacklistviewholder;
    }

    @Override
    public void onClick(View view) {
        holder.getBlackListAdapter().getEventListener().onRemove(holder.info);
    }
}
