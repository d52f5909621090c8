/*
 * Shows the user's consultations as list rows and lets each row send a follow-up question to the
 * server. getView fills a row from the map at its position and attaches a
 * ConsultSubmitClickListener, which stores the typed text in consultContent and the row's index in
 * selectedPosition, then starts ReplySubmitTask. That task shows the shared loading dialog, posts
 * a JSON request built from the stored user id, the selected item's ids and consultContent in the
 * background, then shows a success or failure toast and dismisses the dialog. Both consultContent
 * and selectedPosition must be set before the task runs, because the task reads them rather than
 * taking parameters.
 */
package com.beltano.txpd.user.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 咨询适配
 */
public class MineConsultAdapter extends BaseListAdapter {
    private List<Map<String, Object>> items;
    /**
     * Package-private so ConsultSubmitClickListener can use it for the network check and toasts.
     */
    Context context;

    /**
     * Created once in the constructor and shared by every ReplySubmitTask, which shows it before
     * the request and dismisses it after the result.
     */
    private Dialog loadingDialog;
    /**
     * Stays -1 until a submit click records a row; sendReply indexes items with it, so a task
     * started while it is still -1 would fail with IndexOutOfBoundsException.
     */
    int selectedPosition = -1;
    /**
     * Follow-up text copied from the clicked row's input just before the task starts; sent as
     * CONTENT.
     */
    String consultContent;

    public MineConsultAdapter(Context context) {
        this.context = context;

        loadingDialog = new ProgressDialogHelper(this.context).showUploadDialog();

        items = new ArrayList<>();
    }

    /**
     * The argument must be a List of Map<String, Object>; the cast checks only the List type, and
     * the list is kept as given. The background task later reads ids from this same list.
     */
    public void setData(Object object) {
        items = (List<Map<String, Object>>) object;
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
        // 布局视图
        ViewHolder holder = null;
        // Views are looked up once per inflated row; recycled rows take the holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.list_item_mine_consult, null);
            holder.question = (TextView) convertView.findViewById(R.id.tvMineConsultQuestions); // 问题
            holder.photo = (CircleImageView) convertView.findViewById(R.id.ivMineConsultPhoto); // 头像
            holder.name = (TextView) convertView.findViewById(R.id.tvMineConsultName); // 名称
            holder.hospital = (TextView) convertView.findViewById(R.id.tvMineConsultHospital); // 医院
            holder.job = (TextView) convertView.findViewById(R.id.tvMineConsultJob); // 职位
            holder.answer = (TextView) convertView.findViewById(R.id.tvMineConsultAnswer); // 回复内容
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.llMineConsultReply); // 回复布局
            holder.questionInfo = (TextView) convertView.findViewById(R.id.tvMineConsultQuestionsInfo); // 咨询内容
            holder.questionLayout = (LinearLayout) convertView.findViewById(R.id.llMineConsultQuestionLayout); // 大布局
            holder.replyInput = (EditText) convertView.findViewById(R.id.etMineConsult); // 追问内容
            holder.questionBox = (LinearLayout) convertView.findViewById(R.id.llMineConsultQuestion); // 追问按钮
            holder.questionDate = (TextView) convertView.findViewById(R.id.tvMineConsultQuestionsDate); // 提问日期

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The photo is requested on every bind so a recycled row shows the current item's photo.
        ImageLoader.getInstance().displayImage(items.get(position).get("PhotoUrl").toString(), holder.photo); // 头像
        holder.question.setText("咨询疾病：" + items.get(position).get("TITLE").toString()); // 问题
        holder.name.setText(items.get(position).get("Doctor").toString()); // 名称
        holder.hospital.setText(items.get(position).get("Hospital").toString()); // 医院
        holder.job.setText(items.get(position).get("PositionName").toString()); // 职位
        holder.answer.setText(items.get(position).get("RContent").toString()); // 回复内容
        holder.questionInfo.setText("咨询内容：" + items.get(position).get("QContent").toString()); // 咨询内容
        holder.questionDate.setText("咨询时间：" + items.get(position).get("CreateTime").toString()); // 提问日期

