/*
 * Backs a list of follow-up medication rows. setData replaces the list of string-keyed maps and
 * refreshes the view. getView inflates a list_item_health_follow_drugs row or reuses one, keeps
 * its four text views in a holder, and fills them from DOCTOR_NAME, CRATE_DATE, ADOINFO and
 * ADODATE.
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

public class HealthFollowDrugsAdapter extends BaseListAdapter {
    private Context context;
    private List<Map<String,Object>> data;
    public HealthFollowDrugsAdapter(Context context){
        this.context=context;
        data=new ArrayList<Map<String, Object>>();
    }
    @Override
    public void setData(Object object) {
        // The list is held by reference, not copied, so later edits by the caller show up only
        // after another notifyDataSetChanged. Null here makes getCount throw.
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
        // Ids are plain positions, so for example the third row always has id 2, whatever record
        // it holds.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            // Holder lookups happen only when a row is first inflated. Recycled rows skip
            // findViewById and read the holder back from the tag.
            convertView=View.inflate(context, R.layout.list_item_health_follow_drugs,null);
            holder.doctorName=(TextView)convertView.findViewById(R.id.tvDoctorName);
            holder.createTime=(TextView)convertView.findViewById(R.id.tvCreateTime);
            holder.info=(TextView)convertView.findViewById(R.id.tvInfo);
            holder.time=(TextView)convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // A missing key or a null value throws from toString. All four fields are rewritten on
        // every call so that a recycled row shows none of its old text.
        holder.doctorName.setText(data.get(i).get("DOCTOR_NAME").toString());
        holder.createTime.setText(data.get(i).get("CRATE_DATE").toString());
        holder.info.setText(data.get(i).get("ADOINFO").toString());
        holder.time.setText(data.get(i).get("ADODATE").toString());
        return convertView;
    }
    private class ViewHolder{
        private TextView doctorName;
        private TextView createTime;
        private TextView info;
        private TextView time;
    }
}
