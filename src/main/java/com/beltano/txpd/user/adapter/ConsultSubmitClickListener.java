/*
 * Handles a click on the submit control of one consultation row in MineConsultAdapter. It copies
 * the row's input text into the adapter, and if that text is not blank and a network is available
 * it hides the row's question layout, records the row's position on the adapter and starts the
 * adapter's ReplySubmitTask; otherwise it shows a toast.
 */
package com.beltano.txpd.user.adapter;

import android.os.AsyncTask;
import android.view.View;

import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ValidateUtils;

class ConsultSubmitClickListener implements View.OnClickListener {
    final MineConsultAdapter owner;
    final MineConsultAdapter.ViewHolder holder;
    final int position;

    ConsultSubmitClickListener(MineConsultAdapter outer, MineConsultAdapter.ViewHolder holder2, int position) {
        owner = outer;
        holder = holder2;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // 提交内容
        owner.consultContent = holder.replyInput.getText().toString();
        if (ValidateUtils.isNotBlank(owner.consultContent)) {
            if (NetworkHelper.isNetworkAvailable(owner.context)) {
                holder.questionLayout.setVisibility(View.GONE);
                // ReplySubmitTask takes no usable parameters and reads consultContent and
                // selectedPosition from the adapter, so both are set before it starts.
                owner.selectedPosition = position;
                // The empty String[] becomes the task's parameter array, which doInBackground
                // casts back to String[].
                owner.new ReplySubmitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                ToastUtil.showNoNetwork(owner.context);
            }
        } else {
            ToastUtil.showToast(owner.context, "请先输入咨询内容");
        }
    }
}
