/*
 * Shows one exit confirmation dialog at a time, tracked in the static instance field. The two show
 * methods build and show a new dialog only while instance is null, and every close path sets it
 * back to null so a later call can build again. The cancel button only closes the dialog, while
 * the other button also finishes the activity that was passed in. Each construction rebinds the
 * static view fields, so they point at the views of the most recently built dialog.
 */
package app.ble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.LogUtil;

import com.dj.djmshare.R;

/**
 * Describe: 退出应用弹框
 */
public class ExitTipDialog extends Dialog {
    /**
     * The dialog currently shown through the show methods, or null when none is; the click and key
     * handlers clear it after closing.
     */
    public static ExitTipDialog instance;

    /**
     * Static so showExitTip can set texts right after construction; every new dialog overwrites
     * these.
     */
    public static TextView titleView;
    public static TextView contentView;
    public static Button connectButton;
    public static Button cancelButton;

    private static ExitConnectListener connectListener;
    private Context context;

    public ExitTipDialog(Context context) {
        super(context, R.style.transparentDialog);
        this.context = context;
        setContentView(R.layout.djm_dialog_exit_tip);
        initButtons(context);

    }

    public static void setOnConnectListener(ExitConnectListener connectListener) {
        ExitTipDialog.connectListener = connectListener;
    }

    /**
     * Cancels, dismisses and clears instance, and is a no-op when instance is null; any exception
     * is printed and swallowed.
     */
    public static void dismissCurrent() {
        try {
            if (instance != null) {
                instance.cancel();
                instance.dismiss();
                instance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initButtons(final Context context) {
        titleView = (TextView) findViewById(R.id.djm_btn_dialog_exit_tv_title);
        contentView = (TextView) findViewById(R.id.djm_btn_dialog_exit_tv_content);

        cancelButton = (Button) findViewById(R.id.djm_btn_dialog_exit_tip_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.cancel();
                instance.dismiss();
                instance = null;
            }
        });


        connectButton = (Button) findViewById(R.id.djm_btn_dialog_exit_tip_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed and cleared before the activity finishes. The cast requires
                // the context given to the constructor to be an Activity.
                instance.cancel();
                instance.dismiss();
                instance = null;

                ((Activity) context).finish();

            }
        });
    }

    /**
     * 显示dialog
     */
    public static void showExitTip(Activity context) {
        // A call made while a dialog is shown only logs and returns, so repeated requests never
        // stack dialogs.
        if (instance == null) {
            LogUtil.infoDetail("test", "-------null---");
            instance = new ExitTipDialog(context);
            try {
                // The static fields were just bound to this dialog's views by the constructor; a
                // failure here is printed and the dialog still shows.
                titleView.setText(R.string.djm_tips);
                contentView.setText(R.string.Do_you_want_to_quit);
                cancelButton.setText(R.string.djm_cancel);
                connectButton.setText(R.string.Exit);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any key event closes and clears the dialog; returning false leaves the event
            // unconsumed, so the dialog's default key handling still runs.
            instance.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    instance.dismiss();
                    instance = null;
                    return false;
                }
            });
            instance.show();
        } else {
            LogUtil.infoDetail("test", "-------不为空---");
        }
    }

    /**
     * 显示dialog
     */
    public static void showExitTipWithMessage(Activity context, String message) {
        if (instance == null) {
            LogUtil.infoDetail("test", "-------null---");
            // This constructor fills only the content text; the title and button texts keep
            // whatever the layout supplies.
            instance = new ExitTipDialog(context, message);
            instance.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    instance.dismiss();
                    instance = null;
                    return false;
                }
            });
            instance.show();
        } else {
            LogUtil.infoDetail("test", "-------不为空---");
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface ExitConnectListener {
    }


    public ExitTipDialog(Context context, String message) {
        super(context, R.style.transparentDialog);
        this.context = context;
        setContentView(R.layout.djm_dialog_exit_tip);
        initButtons(context);
        // Same view id that initButtons already stored in the static contentView.
        TextView contentView = findViewById(R.id.djm_btn_dialog_exit_tv_content);
        contentView.setText(message);
    }
}
