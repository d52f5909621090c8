/*
 * Shows questions related to the symptom name stored in UserSession, and lets the user collapse a
 * symptom chooser or open the doctor and question lists. Initialization binds three adapters to
 * empty lists. If a network connection exists, SymptomLoadTask then posts the symptom name and
 * appends the returned questions to questionData on the main thread. Adapter and view names cross
 * over: questionListAdapter backs the symptomList view with symptomListData, while
 * symptomListAdapter backs the questionList view with questionData, which is where loaded
 * questions go. The confirm text and the down arrow switch the chooser between a collapsed and an
 * expanded state.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.SelfDiagnosisConsultAdapter;
import com.beltano.txpd.user.adapter.SelfDiagnosisRecyclerAdapter;
import com.beltano.txpd.user.adapter.SelfDiagnosisResultAdapter;
import com.beltano.txpd.user.columns.QuestionColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfDiagnosisSelfDetailActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private LinearLayout titleLeftLayout, consultLayout;
    private TextView titleLeftText, titleNameText, confirmText, nameText;
    private ImageView downArrow;
    /**
     * questionData is the only list the load below fills; recyclerData and symptomListData keep
     * the empty lists created in initData.
     */
    private List<Map<String, Object>> recyclerData, symptomListData, questionData;
    private SelfDiagnosisResultAdapter questionListAdapter;
    private SelfDiagnosisConsultAdapter symptomListAdapter;
    // 症状名称
    private SelfDiagnosisRecyclerAdapter symptomRecyclerAdapter;
    private Dialog loadingDialog;
    private RecyclerView symptomRecycler;
    private ListView symptomList, questionList;
    private RelativeLayout questionMoreLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_self_diagnosis_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {

        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);

        titleLeftText.setText("返回");
        titleNameText.setText("症状名称");

    }

    @Override
    public void initView() {
        consultLayout = (LinearLayout) findViewById(R.id.llSelfDiagnosisConsult);
        nameText = (TextView) findViewById(R.id.tvSelfDiagnosisName);
        confirmText = (TextView) findViewById(R.id.tvSelfDiagnosisConfirm);
        downArrow = (ImageView) findViewById(R.id.tvSelfDiagnosisDown);
        // 症状名称
        symptomRecycler = (RecyclerView) findViewById(R.id.rvSelfDiagnosis);
        symptomList = (ListView) findViewById(R.id.lvSelfDiagnosis);
        questionList = (ListView) findViewById(R.id.lvSelfDiagnosisQuestion);

        questionMoreLayout = (RelativeLayout) findViewById(R.id.rlSelfDiagnosisRuestionMore);
    }

    @Override
    public void initListener() {

        titleLeftLayout.setOnClickListener(this);
        consultLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        downArrow.setOnClickListener(this);
        questionMoreLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        context = this;

        recyclerData = new ArrayList<Map<String, Object>>();
        symptomListData = new ArrayList<Map<String, Object>>();
        questionData = new ArrayList<Map<String, Object>>();
        symptomRecyclerAdapter = new SelfDiagnosisRecyclerAdapter(context);
        questionListAdapter = new SelfDiagnosisResultAdapter(context);
        symptomListAdapter = new SelfDiagnosisConsultAdapter(context);

        loadingDialog = new ProgressDialogHelper(context).createDialog();
        symptomRecyclerAdapter.setItems(recyclerData);
        // Each adapter is given its own list object. The load task later appends to questionData
        // in place and passes that same list to symptomListAdapter again.
        questionListAdapter.setItems(symptomListData);
        symptomListAdapter.setItems(questionData);
        symptomList.setAdapter(questionListAdapter);
        questionList.setAdapter(symptomListAdapter);
        symptomRecycler.setAdapter(symptomRecyclerAdapter);

        // With no connection a toast is shown and the task never starts, so the question list
        // stays empty and the dialog is never shown.
        if (NetworkHelper.isNetworkConnected(context)) {
            new SymptomLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtil.showNetworkError(context);
        }
        // These listeners are attached after the task is started. That is still in time, because
        // the task's onPostExecute runs on the main thread only after initData returns, so no
        // loaded item can be clicked before the listeners exist.
        symptomList.setOnItemClickListener(new SymptomItemClickListener(this));
        questionList.setOnItemClickListener(new QuestionItemClickListener(this));
        symptomRecyclerAdapter.setItemClickListener(new SymptomSelectListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llSelfDiagnosisConsult:
                Intent intent = new Intent();
                //intent并标记disease,查询疾病对应的医生信息
                intent.putExtra("activity_intent_data_id", "疾病对应的医生列表");
                intent.setClass(context, DoctorListActivity.class);
                startActivity(intent);
                break;
            // Collapses the symptom chooser: the confirm text and the recycler hide and the down
            // arrow appears. The down-arrow case reverses these visibility changes but leaves
            // nameText with the text set here.
            case R.id.tvSelfDiagnosisConfirm:
                //选中确定的症状名称
                nameText.setText("选择确定");
                //隐藏文字"确定"
                confirmText.setVisibility(View.GONE);
                //向下箭头显示
                downArrow.setVisibility(View.VISIBLE);
                //症状名称隐藏
                symptomRecycler.setVisibility(View.GONE);
                break;
            //向下箭头隐藏
            case R.id.tvSelfDiagnosisDown:
                // Restores the expanded state, the inverse of the confirm case. After either
                // click, exactly one of the confirm text and the down arrow is visible.
                confirmText.setVisibility(View.VISIBLE);
                downArrow.setVisibility(View.GONE);
                symptomRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.rlSelfDiagnosisRuestionMore:
                Intent more = new Intent(context, SelfDiagnosisConsultListActivity.class);
                // Passes the int 30 under activity_intent_data_id, the same key
                // SelfDiagnosisSelectActivity reads with getIntExtra.
                more.putExtra("activity_intent_data_id", 30);
                startActivity(more);
                break;
        }
    }

    private class SymptomLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String[] parmas) {
            String json = null;
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/QuestionReplay_GetDiseaseQuestionList";
            //加载症状名称字符串
            String name = UserSession.getSymptomName();
            NetworkHelper networkHelper = new NetworkHelper();
            JSONObject object;
            try {
                object = new JSONObject();
                object.put("Name", name);
                object.put("pageNumber", 1);
                // Only the first page, of at most 8 questions, is requested; this activity never
                // fetches a later page.
                object.put("pageSize", 8);

                AppLog.debug("相关问题地址: " + url + ", 参数: " + object.toString());
                // An IOException or JSONException leaves json null, which onPostExecute handles as
                // a load failure.
                json = networkHelper.post(url, object.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("相关问题JSON数据: " + json);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (ValidateUtils.isNotBlank(json)) {
                List<Map<String, Object>> rows = new JsonParser().parseList(json, null, "data",
                        QuestionColumns.consultColumns, QuestionColumns.consultListColumns);
                if (ValidateUtils.isNotEmptyList(rows)) {
                    // Rows are appended to questionData rather than replacing it, so a second run
                    // of the task would add to the questions already shown.
                    for (int i = 0; i < rows.size(); i++) {
                        Map<String, Object> map = rows.get(i);
                        questionData.add(map);
                    }
                    // Passing questionData again gives the adapter the list that now holds the
                    // appended rows.
                    symptomListAdapter.setItems(questionData);
                } else {
                    AppLog.debug("相关问题json数据解析错误");
                    ToastUtil.showLoadFailed(context);
                }
            } else {
                ToastUtil.showLoadFailed(context);
            }
            // Dismissed on success and on both failure paths, matching the show in onPreExecute.
            loadingDialog.dismiss();
        }

    }

}
