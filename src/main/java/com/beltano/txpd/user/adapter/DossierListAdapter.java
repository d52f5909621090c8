/*
 * Supplies the rows of an electronic record list from a list of string-keyed maps. setData
 * replaces the list and redraws it; getView inflates or reuses a row, caches its icon and three
 * text views in a ViewHolder kept in the view's tag, picks the icon from "PATIENTS_TYPE" and fills
 * title, description and update time from the map.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltano.txpd.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 电子档案
 */
public class DossierListAdapter extends BaseListAdapter {
    private List<Map<String, Object>> items;
    private Context context;

    public DossierListAdapter(Context context) {
        this.context = context;

        items = new ArrayList<>();
    }

    /**
     * The argument must be a List of Map<String, Object>; the cast checks only the List type, and
     * the list is kept as given.
     */
    public void setData(Object object) {
        items = (List<Map<String, Object>>) object;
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
        // 布局视图
        ViewHolder holder = null;
        // Views are looked up once per inflated row; recycled rows take the holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.list_item_mine_dossier_list, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.ivLogo); // logo
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle); // 标题
            holder.info = (TextView) convertView.findViewById(R.id.tvInfo); // 内容
            holder.time = (TextView) convertView.findViewById(R.id.tvTime); // 时间

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置图标
        switch (items.get(position).get("PATIENTS_TYPE").toString()) {
            case "1":
                holder.logo.setImageResource(R.mipmap.img_mine_booking);
                break;
            case "2":
                holder.logo.setImageResource(R.mipmap.img_mine_diagnosis);
                break;
            default:
                holder.logo.setImageResource(R.mipmap.img_search_disease);
                break;
        }
        // 设置文字
        holder.title.setText(items.get(position).get("TITLE").toString());
        holder.info.setText(items.get(position).get("SELF_DESCRIPTION").toString());
        holder.time.setText(items.get(position).get("UPDATETIME").toString());

        return convertView;
    }

    /**
     * Caches the icon and three text views of one inflated row.
     */
    private class ViewHolder {
        private ImageView logo; // 图标
        private TextView title; // 标题
        private TextView info; // 内容
        private TextView time; // 时间
    }
}
