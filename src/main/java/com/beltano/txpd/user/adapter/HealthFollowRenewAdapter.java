/*
 * Supplies rows for a renewal list. The row count follows the list given to setData, but getView
 * only inflates or reuses a list_item_health_follow_renew row and caches its tvHomeDoctorName view
 * in a holder.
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

public class HealthFollowRenewAdapter extends BaseListAdapter {
    private Context context;
    private List<Map<String,Object>> data;
    public HealthFollowRenewAdapter(Context context){
        this.context=context;
        data=new ArrayList<Map<String, Object>>();
    }
    @Override
    public void setData(Object object) {
        // The list is only used for its size, and position lookups through getItem. A null here
        // makes getCount throw.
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
        // The position is returned as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.list_item_health_follow_renew,null);
            // The cached text view is never written, so it keeps whatever text the layout gives
            // it.
            holder.homeDoctorName=(TextView)convertView.findViewById(R.id.tvHomeDoctorName);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // No item data is bound to the row
        return convertView;
    }
    private class ViewHolder{
        private TextView homeDoctorName;
    }
}
