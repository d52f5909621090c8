/*
 * Lists online orders, where each row is a map giving an update time, a doctor name and a status
 * text. setItems replaces the backing list and redraws. getView binds those three values into a
 * reused row and decides, from the status text alone, whether a trailing arrow is shown.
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
 * 在线订单适配器
 */
public class OnlineOrderAdapter extends BaseListAdapter {

	private Context context;
	/**
	 * Held by reference and starts empty; it is replaced wholesale by setItems.
	 */
	private List<Map<String, Object>> items;

	private class OnlineOrderViewHolder {
		private TextView dateView;
		private TextView doctorView;
		private TextView diseaseView;
		private ImageView arrowView;
	}

	public OnlineOrderAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	public void setItems(Object items) {
		// Must be a List of maps; null passes this cast and makes getCount throw.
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
		OnlineOrderViewHolder holder = null;

		if (convertView == null) {
			holder = new OnlineOrderViewHolder();
            convertView = View.inflate(context, R.layout.list_item_mine_online_order_list, null);
            holder.doctorView = (TextView) convertView.findViewById(R.id.tvDoctor);
            holder.dateView = (TextView) convertView.findViewById(R.id.tvDiagnosisListDate);
            holder.diseaseView = (TextView) convertView.findViewById(R.id.tvDisease);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.ivRight);
            convertView.setTag(holder);
		} else {
			holder = (OnlineOrderViewHolder) convertView.getTag();
		}
        // UPDATE_TIME, DOCTOR_NAME and STATUS1 are required non-null keys. The status text is
        // written into the TextView held as diseaseView.
        holder.dateView.setText(items.get(position).get("UPDATE_TIME").toString());
        holder.doctorView.setText(items.get(position).get("DOCTOR_NAME").toString());
        holder.diseaseView.setText(items.get(position).get("STATUS1").toString());

        // The arrow appears only when the status equals 未付款. GONE removes it from the layout.
        // Setting it in both branches stops a recycled row from keeping the arrow of an earlier
        // unpaid order.
        if (items.get(position).get("STATUS1").toString().equals("未付款")) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }
        return convertView;
	}

}
