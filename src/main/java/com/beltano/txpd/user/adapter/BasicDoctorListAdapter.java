/*
 * Binds doctor records to rows of the basic doctor list layout. Each record is a map whose string
 * keys, such as RealName and PhotoUrl, hold the displayed values. setItems replaces the backing
 * list and asks the attached list to redraw. getCount, getItem and getItemId then read that list
 * by position, and getView fills either a newly inflated row or a recycled one. Child views are
 * looked up once per inflated row and kept in a holder stored as the row's tag. Every key read in
 * getView must be present and non-null, because each value goes through toString.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基本医生列表自定义适配器。
 */
public class BasicDoctorListAdapter extends BaseListAdapter {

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
    public BasicDoctorListAdapter(Context context) {
        this.context = context;
        // Start with an empty list so getCount returns 0 and the list shows no rows before any
        // data arrives.
        this.items = new ArrayList<>();
    }

    /**
     * 设置适配器数据，并更新UI。
     *
     * @param itemList 数据容器。
     */
    @SuppressWarnings("unchecked")
    public void setItems(Object itemList) {
        // The argument is cast, not copied, so the adapter reads the caller's list directly. A
        // non-list argument fails here with ClassCastException, and null makes the next getCount
        // throw.
        this.items = (List<Map<String, Object>>) itemList;
        // Without this notification the list view would keep the old row count and stale rows.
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
        // The id is just the position, so the same doctor can get a different id after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BasicDoctorViewHolder holder;

        // A null convertView means there is no row to reuse: inflate one and cache its children in
        // a holder. Otherwise read back the holder saved in the tag.
        if (convertView == null) {
            holder = new BasicDoctorViewHolder();
            convertView = View.inflate(context, R.layout.list_item_doctor_list_basic, null);
            holder.photoView = (ImageView) convertView.findViewById(R.id.ivDoctorListBasicPhoto);
            holder.typeView = (ImageView) convertView.findViewById(R.id.ivDoctorListBasicType);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvDoctorListBasicName);
            holder.jobText = (TextView) convertView.findViewById(R.id.tvDoctorListBasicJob);
            holder.registerText = (TextView) convertView.findViewById(R.id.tvDoctorListBasicRegister);
            holder.inquiryText = (TextView) convertView.findViewById(R.id.tvDoctorListBasicInquiry);
            holder.addressText = (TextView) convertView.findViewById(R.id.tvDoctorListBasicAddress);
            holder.departmentText = (TextView) convertView.findViewById(R.id.tvDoctorListBasicClass);
            holder.scoreText = (TextView) convertView.findViewById(R.id.tvDoctorListBasicScore);
            holder.consultCountText = (TextView) convertView.findViewById(R.id.tvDoctorListBasicReception);
            holder.advantageText = (TextView) convertView.findViewById(R.id.tvDoctorListBasicAdvantage);
            // The else branch depends on this tag, so every recycled row must have been created by
            // this method.
            convertView.setTag(holder);
        } else {
            holder = (BasicDoctorViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage("", holder.typeView);

        // Each field comes from the row's map through toString, so a missing key or a null value
        // throws NullPointerException while the row is drawn.
        String url = items.get(position).get("PhotoUrl").toString();
        ImageLoader.getInstance().displayImage(url, holder.photoView);
        holder.nameText.setText(items.get(position).get("RealName").toString());
        holder.jobText.setText(items.get(position).get("PositionName").toString());
        holder.addressText.setText(items.get(position).get("HospitalName").toString());
        holder.departmentText.setText(items.get(position).get("DepartmentName").toString());
        holder.scoreText.setText(items.get(position).get("Score").toString());
        holder.consultCountText.setText(items.get(position).get("ConsultCount").toString());
        // The advantage text gets a fixed prefix, so a value of X is shown as 擅长: X.
        holder.advantageText.setText("擅长: " + items.get(position).get("Advantage").toString());
        return convertView;
    }

    /**
     * 自定义视图类。
     */
    private class BasicDoctorViewHolder {
        /**
         * 头像。
         */
        private ImageView photoView;
        /**
         * 注册类型。
         */
        private ImageView typeView;
        /**
         * 名称。
         */
        private TextView nameText;
        /**
         * 职位。
         */
        private TextView jobText;
        /**
         * 注册标志。
         */
        private TextView registerText;
        /**
         * 问诊标志。
         */
        private TextView inquiryText;
        /**
         * 地址。
         */
        private TextView addressText;
        /**
         * 科室。
         */
        private TextView departmentText;
        /**
         * 分数。
         */
        private TextView scoreText;
        /**
         * 接诊数。
         */
        private TextView consultCountText;
        /**
         * 擅长内容。
         */
        private TextView advantageText;
    }
}
