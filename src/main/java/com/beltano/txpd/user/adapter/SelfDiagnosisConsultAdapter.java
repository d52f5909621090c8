/*
 * Feeds a list with consultation rows for self-diagnosis, where each row is a map of a question,
 * the doctor's photo URL, name, hospital, position and reply. setItems swaps the whole backing
 * list and redraws. getView inflates a row only when none is recycled and otherwise reuses the
 * holder kept in the tag. The photo loads through the ImageLoader singleton while the text fields
 * are set directly.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.AppLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自我诊断咨询适配器
 */
public class SelfDiagnosisConsultAdapter extends BaseListAdapter {

	private Context context;
	/**
	 * Held by reference; the caller's later edits to that list show only after another
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> items;

	private class SelfDiagnosisConsultViewHolder {
		private TextView questionView;
		private ImageView photoView;
		private TextView consultNameView;
		private TextView hospitalView;
		private TextView jobView;
		private TextView answerView;
	}

	public SelfDiagnosisConsultAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	public void setItems(Object items) {
		// The argument must be a non-null List of maps. A non-List throws ClassCastException, and
		// null fails later in getCount.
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
		SelfDiagnosisConsultViewHolder holder = null;

		// The holder is built and tagged once per inflated row, so later binds skip the
		// findViewById calls.
		if (convertView == null) {
			holder = new SelfDiagnosisConsultViewHolder();
            convertView = View.inflate(context, R.layout.list_item_self_diagnosis_consult, null);
            holder.questionView = (TextView) convertView.findViewById(R.id.tvSelfDiagnosisQuestions);
            holder.photoView = (ImageView) convertView.findViewById(R.id.ivSelfDiagnosisPhoto);
            holder.consultNameView = (TextView) convertView.findViewById(R.id.tvSelfDiagnosisConsultName);
            holder.hospitalView = (TextView) convertView.findViewById(R.id.tvSelfDiagnosisHospital);
            holder.jobView = (TextView) convertView.findViewById(R.id.tvSelfDiagnosisJob);
            holder.answerView = (TextView) convertView.findViewById(R.id.tvSelfDiagnosisAnswer);
            convertView.setTag(holder);
		} else {
			holder = (SelfDiagnosisConsultViewHolder) convertView.getTag();
		}
		// PhotoUrl, QContent, Doctor, Hospital, PositionName and RContent must all be present and
		// non-null, since each is read with toString(). ImageLoader must be initialised before the
		// first row is shown.
		ImageLoader.getInstance().displayImage(items.get(position).get("PhotoUrl").toString(), holder.photoView);
		AppLog.debug("咨询历史医生头像:" + items.get(position).get("PhotoUrl"));
        holder.questionView.setText(items.get(position).get("QContent").toString());
        holder.consultNameView.setText(items.get(position).get("Doctor").toString());
        holder.hospitalView.setText(items.get(position).get("Hospital").toString());
        holder.jobView.setText(items.get(position).get("PositionName").toString());
        holder.answerView.setText(items.get(position).get("RContent").toString());
		
		return convertView;
	}

}
