/*
 * Lists diagnosis results, writing each map's Name into a row that also holds a percent label and
 * a progress bar. setItems replaces the backing list and redraws. getView reuses rows through the
 * holder stored in the view tag. Every row receives the same fixed percent text and progress
 * value.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltano.txpd.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自我诊断结果适配器
 */
public class SelfDiagnosisResultAdapter extends BaseListAdapter {

	private Context context;
	/**
	 * Held by reference and starts empty until setItems supplies a list.
	 */
	private List<Map<String, Object>> items;

	private class SelfDiagnosisResultViewHolder {
		private TextView nameView;
		private TextView percentView;
		private ProgressBar progressBar;
	}

	public SelfDiagnosisResultAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	public void setItems(Object items) {
		// A non-List argument throws ClassCastException here; null fails later in getCount.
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
		SelfDiagnosisResultViewHolder holder = null;

		// One holder is created per inflated row; recycled rows reuse it from the tag.
		if (convertView == null) {
			holder = new SelfDiagnosisResultViewHolder();
            convertView = View.inflate(context, R.layout.list_item_self_diagnosis_result, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvItemSelfDiagnosisResult);
            holder.percentView = (TextView) convertView.findViewById(R.id.tvItemSelfDiagnosisResultPercent);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbItemSelfDiagnosisResultProgress);
            convertView.setTag(holder);
		} else {
			holder = (SelfDiagnosisResultViewHolder) convertView.getTag();
		}
        // Name must be present and non-null in each map, or toString() throws
        // NullPointerException.
        holder.nameView.setText(items.get(position).get("Name").toString());
        holder.percentView.setText("5%相似病例");
        holder.progressBar.setProgress(30);
		
		return convertView;
	}

}
