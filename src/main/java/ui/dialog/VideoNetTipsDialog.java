/*
 * Shows a two-button tips dialog with optional text: cancel just closes it, while confirm runs the
 * supplied callback first and then closes it. Each call to show inflates and displays a new Dialog
 * from R.layout.djm_dialog_video_net_tips, so nothing is shared between calls.
 */
package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dj.djmshare.R;

/**
 * Describe:  视频网络提示弹框
 */
public class VideoNetTipsDialog {
    /**
     * 确认按钮回调
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * @param activity
     * @param confirmListener            确认按钮回调接口
     * @param contentText            弹框文字
     */
    public static void show(Activity activity, final ConfirmListener confirmListener, String contentText) {
        // 创建自定义样式dialog
        final Dialog dialog = new Dialog(activity, R.style.transparentDialog);
        View dieView = LayoutInflater.from(activity).inflate(R.layout.djm_dialog_video_net_tips, null);
        TextView content = (TextView) dieView.findViewById(R.id.djm_dialog_video_tips_tv_content);
        // A null text leaves whatever the layout defines in the content view.
        if (contentText != null) {
            content.setText(contentText);
        }
        Button cancelButton = (Button) dieView.findViewById(R.id.djm_net_dialog_video_btn_cancel);
        Button confirmButton = (Button) dieView.findViewById(R.id.djm_net_dialog_video_btn_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener is allowed, and confirm then only closes the dialog; the
                // callback runs before cancel, so it executes while the dialog is still showing.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dialog.cancel();
            }
        });
        dialog.setContentView(dieView);
        dialog.show();
    }
}
