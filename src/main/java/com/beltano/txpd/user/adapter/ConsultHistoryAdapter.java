/*
 * Feeds a list view with consultation rows, where each row is a map holding a question, the
 * answering doctor's photo URL, name, hospital, position and reply. setItems swaps in the whole
 * list and triggers a redraw. getCount, getItem and getView then read that same list by index.
 * getView reuses recycled rows through a holder stored in the view's tag, so the six findViewById
 * lookups run once per inflated row rather than on every bind.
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
 * 咨询历史适配器
 */
public class ConsultHistoryAdapter extends BaseListAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, and starts empty so getCount returns 0 before setItems runs.
	 * Later edits the caller makes to the passed list only appear after another
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> items;

	private class ConsultHistoryViewHolder {
		private TextView questionView;
		private ImageView photoView;
		private TextView nameView;
		private TextView hospitalView;
		private TextView jobView;
		private TextView answerView;
	}

	public ConsultHistoryAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	public void setItems(Object items) {
		// The argument must be a non-null List of maps. Anything that is not a List fails here
		// with ClassCastException, while null passes the cast and makes getCount throw later.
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
		ConsultHistoryViewHolder holder = null;

		// A null convertView means no recycled row is available, so one is inflated and its holder
		// is attached as the tag. Otherwise the holder saved by that earlier inflate is taken back
		// from the tag.
		if (convertView == null) {
			holder = new ConsultHistoryViewHolder();
            convertView = View.inflate(context, R.layout.list_item_reply_to_consult, null);
            holder.questionView = (TextView) convertView.findViewById(R.id.tvReplyToConsultQuestions);
            holder.photoView = (ImageView) convertView.findViewById(R.id.ivReplyToConsultPhoto);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvReplyToConsultName);
            holder.hospitalView = (TextView) convertView.findViewById(R.id.tvReplyToConsultHospital);
            holder.jobView = (TextView) convertView.findViewById(R.id.tvReplyToConsultJob);
            holder.answerView = (TextView) convertView.findViewById(R.id.tvReplyToConsultAnswer);
            convertView.setTag(holder);
		} else {
			holder = (ConsultHistoryViewHolder) convertView.getTag();
		}
		// Every map needs non-null PhotoUrl, QContent, Doctor, Hospital, PositionName and RContent
		// values, because each is read with toString(); a missing key throws NullPointerException.
		// The ImageLoader singleton must be initialised with a configuration before the first row
		// is drawn.
		ImageLoader.getInstance().displayImage(items.get(position).get("PhotoUrl").toString(), holder.photoView);
		AppLog.debug("咨询历史医生头像:" + items.get(position).get("PhotoUrl"));
        holder.questionView.setText(items.get(position).get("QContent").toString());
        holder.nameView.setText(items.get(position).get("Doctor").toString());
        holder.hospitalView.setText(items.get(position).get("Hospital").toString());
        holder.jobView.setText(items.get(position).get("PositionName").toString());
        holder.answerView.setText(items.get(position).get("RContent").toString());
		
		return convertView;
	}

}
