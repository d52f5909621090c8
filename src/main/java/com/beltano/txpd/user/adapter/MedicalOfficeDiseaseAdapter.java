/*
 * Backs a RecyclerView of disease names, where each row is a map whose Name value fills one
 * TextView. onCreateViewHolder and onBindViewHolder only forward to newViewHolder and
 * bindViewHolder, which inflate the row and fill it from items. Each holder keeps the listeners
 * the adapter had when that holder was created and reports a tap as the view plus its position.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.listener.OnViewClickListener;
import com.beltano.txpd.user.listener.OnViewItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 百科归类疾病适配器
 */
public class MedicalOfficeDiseaseAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * Kept by reference and starts empty; setItems replaces it and redraws every row.
	 */
	private List<Map<String, Object>> items;
	/**
	 * Read only when a holder is built, so setItemClickListener should be called before the
	 * RecyclerView first lays out rows. Holders built earlier keep the previous, possibly null,
	 * listener.
	 */
	private OnViewItemClickListener itemClickListener;
	private OnViewClickListener itemLongClickListener;

	public class DiseaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		private TextView nameView;
		private OnViewItemClickListener clickListener;
		private OnViewClickListener longClickListener;

		public DiseaseViewHolder(View view, OnViewItemClickListener clickListener, OnViewClickListener longClickListener) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.tvItemDisease);
			this.clickListener = clickListener;
			this.longClickListener = longClickListener;
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (clickListener != null) {
				// The position is read at the moment of the tap, not stored at bind time.
				clickListener.onItemClick(view, getPosition());
			}
		}

		@Override
		public boolean onLongClick(View view) {
			if (longClickListener != null) {
				longClickListener.onItemClick(view, getPosition());
			}
			// Returns true whether or not a listener is set, so the long press counts as consumed
			// and no ordinary click follows it.
			return true;
		}
	}

	public MedicalOfficeDiseaseAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}

	public DiseaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(context, R.layout.recycler_view_item_medical_office_disease, null);

		return new DiseaseViewHolder(view, itemClickListener, itemLongClickListener);
	}

	public void bindViewHolder(DiseaseViewHolder holder, int position) {
		// Each map needs a non-null Name value; calling toString() on a missing one throws
		// NullPointerException.
		holder.nameView.setText(items.get(position).get("Name").toString());

	}

	public void setItemClickListener(OnViewItemClickListener listener) {
		itemClickListener = listener;
	}

	@SuppressWarnings("unchecked")
	public void setItems(Object items) {
		this.items = (List<Map<String, Object>>) items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder returns only DiseaseViewHolder instances.
		bindViewHolder((DiseaseViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return newViewHolder(parent,viewType);
	}
}
