/*
 * Builds a full-screen two-button tip dialog from the water-tip layout in the transparentDialog
 * style, using the same button ids as ConfirmDialog. Builder.create inflates the layout, stores
 * both buttons in the public fields and makes cancel dismiss the dialog. The confirm button gets
 * no listener here and is reachable through confirmButton after create returns. Both fields stay
 * null until create runs.
 */
package app.ui.tipdialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dj.djmshare.R;

public class ConfirmDialog2 extends Dialog {


    public ConfirmDialog2(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        public Context context;
        //正面按钮初始化
        public Button confirmButton;
        //负面按钮初始化
        public Button cancelButton;

        //弹窗构造器
        public Builder(Context context) {
            this.context = context;
        }

        public ConfirmDialog2 create() {
            //创建layoutInit
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Declared final so the cancel listener below can capture and dismiss it.
            final ConfirmDialog2 dialog = new ConfirmDialog2(context, R.style.transparentDialog);

            // 得到加载view
            View layout = inflater.inflate(R.layout.djm_dialog_x03_water_tip, null);
            confirmButton = layout.findViewById(R.id.djm_btn_dialog_start_tip_confirm);
            // The water-tip layout must define this id; a null result makes the setOnClickListener
            // call below throw NullPointerException.
            cancelButton = layout.findViewById(R.id.djm_btn_dialog_exit_tip_cancel);

            //负面按钮监听事件
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // 将自定义Dialog布局设置进去
            dialog.addContentView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
