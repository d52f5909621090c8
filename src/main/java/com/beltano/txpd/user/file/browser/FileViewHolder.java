/*
 * Draws one browser row as an icon plus a name. inflate runs when the row view is created,
 * decoding both icons and finding the child views. refresh then binds a FileItem: it shows "/" or
 * ".." for the two marker names, and otherwise shows the real name with an icon chosen by what the
 * path is on disk.
 */
package com.beltano.txpd.user.file.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltano.txpd.user.NotificationConfigFactory;
import com.beltano.txpd.user.R;
import com.netease.nim.uikit.common.adapter.TViewHolder;

import java.io.File;

public class FileViewHolder extends TViewHolder {
    private ImageView icon;
    private TextView nameText;
    private FileBrowserAdapter.FileItem item;
    private Bitmap directoryIcon;
    private Bitmap fileIcon;

    @Override
    protected int getResId() {
        return R.layout.file_browser_list_item;
    }

    @Override
    protected void inflate() {
        // Each holder decodes its own copies of both bitmaps, taking resources from the context
        // that NotificationConfigFactory returns.
        directoryIcon = BitmapFactory.decodeResource(NotificationConfigFactory.getContext().getResources(), R.drawable.directory);
        fileIcon = BitmapFactory.decodeResource(NotificationConfigFactory.getContext().getResources(), R.drawable.file);

        icon = (ImageView) view.findViewById(R.id.file_image);
        nameText = (TextView) view.findViewById(R.id.file_name);
    }

    @Override
    protected void refresh(Object data) {
        item = (FileBrowserAdapter.FileItem) data;

        // The File is only consulted for real entries; the marker rows get the directory icon
        // without touching the disk.
        File file = new File(item.getPath());
        if (item.getName().equals("@1")) {
            nameText.setText("/");
            icon.setImageBitmap(directoryIcon);
        } else if (item.getName().equals("@2")) {
            nameText.setText("..");
            icon.setImageBitmap(directoryIcon);
        } else {
            nameText.setText(item.getName());
            // The file system is checked on every bind, so a path that is now neither a directory
            // nor a file leaves the icon as it was.
            if (file.isDirectory()) {
                icon.setImageBitmap(directoryIcon);
            } else if (file.isFile()) {
                icon.setImageBitmap(fileIcon);
            }
        }
    }
}
