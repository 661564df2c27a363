/*
 * Lets the user pick one of four modes. Each row click writes its value into the shared static
 * DjmJbsMainActivity.jbsMode and then re-ticks the boxes. onResume also re-ticks them, so the
 * boxes show a value that was changed while this screen was away. MODES, ROWS and BOXES are
 * parallel arrays in which index i ties one row and one box to one mode. initViews must fill
 * modeCheckBoxes before onResume or any click uses them.
 */
package com.dj.djmshare.ui.jbs.activity;

import android.view.View;
import android.widget.CheckBox;

import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;

/**
 * K4 mode choice from the settings tab: one of four modes, stored as 1, 4, 8 or 12 in
 * DjmJbsMainActivity.jbsMode, which the therapy screen sends to the device.
 */
public class DjmJbsModeChooseActivity extends BaseDjmActivity {
    /**
     * All three arrays must keep the same length and order, and modeCheckBoxes is sized to match,
     * at 4.
     */
    private static final int[] MODES = {1, 4, 8, 12};
    private static final int[] ROWS = {R.id.djm_jbs_rl_set_mode_choose_01, R.id.djm_jbs_rl_set_mode_choose_02,
            R.id.djm_jbs_rl_set_mode_choose_03, R.id.djm_jbs_rl_set_mode_choose_04};
    private static final int[] BOXES = {R.id.djm_jbs_cb_set_mode_choose_01, R.id.djm_jbs_cb_set_mode_choose_02,
            R.id.djm_jbs_cb_set_mode_choose_03, R.id.djm_jbs_cb_set_mode_choose_04};
    private final CheckBox[] modeCheckBoxes = new CheckBox[4];

    // 按当前模式勾选对应选项; a mode outside the four values leaves none ticked
    private void updateModeCheckBoxes() {
        for (int i = 0; i < MODES.length; i++) {
            // For example, jbsMode 8 ticks only the third box and clears the other three.
            modeCheckBoxes[i].setChecked(DjmJbsMainActivity.jbsMode == MODES[i]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateModeCheckBoxes();
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyWindowFlags(this);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.djm_jbs_mode_choose_tv_exit_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        for (int i = 0; i < MODES.length; i++) {
            // The value is copied into a final local so each anonymous listener captures its own
            // mode; the third row always sets 8.
            final int mode = MODES[i];
            findViewById(ROWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DjmJbsMainActivity.jbsMode = mode;
                    updateModeCheckBoxes();
                }
            });
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        for (int i = 0; i < BOXES.length; i++) {
            // Fills modeCheckBoxes in the same order as BOXES, so box i matches MODES[i].
            modeCheckBoxes[i] = findViewById(BOXES[i]);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_jbs_activity_mode_choose;
    }
}
