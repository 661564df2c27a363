/*
 * Shows a modal list of sixteen treatment projects and reports the user's choice to a
 * caller-supplied listener. The caller passes the index of the current project, and that radio
 * button is checked before any listener is attached. Picking a different button maps its view id
 * back to an index from 0 to 15 and to a matching detail table in AcupointTables, passes both to
 * the listener, and dismisses the dialog. Tapping the button that is already checked cancels the
 * dialog instead. The window is set up for full-screen display before the content view is attached
 * and the dialog is shown.
 */
package app.acupoint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import app.acupoint.AcupointTables;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjProjectDetail;

/**
 * 电子经络穴位图-选择项目
 */
public class ProjectSelectDialog {

    /**
     * Returns as soon as the dialog is shown, and the result arrives later through the listener.
     * currentProject uses the same indices the listener receives, so passing back the last
     * reported projectId preselects that choice.
     */
    public static void showProjectSelectDialog(final Activity activity, final ProjectSelectListener listener, int currentProject) {
        //加载布局
        final Dialog dialog = new Dialog(activity, R.style.transparentDialog);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // The view is inflated with no parent, so the layout params of the layout's root element
        // are not applied here, and the size comes from the window settings further down.
        View view = layoutInflater.inflate(R.layout.djm_dialog_dzjjy_project_select, null);

        // Tapping a radio button that is already checked does not change the group's selection, so
        // onCheckedChanged never fires. This click handler lets a tap on the current choice close
        // the dialog.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        };

        //选中选项
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.djm_dzjjy_phy_project_select_gp);

        // Each case checks the button for one index and gives only that button the cancel handler.
        // Every other button can still raise a checked-change event when tapped.
        switch (currentProject) {
            case 0:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_headache);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_headache).setOnClickListener(cancelListener);

                break;
            case 1:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_insomnia);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_insomnia).setOnClickListener(cancelListener);
                break;
            case 2:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_depression);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_depression).setOnClickListener(cancelListener);
                break;
            case 3:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_lumbago);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_lumbago).setOnClickListener(cancelListener);
                break;
            case 4:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_neck_pain);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_neck_pain).setOnClickListener(cancelListener);
                break;
            case 5:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_backache);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_backache).setOnClickListener(cancelListener);
                break;

            case 6:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_obesity);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_obesity).setOnClickListener(cancelListener);
                break;
            case 7:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_kidney);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_kidney).setOnClickListener(cancelListener);
                break;
            case 8:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_gastrointestinal_nursing);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_gastrointestinal_nursing).setOnClickListener(cancelListener);
                break;
            case 9:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_chronic_diarrhea);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_chronic_diarrhea).setOnClickListener(cancelListener);
                break;
            case 10:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_constipation);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_constipation).setOnClickListener(cancelListener);
                break;

            case 11:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_impotence);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_impotence).setOnClickListener(cancelListener);
                break;
            case 12:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_mastitis);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_mastitis).setOnClickListener(cancelListener);
                break;
            case 13:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_dysmenorrhea);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_dysmenorrhea).setOnClickListener(cancelListener);
                break;

            case 14:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_menstruation);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_menstruation).setOnClickListener(cancelListener);
                break;
            case 15:
                radioGroup.check(R.id.djm_dzjjy_phy_project_select_rb_enuresis);
                view.findViewById(R.id.djm_dzjjy_phy_project_select_rb_enuresis).setOnClickListener(cancelListener);
                break;

            // An index outside 0 to 15 leaves every button unchecked and attaches no cancel
            // handler, so any tap counts as a new selection.
            default:
                break;
        }

        // The listener is attached only after the preselection above, so the initial check() call
        // does not report a selection or dismiss the dialog.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (listener != null) {
                    // This maps the checked id back to the same index used in the preselection
                    // switch. For example, tapping the neck-pain button reports index 4 with
                    // AcupointTables.neckDetail. If the id matches no case, nothing is reported,
                    // but the dialog is still dismissed.
                    switch (radioGroup.getCheckedRadioButtonId()) {

                        case R.id.djm_dzjjy_phy_project_select_rb_headache:
                            listener.onProjectSelected(0, AcupointTables.headacheDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_insomnia:
                            listener.onProjectSelected(1, AcupointTables.insomniaDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_depression:
                            listener.onProjectSelected(2, AcupointTables.depressionDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_lumbago:
                            listener.onProjectSelected(3, AcupointTables.waistLegPainDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_neck_pain:
                            listener.onProjectSelected(4, AcupointTables.neckDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_backache:
                            listener.onProjectSelected(5, AcupointTables.backacheDetail);
                            break;

                        case R.id.djm_dzjjy_phy_project_select_rb_obesity:
                            listener.onProjectSelected(6, AcupointTables.obesityDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_kidney:
                            listener.onProjectSelected(7, AcupointTables.kidneyDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_gastrointestinal_nursing:
                            listener.onProjectSelected(8, AcupointTables.nursingDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_chronic_diarrhea:
                            listener.onProjectSelected(9, AcupointTables.diarrheaDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_constipation:
                            listener.onProjectSelected(10, AcupointTables.acceleratingAbsorptionDetail);
                            break;

                        case R.id.djm_dzjjy_phy_project_select_rb_impotence:
                            listener.onProjectSelected(11, AcupointTables.impotenceDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_mastitis:
                            listener.onProjectSelected(12, AcupointTables.mastitisDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_dysmenorrhea:
                            listener.onProjectSelected(13, AcupointTables.dysmenorrheaDetail);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_menstruation:
                            listener.onProjectSelected(14, AcupointTables.menstruationDetail1);
                            break;
                        case R.id.djm_dzjjy_phy_project_select_rb_enuresis:
                            listener.onProjectSelected(15, AcupointTables.infantileEnuresisDetail);
                            break;
                    }
                    // The dismiss call sits inside the null check, so with a null listener a new
                    // selection only moves the check mark and leaves the dialog open.
                    dialog.dismiss();
                }
            }
        });

        //适配全面屏的状态栏问题
        Window window = dialog.getWindow();
        //在加载dialog布局之前加入这段代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the content lay out behind the status bar while keeping the insets
            // stable, and the next two calls make the bar draw transparently over it.
            // setStatusBarColor is only available from Lollipop, which is why the version check is
            // needed.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  //使状态栏透明
            //如果 状态栏 和 虚拟键盘颜色是一致的,可以这样设置
            window.setStatusBarColor(Color.TRANSPARENT);   //状态栏颜色填充
        } else {
            // Before Lollipop the status bar cannot be recolored, so a translucent status bar is
            // used instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The window type and the full-screen flag are set on the window before it is shown, and
        // the full-screen flag hides the status bar while the dialog is visible.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A value of -1 is MATCH_PARENT, so at this point the window fills the screen in both
        // directions.
        window.setLayout(-1, -1);
        // The content view is attached after the window flags and system UI visibility are set, as
        // the comment above asks.
        dialog.setContentView(view);

        // This takes the window's current attributes, so only the width changes. The width becomes
        // a fixed 800 pixels, while the height stays MATCH_PARENT from the setLayout call above.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = 800;
        window.setAttributes(params);

        // The window attributes must be set before this call so the first frame is drawn with the
        // final size and flags.
        dialog.show();
    }

    /**
     * projectId is the index from 0 to 15, in the order of the switches above. detail is the
     * AcupointTables entry paired with that index.
     */
    public interface ProjectSelectListener {
        void onProjectSelected(int projectId, DjmDzjjProjectDetail detail);
    }
}
