/*
 * Shows a grid of local image files, one per map in the item list, each read from the map's "path"
 * value. setItems swaps in a new list and triggers a redraw. getView inflates a cell only when
 * none is recycled and caches its ImageView in a holder tag. It then hands the file URI to the
 * shared ImageLoader.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltano.txpd.user.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatImageGridAdapter extends BaseListAdapter {
    private Context context;
    private List<Map<String, Object>> items;

    public ChatImageGridAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    public void setItems(Object obj) {
        // Raw cast: the caller's list is used as given, not copied, and a non-list fails with
        // ClassCastException.
        this.items = (List) obj;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int index) {
        return this.items.get(index);
    }

    public long getItemId(int index) {
        return (long) index;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if(convertView == null) {
            holder = new ImageViewHolder();
            convertView = View.inflate(this.context, R.layout.grid_view_item_text_chat, null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.ivItemTextChat);
            convertView.setTag(holder);
        }
        else {
            holder = (ImageViewHolder)convertView.getTag();
        }

        ImageLoader.getInstance().displayImage("file:///" + this.items.get(position).get("path").toString(), holder.imageView);
        return convertView;
    }

    private class ImageViewHolder {

        private ImageView imageView;
    }

}
