/*
 * Lets the user pick one of four modes, kept as 1, 4, 8 or 12 in the static
 * DjmX2JbsMainActivity.mode rather than in this activity. Each of the four row layouts writes its
 * value on click and then redraws the checkboxes. onResume redraws them as well, so the boxes show
 * the current mode whenever the screen comes back. The exit text only finishes the activity and
 * leaves mode as last set.
 */
package com.dj.djmshare.ui.x2jbs.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;

public class DjmX2JbsModeChooseActivity extends BaseDjmActivity {
    private TextView exitOrderText;

    private RelativeLayout mode01Layout;
    private RelativeLayout mode02Layout;
    private RelativeLayout mode03Layout;
    private RelativeLayout mode04Layout;

    private CheckBox mode01CheckBox;
    private CheckBox mode02CheckBox;
    private CheckBox mode03CheckBox;
    private CheckBox mode04CheckBox;

    // 按当前模式勾选对应选项
    private void updateModeCheckBoxes() {
        // All four boxes are cleared first, so at most one is ticked. Mode 1, 4, 8 or 12 ticks box
        // 01, 02, 03 or 04; for example, mode 8 ticks mode03CheckBox. Any other value leaves all
        // four unticked.
        mode01CheckBox.setChecked(false);
        mode02CheckBox.setChecked(false);
        mode03CheckBox.setChecked(false);
        mode04CheckBox.setChecked(false);
        switch (DjmX2JbsMainActivity.mode) {
            case 1:
                mode01CheckBox.setChecked(true);
                break;
            case 4:
                mode02CheckBox.setChecked(true);
                break;
            case 8:
                mode03CheckBox.setChecked(true);
                break;
            case 12:
                mode04CheckBox.setChecked(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here, not just on click, makes the boxes match whatever mode is set when the
        // screen is shown.
        updateModeCheckBoxes();
    }

    /**
     * 设置安全窗口
     */
    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyWindowFlags(this);
    }


    /**
     * 初始化事件监听
     */
    @Override
    public void initListeners() {
        super.initListeners();

        // Finishing leaves the static mode as it is; nothing is reverted.
        exitOrderText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DjmX2JbsModeChooseActivity.this.finish();
                    }
                }
        );

        mode01Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row that is already selected does nothing. Otherwise the
                        // static mode changes at once, with no confirmation, and the boxes are
                        // redrawn.
                        if (DjmX2JbsMainActivity.mode != 1) {
                            DjmX2JbsMainActivity.mode = 1;
                            updateModeCheckBoxes();
                        }
                    }
                }
        );

        mode02Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Row 02 sets mode 4.
                        if (DjmX2JbsMainActivity.mode != 4) {
                            DjmX2JbsMainActivity.mode = 4;
                            updateModeCheckBoxes();
                        }
                    }
                }
        );

        mode03Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Row 03 sets mode 8.
                        if (DjmX2JbsMainActivity.mode != 8) {
                            DjmX2JbsMainActivity.mode = 8;
                            updateModeCheckBoxes();
                        }
                    }
                }
        );

        mode04Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Row 04 sets mode 12.
                        if (DjmX2JbsMainActivity.mode != 12) {
                            DjmX2JbsMainActivity.mode = 12;
                            updateModeCheckBoxes();
                        }
                    }
                }
        );
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        super.initData();

    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        super.initViews();

        // Fields are null until assigned here; initListeners and updateModeCheckBoxes dereference
        // them.
        exitOrderText = findViewById(R.id.djm_jbs_mode_choose_tv_exit_order);

        mode01Layout = findViewById(R.id.djm_jbs_rl_set_mode_choose_01);
        mode02Layout = findViewById(R.id.djm_jbs_rl_set_mode_choose_02);
        mode03Layout = findViewById(R.id.djm_jbs_rl_set_mode_choose_03);
        mode04Layout = findViewById(R.id.djm_jbs_rl_set_mode_choose_04);

        mode01CheckBox = findViewById(R.id.djm_jbs_cb_set_mode_choose_01);
        mode02CheckBox = findViewById(R.id.djm_jbs_cb_set_mode_choose_02);
        mode03CheckBox = findViewById(R.id.djm_jbs_cb_set_mode_choose_03);
        mode04CheckBox = findViewById(R.id.djm_jbs_cb_set_mode_choose_04);
    }

    @Override
    public int getLayoutId() { return R.layout.djm_x2_jbs_activity_mode_choose; }

}
