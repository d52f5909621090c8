/*
 * List adapter for the symptom list of the self-diagnosis screens, showing each map's "Name" in
 * the layout's tvTitle view. setItems replaces the list and redraws. getView reuses recycled rows
 * through a holder tag and inflates the symptom layout only when none is offered.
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

public class SelfDiagnosticsSymptomAdapter extends BaseListAdapter {

    /**
     * 声明上下文对象。
     */
    private Context context;
    /**
     * 声明数据容器。
     */
    private List<Map<String, Object>> items;

    /**
     * 自定义构造器。
     *
     * @param context 上下文对象。
     */
    public SelfDiagnosticsSymptomAdapter(Context context) {
        this.context = context;
        // Starts empty, so no rows are shown until setItems is called.
        items = new ArrayList<>();
    }

    /**
     * 设置适配器数据，并更新UI。
     *
     * @param itemList 数据容器。
     */
    @SuppressWarnings("unchecked")
    public void setItems(Object itemList) {
        // Cast without copying, so later edits to the caller's list appear after the next redraw.
        this.items = (List<Map<String, Object>>) itemList;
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
        SymptomViewHolder holder;
        // A null convertView means a new row must be inflated and its holder attached. Otherwise
        // the holder comes from the tag.
        if (convertView == null) {
            holder = new SymptomViewHolder();
            convertView = View.inflate(context, R.layout.list_item_self_diagnostics_symptom, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (SymptomViewHolder) convertView.getTag();
        }
        // A missing or null "Name" value throws NullPointerException.
        holder.nameText.setText(items.get(position).get("Name").toString());
        return convertView;
    }

    /**
     * 自定义视图类。
     */
    private class SymptomViewHolder {
        /**
         * 症状名称。
         */
        private TextView nameText;
    }
}
