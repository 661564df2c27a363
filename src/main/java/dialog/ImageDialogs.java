/*
 * Builder.build makes the dialog with the transparent theme and keeps the inflated ImageView in
 * the builder's public field for the caller to fill.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dj.djmshare.R;

/**
 * Advert image dialog: one ImageView that the caller loads after build(); a touch outside closes it.
 */
public class ImageDialogs extends Dialog {

    public ImageDialogs(Activity activity, int theme) {
        super(activity, theme);
    }

    public static class Builder {
        public Activity activity;
        /**
         * Null until build runs; each build replaces it with the new dialog's view.
         */
        public ImageView imageView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public ImageDialogs build() {
            final ImageDialogs dialog = new ImageDialogs(activity, R.style.transparentDialog);
            // Inflated without a parent, so the root's layout attributes are not applied against a
            // container.
            View layout = LayoutInflater.from(activity).inflate(R.layout.djm_dialog_advert_image, null);
            imageView = layout.findViewById(R.id.djm_dialog_advert_image_iv);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
