/*
 * Shows the discovery screen: a title bar and three rows, each opening another activity.
 * BaseFragment drives setup: createView inflates the layout, initViews sets the title, initData
 * finds the rows, initListeners sends their clicks here, and initLogic stores the host activity as
 * context. onClick then maps the clicked row to its activity.
 */
package com.beltano.txpd.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.activity.DrugsLibraryListActivity;
import com.beltano.txpd.user.activity.SelfDiagnosisSelectActivity;
import com.beltano.txpd.user.activity.SelfDiagnosticsMainActivity;
import com.beltano.txpd.user.common.StatusBarUtil;

public class DiscoveryFragment extends BaseFragment implements OnClickListener {
    private TextView titleLeftText, titleText;
    private LinearLayout titleLeftLayout;
    private RelativeLayout selfDiagnosisLayout, diseaseLayout, drugLayout;
    private View view;
    private Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each branch passes its own fixed "activity_intent_data_id" (30, 31 or 32) to its target
        // activity; any other id does nothing.
        Intent intent;
        switch (v.getId()) {
            case R.id.rlSelfDiagnosisSelf:
                intent = new Intent(context, SelfDiagnosticsMainActivity.class);
                intent.putExtra("activity_intent_data_id", 30);
                startActivity(intent);
                break;
            case R.id.rlSelfDiagnosisDisease:
                intent = new Intent(context, SelfDiagnosisSelectActivity.class);
                intent.putExtra("activity_intent_data_id", 31);
                startActivity(intent);
                break;
            case R.id.rlSelfDiagnosisDrug:
                intent = new Intent(context, DrugsLibraryListActivity.class);
                intent.putExtra("activity_intent_data_id", 32);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // The hooks look up children through this field rather than rootView; after onCreateView
        // both hold the same view.
        view = inflater.inflate(R.layout.fragment_discovery, null);
        if (Build.VERSION.SDK_INT >= 19) {
            // 标题栏下移，为状态栏留出空间
            LinearLayout title = (LinearLayout) view.findViewById(R.id.title);
            // setPadding replaces all four paddings, so on API 19 and above the title's left,
            // right and bottom padding become 0 and its top becomes the status bar height.
            title.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);

        }
        return view;
    }
    @Override
    public void initViews() {
        titleLeftLayout = (LinearLayout) view.findViewById(R.id.llTitleLeft);
        titleLeftText = (TextView) view.findViewById(R.id.tvTitleLeft);
        titleText = (TextView) view.findViewById(R.id.tvTitleName);
        titleText.setText("智能导诊");
    }

    @Override
    public void initData() {
        selfDiagnosisLayout = (RelativeLayout) view.findViewById(R.id.rlSelfDiagnosisSelf);
        diseaseLayout = (RelativeLayout) view.findViewById(R.id.rlSelfDiagnosisDisease);
        drugLayout = (RelativeLayout) view.findViewById(R.id.rlSelfDiagnosisDrug);
    }

    @Override
    public void initListeners() {
        // Only the three rows are registered, so they are the only views whose clicks reach
        // onClick.
        selfDiagnosisLayout.setOnClickListener(this);
        diseaseLayout.setOnClickListener(this);
        drugLayout.setOnClickListener(this);
    }

    @Override
    public void initLogic() {
        // Set in the last hook, so context is null while the earlier hooks run; clicks arrive only
        // after setup, so onClick sees it set.
        context = getActivity();
    }

}
