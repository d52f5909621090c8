/*
 * Backs a list of appointment rows: setData swaps in a list of String-keyed maps and refreshes,
 * and getView fills a row with four text fields looked up by fixed key. A row's TextViews are
 * found once when it is inflated and kept in a holder stored as the view tag, so reused rows skip
 * the findViewById lookups.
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

public class AppointmentAdapter extends BaseListAdapter {

	private Context context;
	private List<Map<String, Object>> items;

	public AppointmentAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}

	/**
	 * The argument must be a List; its element type is not checked here, so a wrong element type
	 * fails only when a row is read.
	 */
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
		// The position doubles as the id, so ids do not stay with an item across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppointmentHolder holder = null;
		if (convertView == null) {
			holder = new AppointmentHolder();
			convertView = View.inflate(context, R.layout.list_item_mine_appointment2, null);
			holder.state = (TextView) convertView.findViewById(R.id.tvMineAppointmentExamine);
			holder.startDate = (TextView) convertView.findViewById(R.id.tvMineAppointmentDate1);
            holder.endDate = (TextView) convertView.findViewById(R.id.tvMineAppointmentDate2);
			holder.doctorName = (TextView) convertView.findViewById(R.id.tvMineAppointmentName);
			convertView.setTag(holder);
		} else {
			holder = (AppointmentHolder) convertView.getTag();
		}
		// Each row map must hold STATE_NAME, DOC_START_DATE, DOC_END_DATE and DOCTOR_NAME with
		// non-null values, since each is turned into text with toString.
		holder.state.setText(items.get(position).get("STATE_NAME").toString());
        holder.startDate.setText(items.get(position).get("DOC_START_DATE").toString());
        holder.endDate.setText(items.get(position).get("DOC_END_DATE").toString());
		holder.doctorName.setText(items.get(position).get("DOCTOR_NAME").toString());
		return convertView;
	}

	private class AppointmentHolder {
		private TextView state;
        private TextView startDate;
        private TextView endDate;
		private TextView doctorName;
	}

}
