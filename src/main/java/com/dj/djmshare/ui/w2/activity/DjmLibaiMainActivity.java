/*
 * Main portrait screen that holds five fragments in a pager and switches pages from a bottom radio
 * group. initListeners builds the fragment list, sets the adapter, selects the first tab and
 * starts uploading stored records. Permission results, UI-hidden memory trims and verification
 * success are passed on as message codes to the uiHandler of DjmLibaiPhyFragment.currentFragment,
 * and each is skipped when that static is null. Results from request codes 1 and 2 store scanned
 * strings in PhoneVerifier, and onDestroy closes the static dialogs.
 */
package com.dj.djmshare.ui.w2.activity;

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
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.w2.fragment.DjmLibaiPhyFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

public class DjmLibaiMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener,PhoneVerifier.DismissListener {

    DjmMainViewPager viewPager;

    RadioGroup bottomRadioGroup;

    /**
     * The list order fixes the page indices 0 to 4 that onCheckedChanged uses, so adding or
     * reordering entries means updating that switch too.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();  // fragment集合

    private PopupWindow popupWindow;

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        // initListeners uses both fields, so it depends on this lookup having happened first.
        viewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        
        // Reset each time listeners are set up, so verification starts over when the screen is
        // created.
        DeviceConfig.verificationPassed = false;

        fragments.add(new DjmLibaiPhyFragment());  // 第一个
        fragments.add(new DjmRecordFragment()); // 第二个
        fragments.add(new DjmVideoFragment()); // 第三个
        fragments.add(new DjmTestFragment()); // 第四个
        fragments.add(new DjmSetFragment()); // 第五个

        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));

        // The listener is set before the default check so that checking the first button also
        // fires onCheckedChanged and moves the pager to page 0.
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // 默认选先第一个
        bottomRadioGroup.check(R.id.djm_rb_phy);

        // 上传未上传的报告
        RecordUploader.uploadTemporaryRecords(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 打开位置
        if(requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // Only the first result is checked, and an empty array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(DjmLibaiPhyFragment.currentFragment != null) {
                    // The same code, 393235, is sent after either location or Bluetooth permission
                    // is granted.
                    DjmLibaiPhyFragment.currentFragment.uiHandler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this,getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) { // 打开蓝牙
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(DjmLibaiPhyFragment.currentFragment != null) {
                    DjmLibaiPhyFragment.currentFragment.uiHandler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this,getString(R.string.please_open_bluetooth_permission));
            }

        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts only when the whole UI has been hidden and DeviceConfig.isFlagD is set; it then
        // sends code 2457.
        if (TRIM_MEMORY_UI_HIDDEN == level) {
            if(DeviceConfig.isFlagD) {
                if (DjmLibaiPhyFragment.currentFragment != null) {
                    DjmLibaiPhyFragment.currentFragment.uiHandler.sendEmptyMessage(2457);
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // 关闭操作
        ExitTipDialog.dismissCurrent();
        // The dialogs are held statically, so they are closed here before the activity goes away
        // to avoid outliving its window.
        LoadingDialog.dismissLoading();
        // 关闭本等待弹框
        TimeoutDialog.dismissTimeoutDialog();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * radiogroup事件监听
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the id from the group rather than the checkedId argument; passing false to
        // setCurrentItem switches pages without the scroll animation.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_rb_phy:
                viewPager.setCurrentItem(0,false);
                break;
            case R.id.djm_rb_record:
                viewPager.setCurrentItem(1,false);
                break;
            case R.id.djm_rb_video:
                viewPager.setCurrentItem(2,false);
                break;
            case R.id.djm_rb_test:
                viewPager.setCurrentItem(3,false);
                break;
            case R.id.djm_rb_set:
                viewPager.setCurrentItem(4,false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Remaining time above 0 asks for confirmation before leaving; otherwise the screen closes
        // directly.
        if(DjmLibaiPhyFragment.currentFragment != null && DjmLibaiPhyFragment.currentFragment.remainingSeconds > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    @Override
    public void onDismiss() {
        // Called by PhoneVerifier when verification finishes: it shows the success toast, closes
        // the popup if one is set, and sends code 393234 to the fragment.
        ToastUtils.showToast(this,getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss(); // 关闭验证中的弹框
        }
        if(DjmLibaiPhyFragment.currentFragment != null) {
            DjmLibaiPhyFragment.currentFragment.uiHandler.sendEmptyMessage(393234);
        }

    }

    /**
     * Both scan results below are read under this same extra key.
     */
    private final String codedContentKey = "codedContent";  // 二维码的返回值的key
    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 stores the scanned text as the order number and request 2 as the consumable
        // number; cancelled results or null data change nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String orderNumber = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setOrderNumber(orderNumber);
            }
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String battery = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setConsumableNumber(battery);
            }
        }
    }
}
