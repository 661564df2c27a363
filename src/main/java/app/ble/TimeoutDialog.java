/*
 * Shows one timeout prompt at a time, tracked in the static instance field. showTimeoutDialog
 * builds and shows it only when none exists and an activity is given. The cancel button just
 * closes it, while the connect button closes it and then calls the registered
 * TimeoutConnectListener. Every close path clears instance so a later timeout can show again.
 */
package app.ble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dj.djmshare.R;

public class TimeoutDialog extends Dialog {
    public static TimeoutDialog instance;

    /**
     * Static, so a listener registered once applies to every later dialog.
     */
    private static TimeoutConnectListener connectListener;
    private Context context;
    Button connectButton;
    Button cancelButton;

    public static void setOnConnectListener(TimeoutConnectListener connectListener) {
        TimeoutDialog.connectListener = connectListener;
    }

    public TimeoutDialog(Context context) {
        super(context, R.style.transparentDialog);
        // Layout or button setup errors are printed rather than thrown, so the dialog object is
        // still created.
        try {
            this.context = context;
            setContentView(R.layout.djm_xdy_dialog_timeout);
            initButtons(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * cancel also dismisses the dialog; a null instance makes this a no-op.
     */
    public static void dismissTimeoutDialog() {
        try {
            if (instance != null){
                instance.cancel();
                instance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initButtons(final Context context) {

        cancelButton = (Button) findViewById(R.id.djm_btn_dialog_timeout_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.cancel();
                instance.dismiss();
                instance = null;
            }
        });

        connectButton = (Button) findViewById(R.id.djm_btn_dialog_timeout_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instance is cleared before the listener runs, so onConnect2 can call
                // showTimeoutDialog and get a new dialog.
                instance.cancel();
                instance.dismiss();
                instance = null;
                if (connectListener != null) {
                    connectListener.onConnect2();
                }
            }
        });
    }

    /**
     * 显示超时弹窗
     */
    public static void showTimeoutDialog(Activity context) {
        try {
            // A null activity or an already open dialog makes this call a no-op.
            if (instance == null && context != null){
                instance = new TimeoutDialog(context);
                // Any key closes the dialog, clears instance and finishes the activity, so a later
                // timeout dialog can show.
                instance.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dismissTimeoutDialog();
                        if (context != null){
                            context.finish();
                        }
                        // Returning false leaves the key event unconsumed.
                        return false;
                    }
                });
                instance.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void show() {
        super.show();
    }

    public interface TimeoutConnectListener {
        void onConnect2();
    }

}
