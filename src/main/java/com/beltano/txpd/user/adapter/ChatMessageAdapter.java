/*
 * Renders a chat transcript in which each item map carries a type, a message text and an
 * ORDER_DATE timestamp. Depending on type, a map may also carry a sender name or a picture URL.
 * Each row layout holds both a left and a right bubble. getView shows one bubble and hides the
 * other according to type, so one recycled layout serves both directions. setItems replaces the
 * list and triggers a redraw, and the count, item and id methods read that list by position.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.ValidateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMessageAdapter extends BaseListAdapter {
    private Context context;
    private boolean dataLoaded = false;
    private boolean hasHeader = false;
    private List<Map<String, Object>> items;
    private int lastPosition = 0;
    private String picUrl;

    public ChatMessageAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    public void setItems(Object obj) {
        this.dataLoaded = true;
        // The caller's list is kept by reference, so changes to it appear only after the next
        // redraw.
        this.items = (List) obj;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int index) {
        return this.items.get(index);
    }

    public long getItemId(int index) {
        return (long) index;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessageViewHolder holder;
        if(convertView == null) {
            holder = new ChatMessageViewHolder();
            convertView = View.inflate(this.context, R.layout.list_item_chat_text, null);
            holder.leftLayout = (LinearLayout)convertView.findViewById(R.id.llItemChatTextLeft);
            holder.leftNameText = (TextView)convertView.findViewById(R.id.tvItemChatTextLeftName);
            holder.leftMessageText = (TextView)convertView.findViewById(R.id.tvItemChatTextLeft);
            holder.rightLayout = (LinearLayout)convertView.findViewById(R.id.llItemChatTextRight);
            holder.rightMessageText = (TextView)convertView.findViewById(R.id.tvItemChatTextRight);
            holder.rightPicture = (ImageView)convertView.findViewById(R.id.tvItemChatTextRightPic);
            holder.rightNameText = (TextView)convertView.findViewById(R.id.tvItemChatTextRightName);
            holder.timeText = (TextView)convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        }
        else {
            holder = (ChatMessageViewHolder)convertView.getTag();
        }

        new HashMap();
        Map<String, Object> map = items.get(position);
        // Views are filled only when ValidateUtils.isNotNull accepts the map. Otherwise the
        // recycled row keeps whatever it last showed.
        if(ValidateUtils.isNotNull(map)) {
            // type is unboxed from an Integer, so a missing or null type throws
            // NullPointerException. A value of 0 draws a right-hand bubble labelled " : 你 ", and
            // any other value draws a left-hand bubble labelled with the "name" value.
            int type = (Integer) items.get(position).get("type");
            holder.timeText.setText(items.get(position).get("ORDER_DATE").toString());
            if(type == 0) {
                holder.leftLayout.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightNameText.setText(" : 你 ");
                holder.rightMessageText.setText(items.get(position).get("msg").toString());
                // The picture's visibility is set in both the pic and no-pic cases because rows
                // are recycled. A row that once showed a picture would otherwise keep showing it.
                if(map.containsKey("pic")) {
                    holder.rightPicture.setVisibility(View.VISIBLE);
                    // picUrl is shared by all rows, so after each draw it holds only the URL of
                    // the last picture row bound.
                    picUrl = items.get(position).get("pic").toString();
                    ImageLoader.getInstance().displayImage(picUrl, holder.rightPicture);
                }
                else {
                    holder.rightPicture.setVisibility(View.GONE);
                }
            }
            else {
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftLayout.setVisibility(View.VISIBLE);
                String name = items.get(position).get("name").toString();
                holder.leftNameText.setText(name + " : ");
                // Left-side messages never show a picture, so the right picture view is hidden
                // here for the same recycling reason.
                holder.rightPicture.setVisibility(View.GONE);
                holder.leftMessageText.setText(items.get(position).get("msg").toString());
            }
        }

        return convertView;
    }

    private class ChatMessageViewHolder {

        private TextView leftMessageText;
        private TextView leftNameText;
        private LinearLayout leftLayout;
        private TextView rightMessageText;
        private ImageView rightPicture;
        private TextView rightNameText;
        private LinearLayout rightLayout;
        private TextView timeText;
    }

}
