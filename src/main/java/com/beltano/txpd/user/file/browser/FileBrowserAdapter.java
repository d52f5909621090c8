/*
 * Feeds the browser's FileItem rows to the uikit TAdapter, which gets each row's holder class from
 * the delegate passed in, here the activity.
 */
package com.beltano.txpd.user.file.browser;

import android.content.Context;

import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.util.List;

public class FileBrowserAdapter extends TAdapter {

    public FileBrowserAdapter(Context context, List<?> data, TAdapterDelegate activity) {
        super(context, data, activity);
    }

    public static class FileItem {
        private String name;
        private String path;

        public FileItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }
}
