/*
 * Shows a transparent-styled tip dialog inflated from a layout and kept as one cached instance
 * between dismissals. getInstance creates it lazily. dismiss clears the cache, so the next call
 * builds a fresh dialog with the new context. Every button forwards its clicks to one static
 * listener, which setOnDelayedListener must set before any button is tapped.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dj.djmshare.R;

/**
 * 延迟提示对话框
 */
public class DelayedTipDialog extends Dialog {

    public TextView contentText;

    public Button connectButton;

    /**
     * At construction only the connect button and the first cancel button are visible. The second
     * cancel button and both tip texts start hidden, and callers can reveal them through these
     * public fields.
     */
    public Button cancelButton, cancel02Button;
    public TextView tip01Text, tip02Text;

    /**
     * Static, so the listener set last serves every instance, including one created later.
     */
    private static DelayedListener listener;

    public static DelayedTipDialog shownDialog;

    /**
     * Until dismiss clears it, getInstance returns this dialog and ignores the context passed in.
     */
    private static DelayedTipDialog cachedDialog;
    private Context context;

    public DelayedTipDialog(Context context) {
        super(context, R.style.transparentDialog);
        this.context = context;
        View mContentView = LayoutInflater.from(context).inflate(R.layout.djm_dialog_ls02_delayed_tip, null);
        this.setContentView(mContentView);

        connectButton = mContentView.findViewById(R.id.djm_btn_dialog_exit_tip_connect);
        cancelButton = mContentView.findViewById(R.id.djm_btn_dialog_exit_tip_cancel);
        cancel02Button = mContentView.findViewById(R.id.djm_btn_dialog_exit_tip_cancel02);
        tip01Text = mContentView.findViewById(R.id.djm_btn_dialog_exit_tip_tv01);
        tip02Text = mContentView.findViewById(R.id.djm_btn_dialog_exit_tip_tv02);
        contentText = mContentView.findViewById(R.id.djm_btn_dialog_exit_tv_content);
        connectButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        cancel02Button.setVisibility(View.GONE);
        tip01Text.setVisibility(View.GONE);
        tip02Text.setVisibility(View.GONE);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after construction still takes
                // effect, while a null listener throws here.
                listener.onConnect();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });
        cancel02Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both cancel buttons report the same onCancel event.
                listener.onCancel();
            }
        });

    }

    public static DelayedTipDialog getInstance(Context context) {
        if (cachedDialog == null) {
            synchronized (DelayedTipDialog.class) {
                if (cachedDialog == null) {
                    cachedDialog = new DelayedTipDialog(context);
                }
            }
        }

        return cachedDialog;
    }

    public void reset() {

    }

    public static void setOnDelayedListener(DelayedListener delayedListener) {
        listener = delayedListener;
    }

    public void setContent(String content) {
        this.contentText.setText(content);
    }

    @Override
    public void dismiss() {
        // Dropping the static references makes the next getInstance call inflate a new dialog.
        shownDialog = null;
        context = null;
        cachedDialog = null;
        super.dismiss();
    }

    public interface DelayedListener {
        void onConnect();

        void onCancel();
    }

}
