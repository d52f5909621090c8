/*
 * Shows local image files in a grid, one cell per map in the list, loading each from that map's
 * "path" value through Universal Image Loader. Cells are reused through a holder kept in the view
 * tag, and a cell whose item has no path is emptied so it never keeps showing a previous item's
 * picture.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.ValidateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridImageAdapter extends BaseListAdapter {

    private Context context;
    private List<Map<String, Object>> items;
    
    public GridImageAdapter(Context context) {
        this.context = context;
        items = new ArrayList<Map<String, Object>>();
    }
    
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        items = (List<Map<String, Object>>) data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = View.inflate(context, R.layout.grid_view_item_add_medical_record, null);
            holder.image = (ImageView) convertView.findViewById(R.id.ivItemRecord);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        
        Object obj = items.get(position).get("path");
        if(ValidateUtils.isNotNull(obj)) {
            ImageLoader.getInstance().displayImage("file:///" + obj.toString(), holder.image);
        } else {
            // The pending load is cancelled first because on a reused cell a load started for its
            // previous item could finish after the clear and put that image back.
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageDrawable(null);
        }
        return convertView;
    }
    
    private class ImageViewHolder {
        private ImageView image;
    }

}
