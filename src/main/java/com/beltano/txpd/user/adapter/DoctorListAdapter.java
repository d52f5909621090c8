/*
 * Renders doctor rows with a photo, text details and three consult buttons, each given its own
 * click listener that holds this adapter and the row position. getView reuses rows through a
 * holder kept in the view tag and loads the photo asynchronously through the Universal Image
 * Loader singleton, which must be initialized before the first row is drawn. The listener classes
 * read context and items straight from this adapter when clicked, so both fields stay
 * package-visible.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorListAdapter extends BaseListAdapter {
    
    /**
     * Package-private so TextChatClickListener, VoiceChatClickListener and VideoChatClickListener
     * can use this context to start activities.
     */
    Context context;
    /**
     * Also read by the click listeners at click time, so a later setData changes which map a
     * stored position refers to.
     */
    List<Map<String, Object>> items;
    
    public DoctorListAdapter(Context context) {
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
        DoctorListHolder holder = null;
        if (convertView == null) {
            holder = new DoctorListHolder();
            convertView = View.inflate(context, R.layout.list_item_home_doctor_list, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.ivDoctorListExpertPhoto);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivDoctorListExpertType);
            holder.name = (TextView) convertView.findViewById(R.id.tvDoctorListExpertName);
            holder.job = (TextView) convertView.findViewById(R.id.tvDoctorListExpertJob);
            holder.register = (TextView) convertView.findViewById(R.id.tvDoctorListExpertRegister);
            holder.inquiry = (TextView) convertView.findViewById(R.id.tvDoctorListExpertInquiry);
            holder.address = (TextView) convertView.findViewById(R.id.tvDoctorListExpertAddress);
            holder.className = (TextView) convertView.findViewById(R.id.tvDoctorListExpertClass);
            holder.advantage = (TextView) convertView.findViewById(R.id.tvDoctorListExpertAdvantage);
            holder.textChat = (TextView) convertView.findViewById(R.id.tvDoctorListExpertTextChat);
            holder.voiceChat = (TextView) convertView.findViewById(R.id.tvDoctorListExpertVoiceChat);
            holder.videoChat = (TextView) convertView.findViewById(R.id.tvDoctorListExpertVideoChat);
            convertView.setTag(holder);
        } else {
            holder = (DoctorListHolder) convertView.getTag();
        }
        // ImageLoader ties each request to its ImageView, so when a reused row is rebound, the
        // newer request for that view replaces the older one instead of letting it land in the
        // wrong row.
        ImageLoader.getInstance().displayImage(items.get(position).get("PhotoUrl").toString(), holder.photo);
        ImageLoader.getInstance().displayImage("", holder.typeIcon);
        // Row maps must hold PhotoUrl, RealName, PositionName, HospitalName, DepartmentName and
        // Advantage with non-null values.
        holder.name.setText(items.get(position).get("RealName").toString());
        holder.job.setText(items.get(position).get("PositionName").toString());
        holder.address.setText(items.get(position).get("HospitalName").toString());
        holder.className.setText(items.get(position).get("DepartmentName").toString());
        holder.advantage.setText("擅长: " + items.get(position).get("Advantage").toString());
        holder.textChat.setText("xx 次");
        holder.voiceChat.setText("xx 分钟");
        holder.videoChat.setText("xx 分钟");
        
        // Fresh listeners are attached on every bind, so a reused row's buttons act on the
        // position the row shows now, not the one it was first inflated for.
        holder.textChat.setOnClickListener(new TextChatClickListener(this, position));
        holder.voiceChat.setOnClickListener(new VoiceChatClickListener(this, position));
        holder.videoChat.setOnClickListener(new VideoChatClickListener(this, position));
        return convertView;
    }
    
    private class DoctorListHolder {
        private ImageView photo;
        private ImageView typeIcon;
        private TextView name;
        private TextView job;
        private TextView register;
        private TextView inquiry;
        private TextView address;
        private TextView className;
        private TextView advantage;
        private TextView textChat;
        private TextView voiceChat;
        private TextView videoChat;
    }

}
