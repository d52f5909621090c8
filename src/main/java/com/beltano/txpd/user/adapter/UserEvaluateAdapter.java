/*
 * Shows a user's evaluations as rows with the disease, a star rating, a remark, the consultation
 * way, a date and a masked reviewer name. Unlike the other adapters it takes its initial list in
 * the constructor, and setItems can later replace that list and redraw. getView creates or reuses
 * a holder kept as the row's tag, then fills every view from the row's map, so each read key must
 * be present and non-null.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.ValidateUtils;

import java.util.List;
import java.util.Map;

/**
 * 用户个人评价列表自定义适配器。
 */
public class UserEvaluateAdapter extends BaseListAdapter {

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
     * @param context   上下文对象。
     * @param itemsData 数据容器。
     */
    public UserEvaluateAdapter(Context context, List<Map<String, Object>> itemsData) {
        this.context = context;
        // The given list is used as is. Passing null makes getCount throw, because there is no
        // empty default.
        this.items = itemsData;
    }

    /**
     * 设置适配器数据，并更新UI。
     *
     * @param itemList 数据容器。
     */
    @SuppressWarnings("unchecked")
    public void setItems(Object itemList) {
        // The list is replaced without copying, and a non-list argument fails with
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
        EvaluateViewHolder holder;
        // Views are found only for newly inflated rows. Recycled rows supply their holder through
        // the tag.
        if (convertView == null) {
            holder = new EvaluateViewHolder();
            convertView = View.inflate(context, R.layout.list_item_user_evaluate, null);
            holder.diseaseText = (TextView) convertView.findViewById(R.id.tvUserEvaluateDisease);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rbUserEvaluate);
            holder.remarkText = (TextView) convertView.findViewById(R.id.tvUserEvaluateRemark);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvUserEvaluateName);
            holder.typeText = (TextView) convertView.findViewById(R.id.tvUserEvaluateType);
            holder.dateText = (TextView) convertView.findViewById(R.id.tvUserEvaluateDate);
            convertView.setTag(holder);
        } else {
            holder = (EvaluateViewHolder) convertView.getTag();
        }
        // The name is read first because it decides between the masked and the anonymous label
        // below.
        String userName = items.get(position).get("RealName").toString();
        holder.diseaseText.setText(items.get(position).get("Disease").toString());
        // Grade is parsed from its text, so "4.5" gives 4.5 stars, and non-numeric text throws
        // NumberFormatException.
        holder.ratingBar.setRating(Float.valueOf(items.get(position).get("Grade").toString()));
        holder.remarkText.setText(items.get(position).get("Details").toString());
        holder.typeText.setText(items.get(position).get("Ways").toString());
        holder.dateText.setText(items.get(position).get("CreateDate").toString());
        // When ValidateUtils.isNotBlank rejects the name, the row shows 匿名 in its place.
        if (ValidateUtils.isNotBlank(userName)) {
            // Only the first character is kept and ** is appended, so a name ABC is shown as A**.
            holder.nameText.setText(userName.substring(0, 1) + "**");
        } else {
            holder.nameText.setText("匿名");
        }
        return convertView;
    }

    /**
     * 自定义视图类。
     */
    private class EvaluateViewHolder {

        /**
         * 诊断疾病。
         */
        private TextView diseaseText;
        /**
         * 评分视图。
         */
        private RatingBar ratingBar;
        /**
         * 评论视图。
         */
        private TextView remarkText;
        /**
         * 姓名视图。
         */
        private TextView nameText;
        /**
         * 类型视图。
         */
        private TextView typeText;
        /**
         * 日期视图。
         */
        private TextView dateText;
    }
}
