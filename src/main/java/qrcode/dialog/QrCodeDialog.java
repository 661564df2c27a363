/*
 * Builds a dialog that shows the stored device_id as a 280 by 280 QR code generated by ScanUtil,
 * with a button that dismisses it. build() inflates the layout, wires the dismiss button and the
 * image, and then sets the layout as the dialog's content. The Builder's public view fields are
 * filled only once build() has run. If the stored id is empty, or bitmap generation throws, the
 * dialog is still returned, and the image view keeps whatever the layout gives it.
 */
package qrcode.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScanBase;

/**
 * Dialog showing the stored device id as a QR code.
 */
public class QrCodeDialog extends Dialog {
    public QrCodeDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public static class Builder {
        private Activity activity;
        /**
         * Both view fields are null until build() assigns them, and each call to build() replaces
         * them.
         */
        public ImageButton deleteButton;
        public ImageView qrImageView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public QrCodeDialog build() {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is declared final so that the click listener below can dismiss it.
            final QrCodeDialog dialog = new QrCodeDialog(activity,
                    R.style.djm_qr_code_dialog);
            View layout = inflater.inflate(R.layout.djm_jbs_dialog_qr_code, null);
            qrImageView = layout.findViewById(R.id.djm_jbs_iv_device_id_qr_code_image);

            deleteButton = (ImageButton) layout.findViewById(R.id.djm_jbs_ib_device_id_qr_code_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //生成二维码
            Bitmap qrcodeBitmap = null;
            String deviceId = PrefsHelper.getString2("device_id");
            try {
                // TextUtils.isEmpty treats both null and "" as empty, so no bitmap is built for
                // either.
                if (!TextUtils.isEmpty(deviceId)) {
                    qrcodeBitmap = ScanUtil.buildBitmap(deviceId, HmsScanBase.QRCODE_SCAN_TYPE, 280, 280, null);
                    qrImageView.setImageBitmap(qrcodeBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));


            // This call replaces the content added above, so the dialog ends up showing this
            // layout without the WRAP_CONTENT parameters.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
