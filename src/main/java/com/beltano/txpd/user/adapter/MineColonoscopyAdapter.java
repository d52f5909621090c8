/*
 * Supplies the rows of a colonoscopy record list from a list of string-keyed maps. setData
 * replaces the list and redraws it; getView inflates or reuses a row, caches three text views in a
 * ViewHolder kept in the view's tag, and fills them with the creation time, the state name and the
 * type name.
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
 * 结肠镜
 */
public class MineColonoscopyAdapter extends BaseListAdapter {
    private List<Map<String, Object>> items;
    private Context context;

    public MineColonoscopyAdapter(Context context) {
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

            convertView = View.inflate(context, R.layout.list_item_mine_colonoscopy_list, null);
            // These view ids are the same ids DiagnosisListAdapter looks up in its own layout.
            holder.doctor = (TextView) convertView.findViewById(R.id.tvDoctor);
            holder.date = (TextView) convertView.findViewById(R.id.tvDiagnosisListDate);
            holder.disease = (TextView) convertView.findViewById(R.id.tvDisease);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置文字
        holder.date.setText(items.get(position).get("CREATE_TIME").toString());
        // The view held as doctor shows STATE_NAME, and the view held as disease shows
        // DIC_TYPE_NAME.
        holder.doctor.setText(items.get(position).get("STATE_NAME").toString());
        holder.disease.setText(items.get(position).get("DIC_TYPE_NAME").toString());

        return convertView;
    }

    /**
     * Caches the three text views of one inflated row.
     */
    private class ViewHolder {

        private TextView doctor; // 医生
        private TextView date; // 日期
        private TextView disease; // 疾病
    }
}
