/*
 * Supplies the rows of an Android list of the user's appointments, built from a list of
 * string-keyed maps. setData swaps in the whole list and asks the list to redraw, while getCount,
 * getItem and getItemId index straight into that list by position. getView inflates a row or
 * reuses a recycled one, keeps its text views in a ViewHolder stored as the view's tag, and fills
 * them from the map at that position. The status text is chosen from the numeric "State" value,
 * and the other texts are copied from the map.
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
 * 我的预约
 */
public class AppointmentAdapter2 extends BaseListAdapter {
    /**
     * Backs every adapter call; it starts empty so getCount returns 0 before setData is called.
     */
    private List<Map<String, Object>> items;
    private Context context;

    public AppointmentAdapter2(Context context) {
        this.context = context;

        items = new ArrayList<>();
    }

    /**
     * Stores the given list itself, not a copy. The argument must be a List whose elements are
     * Map<String, Object>; the unchecked cast checks only that it is a List, so wrong element
     * types fail later in getView with ClassCastException, and null makes getCount throw
     * NullPointerException.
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
        // The id is just the position, so ids do not follow an item when setData reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 布局视图
        ViewHolder holder = null;
        // A null convertView means the list has no recycled row to offer, so the views are looked
        // up once here and cached in the holder; reused rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.list_item_mine_appointment, null);
            holder.examine = (TextView) convertView.findViewById(R.id.tvMineAppointmentExamine); // 预约状态
            holder.date = (TextView) convertView.findViewById(R.id.tvMineAppointmentDate); // 预约日期
            holder.time = (TextView) convertView.findViewById(R.id.tvMineAppointmentTime); // 预约时间
            holder.way = (TextView) convertView.findViewById(R.id.tvMineAppointmentWay); // 就诊方式
            holder.name = (TextView) convertView.findViewById(R.id.tvMineAppointmentName); // 医生名字
            holder.office = (TextView) convertView.findViewById(R.id.tvMineAppointmentOffice); // 科室
            holder.job = (TextView) convertView.findViewById(R.id.tvMineAppointmentJob); // 医生职务
            holder.hospital = (TextView) convertView.findViewById(R.id.tvMineAppointmentHospital); // 医院

            convertView.setTag(holder);
        } else {
            // Any recycled row came from this method, so its tag is always the ViewHolder set
            // above.
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置文字
        String state = "";
        // "State" goes through toString and Integer.valueOf, so both 4 and "4" select
        // wait_appoinment; codes -1 to 3 share one text, any code outside -2 to 6 leaves state
        // empty and clears the status view, and a non-numeric value throws NumberFormatException.
        // Every map must hold non-null values for all keys read here, since toString is called on
        // each.
        switch (Integer.valueOf(items.get(position).get("State").toString())) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
                state = context.getResources().getString(R.string.examine_notpay);
                break;
            case 4:
                state = context.getResources().getString(R.string.wait_appoinment);
                break;
            case 5:
                state = context.getResources().getString(R.string.finish_appoinment);
                break;
            case 6:
                state = context.getResources().getString(R.string.overdue);
                break;
            case -2:
                state = context.getResources().getString(R.string.pay_overtime);
                break;
        }
        holder.examine.setText(state);
        holder.date.setText(items.get(position).get("WorkDate").toString());
        holder.time.setText(items.get(position).get("IntervalTime").toString());
        // The visit-method text is fixed for every row rather than read from the map.
        holder.way.setText("线下加号");
        holder.name.setText(items.get(position).get("DoctorName").toString());
        holder.office.setText(items.get(position).get("DepartmentName").toString());
        holder.job.setText(items.get(position).get("PositionName").toString());
        holder.hospital.setText(items.get(position).get("HospitalName").toString());

        return convertView;
    }

    /**
     * Caches the eight text views of one inflated row; reached later through the row's tag.
     */
    private class ViewHolder {
        private TextView examine; // 预约状态
        private TextView date; // 预约日期
        private TextView time; // 预约时间
        private TextView way; // 就诊方式
        private TextView name; // 医生名字
        private TextView office; // 科室
        private TextView job; // 职位
        private TextView hospital; // 医院
    }
}