        // A new listener is attached on every bind, replacing the one from the row's previous
        // item, so the captured holder and position always match what the row now shows.
        holder.questionBox.setOnClickListener(new ConsultSubmitClickListener(this, holder, position));


        return convertView;
    }

    /**
     * Fields the click listener reads, questionLayout and replyInput, are package-private because
     * that listener is a separate top-level class; the private ones are reachable only inside this
     * adapter.
     */
    class ViewHolder {
        private TextView question; // 问题
        private CircleImageView photo; // 头像
        private TextView name; // 名字
        private TextView hospital; // 医院
        private TextView job; // 工作
        private TextView answer; // 回复内容
        private LinearLayout replyLayout; // 回复布局
        private TextView questionInfo; // 咨询内容
        LinearLayout questionLayout; // 问题的布局
        EditText replyInput; // 回复输入款
        private LinearLayout questionBox; // 问题按钮
        private TextView questionDate; // 问题日期

        /**
         * Only this adapter creates holders; the listener only receives them.
         */
        private ViewHolder() {}
    }


    /**
     * Inner class, so it reads the adapter's items, selectedPosition, consultContent and context
     * directly. onPreExecute and onPostExecute run on the UI thread, and doInBackground on the
     * executor's thread.
     */
    class ReplySubmitTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast relies on the caller passing a String[] as the parameter array, as
            // ConsultSubmitClickListener does with an empty one; sendReply does not read the
            // parameters.
            return sendReply((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleResult((String) object);
        }

        protected String sendReply(String... params) {
            String reuslt = null;
            // The endpoint is the server_url string resource followed by the fixed API path.
            String url = context.getResources().getString(R.string.server_url) + "TerminalsApi/QuestionReplay_ReSubmitQuestion";

            SharedPreferences pref = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
            // An absent user id is sent as an empty string.
            String userId = pref.getString("user_id", "");

            // The ids come from the item at selectedPosition, read on the background thread; each
            // must be present and non-null because toString is called on it.
            String doctorId = items.get(selectedPosition).get("DoctorId").toString();    // 医生ID
            String consultId = items.get(selectedPosition).get("ConsultId").toString();    // 会话ID
            String departmentId = items.get(selectedPosition).get("DepartmentId").toString(); // 科室ID

            NetworkHelper help = new NetworkHelper();
            try {
                org.json.JSONObject rq = new org.json.JSONObject();
                rq.put("UID", userId);
                rq.put("DID", doctorId);
                rq.put("CID", consultId);
                rq.put("DEPARTMENTID", departmentId);
                // TITLE and PHOTO are always sent as empty strings; only CONTENT carries the
                // user's text.
                rq.put("TITLE", "");
                rq.put("CONTENT", consultContent);
                rq.put("PHOTO", "");

                AppLog.debug("我的咨询追问地址: " + url + ", 参数: " + rq.toString());
                // If postJson or building the JSON throws, the stack trace is printed and reuslt
                // stays null, which handleResult treats as a failure.
                reuslt = help.postJson(url, rq.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("我的咨询追问JSON数据: " + reuslt);
            return reuslt;
        }

        protected void handleResult(String result) {
            // A null or blank response skips parsing and shows the failure toast.
            if (ValidateUtils.isNotBlank(result)) {
                JsonParser jsonPaser = new JsonParser();
                String r = jsonPaser.getStringWithLog(result, "data");
                // Success only when the "data" field equals "1" ignoring case; any other value,
                // such as "0", shows the failure toast.
                if (r.equalsIgnoreCase("1")) {
                    ToastUtil.showSubmitSuccess(context);
                } else {
                    ToastUtil.showSubmitFailure(context);
                }
            } else {
                ToastUtil.showSubmitFailure(context);
            }
            // Runs on every path after the toast, so the dialog shown in onPreExecute is always
            // closed once a result arrives.
            loadingDialog.dismiss();
        }
    }

}
