/*
 * A dialog that shows a fault message, with showTrouble keeping at most one on screen through the
 * static current field. The field is cleared on dismiss and on detach from the window, so a later
 * showTrouble can open a new one. While one is showing, further calls are ignored and their
 * messages are lost.
 */
package app.trouble;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dj.djmshare.R;

public class ErrorReporter extends Dialog implements View.OnClickListener{

    private Context context;
    private TextView closeButton;
    private TextView tipText;

    public ErrorReporter(Context context, String trouble) {
        super(context, R.style.djm_xdy_settingDialog);
        this.context = context;
        setContentView(R.layout.djm_xdy_dialog_trouble);
        bindViews(context);

        tipText.setText(trouble);
    }

    private void bindViews(Context context) {
        tipText = (TextView) findViewById(R.id.tv_trouble_tip);
        closeButton = (TextView) findViewById(R.id.tv_version_close);

        closeButton.setOnClickListener(this);
    }

    public static ErrorReporter current;
    public static void showTrouble(Context context, String trouble) {
        if (current == null) {
            current = new ErrorReporter(context, trouble);
            current.show();
        }
    }

    @Override
    public void dismiss() {
        current = null;
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the field only if it still points to this dialog, so a newer dialog is not
        // forgotten.
        if (current == this) {
            current = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_version_close) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
