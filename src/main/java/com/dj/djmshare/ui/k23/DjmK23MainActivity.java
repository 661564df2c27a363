/*
 * Runs the K23 main screen: bottom tabs choose one of five pages in a DjmMainViewPager. The work
 * page is kept in a field, so back, permission and background events call its methods directly
 * rather than going through a static instance. initViews finds the pager and tabs, and
 * initListeners then builds the pages. onBackPressed, onRequestPermissionsResult and onTrimMemory
 * all use workFragment, so they rely on initListeners having run.
 */
package com.dj.djmshare.ui.k23;

import android.content.ComponentCallbacks2;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ble.ExitTipDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.k23.fragment.DjmK23WorkFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

/**
 * K23 main screen: the work tab, records, videos, theory test and settings.
 */
public class DjmK23MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener {

    private DjmMainViewPager viewPager;
    private RadioGroup tabGroup;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The same object as pager page 0, assigned only in initListeners.
     */
    private DjmK23WorkFragment workFragment;

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        // Applies the status bar style and locks the screen to portrait.
        StatusBarHelper.apply(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        tabGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Each setup clears verification, so the screen always starts unverified.
        DeviceConfig.verificationPassed = false;
        workFragment = new DjmK23WorkFragment();
        fragments.add(workFragment);
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // The list order fixes the pager indices used in onCheckedChanged: work 0, record 1, video
        // 2, test 3, settings 4.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        tabGroup.setOnCheckedChangeListener(this);
        // This fires onCheckedChanged because the listener is already attached, which moves the
        // pager to page 0.
        tabGroup.check(R.id.djm_rb_phy);
        // Starts uploading temporary records once the screen is built.
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id rather than the checkedId argument. Switching has no
        // animation, and unknown ids fall to default and do nothing.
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
            default:
                break;
        }
    }

    /** As the work tab's return button: once work time has run, leaving asks first. */
    @Override
    public void onBackPressed() {
        // With an elapsed time of zero, the activity finishes at once and no prompt is shown.
        if (workFragment.getElapsedTime() > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    /** A granted location (2184) or Bluetooth (1911) permission scans again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BleClient.LOCATION_REQUEST_CODE || requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            // Only the first result is checked, and an empty array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                workFragment.startScan();
            } else {
                // The denial toast names the permission that matches the request code; other
                // request codes are ignored.
                ToastUtils.showToast(this, getString(requestCode == BleClient.LOCATION_REQUEST_CODE
                        ? R.string.please_turn_on_location_permission : R.string.please_open_bluetooth_permission));
            }
        }
    }

    /** Output stops when the screen goes to the background, where the app is set to. */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Both conditions are needed; when isFlagD is false, work continues while the screen is
        // hidden.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            workFragment.stopWork();
        }
    }
}
