/*
 * Hosts five tab fragments in a pager driven by the bottom radio group. It forwards system results
 * to the therapy page by posting numbered messages to DjmD2PhyFragment.currentInstance.uiHandler.
 * A permission grant triggers a rescan, a finished phone verification starts a new paid session,
 * and hiding the UI stops the session when DeviceConfig.isFlagD is set. Scanned codes go to the
 * PhoneVerifier singleton. Every forward checks currentInstance for null, because the fragment
 * clears it when destroyed.
 */
package com.dj.djmshare.ui.d2.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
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
import com.dj.djmshare.ui.d2.fragment.DjmD2PhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

/**
 * D2 主界面：底部五个标签（理疗、记录、视频、测试、设置），并把权限、扫码和校验结果转给理疗页面
 */
public class DjmD2MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * The order of this list is the page index used in onCheckedChanged: 0 therapy, 1 record, 2
     * video, 3 test, 4 settings. Reordering the adds without changing the switch shows the wrong
     * page.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    DjmMainViewPager viewPager;
    RadioGroup radioGroup;
    /**
     * The extra key under which the scanner returns the decoded text, for both the order-number
     * and consumable scans.
     */
    private final String codedContentKey = "codedContent";

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        radioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Resets the shared verification flag each time the main screen is set up, so a new launch
        // starts unverified.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmD2PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // Checking the therapy button fires onCheckedChanged, which selects page 0. That is how
        // the first page gets chosen.
        radioGroup.check(R.id.djm_rb_phy);

        // Uploads any records left over from earlier sessions as soon as the main screen starts.
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BleClient.LOCATION_REQUEST_CODE || requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            // An empty grantResults (a cancelled request) falls through to the toast, just like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmD2PhyFragment.currentInstance != null) {
                    // Message 393235 makes the fragment call onConnect2, which starts a new
                    // Bluetooth scan now that the permission exists.
                    DjmD2PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393235);
                }
            } else {
                // The toast text depends on which request came back: location permission or
                // Bluetooth permission.
                ToastUtils.showToast(this, getString(requestCode == BleClient.LOCATION_REQUEST_CODE ? R.string.please_turn_on_location_permission : R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current checked id rather than the checkedId argument. Ids not listed
        // leave the page unchanged. The false argument switches pages without a scroll animation.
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

    /**
     * 校验成功后的回调
     */
    @Override
    public void onDismiss() {
        // After the toast, message 393234 makes the fragment reload remaining_time from
        // preferences and start a fresh record and fresh curves.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (DjmD2PhyFragment.currentInstance != null) {
            DjmD2PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1：订单号，2：耗材号
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The decoded order number is handed to PhoneVerifier; a cancelled or empty scan (not
            // RESULT_OK, or null data) leaves it unchanged.
            PhoneVerifier.getInstance().setOrderNumber(data.getStringExtra(codedContentKey));
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Same as above, but for the consumable number from request 2.
            PhoneVerifier.getInstance().setConsumableNumber(data.getStringExtra(codedContentKey));
        }
    }

    @Override
    public void onBackPressed() {
        // 还有剩余时间时先询问
        if (DjmD2PhyFragment.currentInstance != null && DjmD2PhyFragment.currentInstance.remainingTime > 0) {
            // The dialog decides whether to leave, so back does not end a session that still has
            // paid time.
            ExitTipDialog.showExitTip(this);
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The three dialogs are static helpers, so they are dismissed here before super.onDestroy
        // to avoid windows left open on a destroyed activity.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 界面转入后台时停止理疗
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD && DjmD2PhyFragment.currentInstance != null) {
            // Message 2457 only runs stopSession in the fragment. It saves the record and resets
            // the button but sends no STOP packet to the device.
            DjmD2PhyFragment.currentInstance.uiHandler.sendEmptyMessage(2457);
        }
    }
}
