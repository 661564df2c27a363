/*
 * Sets up another device model's main screen: the same five-page pager and bottom RadioGroup, with
 * DjmK9PhyFragment as page 0. The activity keeps no field for that page; it reaches it through the
 * static DjmK9PhyFragment.currentInstance and posts numeric messages to its uiHandler on memory
 * trim, verification success and permission grant. Each of these checks currentInstance for null
 * and does nothing if the page does not exist. onBackPressed reads that page's leftTime, and
 * onDestroy closes three static dialog helpers before the activity goes away.
 */
package com.dj.djmshare.ui.k9.activity;

import android.app.Activity;
import com.dj.djmshare.bluetooth.BleClient;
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
import app.util.PhoneVerifier;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.ui.k9.fragment.DjmK9PhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.upload.RecordUploader;

import java.util.ArrayList;

public class DjmK9MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {


    DjmMainViewPager viewPager;
    RadioGroup radioGroup;
    /**
     * List order is the page index used by onCheckedChanged, position 0 through 4.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final String codedContentKey = "codedContent";
    private PopupWindow popupWindow;

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 界面隐藏后，按需通知理疗页处理
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            // Message 2457 is sent only while the page exists; otherwise the trim event is
            // dropped.
            if (DjmK9PhyFragment.currentInstance != null) {
                DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(2457);
            }

        }
    }

    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // popupWindow is not assigned in this class, so it may be null when this callback runs.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // After the success toast, message 393234 tells the page that verification has finished,
        // if the page exists.
        if (DjmK9PhyFragment.currentInstance != null) {
            DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393234);
        }
    }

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

    /**
     * The annotation restricts this method to API 18 and above; it relies on initViews having set
     * viewPager and radioGroup.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initListeners() {
        super.initListeners();
        // Reset on each setup so that verification has to succeed again through onDismiss.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmK9PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is attached first so that this selection routes through onCheckedChanged
        // and shows page 0.
        radioGroup.check(R.id.djm_rb_phy);
        RecordUploader.uploadTemporaryRecords(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: 订单号扫码结果, 2: 耗材号扫码结果
        switch (requestCode) {
            case 1:
                // A result is used only when it is RESULT_OK with non-null data; a missing extra
                // gives null, which is passed to the verifier as is.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String str = data.getStringExtra(codedContentKey);
                    PhoneVerifier.getInstance().setOrderNumber(str);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String str = data.getStringExtra(codedContentKey);
                    PhoneVerifier.getInstance().setConsumableNumber(str);
                }
                break;
        }
    }

    /**
     * Confirmation is asked only while the page exists and its leftTime is above zero;
     * otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (DjmK9PhyFragment.currentInstance != null && DjmK9PhyFragment.currentInstance.leftTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    /**
     * 控制窗口竖屏显示
     */
    @Override
    public void setSecureWindow() {
        // Runs the base window setup first, then applies the status bar style and locks the screen
        // to portrait.
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(this);
        //方向改为竖屏竖着
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The switch reads the group's checked id, and passing false to setCurrentItem skips the
        // page animation.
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
        // The static dialog helpers are dismissed before super.onDestroy, so no dialog window
        // stays attached to this finishing activity.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (BleClient.LOCATION_REQUEST_CODE == requestCode) {// 请求位置权限回调
            // Granting either location or Bluetooth sends the same message, 393235, to the page;
            // an empty grantResults array counts as a denial and shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 定位权限允许回调
                if (DjmK9PhyFragment.currentInstance != null) {
                    DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393235);
                }
            } else {
                // 定位权限拒绝回调
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (BleClient.BLUETOOTH_REQUEST_CODE == requestCode) {// 请求打开蓝牙权限回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 打开蓝牙权限允许回调
                if (DjmK9PhyFragment.currentInstance != null) {
                    DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393235);
                }
            } else {
                // 打开蓝牙权限拒绝回调
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }
}
