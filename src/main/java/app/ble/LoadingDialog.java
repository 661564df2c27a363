/*
 * Shows one loading dialog with a spinning image, kept in the static dialog field so a show call
 * made while one exists does nothing. showLoading builds a dialog that any key closes together
 * with the activity. showLoadingWithMessage adds a text and makes the dialog non-cancelable, so
 * only dismissLoading closes it. dismissLoading clears the field so the next show builds a fresh
 * dialog, and each method prints and swallows exceptions.
 */
package app.ble;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.LogUtil;

import com.dj.djmshare.R;

public class LoadingDialog {

    /**
     * Null whenever no loading dialog is open; every show method checks it before building.
     */
    private static Dialog dialog ;
    public static ImageView imageView;

    private static Animation rotateAnimation;

    public static void dismissLoading(){
        try {
            // Null means nothing is shown, so the call does nothing.
            if (dialog != null){
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showLoading(Activity context){
        try {
            if (dialog == null){
                dialog = new Dialog(context, R.style.transparentDialog);
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.djm_xdy_dialog_load_progress,null);
                // One full turn about the image centre (pivot at 0.5 of its own width and height)
                // every 1000 ms. The linear interpolator keeps the speed constant, and the turn
                // repeats without end.
                rotateAnimation = new RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF ,0.5f);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                imageView = (ImageView)view.findViewById(R.id.iv_load_image);
                imageView.setAnimation(rotateAnimation);
                // Any key press, including back, closes and clears the dialog and finishes the
                // calling activity.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        LogUtil.infoDetail("test", "onkey-----------------");
                        dismissLoading();
                        if (context != null){
                            context.finish();
                        }
                        // Returning false leaves the key event unconsumed.
                        return false;
                    }
                });
                dialog.setContentView(view);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLoadingWithMessage(Activity context, String message){
        try {
            if (dialog == null){
                dialog = new Dialog(context, R.style.transparentDialog);
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.djm_xdy_dialog_load_progress,null);
                // The message goes into the layout's text view before the dialog is shown.
                TextView textView = (TextView) view.findViewById(R.id.tv_load_content);
                textView.setText(message);
                rotateAnimation = new RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                imageView = (ImageView)view.findViewById(R.id.iv_load_image);
                imageView.setAnimation(rotateAnimation);
                // With no key listener and cancelable turned off, back presses and outside touches
                // leave the dialog open.
                dialog.setCancelable(false);
                dialog.setContentView(view);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
