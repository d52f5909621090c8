/*
 * Renders search results as two-line rows from String-keyed maps, filling the second line only for
 * results whose Type is 3. setData replaces the list and refreshes, and getView reuses rows
 * through a holder kept in the view tag.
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

public class DoctorSearchAdapter extends BaseListAdapter {
    
    private Context context;
    private List<Map<String, Object>> items;
    
    public DoctorSearchAdapter(Context context) {
        this.context = context;
        items = new ArrayList<Map<String, Object>>();
    }

    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        items = (List<Map<String, Object>>) data;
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
        DoctorSearchHolder holder = null;
        if (convertView == null) {
            holder = new DoctorSearchHolder();
            convertView = View.inflate(context, R.layout.list_item_home_doctor_search, null);
            holder.name = (TextView) convertView.findViewById(R.id.tvHomeDoctorSearchName);
            holder.hospital = (TextView) convertView.findViewById(R.id.tvDetail);
            convertView.setTag(holder);
        } else {
            holder = (DoctorSearchHolder) convertView.getTag();
        }
        // Type is compared by its text, so it must render exactly as "3"; a number stored as 3.0
        // renders "3.0" and falls to the else branch.
        holder.name.setText(items.get(position).get("Name").toString());
        if (items.get(position).get("Type").toString().equals("3")) {
        	holder.hospital.setText(items.get(position).get("HOSPITAL_NAME").toString());
		} else {
			// Cleared on purpose because a reused row may still show the hospital of a type 3
			// result it displayed before.
			holder.hospital.setText("");
		}
        return convertView;
    }
    
    private class DoctorSearchHolder {
        private TextView name;
        private TextView hospital;
    }

}
