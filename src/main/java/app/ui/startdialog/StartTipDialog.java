/*
 * Builds a full-screen, single-button tip dialog. Builder.create inflates the start-tip layout,
 * wires its confirm button to dismiss the dialog, and installs the layout as content in the
 * transparentDialog style. The public confirmButton field is filled only during create, so it is
 * null before that call.
 */
package app.ui.startdialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dj.djmshare.R;

public class StartTipDialog extends Dialog {


    public StartTipDialog(Context context,int theme) {
        super(context, theme);
    }

    public static class Builder {

        /**
         * Must supply the layout inflater system service; create casts what it returns to
         * LayoutInflater.
         */
        public Context context;
        //正面按钮初始化
        public Button confirmButton;

       //弹窗构造器
        public Builder(Context context) {
            this.context = context;
        }

        public StartTipDialog create() {
           //创建layoutInit
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Declared final so the anonymous click listener below can capture and dismiss it.
            final StartTipDialog dialog = new StartTipDialog(context, R.style.transparentDialog);

            // 得到加载view
            View layout = inflater.inflate(R.layout.djm_jbs_dialog_start_tip, null);
           //确定按钮
            confirmButton=layout.findViewById(R.id.djm_btn_dialog_start_tip_confirm);

            // The layout must contain this button id, otherwise findViewById returns null and this
            // call throws NullPointerException.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
