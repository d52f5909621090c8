/*
 * Lets the user pick one file from external storage and returns its path to the caller. start
 * launches the activity for a result, and onCreate lists the storage root. Each loadDirectory call
 * rebuilds items, a new adapter and a click listener. FileItemClickListener reads items by
 * position and then either calls loadDirectory again for a directory or calls finishWithPath for a
 * file, which ends the activity with RESULT_OK.
 */
package com.beltano.txpd.user.file.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import com.beltano.txpd.user.R;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserActivity extends UI implements TAdapterDelegate {
    /**
     * loadDirectory tells the root apart by this value, with or without its trailing "/" (a parent
     * path has none).
     */
    private static final String rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
    /**
     * Parallel lists: entry i of names and entry i of paths describe the same row, and both are
     * replaced on each loadDirectory.
     */
    private ArrayList<String> names = null;
    private ArrayList<String> paths = null;
    private ListView listView;

    /**
     * Package-visible so FileItemClickListener can look up the clicked row; it is cleared and
     * refilled in place, so a row's index matches its position in the list view.
     */
    List<FileBrowserAdapter.FileItem> items = new ArrayList<>();

    private void initListView() {
        listView = (ListView) findViewById(R.id.file_list);
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, FileBrowserActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    final void loadDirectory(String file_path) {
        names = new ArrayList<String>();
        paths = new ArrayList<String>();
        File file = new File(file_path);
        // listFiles returns null for a non-directory or on an I/O error, and the list then shows
        // only the navigation row.
        File[] files = file.listFiles();
        // "@1" marks the root entry, "@2" the parent directory entry
        if (rootPath.equals(file_path) || rootPath.equals(file_path + "/")) {
            names.add("@1");
            paths.add(rootPath);
        } else {
            names.add("@2");
            paths.add(file.getParent());
        }
        if (files != null) {
            for (File tmp : files) {
                names.add(tmp.getName());
                paths.add(tmp.getPath());
            }
        }
        items.clear();
        for (int i = 0; i < names.size(); i++) {
            items.add(new FileBrowserAdapter.FileItem(names.get(i), paths.get(i)));
        }

        listView.setItemsCanFocus(true);
        FileBrowserAdapter adapter = new FileBrowserAdapter(this, items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FileItemClickListener(this));
    }

    /**
     * Callers read the path from the result intent under "EXTRA_DATA_PATH" in their
     * onActivityResult for the request code given to start.
     */
    final void finishWithPath(String file_path) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA_PATH", file_path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser_activity);
        setToolBar(R.id.toolbar, new ToolBarOptions());
        initListView();

        loadDirectory(rootPath);
    }

    /**
     * With one view type, FileViewHolder for every position and every row enabled, the adapter
     * treats all rows alike, including the navigation row.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
        return FileViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }
}
