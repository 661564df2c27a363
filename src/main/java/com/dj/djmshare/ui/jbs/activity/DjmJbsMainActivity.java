/*
 * Runs the JBS device's main screen: a bottom RadioGroup selects one of five fragments in a
 * DjmMainViewPager. Back, permission and background callbacks reach the therapy page only through
 * the static DjmJbsPhyFragment.instance, by empty messages on its uiHandler. Each of those calls
 * is guarded by a null check, so an event with no live fragment is dropped. Scan results for order
 * and consumable numbers go to the PhoneVerifier singleton, and its dismiss callback returns here
 * as onDismiss. initListeners uses the views that initViews finds, so initViews must have run
 * first.
 */
package com.dj.djmshare.ui.jbs.activity;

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
import com.dj.djmshare.ui.jbs.fragment.DjmJbsPhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

/**
 * Main screen for the JBS (shock-wave) device: five pages, the therapy page first. It also holds
 * the handpiece mode (1, 4, 8 or 12) that the mode chooser sets and the therapy page sends.
 */
public class DjmJbsMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Static, so DjmJbsModeChooseActivity can write it and the therapy page can read it without
     * any reference between them. It starts at 1 whenever the process starts.
     */
    public static int jbsMode = 1;

    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Name of the string extra read from both scan results in onActivityResult.
     */
    private final String codedContentKey = "codedContent";

    /**
     * Always shows the success toast. Message 393240 is sent only if the therapy fragment exists
     * at that moment.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (DjmJbsPhyFragment.instance != null) {
            // 通知理疗页面校验成功
            DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393240);
        }
    }

    /**
     * Other request codes, cancelled results and a null intent are ignored. getStringExtra gives
     * null when the extra is absent, and that null is passed on to PhoneVerifier.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: 订单号扫码结果, 2: 耗材号扫码结果
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            PhoneVerifier.getInstance().setOrderNumber(data.getStringExtra(codedContentKey));
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            PhoneVerifier.getInstance().setConsumableNumber(data.getStringExtra(codedContentKey));
        }
    }

    @Override
    public void onBackPressed() {
        // The exit prompt appears only while the therapy fragment reports remainingTime above
        // zero. With no fragment, or with zero time left, the activity finishes at once.
        if (DjmJbsPhyFragment.instance != null && DjmJbsPhyFragment.instance.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The pager index for each button must match the order in which initListeners adds the
        // fragments. Pages switch without animation, and an unknown id does nothing.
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

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onDestroy() {
        // The static dialog helpers are closed before super.onDestroy so none stays tied to this
        // window.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2184: 定位权限, 1911: 蓝牙权限; 允许后重新扫描
        if (requestCode == BleClient.LOCATION_REQUEST_CODE || requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            // Only the first result is checked, and an empty array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmJbsPhyFragment.instance != null) {
                    DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393249);
                }
            } else {
                // The denial toast names whichever permission this request code was for.
                ToastUtils.showToast(this, getString(requestCode == BleClient.LOCATION_REQUEST_CODE ? R.string.please_turn_on_location_permission : R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 界面进入后台时
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            if (DjmJbsPhyFragment.instance != null) {
                // Sent only when the UI is hidden and DeviceConfig.isFlagD is set; otherwise the
                // fragment carries on as before.
                DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(2457);
            }
        }
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(this);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initListeners() {
        super.initListeners();
        // Verification is cleared each time the screen is set up, so it always starts unverified.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmJbsPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // The list order fixes the pager indices: therapy 0, record 1, video 2, test 3, settings
        // 4.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // Checking fires onCheckedChanged, which is why the listener is attached first; the pager
        // then lands on page 0.
        bottomRadioGroup.check(R.id.djm_rb_phy);
        // Starts uploading temporary records as soon as the screen is ready.
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }
}
