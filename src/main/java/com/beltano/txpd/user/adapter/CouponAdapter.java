/*
 * Supplies the rows of a list of the user's coupons from a list of string-keyed maps. setData
 * replaces the list and redraws it; getView inflates or reuses a row, caches its four text views
 * in a ViewHolder held in the view's tag, and fills them with price, name, description and a
 * validity range.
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
 * 优惠券
 */
public class CouponAdapter extends BaseListAdapter {
    private List<Map<String, Object>> items;
    private Context context;

    public CouponAdapter(Context context) {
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
        // Views are looked up only when a new row is inflated; recycled rows get the holder back
        // from their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.list_item_mine_coupon, null);
            holder.price = (TextView) convertView.findViewById(R.id.tvPrice); // 价格
            holder.range = (TextView) convertView.findViewById(R.id.tvRange); // 范围
            holder.condition = (TextView) convertView.findViewById(R.id.tvCondition); // 条件
            holder.validity = (TextView) convertView.findViewById(R.id.tvValidity); // 有效期

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置文字
        holder.price.setText(items.get(position).get("PRICE").toString());
        holder.range.setText(items.get(position).get("NAME").toString());
        holder.condition.setText(items.get(position).get("SDESC").toString());
        // Keeps the first ten characters of SEND_TIME and of EXPIRY_DATE and joins them with "~"
        // after the validity label; a value shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        holder.validity.setText("有效期：" + items.get(position).get("SEND_TIME").toString().substring(0, 10) + "~" + items.get(position).get("EXPIRY_DATE").toString().substring(0, 10));

        return convertView;
    }

    /**
     * Caches the four text views of one inflated row.
     */
    private class ViewHolder {
        private TextView price; // 价格
        private TextView range; // 适用范围
        private TextView condition; // 使用条件
        private TextView validity; // 有效时间
    }
}
