/*
 * Binds maps with a "Name" key to rows of the common list layout. It shows the name and leaves the
 * detail line empty. setItems replaces the list and redraws. getView creates or reuses a two-view
 * holder stored as the row's tag.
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

/**
 * 通用列表自定义适配器。
 */
public class CommonListAdapter extends BaseListAdapter {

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
    public CommonListAdapter(Context context) {
        this.context = context;
        // An empty starting list gives a count of 0 until setItems is called.
        this.items = new ArrayList<>();
    }

    /**
     * 设置适配器数据，并更新UI。
     *
     * @param itemList 数据容器。
     */
    @SuppressWarnings("unchecked")
    public void setItems(Object itemList) {
        // The list is stored without copying, and a non-list argument fails with
        // ClassCastException.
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
        CommonViewHolder holder;
        // Inflate and cache views only when there is no recycled row. Otherwise reuse the holder
        // found in the tag.
        if (convertView == null) {
            holder = new CommonViewHolder();
            convertView = View.inflate(context, R.layout.list_item_common, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvHomeDoctorSearchName);
            holder.detailText = (TextView) convertView.findViewById(R.id.tvDetail);
            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        // A missing or null "Name" entry throws NullPointerException here.
        String name = items.get(position).get("Name").toString();
        holder.nameText.setText(name);
        // The detail text is cleared on every bind, so a recycled row never carries over old text.
        holder.detailText.setText("");
        return convertView;
    }

    /**
     * 自定义视图类。
     */
    private class CommonViewHolder {
        /**
         * 名称。
         */
        private TextView nameText;
        /**
         * 详情。
         */
        private TextView detailText;
    }
}
