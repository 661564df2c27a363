/*
 * Shows the APK update prompt and reports OK taps to a static OnUpdateListener as 0x01 or 0x02,
 * chosen by the button's current text. getInstance lazily builds one shared dialog, while
 * showDialog replaces a separate netDialog with a fresh one. dismiss clears both handles and the
 * context, so the next getInstance builds a new dialog.
 */
package com.dj.djmshare.update;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dj.djmshare.R;

/**
 * apk更新界面
 */

public class UpdateAppDialog extends Dialog implements View.OnClickListener {
    private static UpdateAppDialog instance = null;
    int action = 0x00;
    private TextView tv_ok, tv_cancel, tv_content;
    /**
     * Static, so one listener serves every dialog of this class. setOnUpdateListener must run
     * before OK is tapped, because onClick calls the listener directly.
     */
    private static OnUpdateListener mListener;
    public static UpdateAppDialog netDialog;
    private Context context;

    public UpdateAppDialog(Context context) {
        super(context, R.style.transparentDialog);
        this.context = context;
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_update_app, null));
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * 清除 dialog
     */
    public static void clearDialog() {
        netDialog = null;
    }

    /**
     * 获取实例instance
     */
    public static UpdateAppDialog getInstance(Context context) {
        if (null == instance) {
            synchronized (UpdateAppDialog.class) {
                if (null == instance) {
                    instance = new UpdateAppDialog(context);
                }
            }
        }
        return instance;
    }

    /**
     * 消失 dialog
     */
    public static void myDismiss() {
        if (netDialog != null) {
            if (netDialog.isShowing()) {
                netDialog.dismiss();
            }
            netDialog = null;
        }
    }

    public static void setOnUpdateListener(OnUpdateListener mListener) {
        UpdateAppDialog.mListener = mListener;
    }

    /**
     * 显示 dialog
     *
     * @param isShow  控制 dialog 是否显示到界面
     */
    public static void showDialog(Context context, boolean isShow) {
        if (isShow) {
            myDismiss();
            if (netDialog == null) {
                netDialog = new UpdateAppDialog(context);
                netDialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        netDialog = null;
        context = null;
        instance = null;
        super.dismiss();
    }

    /**
     * 点击 dialog 上的按钮
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == tv_ok.getId()) {
            // Cancel is hidden on the first OK tap, so once a download starts the dialog can no
            // longer be closed with that button.
            tv_cancel.setVisibility(View.GONE);
            // The action is chosen by the OK button's current text, which setContent rewrites.
            // While it shows progress text, neither branch matches and the tap does nothing.
            if (tv_ok.getText().equals(context.getResources().getString(R.string.ok))) {
                mListener.notifyUpdate(0x01);
            } else if (tv_ok.getText().equals(context.getResources().getString(R.string.strUpgradeDialogInstallBtn))) {
                mListener.notifyUpdate(0x02);
            }
        } else if (v.getId() == tv_cancel.getId()) {
            dismiss();
        }
    }

    public void setContent(String message) {
        // Writes to the OK button, not tv_content, so progress and the install label appear on the
        // button itself.
        tv_ok.setText(message);
    }

    public interface OnUpdateListener {
        void notifyUpdate(int which);
    }
}
