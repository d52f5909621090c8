/*
 * RecyclerView adapter for the self-diagnosis screen that shows one name per item map, read from
 * "Name". onCreateViewHolder and onBindViewHolder delegate to createItemViewHolder and
 * bindItemViewHolder. Each SelfDiagnosisViewHolder captures the click listeners that are set on
 * the adapter when the holder is created. It forwards taps and long presses with the item's
 * position. setItemClickListener must therefore run before holders are created, because existing
 * holders keep the listener they were given.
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
 * 自助诊断系统自定义RecyclerView适配器。
 */
public class SelfDiagnosisRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * 定义上下文对象。
     */
    private Context context;
    /**
     * 声明数据容器。
     */
    private List<Map<String, Object>> items;
    /**
     * 定义视图项点击监听器。
     */
    private OnViewItemClickListener itemClickListener;
    /**
     * 定义视图项长按点击监听器。
     */
    private OnViewClickListener itemLongClickListener;

    /**
     * 自定义构造器。
     *
     * @param context 上下文对象。
     */
    public SelfDiagnosisRecyclerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder this adapter creates is a SelfDiagnosisViewHolder, which is what makes the
        // cast in onBindViewHolder hold.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Cast cannot fail for holders created by this adapter, since createItemViewHolder is
        // their only source.
        bindItemViewHolder((SelfDiagnosisViewHolder) holder, position);
    }

    /**
     * 设置视图项点击监听器。
     *
     * @param itemClickListener 视图项点击监听器。
     */
    public void setItemClickListener(OnViewItemClickListener itemClickListener) {
        // Only holders created after this call receive the listener. Call it before the
        // RecyclerView first lays out rows.
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置适配器数据，并更新UI。
     *
     * @param itemList 数据容器。
     */
    @SuppressWarnings("unchecked")
    public void setItems(Object itemList) {
        // Stores the caller's list without copying and redraws everything. A non-list argument
        // fails with ClassCastException.
        this.items = (List<Map<String, Object>>) itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so it is 0 until setItems supplies data.
        return items.size();
    }

    /**
     * 创建自定义类。
     *
     * @param parent   父视图。
     * @param viewType 视图类型。
     * @return 返回自定义对象。
     */
    public SelfDiagnosisViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, so the RecyclerView's layout parameters are not
        // applied to it at inflation time.
        View view = View.inflate(context, R.layout.recycler_view_item_self_diagnosis, null);
        // The adapter's current listeners are copied into the holder here. Setting a listener
        // later does not reach this holder.
        return new SelfDiagnosisViewHolder(view, itemClickListener, itemLongClickListener);
    }

    /**
     * 绑定视图项数据。
     *
     * @param holder   自定义视图项对象。
     * @param position 视图项下标。
     */
    public void bindItemViewHolder(SelfDiagnosisViewHolder holder, int position) {
        // A missing or null "Name" value throws NullPointerException during binding.
        holder.nameText.setText(items.get(position).get("Name").toString());
    }

    /**
     * 自定义视图类。
     */
    public class SelfDiagnosisViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * 定义文本视图对象。
         */
        private TextView nameText;
        /**
         * 定义视图项点击监听器。
         */
        private OnViewItemClickListener clickListener;
        /**
         * 定义视图项长按点击监听器。
         */
        private OnViewClickListener longClickListener;

        /**
         * 自定义构造器。
         *
         * @param view              视图对象。
         * @param clickListener     视图项点击监听器。
         * @param longClickListener 视图项长按点击监听器。
         */
        public SelfDiagnosisViewHolder(View view, OnViewItemClickListener clickListener, OnViewClickListener longClickListener) {
            // super(view) must come first, and findViewById then searches only inside this item's
            // view.
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvItemDisease);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            // The holder listens on the whole item view, so a tap anywhere in the row is reported.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener captured at creation, taps are ignored.
            if (clickListener != null) {
                // Reports the holder's position, which the listener can use to index the adapter's
                // list.
                clickListener.onItemClick(v, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long-press callback uses OnViewClickListener's onItemClick with the same view
            // and position arguments as a tap.
            if (longClickListener != null) {
                longClickListener.onItemClick(v, getPosition());
            }
            // Returning true marks the long press as consumed even when no listener is set, so it
            // is not treated as a click as well.
            return true;
        }
    }
}
