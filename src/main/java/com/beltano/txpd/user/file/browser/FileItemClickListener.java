/*
 * Handles taps in the browser list. It takes the item at the tapped position from the activity's
 * items, opens readable directories in place through loadDirectory and returns a readable file
 * through finishWithPath. Anything missing or unreadable gets a no-permission toast instead.
 */
package com.beltano.txpd.user.file.browser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.beltano.txpd.user.R;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileBrowserActivity activity;

    FileItemClickListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        final FileBrowserAdapter.FileItem item = activity.items.get(position);
        String path = item.getPath();
        File file = new File(path);
        // The "@1" and "@2" rows hold real directory paths, so they take the directory branch as
        // well.
        if (file.exists() && file.canRead()) {
            if (file.isDirectory()) {
                activity.loadDirectory(path);
            } else {
                activity.finishWithPath(path);
            }
        } else {
            Toast.makeText(activity, (int) R.string.no_permission, Toast.LENGTH_SHORT).show();
        }
    }

}
