/*
 * build creates the dialog with the transparent theme and leaves the inflated ImageView in the
 * builder's public field for the caller to load.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dj.djmshare.R;

/**
 * Advert qr dialog: one ImageView that the caller loads after build(); a touch outside closes it.
 */
public class QrDialogs extends Dialog {

    public QrDialogs(Activity activity, int theme) {
        super(activity, theme);
    }

    public static class Builder {
        public Activity activity;
        /**
         * Stays null before build; a second build points it at the newer dialog.
         */
        public ImageView imageView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public QrDialogs build() {
            final QrDialogs dialog = new QrDialogs(activity, R.style.transparentDialog);
            // Inflated with no parent, then set as the whole content view.
            View layout = LayoutInflater.from(activity).inflate(R.layout.djm_dialog_advert_qr, null);
            imageView = layout.findViewById(R.id.djm_dialog_advert_qr_iv);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
