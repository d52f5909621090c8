/*
 * Supplies the rows of a diagnosis list from a list of string-keyed maps. setData replaces the
 * list and redraws it; getView inflates or reuses a row, caches its three text views in a
 * ViewHolder kept in the view's tag, and fills them with the date, doctor name and illness from
 * the map at that position.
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
 * 诊断列表
 */
public class DiagnosisListAdapter extends BaseListAdapter {
    private List<Map<String, Object>> items;
    private Context context;

    public DiagnosisListAdapter(Context context) {
        this.context = context;

        items = new ArrayList<>();
    }

    /**
     * The argument must be a List of Map<String, Object>; only the List type is checked by the
     * cast, and the list is stored as given.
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

            convertView = View.inflate(context, R.layout.list_item_mine_diagnosis_list, null);
            holder.doctor = (TextView) convertView.findViewById(R.id.tvDoctor);
            holder.date = (TextView) convertView.findViewById(R.id.tvDiagnosisListDate);
            holder.illness = (TextView) convertView.findViewById(R.id.tvDisease);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置文字
        holder.date.setText(items.get(position).get("CRATE_DATE").toString());
        holder.doctor.setText(items.get(position).get("DOCTOR_NAME").toString());
        holder.illness.setText(items.get(position).get("ILLNESS").toString());

        return convertView;
    }

    /**
     * Caches the three text views of one inflated row.
     */
    private class ViewHolder {
        private TextView doctor; // 医生
        private TextView date; // 日期
        private TextView illness; // 疾病
    }
}
