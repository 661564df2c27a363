/*
 * Runs the screens for the DWF08-1 device around one DjmCbsfPhyFragment. Setup clears
 * DeviceConfig.verificationPassed, builds the five-page adapter and starts uploading stored
 * temporary records. After that the activity mostly relays. Scan results go into the PhoneVerifier
 * singleton. Permission answers, verification success and the UI leaving the screen become integer
 * messages on the fragment's handler, found through the static DjmCbsfPhyFragment.instance and
 * skipped when it is null. The fragment's remainingTime decides whether back closes the screen,
 * and onDestroy closes the static dialogs.
 */
package com.dj.djmshare.ui.cbsf.activity;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import com.dj.djmshare.ui.cbsf.fragment.DjmCbsfPhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

/**
 * Main screen of the CBSF (DWF08-1) device: the five-page pager (therapy, records, videos, test,
 * settings) driven by the bottom radio group.
 */
public class DjmCbsfMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /** Set by DeviceResponseParser once the device has reported its state. */
    public static boolean isCbsfActive = false;
    /**
     * Its page index follows the order of the fragments list.
     */
    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;
    /**
     * Filled once in initListeners. The order therapy, records, videos, test, settings is what the
     * indexes 0 to 4 in onCheckedChanged rely on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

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
        // Reset on every setup, so this screen starts unverified even if an earlier device screen
        // passed verification.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmCbsfPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // The adapter gets the list only after all five fragments are in it.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // The listener is set first, so this check calls onCheckedChanged and page 0 is shown at
        // start.
        bottomRadioGroup.check(R.id.djm_rb_phy);
        // Uploads any stored temporary records each time this screen is set up.
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches on the group's selection, not the checkedId argument. An unknown id leaves the
        // current page.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_rb_phy:
                // false jumps to the page without the slide animation.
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

    /** Verification passed: the therapy fragment loads the granted time (393234). */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // If the fragment is not there yet, the toast still shows but the message is not sent.
        if (DjmCbsfPhyFragment.instance != null) {
            DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(393234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes read the codedContent extra. Any other code, a cancelled result or a null
        // Intent changes nothing in PhoneVerifier.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            PhoneVerifier.getInstance().setOrderNumber(data.getStringExtra("codedContent"));
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            PhoneVerifier.getInstance().setConsumableNumber(data.getStringExtra("codedContent"));
        }
    }

    @Override
    public void onBackPressed() {
        // remainingTime above 0 keeps the activity open and leaves the choice to ExitTipDialog.
        // Zero, a negative value or a missing fragment closes at once.
        if (DjmCbsfPhyFragment.instance != null && DjmCbsfPhyFragment.instance.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location and Bluetooth request codes from BleClient get handling beyond the
        // base class.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE || requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            // Only the first grant result counts. A grant sends message 393235 to the fragment's
            // handler.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                // A denial picks the location text for the location code, and the Bluetooth text
                // otherwise.
                ToastUtils.showToast(this, getString(requestCode == BleClient.LOCATION_REQUEST_CODE ? R.string.please_turn_on_location_permission : R.string.please_open_bluetooth_permission));
            }
        }
    }

    /** The UI went to the background: the running session is stopped (2457). */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Reacts only at the UI_HIDDEN level, while DeviceConfig.isFlagD is set and the fragment
        // exists.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD && DjmCbsfPhyFragment.instance != null) {
            DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(2457);
        }
    }

    @Override
    protected void onDestroy() {
        // The static dialogs are closed before the base teardown, so none outlives this screen.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        // Uses StatusBarHelper.init, where the A2 screen calls setStatusBar, then locks the screen
        // to portrait.
        StatusBarHelper.init(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
