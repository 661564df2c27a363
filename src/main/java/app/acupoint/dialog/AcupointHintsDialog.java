/*
 * Walks the user through a treatment plan's acupoints in a fullscreen dialog, one plan item at a
 * time, over a body picture with labelled checkboxes. showAcupointHints starts at plan index pos
 * and sets imgIndex from that item's image position. It then shows the matching picture and fills
 * the text area according to type (0 plan, 1 acupoint map, 2 symptom outline) and status, where -2
 * reduces the dialog to little more than the picture. markSelectedPoints labels every plan point
 * on that picture A1 to A5 or B1 onward, and the point at the current position is checked. The
 * arrow listeners move position and repeat clearCheckBoxes, set imgIndex, showPhyImage,
 * markSelectedPoints, then refresh the name and experience text, all through static fields owned
 * by the dialog opened last.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.acupoint.AcupointPhoto;
import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjProjectDetail;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzzjyAcupointItem;

/**
 * 取穴提示
 */
public class AcupointHintsDialog {
    //人体穴位图片
    private static ImageView phyImage;
    //右箭头
    private static ImageView rightArrow;
    //左箭头
    private static ImageView leftArrow;
    //图片顺序
    private static int position;
    //图片引索
    private static int imgIndex;

    /**
     * Shared by the arrow listeners of the latest dialog. A new showAcupointHints call replaces it
     * for every open dialog.
     */
    static DjmDzjjProjectDetail projectDetail;


