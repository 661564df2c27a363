/*
 * Screen that shows the stored usage counts of handles A and B and lets the user clear one of
 * them. Two check boxes act as a single choice. Confirming in a CleanDialog sends code 393239 (A)
 * or 393240 (B) to DjmCbxdyPhyFragment, which does the clearing. The screen rereads both counts
 * from preferences only at setup and when its main-looper handler receives one of its refresh
 * codes. The static instance is what lets other components reach that handler.
 */
package com.dj.djmshare.ui.cbxdy.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.StatusBarHelper;
import app.util.PrefsHelper;
import app.util.CountFormatter;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.cbxdy.fragment.DjmCbxdyPhyFragment;

import app.dialog.CleanDialog;

public class DjmCbxdyResetCountActivity extends BaseDjmActivity {
    /**
     * Assigned in initListeners so other components can post refresh messages to handler.
     */
    public static DjmCbxdyResetCountActivity instance;

    private TextView exitView;
    private TextView resetView;
    private CheckBox cleanCheckBoxA;
    private CheckBox cleanCheckBoxB;
    private TextView countTextA;
    private TextView countTextB;

    /**
     * Reads both counts from their preference keys and shows them through CountFormatter; the
     * TextViews must exist, so initViews has to run first.
     */
    private void refreshCounts() {
        String countA = PrefsHelper.getString2("k8_cbxdy_handle_a_count");
        String countB = PrefsHelper.getString2("k8_cbxdy_handle_b_count");
        countTextA.setText(CountFormatter.format(countA));
        countTextB.setText(CountFormatter.format(countB));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyStatusBar(this);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Set before the first refresh so messages posted from here on can find this screen.
        instance = this;
        refreshCounts();
    }

    @Override
    public void initData() {
        super.initData();

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each box forces itself checked and the other unchecked, so tapping an already checked
        // box does not clear it. The pair works like radio buttons, and both start unchecked,
        // which makes reset do nothing until one is picked.
        cleanCheckBoxA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCheckBoxA.setChecked(true);
                cleanCheckBoxB.setChecked(false);
            }
        });

        cleanCheckBoxB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCheckBoxA.setChecked(false);
                cleanCheckBoxB.setChecked(true);
            }
        });

        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A is tested first; with neither box checked the click does nothing.
                if (cleanCheckBoxA.isChecked()) {
                    CleanDialog.Builder builder = new CleanDialog.Builder(DjmCbxdyResetCountActivity.this);
                    final CleanDialog dialog = builder.build();
                    // The builder's tipsContent and resetButton are used after build(), so build
                    // must have created them.
                    builder.tipsContent.setText(getString(R.string.djm_cbxdy_clean_a_count));
                    builder.resetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The count is cleared by the fragment, not here; with no fragment
                            // instance the dialog only closes. The text shown here changes only
                            // after a refresh message arrives.
                            if (DjmCbxdyPhyFragment.instance != null) {
                                DjmCbxdyPhyFragment.instance.uiHandler
                                        .sendEmptyMessage(393239);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (cleanCheckBoxB.isChecked()) {
                    CleanDialog.Builder builder = new CleanDialog.Builder(DjmCbxdyResetCountActivity.this);
                    final CleanDialog dialog = builder.build();
                    builder.tipsContent.setText(getString(R.string.djm_cbxdy_clean_b_count));
                    builder.resetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DjmCbxdyPhyFragment.instance != null) {
                                DjmCbxdyPhyFragment.instance.uiHandler
                                        .sendEmptyMessage(393240);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }


    @Override
    public void initViews() {
        super.initViews();
        exitView = findViewById(R.id.djm_cbxdy_reset_tv_exit);
        cleanCheckBoxA = findViewById(R.id.djm_cbxdy_cb_set_clean_01);
        cleanCheckBoxB = findViewById(R.id.djm_cbxdy_cb_set_clean_02);
        countTextA = findViewById(R.id.djm_cbxdy_operation_tv_handle_count_01);
        countTextB = findViewById(R.id.djm_cbxdy_operation_tv_handle_count_02);
        resetView = findViewById(R.id.djm_cbxdy_tv_reset);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_cbxdy_activity_reset_count;
    }

    /**
     * Runs on the main looper, so refreshCounts updates the views on the UI thread whatever thread
     * posts the message. All five codes reread the counts; 393248 falls through to default with
     * the same result.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 393236:
                    refreshCounts();
                    break;
                case 393237:
                    refreshCounts();
                    break;
                case 393238:
                    refreshCounts();
                    break;
                case 393241:
                    refreshCounts();
                    break;
                case 393248:
                    refreshCounts();
                default:
                    break;
            }
        }
    };
}
