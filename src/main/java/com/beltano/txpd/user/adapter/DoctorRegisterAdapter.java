/*
 * Supplies the rows of a doctor list for registration from a list of string-keyed maps. It
 * inflates the same row layout as the doctor list adapter, reusing its online-status view to show
 * the remaining number of slots. setData replaces the list and redraws it; getView caches the
 * row's views in a ViewHolder kept in the view's tag and fills them from the map, always showing
 * the registration price.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 挂号
 */
public class DoctorRegisterAdapter extends BaseListAdapter {
    private List<Map<String, Object>> items;
    private Context context;

    public DoctorRegisterAdapter(Context context) {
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
        if (convertView == null) {
            holder = new ViewHolder();

            // Same layout as DoctorListAdapter2, so the view ids below are shared with it.
            convertView = View.inflate(context, R.layout.list_item_mine_doctor_list, null);
            holder.photo = (CircleImageView) convertView.findViewById(R.id.ivMineDoctorPhoto); // 头像
            holder.job = (TextView) convertView.findViewById(R.id.tvMineDoctorJob); // 职位
            holder.name = (TextView) convertView.findViewById(R.id.tvMineDoctorName); // 名字
            holder.department = (TextView) convertView.findViewById(R.id.tvMineDoctorDepartment); // 科室
            holder.address = (TextView) convertView.findViewById(R.id.tvMineDoctorAddress); // 医院
            holder.advantage = (TextView) convertView.findViewById(R.id.tvMineDoctorAdvantage); // 优势
            // The view with the online-status id is held here as remainingSlots and shows the slot
            // count instead.
            holder.remainingSlots = (TextView) convertView.findViewById(R.id.tvMineDoctorIsOnLine); // 剩余号数
            holder.price = (TextView) convertView.findViewById(R.id.tvPrice); // 医生费用

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置图片
        ImageLoader.getInstance().displayImage(items.get(position).get("PhotoUrl").toString(), holder.photo); // 头像
        holder.name.setText(items.get(position).get("RealName").toString()); // 名字
        holder.job.setText(items.get(position).get("PositionName").toString()); // 工作
        holder.address.setText(items.get(position).get("HospitalName").toString()); // 医院
        holder.department.setText(items.get(position).get("DepartmentName").toString()); // 科室
        holder.advantage.setText("擅长: " + items.get(position).get("Advantage").toString()); // 优势
        // The one-argument setTextSize uses scaled pixels, so this is 10sp; it is set on every
        // bind, not only at inflation.
        holder.remainingSlots.setTextSize(10); // 字体大小
        // OFFLINE_NUM is shown after the label as its raw string value.
        holder.remainingSlots.setText("放号剩余：" + items.get(position).get("OFFLINE_NUM").toString()); // 剩余号数
        // This adapter never hides the price, and it always uses PriceRegister regardless of any
        // list type.
        holder.price.setText(items.get(position).get("PriceRegister").toString() + "元");

        return convertView;
    }

    /**
     * Caches the photo and seven text views of one inflated row.
     */
    private class ViewHolder {
        private CircleImageView photo; // 头像
        private TextView job; // 职位
        private TextView name; // 名字
        private TextView department; // 科室
        private TextView address; // 医院
        private TextView advantage; // 优势
        private TextView remainingSlots; // 剩余号数
        private TextView price; // 医生费用
    }
}
