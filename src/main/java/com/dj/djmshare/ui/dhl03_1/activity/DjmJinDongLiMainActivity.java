/*
 * Hosts the main screen for the DjmJinDongLiPhyFragment device page. It uses a five-page pager
 * driven by a bottom radio group, plus handlers for memory trimming, permission results, scan
 * results, back presses and verification. The views are looked up in initViews and used in
 * initListeners, which creates the pages, attaches the adapter and selects the first tab, so that
 * order must hold. The device page is reached through the static DjmJinDongLiPhyFragment.instance:
 * numbered messages go to its handler and its remainingSeconds field decides how back presses
 * behave. Scan results are handed to the PhoneVerifier singleton, and this activity receives that
 * verifier's dismiss callback.
 */
package com.dj.djmshare.ui.dhl03_1.activity;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.PopupWindow;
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
import com.dj.djmshare.ui.dhl03_1.fragment.DjmJinDongLiPhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

public class DjmJinDongLiMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Page container whose indexes follow the fragments list.
     */
    DjmMainViewPager viewPager;

    RadioGroup radioGroup;

    /**
     * Page order: 0 device page, 1 records, 2 video, 3 test, 4 settings; onCheckedChanged relies
     * on these exact positions.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Resets the shared verification flag whenever this screen is set up, so verification has
        // to pass again here.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmJinDongLiPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // Because the listener is already attached, this check runs onCheckedChanged and shows
        // page 0.
        radioGroup.check(R.id.djm_rb_phy);
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyStatusBar(this);
        // Keeps this screen in portrait after the base window and status bar setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 内存优化
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts only when the UI is hidden during a running session. The message goes to
        // DjmJinDongLiPhyFragment.instance and is skipped when that instance is null.
        if(level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN){
            if(DeviceConfig.isFlagD){
                // Reads the static field once, so the null check and the send act on the same
                // reference.
                DjmJinDongLiPhyFragment fragment = DjmJinDongLiPhyFragment.instance;
                if(fragment != null)  fragment.handler.sendEmptyMessage(0x999);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // 蓝牙定位权限回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmJinDongLiPhyFragment.instance != null) {
                    // Both the location and the Bluetooth grant post the same message, 393235, to
                    // the device page.
                    DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            // 蓝牙权限回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmJinDongLiPhyFragment.instance != null) {
                    DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches on the group's current checked id, not the checkedId argument; false jumps to
        // the page without animation.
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
        }
    }

    /**
     * Name of the extra holding the decoded text returned by the scanning activity.
     */
    private final String contentKey = "codedContent";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码回来的
        if (requestCode == 1 && resultCode == -1) {

            if (data != null) {
                String content = data.getStringExtra(contentKey);
                PhoneVerifier.getInstance().setOrderNumber(content);
            }
        }
        if (requestCode == 2 && resultCode == -1) {
            if (data != null) {
                String content = data.getStringExtra(contentKey);
                PhoneVerifier.getInstance().setConsumableNumber(content);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With time still counting on the device page (remainingSeconds above zero), back opens
        // the exit prompt; otherwise, or when no device page exists, the activity closes.
        if (DjmJinDongLiPhyFragment.instance != null) {
            if (DjmJinDongLiPhyFragment.instance.remainingSeconds > 0) {
                ExitTipDialog.showExitTip(this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onDestroy() {
        // Closes any of the three dialog types before handing teardown to the base class.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    private PopupWindow popupWindow;

    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (DjmJinDongLiPhyFragment.instance != null) {
            DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(393234);
        }
    }
}
