/*
 * Builds one dialog from a layout with a single text line, and hands it back labelled for logging
 * in, loading or uploading.
 */
package com.beltano.txpd.user.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beltano.txpd.user.R;

/**
 * @explain: 弹框帮助类
 */
public class ProgressDialogHelper {
    private Context context;
    private View dialogView;
    private TextView tvDialogValue;
    private Dialog dialog;

    public ProgressDialogHelper(Context context) {
        super();
        if (this.context == null) {
            this.context = context;
            dialogView = View.inflate(this.context, R.layout.progress_dialog_view, null);
            tvDialogValue = dialogView.findViewById(R.id.tvDialogValue);
            dialog = new Dialog(this.context, R.style.viewDialog);
            // Neither the back key nor a touch outside closes the dialog, so the caller must
            // dismiss it.
            dialog.setCancelable(false);//返回键关闭
            dialog.setCanceledOnTouchOutside(false);//点外关闭
        }
    }

    /**
     * Each show method only sets the label and content view, and the caller must still call
     * show(). All of them share one dialog, so a later call relabels it.
     */
    public Dialog showLoginDialog() {
        tvDialogValue.setText("正在登录...");
        dialog.setContentView(dialogView);
        return dialog;
    }

    public Dialog showLoadingDialog() {
        tvDialogValue.setText("正在加载...");
        dialog.setContentView(dialogView);
        return dialog;
    }

    public Dialog showUploadDialog() {
        tvDialogValue.setText("正在上传数据...");
        dialog.setContentView(dialogView);
        return dialog;
    }

    public Dialog createDialog() { return showLoadingDialog(); }
}
