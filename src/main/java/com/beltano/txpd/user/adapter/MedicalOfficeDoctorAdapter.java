/*
 * Backs a RecyclerView of doctors, where each row is a map supplying a photo URL, a real name and
 * a position name. RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to
 * newViewHolder and bindViewHolder. The photo is fetched through the ImageLoader singleton and the
 * two text fields are set directly. Taps travel through DoctorViewHolder, which captures the
 * adapter's listeners when it is built and passes back the tapped view with its position.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.listener.OnViewClickListener;
import com.beltano.txpd.user.listener.OnViewItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 百科归类医生适配器
 */
public class MedicalOfficeDoctorAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * Held by reference; setItems swaps it and calls notifyDataSetChanged so all rows rebind.
	 */
	private List<Map<String, Object>> items;
	/**
	 * Copied into each holder at creation time, so it must be set before rows are first created. A
	 * later call to setItemClickListener does not reach holders that already exist.
	 */
	private OnViewItemClickListener itemClickListener;
	private OnViewClickListener itemLongClickListener;

	public class DoctorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		private ImageView photoView;
		private TextView nameView;
		private TextView jobView;
		private OnViewItemClickListener clickListener;
		private OnViewClickListener longClickListener;

		public DoctorViewHolder(View view, OnViewItemClickListener clickListener, OnViewClickListener longClickListener) {
			super(view);
			photoView = (ImageView) view.findViewById(R.id.ivItemDoctorPhoto);
			nameView = (TextView) view.findViewById(R.id.tvItemDoctorName);
			jobView = (TextView) view.findViewById(R.id.tvItemDoctorJob);
			this.clickListener = clickListener;
			this.longClickListener = longClickListener;
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (clickListener != null) {
				// The position is taken when the tap happens, so it reflects the row's current
				// place in the list.
				clickListener.onItemClick(view, getPosition());
			}
		}

		@Override
		public boolean onLongClick(View view) {
			if (longClickListener != null) {
				longClickListener.onItemClick(view, getPosition());
			}
			// Always returns true, so a long press is consumed even when no long-click listener is
			// present.
			return true;
		}
	}

	public MedicalOfficeDoctorAdapter(Context context) {
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
	}

	public DoctorViewHolder newViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(context, R.layout.recycler_view_item_medical_office_doctor, null);

		return new MedicalOfficeDoctorAdapter.DoctorViewHolder(view, itemClickListener, itemLongClickListener);
	}

	public void bindViewHolder(DoctorViewHolder holder, int position) {
		// PhotoUrl, RealName and PositionName must be present and non-null, or toString() throws.
		// ImageLoader must be initialised before the first bind.
		ImageLoader.getInstance().displayImage(items.get(position).get("PhotoUrl").toString(), holder.photoView);
		holder.nameView.setText(items.get(position).get("RealName").toString());
		holder.jobView.setText(items.get(position).get("PositionName").toString());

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
	public long getItemId(int position) {
		// The index serves as the id, so a doctor moved by a list replacement gets a different id.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Safe to cast only because newViewHolder always builds DoctorViewHolder.
		bindViewHolder((DoctorViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return newViewHolder(parent, viewType);
	}
}
