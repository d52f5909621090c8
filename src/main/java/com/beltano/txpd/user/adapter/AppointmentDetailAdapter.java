/*
 * Renders detailed appointment rows from String-keyed maps, deriving the status label from numeric
 * fields instead of reading a status string. getView reuses rows through a holder kept in the view
 * tag, parses the numeric fields, picks a string resource for the status and then copies seven
 * more fields as plain text. setData replaces the list wholesale and triggers a redraw.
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

public class AppointmentDetailAdapter extends BaseListAdapter {

	private Context context;
	private List<Map<String, Object>> items;

	public AppointmentDetailAdapter(Context context) {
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
		AppointmentDetailHolder holder = null;
		if (convertView == null) {
			holder = new AppointmentDetailHolder();
			convertView = View.inflate(context, R.layout.list_item_mine_appointment, null);
			holder.state = (TextView) convertView.findViewById(R.id.tvMineAppointmentExamine);
			holder.date = (TextView) convertView.findViewById(R.id.tvMineAppointmentDate);
			holder.time = (TextView) convertView.findViewById(R.id.tvMineAppointmentTime);
			holder.way = (TextView) convertView.findViewById(R.id.tvMineAppointmentWay);
			holder.doctorName = (TextView) convertView.findViewById(R.id.tvMineAppointmentName);
			holder.office = (TextView) convertView.findViewById(R.id.tvMineAppointmentOffice);
			holder.job = (TextView) convertView.findViewById(R.id.tvMineAppointmentJob);
			holder.hospital = (TextView) convertView.findViewById(R.id.tvMineAppointmentHospital);
			convertView.setTag(holder);
		} else {
			holder = (AppointmentDetailHolder) convertView.getTag();
		}
		
		// These fields are parsed through their text, so each must hold a plain integer string
		// such as "3"; a value whose text is "3.0" would make Integer.valueOf throw
		// NumberFormatException.
		int today = Integer.valueOf(items.get(position).get("Today").toString());
		int state = Integer.valueOf(items.get(position).get("State").toString());
		int appointmentTime = Integer.valueOf(items.get(position).get("Mintime").toString());
		int pauseTime = Integer.valueOf(items.get(position).get("Maxtime").toString());
		String consultId = items.get(position).get("ConsultId").toString();

		// Today equal to 1 forces the overdue string whatever State holds; otherwise State
		// chooses: 1 examine_notpay, 2 examine_process, 4 or 5 wait_appoinment, 0, -1 or 3
		// examine_not_pass, 6 finish_appoinment, -2 pay_overtime, and any other value overdue. For
		// example Today 0 with State 5 shows wait_appoinment, and Today 0 with State 7 shows
		// overdue.
		String stateName = "";
		if (today != 1) {
			switch (state) {
				case 1:
					stateName = context.getResources().getString(R.string.examine_notpay);
					break;
				case 2:
					stateName = context.getResources().getString(R.string.examine_process);
					break;
				case 4:
				case 5:
					stateName = context.getResources().getString(R.string.wait_appoinment);
					break;
				case 0:
				case -1:
				case 3:
					stateName = context.getResources().getString(R.string.examine_not_pass);
					break;
				case 6:
					stateName = context.getResources().getString(R.string.finish_appoinment);
					break;
				case -2:
					stateName = context.getResources().getString(R.string.pay_overtime);
					break;
				default:
					stateName = context.getResources().getString(R.string.overdue);
					break;
			}
		} else {
			stateName = context.getResources().getString(R.string.overdue);
		}

		holder.state.setText(stateName);
		// The remaining fields are shown as they are, so each key must be present with a non-null
		// value.
		holder.date.setText(items.get(position).get("WorkDate").toString());
		holder.time.setText(items.get(position).get("Stime").toString());
		holder.way.setText(items.get(position).get("Way").toString());
		holder.doctorName.setText(items.get(position).get("DoctorName").toString());
		holder.office.setText(items.get(position).get("DepartmentName").toString());
		holder.job.setText(items.get(position).get("PositionName").toString());
		holder.hospital.setText(items.get(position).get("HospitalName").toString());
		return convertView;
	}

	private class AppointmentDetailHolder {
		private TextView state;
		private TextView date;
		private TextView time;
		private TextView way;
		private TextView doctorName;
		private TextView office;
		private TextView job;
		private TextView hospital;
	}

}
