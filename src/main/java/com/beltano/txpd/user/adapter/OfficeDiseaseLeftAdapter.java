/*
 * Supplies rows for a list of names in which at most one row shows a selection marker. setItems
 * replaces the backing list and redraws. setSelectedPosition records which index is marked.
 * getView writes each map's Name and compares the row index with that stored selection.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltano.txpd.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 科室疾病左侧适配器
 */
public class OfficeDiseaseLeftAdapter extends BaseListAdapter {

	private Context context;
	private List<Map<String, Object>> items;
	/**
	 * -1 means no row is marked. Changing it does not redraw anything, so the caller must follow
	 * it with a refresh such as notifyDataSetChanged.
	 */
	private int selectedPosition = -1;

	private class OfficeDiseaseLeftViewHolder {
		private ImageView selectView;
		private ImageView imageView;
		private TextView nameView;
	}

	public OfficeDiseaseLeftAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@SuppressWarnings("unchecked")
	public void setItems(Object items) {
		// The argument must be a List of maps; null passes the cast but breaks getCount.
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
		OfficeDiseaseLeftViewHolder holder = null;

		if (convertView == null) {
			holder = new OfficeDiseaseLeftViewHolder();
            convertView = View.inflate(context, R.layout.list_item_office_disease_select_left, null);
            holder.selectView = (ImageView) convertView.findViewById(R.id.ivOfficeDiseaseSelectLeftSelect);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivOfficeDiseaseSelectLeftImage);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvOfficeDiseaseSelectLeftName);
            convertView.setTag(holder);
		} else {
			holder = (OfficeDiseaseLeftViewHolder) convertView.getTag();
		}
        // Each map needs a non-null Name, or toString() throws.
        holder.nameView.setText(items.get(position).get("Name").toString());
        
        // Example: with selectedPosition 2 and five rows, only row 2 shows the marker. The else
        // branch is needed because a recycled row may still carry a visible marker from an earlier
        // bind. INVISIBLE keeps the marker's space reserved.
        if (selectedPosition != -1 && selectedPosition == position) {
        	holder.selectView.setVisibility(View.VISIBLE);
		} else {
		    holder.selectView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
