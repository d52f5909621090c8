/*
 * Supplies the rows of a doctor list from a list of string-keyed maps. setData replaces the list
 * and redraws it; getView inflates or reuses a row, caches its views in a ViewHolder kept in the
 * view's tag, loads the photo through the image loader and fills the texts. The price shown
 * depends on each item's "ListType", which selects one of six price fields or hides the price.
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
 * 医生列表(根据就诊方式决定)
 */
public class DoctorListAdapter2 extends BaseListAdapter {
    private List<Map<String, Object>> items;
    private Context context;

    public DoctorListAdapter2(Context context) {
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
        // Views are looked up once per inflated row; recycled rows get their holder back from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.list_item_mine_doctor_list, null);
            holder.photo = (CircleImageView) convertView.findViewById(R.id.ivMineDoctorPhoto); // 头像
            holder.job = (TextView) convertView.findViewById(R.id.tvMineDoctorJob); // 职位
            holder.name = (TextView) convertView.findViewById(R.id.tvMineDoctorName); // 名字
            holder.department = (TextView) convertView.findViewById(R.id.tvMineDoctorDepartment); // 科室
            holder.address = (TextView) convertView.findViewById(R.id.tvMineDoctorAddress); // 医院
            holder.advantage = (TextView) convertView.findViewById(R.id.tvMineDoctorAdvantage); // 优势
            holder.onlineStatus = (TextView) convertView.findViewById(R.id.tvMineDoctorIsOnLine); // 在线状态
            holder.price = (TextView) convertView.findViewById(R.id.tvPrice); // 价格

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
        // IsOnline is shown as its raw string value.
        holder.onlineStatus.setText(items.get(position).get("IsOnline").toString());

        // The price is made visible on every bind because the default branch below may have hidden
        // it for the item this recycled row showed before.
        holder.price.setVisibility(View.VISIBLE);
        // ListType's toString picks the price field: "3" shows PriceRegister plus "元", so a value
        // of 3 shows e.g. "50元" when PriceRegister is 50. Any other string, such as "7" or "3.0"
        // from a Double, falls to the default branch.
        switch (items.get(position).get("ListType").toString()) {
            case "1":
                holder.price.setText(items.get(position).get("PriceVideo").toString() + "元");
                break;
            case "2":
                holder.price.setText(items.get(position).get("PriceOnline").toString() + "元");
                break;
            case "3":
                holder.price.setText(items.get(position).get("PriceRegister").toString() + "元");
                break;
            case "4":
                holder.price.setText(items.get(position).get("PriceImageText").toString() + "元");
                break;
            case "5":
                holder.price.setText(items.get(position).get("PriceOnlinePre").toString() + "元");
                break;
            case "6":
                holder.price.setText(items.get(position).get("PriceRegisterPre").toString() + "元");
                break;
            default:
                // The text is cleared as well as hidden so no stale price remains on the recycled
                // view.
                holder.price.setText("");
                holder.price.setVisibility(View.GONE);
                break;
        }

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
        private TextView onlineStatus; // 在线状态
        private TextView price; // 医生费用
    }
}
