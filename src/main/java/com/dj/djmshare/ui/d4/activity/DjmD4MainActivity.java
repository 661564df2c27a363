/*
 * Runs the D4 device's main screen. A pager holds five fragments, and the bottom radio group picks
 * which one is shown. The activity passes system callbacks to the therapy fragment by posting
 * message codes to that fragment's handler, reached through its static instance. initListeners
 * uses the pager and radio group that initViews finds, so those views must already exist when it
 * runs. Scan results go to PhoneVerifier, and permission results either start a new scan or show a
 * toast. Back, memory-trim and destroy events manage the exit tip and the other shared dialogs.
 */
package com.dj.djmshare.ui.d4.activity;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.PhoneVerifier;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.d4.fragment.DjmPhyFragmentD4;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

/**
 * Main screen of the D4 device: the five-page pager (therapy, records, videos, test, settings)
 * driven by the bottom radio group. The therapy fragment hides the bottom bar in its custom mode
 * (0x1003) and shows it again for the preset programs (0x1002).
 */
public class DjmD4MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Set in initListeners to the activity most recently set up; nothing in this class clears it,
     * so callers must null-check before use.
     */
    public static DjmD4MainActivity instance;
    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Bound to the main looper, so a message posted from any thread changes the bar's visibility
     * on the UI thread; codes other than 0x1002 and 0x1003 are ignored.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0x1002) {
                bottomRadioGroup.setVisibility(View.VISIBLE);
            } else if (msg.what == 0x1003) {
                bottomRadioGroup.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        instance = this;
        // Cleared every time the screen is set up, so a pass from an earlier visit does not carry
        // over.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmPhyFragmentD4());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // List order fixes the page indexes used in onCheckedChanged: therapy 0, records 1, videos
        // 2, test 3, settings 4.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // Checked only after the listener is attached, so onCheckedChanged fires and the pager
        // lands on page 0.
        bottomRadioGroup.check(R.id.djm_rb_phy);
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current selection rather than checkedId; false switches without a
        // scroll animation, and an unknown id leaves the page unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_rb_phy:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_video:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.djm_rb_test:
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.djm_rb_set:
                viewPager.setCurrentItem(4, false);
                break;
        }
    }

    /** Verification passed: the therapy fragment loads the granted time (0x60012). */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // The message is sent only when a therapy fragment instance exists; with none, the toast
        // is the only effect.
        if (DjmPhyFragmentD4.instance != null) {
            DjmPhyFragmentD4.instance.uiHandler.sendEmptyMessage(0x60012);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returns a scanned order number and request 2 a consumable number, both under
        // the codedContent extra; cancelled or data-less results are dropped.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            PhoneVerifier.getInstance().setOrderNumber(data.getStringExtra("codedContent"));
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            PhoneVerifier.getInstance().setConsumableNumber(data.getStringExtra("codedContent"));
        }
    }

    @Override
    public void onBackPressed() {
        // With no fragment or no seconds left the activity closes at once; any remaining time
        // brings up the exit confirmation instead.
        if (DjmPhyFragmentD4.instance != null && DjmPhyFragmentD4.instance.remainingSeconds > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both request codes share one path; only the first grant result is read, and an empty
        // array, as from a cancelled prompt, counts as a denial.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE || requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmPhyFragmentD4.instance != null) {
                    DjmPhyFragmentD4.instance.uiHandler.sendEmptyMessage(0x60013);
                }
            } else {
                // The toast wording follows the request code: location text for the location
                // request, Bluetooth text otherwise.
                ToastUtils.showToast(this, getString(requestCode == BleClient.LOCATION_REQUEST_CODE ? R.string.please_turn_on_location_permission : R.string.please_open_bluetooth_permission));
            }
        }
    }

    /** The UI went to the background: the running session is stopped (0x999). */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI leaves the screen; the stop is
        // sent only while DeviceConfig.isFlagD is set and the fragment exists.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD && DjmPhyFragmentD4.instance != null) {
            DjmPhyFragmentD4.instance.uiHandler.sendEmptyMessage(0x999);
        }
    }

    @Override
    protected void onDestroy() {
        // The shared static dialogs are closed before the base teardown so none is left tied to
        // this finishing window.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void setSecureWindow() {
        // Base window setup runs first, then status bar styling, then the screen is locked to
        // portrait.
        super.setSecureWindow();
        StatusBarHelper.init(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
