/*
 * Supplies rows for a list of names in which one row can show a marker image. setItems replaces
 * the list and redraws. setSelectedPosition stores the marked index. getView sets each row's Name
 * and shows the image only on the row whose index matches.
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
 * 自我诊断左侧适配器
 */
public class SelfDiagnosisLeftAdapter extends BaseListAdapter {

	private Context context;
	private List<Map<String, Object>> items;
	/**
	 * -1 means nothing is marked. Setting it does not redraw, so the caller must trigger
	 * notifyDataSetChanged for the change to appear.
	 */
	private int selectedPosition = -1;

	private class SelfDiagnosisLeftViewHolder {
		private ImageView imageView;
		private TextView nameView;
	}

	public SelfDiagnosisLeftAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@SuppressWarnings("unchecked")
	public void setItems(Object items) {
		// Must be a List of maps; null passes the cast and makes getCount throw.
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
		SelfDiagnosisLeftViewHolder holder = null;

		if (convertView == null) {
			holder = new SelfDiagnosisLeftViewHolder();
            convertView = View.inflate(context, R.layout.list_item_self_diagnosis_left, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivSelfDiagnosisLeftImage);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvSelfDiagnosisLeftName);
            convertView.setTag(holder);
		} else {
			holder = (SelfDiagnosisLeftViewHolder) convertView.getTag();
		}
        // Each map needs a non-null Name, or toString() throws.
        holder.nameView.setText(items.get(position).get("Name").toString());
        
        // Example: with selectedPosition 0, only the first row shows the image. The else branch
        // hides the image on recycled rows that showed it before, and INVISIBLE keeps its space in
        // the layout.
        if (selectedPosition != -1 && selectedPosition == position) {
        	holder.imageView.setVisibility(View.VISIBLE);
		} else {
		    holder.imageView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
