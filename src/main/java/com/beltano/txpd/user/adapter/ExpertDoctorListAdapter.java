/*
 * Binds expert doctor maps to rows that show the basic profile fields plus three consultation
 * prices, an online flag and three tappable price buttons. context and items have package access
 * so the click listeners in this package can read them. TextConsultClickListener,
 * VoiceConsultClickListener and ConsultClickListener each receive this adapter and a row position.
 * When tapped, the text and voice listeners look up that position in whatever list items holds at
 * that moment. getView builds or reuses a holder, fills the text fields from the row's map, then
 * attaches fresh listeners to the three buttons.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.ValidateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 专家医生列表自定义适配器。
 */
public class ExpertDoctorListAdapter extends BaseListAdapter {

    /**
     * 声明上下文对象。
     */
    Context context;
    /**
     * 声明数据容器。
     */
    List<Map<String, Object>> items;

    /**
     * 自定义构造器。
     *
     * @param context 上下文对象。
     */
    public ExpertDoctorListAdapter(Context context) {
        this.context = context;
        // Starts empty, so the list shows nothing and getCount returns 0 until setItems runs.
        this.items = new ArrayList<>();
    }

    /**
     * 设置适配器数据，并更新UI。
     *
     * @param itemList 数据容器。
     */
    @SuppressWarnings("unchecked")
    public void setItems(Object itemList) {
        // Replaces the list that the click listeners also read. A tap that arrives after a shorter
        // list is set can find its stored position out of range.
        this.items = (List<Map<String, Object>>) itemList;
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
        // The id is the position itself, so it does not follow a doctor across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpertDoctorViewHolder holder;
        // Views are found once per inflated row and cached in the holder. Recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            holder = new ExpertDoctorViewHolder();
            convertView = View.inflate(context, R.layout.list_item_doctor_list_expert, null);
            holder.photoView = (ImageView) convertView.findViewById(R.id.ivDoctorListExpertPhoto);
            holder.typeView = (ImageView) convertView.findViewById(R.id.ivDoctorListExpertType);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvDoctorListExpertName);
            holder.jobText = (TextView) convertView.findViewById(R.id.tvDoctorListExpertJob);
            holder.registerText = (TextView) convertView.findViewById(R.id.tvDoctorListExpertRegister);
            holder.inquiryText = (TextView) convertView.findViewById(R.id.tvDoctorListExpertInquiry);
            holder.addressText = (TextView) convertView.findViewById(R.id.tvDoctorListExpertAddress);
            holder.departmentText = (TextView) convertView.findViewById(R.id.tvDoctorListExpertClass);
            holder.scoreText = (TextView) convertView.findViewById(R.id.tvDoctorListExpertScore);
            holder.consultCountText = (TextView) convertView.findViewById(R.id.tvDoctorListExpertReception);
            holder.advantageText = (TextView) convertView.findViewById(R.id.tvDoctorListExpertAdvantage);
            holder.textChatView = (TextView) convertView.findViewById(R.id.tvDoctorListExpertTextChat);
            holder.voiceChatView = (TextView) convertView.findViewById(R.id.tvDoctorListExpertVoiceChat);
            holder.videoChatView = (TextView) convertView.findViewById(R.id.tvDoctorListExpertVideoChat);
            holder.onlineStatusText = (TextView) convertView.findViewById(R.id.tvOnlineStatus);

            convertView.setTag(holder);
        } else {
            holder = (ExpertDoctorViewHolder) convertView.getTag();
        }
        // Every key read below must be present and non-null, because each value is converted with
        // toString.
        String url = items.get(position).get("PhotoUrl").toString();
        ImageLoader.getInstance().displayImage(url, holder.photoView);
        ImageLoader.getInstance().displayImage("", holder.typeView);
        holder.nameText.setText(items.get(position).get("RealName").toString());
        holder.jobText.setText(items.get(position).get("PositionName").toString());
        holder.addressText.setText(items.get(position).get("HospitalName").toString());
        holder.departmentText.setText(items.get(position).get("DepartmentName").toString());
        holder.scoreText.setText(items.get(position).get("Score").toString());
        holder.consultCountText.setText(items.get(position).get("ConsultCount").toString());
        // The advantage value is shown after the fixed label 擅长: .
        holder.advantageText.setText("擅长: " + items.get(position).get("Advantage").toString());

        // Each price string is passed through ValidateUtils.parseInt and 元 is appended, so a
        // result of 30 is shown as 30元.
        holder.textChatView.setText(ValidateUtils.parseInt(items.get(position).get("PriceImageText").toString()) + "元");
        holder.voiceChatView.setText(ValidateUtils.parseInt(items.get(position).get("PricePhone").toString()) + "元");
        holder.videoChatView.setText(ValidateUtils.parseInt(items.get(position).get("PriceVideo").toString()) + "元");
        // The IsOnline value is shown as its raw toString text, without any mapping to a label.
        holder.onlineStatusText.setText(items.get(position).get("IsOnline").toString());

        // New listeners are attached on every bind with the current position. A recycled row's
        // buttons therefore act on the doctor the row now shows, not the one it showed before.
        holder.textChatView.setOnClickListener(new TextConsultClickListener(this, position));
        holder.voiceChatView.setOnClickListener(new VoiceConsultClickListener(this, position));
        // The video button gets a ConsultClickListener built from the same adapter and position.
        holder.videoChatView.setOnClickListener(new ConsultClickListener(this, position));
        return convertView;
    }

    /**
     * 自定义视图类。
     */
    private class ExpertDoctorViewHolder {
        /**
         * 头像视图。
         */
        private ImageView photoView;
        /**
         * 注册类型视图。
         */
        private ImageView typeView;
        /**
         * 名称视图。
         */
        private TextView nameText;
        /**
         * 医生职位视图。
         */
        private TextView jobText;
        /**
         * 注册标志视图。
         */
        private TextView registerText;
        /**
         * 问诊标志视图。
         */
        private TextView inquiryText;
        /**
         * 地址视图。
         */
        private TextView addressText;
        /**
         * 科室视图。
         */
        private TextView departmentText;
        /**
         * 分数视图。
         */
        private TextView scoreText;
        /**
         * 接诊数视图。
         */
        private TextView consultCountText;
        /**
         * 擅长项目视图。
         */
        private TextView advantageText;
        /**
         * 文字聊天视图。
         */
        private TextView textChatView;
        /**
         * 语音聊天视图。
         */
        private TextView voiceChatView;
        /**
         * 视频聊天视图。
         */
        private TextView videoChatView;
        /**
         * 在线标志视图。
         */
        private TextView onlineStatusText;
    }
}
