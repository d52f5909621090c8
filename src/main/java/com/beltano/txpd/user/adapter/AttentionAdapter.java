/*
 * Renders rows from String-keyed maps, each with an action label whose visibility, text and
 * background color all come from the row data. getView reuses rows through a holder kept in the
 * view tag, shows fallback text for a blank first line, and strips a surrounding paragraph tag
 * from the second. setData replaces the list and refreshes.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.ValidateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttentionAdapter extends BaseListAdapter {

	private Context context;
	private List<Map<String, Object>> items;
	private String lastId;

	public AttentionAdapter(Context context) {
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
		AttentionHolder holder = null;
		if (convertView == null) {
			holder = new AttentionHolder();
			convertView = View.inflate(context, R.layout.list_item_mine_attention, null);
			holder.clientName = (TextView) convertView.findViewById(R.id.tvMineAttentionClientName);
			holder.name = (TextView) convertView.findViewById(R.id.tvMineAttentionName);
			holder.line1 = (TextView) convertView.findViewById(R.id.tvMineAttentionLine1);
			holder.line2 = (TextView) convertView.findViewById(R.id.tvMineAttentionLine2);
			holder.action = (TextView) convertView.findViewById(R.id.tvMineAttentionAction);
			convertView.setTag(holder);
		} else {
			holder = (AttentionHolder) convertView.getTag();
		}
		// An empty STATUS1 hides the label with INVISIBLE, which keeps its space so the row layout
		// does not shift; any other value becomes the label text.
		if ("".equals(items.get(position).get("STATUS1").toString())) {
			holder.action.setVisibility(View.INVISIBLE);
		} else {
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setText(items.get(position).get("STATUS1").toString());
		}
		// STATUS2 is compared by its text, so a stored double 0 (text "0.0") picks gray, while any
		// other value, including an integer 0 whose text is "0", picks dark orange.
		if ("0.0".equals(items.get(position).get("STATUS2").toString())) {
			holder.action.setBackgroundColor(context.getResources().getColor(R.color.text_color_gray));
		} else {
			holder.action.setBackgroundColor(context.getResources().getColor(R.color.background_darkorange));
		}
		holder.name.setText(items.get(position).get("STYPE").toString() + ":");
		String line1 = items.get(position).get("LINE1").toString();
		// A blank first line is replaced by a fixed placeholder text rather than left empty.
		if (ValidateUtils.isBlank(line1)) {
			line1 = "暂无信息";
		}
		holder.line1.setText(line1);
		String line2 = items.get(position).get("LINE2").toString();
		// Drops the first three and last four characters on the assumption that the text is
		// wrapped as "<p>...</p>"; for example "<p>Hello</p>" becomes "Hello".
		if(line2.startsWith("<p>")) {
		    line2 = line2.substring(3, line2.length() - 4);
		}
		holder.line2.setText(line2);
		holder.clientName.setText(items.get(position).get("DOCTOR_NAME").toString());
		lastId = items.get(position).get("ID").toString();
		return convertView;
	}

	private class AttentionHolder {
		private TextView clientName;
		private TextView name;
		private TextView line1;
		private TextView line2;
		private TextView action;
	}

}
