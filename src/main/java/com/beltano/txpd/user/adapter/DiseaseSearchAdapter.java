/*
 * Shows disease search results as rows with a single name line taken from each map's "Name" value.
 * setItems replaces the list and redraws. getView inflates a row once and keeps its TextView in a
 * holder tag, so recycled rows skip the lookup.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltano.txpd.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiseaseSearchAdapter extends BaseListAdapter {
    private Context context;
    private List<Map<String, Object>> items;

    public DiseaseSearchAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    public void setItems(Object obj) {
        // Raw cast with no copy: later changes to the caller's list are seen on the next redraw.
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
        DiseaseSearchViewHolder holder;
        // Inflate only when no row is offered for reuse.
        if(convertView == null) {
            holder = new DiseaseSearchViewHolder();
            convertView = View.inflate(this.context, R.layout.list_item_disease_search, null);
            holder.nameText = (TextView)convertView.findViewById(R.id.tvDiseaseSearchName);
            convertView.setTag(holder);
        }
        else {
            holder = (DiseaseSearchViewHolder)convertView.getTag();
        }

        // A missing or null "Name" value throws NullPointerException during drawing.
        holder.nameText.setText(this.items.get(position).get("Name").toString());
        return convertView;
    }

    private class DiseaseSearchViewHolder {

        private TextView nameText;
    }

}
