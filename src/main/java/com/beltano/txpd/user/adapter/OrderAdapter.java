/*
 * Lists orders, where each row is a map whose ORDER_DATE, DOCTOR_NAME and ORDER_TYPE values fill
 * three TextViews. setItems swaps in the list and redraws. getView reuses inflated rows through a
 * holder kept in the view tag.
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
 * 订单适配器
 */
public class OrderAdapter extends BaseListAdapter {

	private Context context;
	/**
	 * Held by reference and starts empty, so getCount is 0 until setItems supplies data.
	 */
	private List<Map<String, Object>> items;

	private class OrderViewHolder {
		private TextView dateView;
		private TextView doctorView;
		private TextView typeView;
	}

	public OrderAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	public void setItems(Object items) {
		// A non-List argument throws ClassCastException; null is accepted here but breaks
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
		// Ids equal positions, so they are not stable across list replacements.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder = null;

		if (convertView == null) {
			holder = new OrderViewHolder();
            convertView = View.inflate(context, R.layout.list_item_mine_order_list, null);
            holder.doctorView = (TextView) convertView.findViewById(R.id.tvDoctor);
            holder.dateView = (TextView) convertView.findViewById(R.id.tvDiagnosisListDate);
            holder.typeView = (TextView) convertView.findViewById(R.id.tvDisease);
            convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
        // All three keys must map to non-null values, since toString() on a missing one throws.
        // ORDER_TYPE is shown in the view held as typeView.
        holder.dateView.setText(items.get(position).get("ORDER_DATE").toString());
        holder.doctorView.setText(items.get(position).get("DOCTOR_NAME").toString());
        holder.typeView.setText(items.get(position).get("ORDER_TYPE").toString());
		
		return convertView;
	}

}