    //删除已选穴位
    private static void clearCheckBoxes(View view, DjmDzjjProjectDetail projectDetail) {
        // Entries with a negative id have no checkbox and are skipped. Every other entry's
        // checkbox is hidden, unchecked and cleared of its A/B label.
        for (int i = 0; i < projectDetail.getAcupoint_photo_list().size(); i++) {
            // The guard tests getId() but the lookup uses getDialog_id(), so every entry with a
            // non-negative id needs a dialog_id that exists in this layout. Text colour is not
            // reset here, so a checkbox turned white by the right arrow stays white.
            if (((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(i)).getId() > -1) {
                ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(i)).getDialog_id())).setVisibility(View.INVISIBLE);
                ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(i)).getDialog_id())).setChecked(false);
                ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(i)).getDialog_id())).setText("");
            }
        }
    }

    //查找经验应用
    private static int findExperienceApplication(int selectedId, DjmDzjjProjectDetail projectDetail) {
        // If no entry has selectedId, this returns 0. getString(0) on that result then throws
        // Resources.NotFoundException.
        int Experience_Application = 0;
        // There is no break, so when ids repeat, the last matching entry wins.
        // findAcupointSelection returns the first match instead.
        for (int i = 0; i < projectDetail.getAcupoint_photo_list().size(); i++) {
            // Matching is by acupoint id, not by list position, so the order of the photo list
            // does not matter here.
            if (((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(i)).getId() == selectedId) {
                // Example: with ids [3, 5, 3] and selectedId 3, index 0 matches and then index 2
                // overwrites it, so the value from index 2 is returned.
                Experience_Application = ((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(i)).getExperience_application();
            }
        }
        return Experience_Application;
    }

    //查找穴位名称
    private static int findAcupointSelection(int selectedId, DjmDzjjProjectDetail projectDetail) {
        // If no entry has selectedId, this returns 0. The callers pass it straight to getString,
        // which throws on 0.
        int acupointSelection = 0;
        for (int i = 0; i < projectDetail.getAcupoint_photo_list().size(); i++) {
            if (((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(i)).getId() == selectedId) {
                acupointSelection = ((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(i)).getAcupoint_selection();
                // The break stops at the first match. With ids [3, 5, 3], the value from index 0
                // is returned.
                break;
            }
        }
        return acupointSelection;
    }

    //显示人体图片
    private static void showPhyImage(int imgPosition) {
        // Keeps imgIndex in step with the picture shown, so markSelectedPoints only labels points
        // on the current body image. Values outside 1 to 6 change neither.
        switch (imgPosition) {
            // Every caller in this class sets imgIndex to the same value just before calling, so
            // these assignments restate it rather than change it.
            case 1:
                phyImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_1);
                imgIndex = 1;
                break;
            case 2:
                phyImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_2);
                imgIndex = 2;
                break;
            case 3:
                phyImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_3);
                imgIndex = 3;
                break;
            case 4:
                phyImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_4);
                imgIndex = 4;
                break;
            case 5:
                phyImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_5);
                imgIndex = 5;
                break;
            case 6:
                phyImage.setImageResource(R.drawable.djm_dzjjy_phy_pic_6);
                imgIndex = 6;
                break;
        }
    }

    //标记计划穴位
    private static void markSelectedPoints(final View view, DjmDzjjProjectDetail projectDetail, DjmDzzjyAcupointItem[] djmDzzjyAcupointItem) {
        // Labels follow the plan order. The first five items are A1 to A5, and items from index 5
        // on are B1, B2 and so on. For example, i = 6 gives "B2".
        for (int i = 0; i < djmDzzjyAcupointItem.length; i++) {
            int acupointId = djmDzzjyAcupointItem[i].getId();
            // The image this plan item sits on. It is compared with imgIndex below to decide
            // whether the point is drawn at all.
            int imgPosition = djmDzzjyAcupointItem[i].getImgUrlPosition();

            // Every plan item is checked against every photo. If one acupoint id appears twice in
            // the plan on the shown image, the later index sets the text last. For example, plan
            // indices 2 and 6 leave the label "B2".
            for (int j = 0; j < projectDetail.getAcupoint_photo_list().size(); j++) {
                // A point is marked only when its plan item lies on the image currently shown
                // (imgIndex). Points on other images stay hidden.
                if (acupointId == ((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(j)).getId()
                        && imgIndex == imgPosition
                        && ((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(j)).getId() > -1) {
                    ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(j)).getDialog_id())).setVisibility(View.VISIBLE);
                    // Index 5 is the first B item, so a plan of 7 items gives A1 to A5, B1 and B2.
                    if (i < 5) {
                        ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(j)).getDialog_id())).setText("A" + (i + 1));
                    } else {
                        ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(j)).getDialog_id())).setText("B" + (i - 5 + 1));
                    }

                }
            }
        }

    }

    //显示取穴提示
    public static void showAcupointHints(final Activity activity, int type, int status, DjmDzjjProjectDetail projectDetailTemp, final DjmDzzjyAcupointItem[] djmDzzjyAcupointItem, int pos) {
        //加载布局
        final Dialog dialog = new Dialog(activity, R.style.transparentDialog);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the root's layout params are ignored. The size comes from
        // setLayout(-1, -1) below.
        final View view = layoutInflater.inflate(R.layout.djm_dialog_dzjjy_acupoint_hints, null);
        // Stored in the static field so the arrow listeners, which run later, see the detail for
        // this dialog.
        projectDetail = projectDetailTemp;

        //声明图片和箭头
        phyImage = (ImageView) view.findViewById(R.id.djm_dzjjy_dialog_phy_acupoint_iv_acupoint);
        rightArrow = (ImageView) view.findViewById(R.id.djm_dzjjy_dialog_Acupoint_Hints_iv_right);
        // Both arrows go into static fields, so each call rebinds them to this dialog's views.
        leftArrow = (ImageView) view.findViewById(R.id.djm_dzjjy_dialog_Acupoint_Hints_iv_left);
        //声明布局
        final ScrollView sv_title = (ScrollView) view.findViewById(R.id.djm_lay_dialog_dzzj_symptom_summary);
        // sv_title holds the symptom summary (tv_title), and sv_content holds the four label and
        // value lines. The type switch shows one or the other.
        final ScrollView sv_content = (ScrollView) view.findViewById(R.id.djm_lay_dialog_dzzj_cure_photo);
        //布局文本
        TextView tv_title = (TextView) view.findViewById(R.id.djm_tv_dialog_dzzj_symptom_summary);
        //声明TextView
        TextView tvAcupoint_Hints_tv_title = (TextView) view.findViewById(R.id.djm_dzjjy_Acupoint_Hints_tv_title);
        final TextView tvAcupointOne = (TextView) view.findViewById(R.id.djm_tv_dialog_dzzj_one);
        final TextView tvAcupointTwo = (TextView) view.findViewById(R.id.djm_tv_dialog_dzzj_two);
        final TextView tvAcupointThree = (TextView) view.findViewById(R.id.djm_tv_dialog_dzzj_three);
        final TextView tvAcupointFour = (TextView) view.findViewById(R.id.djm_tv_dialog_dzzj_four);

        // pos indexes both the plan array and the project's acupoint photo list, so both must have
        // more than pos entries.
        position = pos;
        // imgIndex must be set before showPhyImage and markSelectedPoints, which both compare
        // against it.
        imgIndex = djmDzzjyAcupointItem[pos].getImgUrlPosition();

        // The picture is chosen before the switch, so every type and status starts on the image of
        // plan item pos.
        showPhyImage(imgIndex);
        LogUtil.infoDetail("test", "--djmDzjjProjectDetail----" + projectDetail.toString());

        // Types other than 0, 1 and 2 leave the layout's default visibility, set no texts and mark
        // no points, but the arrows and cancel button are still wired below.
        switch (type) {
            case 0://理疗方案
                tvAcupoint_Hints_tv_title.setText(activity.getResources().getString(R.string.operation_plan));

                // A status of -2 shows only the body picture, hides every text section and, in
                // this case, the right arrow.
                if (status == -2) {
                    phyImage.setVisibility(View.VISIBLE);
                    sv_title.setVisibility(View.GONE);
                    sv_content.setVisibility(View.GONE);
                    tvAcupointOne.setVisibility(View.GONE);
                    tvAcupointTwo.setVisibility(View.GONE);
                    tvAcupointThree.setVisibility(View.GONE);
                    tvAcupointFour.setVisibility(View.GONE);
                    // Only status -2 hides the right arrow in this case. Otherwise its visibility
                    // comes from the layout, and the left arrow is never hidden by this method.
                    rightArrow.setVisibility(View.GONE);
                    LogUtil.infoDetail("test", "--------------理疗方案-----------");

                } else {
                    phyImage.setVisibility(View.VISIBLE);
                    sv_title.setVisibility(View.GONE);
                    sv_content.setVisibility(View.VISIBLE);
                    // Lines one and three are fixed labels, and lines two and four are the
                    // project's values for them.
                    tvAcupointOne.setText(activity.getResources().getString(R.string.therapeutic_principles));
                    // getTherapeutic_principle() and getAlveolus() are resource ids and are
                    // resolved here with getString.
                    tvAcupointTwo.setText(activity.getResources().getString(projectDetail.getTherapeutic_principle()));
                    tvAcupointThree.setText(activity.getResources().getString(R.string.main_acupoints));
                    tvAcupointFour.setText(activity.getResources().getString(projectDetail.getAlveolus()));
                }
                // Runs after showPhyImage so imgIndex already names the picture on screen.
                markSelectedPoints(view, projectDetail, djmDzzjyAcupointItem);

                // The photo list is indexed by the plan position here, so the two lists are
                // assumed to line up entry for entry.
                if (((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getId() > -1) {
                    ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getDialog_id())).setChecked(true);
                }

                break;
            case 1://穴位图
                // Here the right arrow is explicitly shown unless status is -2. Case 0 instead
                // leaves it to the layout.
                if (status != -2) {
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    rightArrow.setVisibility(View.GONE);
                }
                phyImage.setVisibility(View.VISIBLE);
                sv_title.setVisibility(View.GONE);
                sv_content.setVisibility(View.VISIBLE);
                tvAcupoint_Hints_tv_title.setText(activity.getResources().getString(R.string.acupoint_map));

                tvAcupointOne.setText(activity.getResources().getString(R.string.acupoints_));
                // The name and experience text are looked up by the plan item's acupoint id, while
                // the checkbox below uses the photo list entry at the same index.
                tvAcupointTwo.setText(activity.getResources().getString(findAcupointSelection(djmDzzjyAcupointItem[position].getId(), projectDetail)));
                tvAcupointThree.setText(activity.getResources().getString(R.string.experience_application_));
                tvAcupointFour.setText(activity.getResources().getString(findExperienceApplication(djmDzzjyAcupointItem[position].getId(), projectDetail)));

                markSelectedPoints(view, projectDetail, djmDzzjyAcupointItem);
                LogUtil.infoDetail("test", ((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).toString());
                // The current point is checked after markSelectedPoints has made the plan points
                // visible. Its checkbox is set whether or not its image is the one shown.
                if (((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getId() > -1) {
                    ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getDialog_id())).setChecked(true);
                }

                break;
            case 2://症状概述
                // Set once from the resource id and again below as a resolved string when status
                // is not -2. Both show the same text.
                tvAcupoint_Hints_tv_title.setText(R.string.symptom_outline);

                // With status -2 the summary text and right arrow are hidden as well, leaving the
                // picture and marks.
                if (status != -2) {
                    phyImage.setVisibility(View.VISIBLE);
                    sv_title.setVisibility(View.VISIBLE);
                    sv_content.setVisibility(View.GONE);
                    tvAcupoint_Hints_tv_title.setText(activity.getResources().getString(R.string.symptom_outline));
                    tv_title.setText(activity.getResources().getString(projectDetail.getSummary_of_symptoms()));
                } else {
                    phyImage.setVisibility(View.VISIBLE);
                    sv_title.setVisibility(View.GONE);
                    sv_content.setVisibility(View.GONE);
                    tv_title.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                }
                // Marks are drawn in both branches, so even the picture-only layout still shows
                // the plan points.
                markSelectedPoints(view, projectDetail, djmDzzjyAcupointItem);

                if (((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getId() > -1) {
                    ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getDialog_id())).setChecked(true);
                }
                break;
        }

        // Steps forward through the plan. From the last item it wraps to item 0. Each step clears
        // all marks, then redraws them for the new item's image.
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 4 plan items, position 3 fails this test and the else branch wraps
                // to 0.
                if (position < djmDzzjyAcupointItem.length - 1) {
                    position++;

                    // Clearing first removes the previous image's marks and labels before the new
                    // item's point is checked.
                    clearCheckBoxes(view, projectDetail);
                    // The check here is dialog_id > -1, while the wrap branch below uses != -1.
                    // They differ only for ids below -1.
                    if (((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getDialog_id() > -1) {
                        ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getDialog_id())).setChecked(true);
                        ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getDialog_id())).setTextColor(Color.WHITE);
                    }

                    // imgIndex is updated after clearCheckBoxes and before markSelectedPoints, so
                    // the new marks match the new image.
                    imgIndex = djmDzzjyAcupointItem[position].getImgUrlPosition();

                    showPhyImage(imgIndex);
                    // Marks are redrawn after the picture is changed, so only points on the new
                    // image are labelled.
                    markSelectedPoints(view, projectDetail, djmDzzjyAcupointItem);

                    // The arrows always rewrite lines two and four with the acupoint name and
                    // experience text. In case 0 this replaces the therapeutic principle and main
                    // acupoints, and in case 2 it writes into lines whose container is hidden.
                    tvAcupointTwo.setText(activity.getResources().getString(findAcupointSelection(djmDzzjyAcupointItem[position].getId(), projectDetail)));
                    tvAcupointFour.setText(activity.getResources().getString(findExperienceApplication(djmDzzjyAcupointItem[position].getId(), projectDetail)));
                } else {
                    // Reaches item 0 again and repeats the same refresh sequence as a forward
                    // step.
                    position = 0;
                    clearCheckBoxes(view, projectDetail);
                    if (((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getDialog_id() != -1) {
                        ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getDialog_id())).setChecked(true);
                        ((CheckBox) view.findViewById(((AcupointPhoto) projectDetail.getAcupoint_photo_list().get(position)).getDialog_id())).setTextColor(Color.WHITE);
                    }
                    imgIndex = djmDzzjyAcupointItem[position].getImgUrlPosition();
                    showPhyImage(imgIndex);
                    markSelectedPoints(view, projectDetail, djmDzzjyAcupointItem);
                    tvAcupointTwo.setText(activity.getResources().getString(findAcupointSelection(djmDzzjyAcupointItem[position].getId(), projectDetail)));
                    tvAcupointFour.setText(activity.getResources().getString(findExperienceApplication(djmDzzjyAcupointItem[position].getId(), projectDetail)));
                }
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at position 0, the first plan item. Unlike
                // the right arrow, this does not re-check the current point's checkbox.
                if (position > 0) {
                    // Moving back refreshes the picture, marks and texts like the right arrow, but
                    // leaves every checkbox unchecked after clearCheckBoxes.
                    position--;
                    clearCheckBoxes(view, projectDetail);
                    imgIndex = djmDzzjyAcupointItem[position].getImgUrlPosition();
                    showPhyImage(imgIndex);
                    markSelectedPoints(view, projectDetail, djmDzzjyAcupointItem);

                    tvAcupointTwo.setText(activity.getResources().getString(findAcupointSelection(djmDzzjyAcupointItem[position].getId(), projectDetail)));
                    tvAcupointFour.setText(activity.getResources().getString(findExperienceApplication(djmDzzjyAcupointItem[position].getId(), projectDetail)));
                }
            }
        });

        view.findViewById(R.id.djm_dzjjy_Acupoint_Hints_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes the dialog. The static fields keep this dialog's views and
                // position until the next showAcupointHints call.
                dialog.cancel();
            }
        });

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
        // Fullscreen panel window sized MATCH_PARENT (-1), as in the other acupoint dialogs.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(-1, -1);
        // The content view is set after the window flags and type, as in AcupointDetailDialog.
        dialog.setContentView(view);
        // Shown last so the picture, marks, texts and listeners are all in place when the dialog
        // appears.
        dialog.show();
    }


}
