/*
 * Fills a grid of home-doctor cards. setData swaps in a list of string-keyed maps and refreshes.
 * getView inflates a card or reuses one, caches its four text views and circular image in a
 * holder, binds the name, department, position and reception count, and hands the photo URL to
 * Universal Image Loader.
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

public class HomeDoctorGridAdapter extends BaseListAdapter {
    private Context context;
    private List<Map<String,Object>> data;
    public HomeDoctorGridAdapter(Context context){
        this.context=context;
        data=new ArrayList<Map<String, Object>>();
    }
    @Override
    public void setData(Object object) {
        // The list is stored by reference. A null value makes getCount throw on the next layout
        // pass.
        data=(List<Map<String, Object>>)object;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they name grid slots and not doctors.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            // New cards look up their views once. Recycled cards read the holder from the tag
            // instead.
            convertView=View.inflate(context, R.layout.grid_view_item_home_doctor_list,null);
            holder.office=(TextView)convertView.findViewById(R.id.tvOffice);
            holder.level=(TextView)convertView.findViewById(R.id.tvLevel);
            holder.onlineCount=(TextView)convertView.findViewById(R.id.tvOnlineCount);
            holder.image=(CircleImageView)convertView.findViewById(R.id.ivHomeDoctorImage);
            holder.doctorName=(TextView)convertView.findViewById(R.id.tvHomeDoctorName);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // All five keys must be present with non-null values, or toString throws before any field
        // is set.
        String doctorName=data.get(i).get("RealName").toString();
        String doctorImageLoad=data.get(i).get("PhotoUrl").toString();
        String officeName=data.get(i).get("DepartmentName").toString();
        String levelName=data.get(i).get("PositionName").toString();
        // The count is appended to a fixed label, so a ReceptionTime of 12 shows that label
        // followed by 12.
        String onlineCount="接诊人次："+data.get(i).get("ReceptionTime").toString();
        holder.doctorName.setText(doctorName);
        holder.office.setText(officeName);
        holder.level.setText(levelName);
        holder.onlineCount.setText(onlineCount);
        // The ImageLoader singleton must have been initialized with a configuration before this
        // call. It loads the URL into the image view of the recycled card.
        ImageLoader.getInstance().displayImage(doctorImageLoad,holder.image);
        return convertView;
    }
    private class ViewHolder{
        private CircleImageView image;
        private TextView doctorName;
        private TextView level;
        private TextView office;
        private TextView onlineCount;
    }
}
