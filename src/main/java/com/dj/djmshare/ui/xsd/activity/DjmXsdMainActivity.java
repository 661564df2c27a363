/*
 * Hosts a five-page pager with a bottom tab bar and passes system events on to the therapy page.
 * initViews finds the pager and radio group. initListeners then builds the five fragments in tab
 * order, binds them to the pager, selects the first tab and uploads records kept offline. Scan
 * results go to PhoneVerifier. Permission results, memory trimming and verification success become
 * message codes posted to DjmXsdPhyFragment.instance's uiHandler, each guarded by a null check
 * because onDestroy clears that static.
 */
package com.dj.djmshare.ui.xsd.activity;

import android.content.Intent;
import com.dj.djmshare.bluetooth.BleClient;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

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
import com.dj.djmshare.ui.xsd.fragment.DjmXsdPhyFragment;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import app.core.DeviceConfig;

import java.util.ArrayList;

/**
 * XSD主界面
 */
public class DjmXsdMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {
    /**
     * Intent extra key under which a scan result returns its text; both scan request codes read
     * it.
     */
    private final String codedContentKey = "codedContent";
    DjmMainViewPager viewPager;
    RadioGroup radioGroup;

    /**
     * Filled once in initListeners; each list position must match the pager index that
     * onCheckedChanged chooses for its tab.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    private PopupWindow popupWindow;

    /**
     * Called by PhoneVerifier when verification succeeds. Message 393234 makes the therapy page
     * reload remaining_time from preferences, reset usedTime and start a fresh operation record.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (DjmXsdPhyFragment.instance != null) {
            DjmXsdPhyFragment.instance.uiHandler.sendEmptyMessage(393234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == 1) {//扫码返回数据
            // Request code 1 carries the order number; a cancelled result or a null intent leaves
            // PhoneVerifier unchanged.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra(codedContentKey);
                    PhoneVerifier.getInstance().setOrderNumber(result);
                }
            }
        }

        // Request code 2 is the consumable number scan, handled the same way as the order number.
        if (requestCode == 2) {//扫码返回数据
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra(codedContentKey);
                    PhoneVerifier.getInstance().setConsumableNumber(result);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving while time remains asks for confirmation through ExitTipDialog. With no time
        // left, or when the therapy page does not exist, the activity finishes at once.
        if (DjmXsdPhyFragment.instance != null) {
            if (DjmXsdPhyFragment.instance.remainingTime > 0) {
                ExitTipDialog.showExitTip(this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The id is read from the group rather than from checkedId. Passing false switches pages
        // without a scroll animation; an id not listed leaves the page unchanged.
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

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // This level arrives when the whole UI goes to the background. The session is stopped only
        // when DeviceConfig.isFlagD is set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                if (DjmXsdPhyFragment.instance != null) {
                    // Message 0x0999 makes the therapy page run stopRecording, which clears
                    // isStarted, saves the used time and sends the off command to the device.
                    DjmXsdPhyFragment.instance.uiHandler.sendEmptyMessage(0x0999);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(this);
        //强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();

        // Reset each time listeners are set up, so verification starts as not passed for this
        // activity.
        DeviceConfig.verificationPassed = false;  // 验证标记置空

        fragments.add(new DjmXsdPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());


        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is set on the line before, so this check fires onCheckedChanged and shows
        // page 0.
        radioGroup.check(R.id.djm_rb_phy);
        // 上传离线的操作记录
        RecordUploader.uploadTemporaryRecords(DjmXsdMainActivity.this);
    }

    @Override
    public void initData() {
        super.initData();

    }


    @Override
    public void initViews() {
        super.initViews();

        // Both views are used by initListeners, so they must be found before it runs.
        viewPager = findViewById(R.id.djm_main_viewpager);
        radioGroup = findViewById(R.id.djm_rg_main_bottom);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both permission codes lead to the same action when the first result is granted: message
        // 393235 makes the therapy page call onConnect2, which starts a new BLE scan. An empty
        // grant array counts as a denial and only shows a toast.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            //  权限回调。开启定位
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmXsdPhyFragment.instance != null) {
                    DjmXsdPhyFragment.instance.uiHandler.sendEmptyMessage(393235);//重新连接
                }
            } else {
                // 权限被用户拒绝了
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            //  权限回调。开启蓝牙
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmXsdPhyFragment.instance != null) {
                    DjmXsdPhyFragment.instance.uiHandler.sendEmptyMessage(393235);//重新连接
                }
            } else {
                // 权限被用户拒绝了
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }



}
