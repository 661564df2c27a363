/*
 * Runs a five-tab main screen for the X04old device. initListeners fills the fragment list, passes
 * it to the pager adapter and links the bottom radio group to the pager, so each button opens the
 * page at a fixed index. Lifecycle and system callbacks do no device work here. They read the
 * static DjmX04oldPhyFragment.instance and post message codes to its handler, doing nothing when
 * that instance is null. Results returned under request codes 1 and 2 are stored on the
 * PhoneVerifier singleton.
 */
package com.dj.djmshare.ui.x04old.activity;

import android.app.Activity;
import com.dj.djmshare.bluetooth.BleClient;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.PhoneVerifier;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;
import com.dj.djmshare.ui.x04old.fragment.DjmX04oldPhyFragment;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import java.util.ArrayList;

public class DjmX04oldMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {
    public DjmX04oldMainActivity() {
    }

    /**
     * Both branches of onActivityResult read the returned string under this key; if the returning
     * screen leaves it out, getStringExtra yields null and that null is passed to PhoneVerifier.
     */
    private final String codedContentKey = "codedContent";

    DjmMainViewPager mainViewPager;
    RadioGroup bottomRadioGroup;

    /**
     * List order sets the page index: index 0 is DjmX04oldPhyFragment and index 4 is
     * DjmSetFragment, matching the cases in onCheckedChanged.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private PopupWindow popupWindow;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss() {
        // PhoneVerifier.DismissListener callback: it shows the success toast, closes the popup if
        // one is set, then sends message 393234 to the home fragment.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // The fragment is reached through its static field rather than the adapter list, so when
        // that field is null the message is simply dropped.
        DjmX04oldPhyFragment phyHomeFragment = DjmX04oldPhyFragment.instance;
        if (phyHomeFragment != null) {
            phyHomeFragment.handler.sendEmptyMessage(393234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or a null Intent leaves the verifier unchanged; code 1 sets the order
        // number and code 2 sets the consumable number.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String codedContent = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setOrderNumber(codedContent);
            }
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String codedContent = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setConsumableNumber(codedContent);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // The dialogs are closed through static helpers before super.onDestroy, so none is left
        // showing against this Activity's window.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so this method alone decides. Example:
        // remainingTime 30 shows ExitTipDialog and the screen stays open; 0, a negative value or
        // no fragment instance finishes at once.
        DjmX04oldPhyFragment phyHomeFragment = DjmX04oldPhyFragment.instance;
        if (phyHomeFragment != null ) {
            if (phyHomeFragment.remainingTime > 0) {
                ExitTipDialog.showExitTip(this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    // 权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted location or Bluetooth permission posts the same code 393235; only the toast
        // shown on denial differs. An empty grantResults array, as when the request is
        // interrupted, is handled as a denial.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，可以执行需要权限的操作
                DjmX04oldPhyFragment phyHomeFragment = DjmX04oldPhyFragment.instance;
                if (phyHomeFragment != null) {
                    phyHomeFragment.handler.sendEmptyMessage(393235);
                }
            } else {
                // 权限被拒绝，提示用户
                ToastUtils.showToast(DjmX04oldMainActivity.this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，可以执行需要权限的操作
                DjmX04oldPhyFragment phyHomeFragment = DjmX04oldPhyFragment.instance;
                if (phyHomeFragment != null) {
                    phyHomeFragment.handler.sendEmptyMessage(393235);
                }
            } else {
                // 权限被拒绝，提示用户
                ToastUtils.showToast(DjmX04oldMainActivity.this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only acts when the UI goes to the background while DeviceConfig.isFlagD is set; other
        // trim levels are ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            DjmX04oldPhyFragment phyHomeFragment = DjmX04oldPhyFragment.instance;
            if (phyHomeFragment != null) {
                // Sends message 2457 only if the fragment instance exists; otherwise the trim
                // event has no effect.
                phyHomeFragment.handler.sendEmptyMessage(2457);
            }
        }
    }

    /**
     * 设置窗口显示
     */
    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyStatusBar(this);
        // Portrait is locked after the base class sets up the window and the status bar is styled.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    /**
     * 初始化基础数据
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
        mainViewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    /**
     * 设置监听
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Clears the shared verification flag each time listeners are set up, so every new
        // instance of this screen starts unverified.
        DeviceConfig.verificationPassed = false;
        //添加五个Fragment
        fragments.add(new DjmX04oldPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        BaseDjmMainPagerAdapter mainPagerAdapter = new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments);
        mainViewPager.setAdapter(mainPagerAdapter);

        // The listener is attached before the group is checked below, so checking the first button
        // runs onCheckedChanged and shows page 0 on start.
        bottomRadioGroup.setOnCheckedChangeListener(this);

        //将第一个Fragment显示在Viewpager上
        bottomRadioGroup.check(R.id.djm_rb_phy);

        // 上传临时记录
        RecordUploader.uploadTemporaryRecords(this);
    }

    /**
     * 根据选中的按钮切换ViewPager的显示页
     *
     * @param group     RadioGroup组
     * @param checkedId radio选中
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches on the group's current checked id rather than the checkedId argument. Passing
        // false to setCurrentItem jumps to the page without a scroll animation. Example: tapping
        // djm_rb_video selects index 2, DjmVideoFragment. An unmatched id leaves the page
        // unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_rb_phy:
                mainViewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record:
                mainViewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_video:
                mainViewPager.setCurrentItem(2, false);
                break;
            case R.id.djm_rb_test:
                mainViewPager.setCurrentItem(3, false);
                break;
            case R.id.djm_rb_set:
                mainViewPager.setCurrentItem(4, false);
                break;
            default:
                break;
        }
    }
}
