/*
 * Shows a plain list of names. setItems swaps in the list and redraws, and getView writes each
 * map's Name into a single TextView, reusing rows through the holder stored in the view tag.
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
 * 科室疾病右侧适配器
 */
public class OfficeDiseaseRightAdapter extends BaseListAdapter {

	private Context context;
	/**
	 * Kept by reference and starts empty, so no rows appear until setItems is called.
	 */
	private List<Map<String, Object>> items;

	private class OfficeDiseaseRightViewHolder {
		private TextView nameView;
	}

	public OfficeDiseaseRightAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	public void setItems(Object items) {
		// A non-List argument throws ClassCastException here; null passes the cast and fails in
		// getCount.
		this.items = (List<Map<String, Object>>) items;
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
		OfficeDiseaseRightViewHolder holder = null;

		// Rows are inflated only when nothing is recycled; otherwise the holder from the tag
		// supplies the TextView without another lookup.
		if (convertView == null) {
			holder = new OfficeDiseaseRightViewHolder();
            convertView = View.inflate(context, R.layout.list_item_office_disease_select_right, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvOfficeDiseaseSelectRightName);
            convertView.setTag(holder);
		} else {
			holder = (OfficeDiseaseRightViewHolder) convertView.getTag();
		}
        // Name must be present and non-null in every map, or toString() throws
        // NullPointerException.
        holder.nameView.setText(items.get(position).get("Name").toString());
		
		return convertView;
	}

}
