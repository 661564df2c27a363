/*
 * Shows one acupoint's details in a fullscreen dialog and can hand that acupoint back to whoever
 * started the activity. showAcupointDetail inflates the layout and stores the acupoint and image
 * view in static fields. It resolves the title, name and experience text from string resource ids
 * carried by the acupoint, checks and shows the acupoint's own checkbox, then picks the body
 * picture with setPhyPic. The cancel button only closes the dialog, while the start button returns
 * the acupoint with RESULT_OK and finishes the activity.
 */
package app.acupoint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.acupoint.AcupointPhoto;

import com.dj.djmshare.R;

/**
 * Static holder for an acupoint detail popup. The image view, acupoint and checkbox live in static
 * fields, so opening a second dialog overwrites the state the first one's listeners read.
 */
public class AcupointDetailDialog {
    //穴位图片
    private static ImageView acupointImage;

    /**
     * Set on each showAcupointDetail call. The start button's listener reads it when clicked, not
     * when it was created.
     */
    static AcupointPhoto acupoint;
    /**
     * Checkbox of the most recent dialog, found by the acupoint's getZwlz_dialog_id(). Every call
     * checks it and makes it visible, so the point being described is always marked on the
     * picture.
     */
    static CheckBox checkbox_;

    /**
     * Never assigned in this class. The dialog shown is a local Dialog, not this popup.
     */
    public static PopupWindow popupWindow;

    //显示穴位图片
    private static void setPhyPic(int imgPosition) {
        // Only indices 1 to 6 have a picture. Any other value leaves the image view showing
        // whatever the layout set.
        switch (imgPosition) {

            // Uses the same index-to-drawable mapping as the body pictures in AcupointHintsDialog,
            // so index 3, for example, shows djm_dzjjy_phy_pic_3 in both dialogs.
            case 1:
                acupointImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_1);
                break;
            case 2:
                acupointImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_2);
                break;
            case 3:
                acupointImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_3);
                break;
            case 4:
                acupointImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_4);
                break;
            case 5:
                acupointImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_5);
                break;
            case 6:
                acupointImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_6);
                break;
        }
    }

    /**
     * 穴位详情提示弹窗
     */
    public static void showAcupointDetail(final Activity activity, AcupointPhoto expAcupoint) {
        //加载布局
        final Dialog dialog = new Dialog(activity, R.style.transparentDialog);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the root's own layout params are not applied. The window
        // size is set explicitly with setLayout further down.
        View view = layoutInflater.inflate(R.layout.djm_dialog_dzjjy_acupoint_detail, null);

        //获取图片
        acupointImage = (ImageView) view.findViewById(R.id.djm_dzjjy_zwlz_dialog_phy_acupoint_iv_acupoint);
        //获取TextView
        TextView tvAcupointTitle = (TextView) view.findViewById(R.id.djm_dzjjy_Acupoint_Hints_tv_title);
        TextView tvAcupointName = (TextView) view.findViewById(R.id.djm_tv_zwlz_dialog_dzzj_two);
        TextView tvExperience_Application = (TextView) view.findViewById(R.id.djm_tv_zwlz_dialog_dzzj_four);
        TextView tvStart_Cure = (TextView) view.findViewById(R.id.djm_tv_zwlz_dialog_dzzj_start_cure);

        // Must be assigned before the title, checkbox and picture lookups below, because they all
        // read the static field.
        acupoint = expAcupoint;

        // getAcupoint_name() is used as a string resource id. A value that is not a valid id
        // throws Resources.NotFoundException.
        tvAcupointTitle.setText(activity.getResources().getString(acupoint.getAcupoint_name()) + "-" + activity.getResources().getString(R.string.acupoint_details));

        // The checkbox is looked up by an id taken from the acupoint. If that id is not in this
        // layout, findViewById returns null and the next line throws.
        checkbox_ = (CheckBox) view.findViewById(acupoint.getZwlz_dialog_id());

        // Nothing in this dialog unchecks it, and the start button returns the stored acupoint
        // whatever the checkbox state is.
        checkbox_.setChecked(true);
        checkbox_.setVisibility(View.VISIBLE);

        //显示穴位名称
        tvAcupointName.setText(acupoint.getAcupoint_selection());
        //显示经验应用
        tvExperience_Application.setText(acupoint.getExperience_application());

        TextView tvBtnCancel = (TextView) view.findViewById(R.id.djm_dzjjy_Acupoint_Hints_tv_cancel);

        // cancel() closes the dialog without setting a result, so the activity stays open and its
        // caller receives nothing from this path.
        tvBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        tvStart_Cure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked acupoint goes back to the caller through the activity's own launching
                // intent under "codedContent". The activity then finishes, so this dialog only
                // makes sense in an activity started for a result.
                dialog.dismiss();
                // Reusing the launching intent means any extras it already carried go back to the
                // caller as well. putExtra accepts the acupoint because AcupointPhoto matches one
                // of Intent's Parcelable or Serializable overloads.
                Intent intent = activity.getIntent();
                intent.putExtra("codedContent", acupoint);
                activity.setResult(Activity.RESULT_OK, intent);
                // setResult runs before finish so that the result is delivered when the activity
                // closes.
                activity.finish();
            }
        });
        // Called after acupointImage is bound above, otherwise setPhyPic would write to a view
        // from an earlier dialog.
        setPhyPic(acupoint.getImg_index());

        Window window = dialog.getWindow();
        //在加载dialog布局之前加入这段代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, content is laid out behind a transparent status bar. Older
            // versions use a translucent status bar instead.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  //使状态栏透明
            //如果 状态栏 和 虚拟键盘颜色是一致的,可以这样设置
            window.setStatusBarColor(Color.TRANSPARENT);   //状态栏颜色填充
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // A panel window type with FLAG_FULLSCREEN and MATCH_PARENT size (-1) makes the dialog
        // cover the whole activity window, status bar area included.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(-1, -1);
        // The content view is set after the window flags. Several window features only apply if
        // they are set before the decor is installed.
        dialog.setContentView(view);
        // Shown last so the dialog appears with its content, listeners and picture already in
        // place.
        dialog.show();
    }
}
