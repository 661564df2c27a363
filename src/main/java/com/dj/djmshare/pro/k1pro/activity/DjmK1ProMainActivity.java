/*
 * Runs the K1 Pro main screen: a pager of five fragments switched by a bottom radio group, with
 * DjmK1ProPhyFragment on page 0 receiving events that reach the activity. initViews binds the
 * pager and the group, and initListeners must run after it because it fills the fragment list,
 * sets the adapter and registers the listener. Verification, permission and memory-trim events
 * reach DjmK1ProPhyFragment only through its static currentInstance and uiHandler, and each path
 * skips the message when no instance exists. Results for requests 1 and 2 go to the PhoneVerifier
 * singleton.
 */
package com.dj.djmshare.pro.k1pro.activity;

import android.content.Intent;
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
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.pro.k1pro.fragment.DjmK1ProPhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;
import app.core.DeviceConfig;

import java.util.ArrayList;

/**
 * @describe 主页面
 */
public class DjmK1ProMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {
    DjmMainViewPager viewPager;
    RadioGroup radioGroup;
    private PopupWindow popupWindow;
    /**
     * Order matters: a fragment's position here is the pager index that onCheckedChanged selects
     * for its radio button, so DjmK1ProPhyFragment has to stay at index 0.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final String codedContentKey = "codedContent";
    public static boolean hasPendingUpdate = false;

    /**
     * Called when phone verification is dismissed; popupWindow is dismissed only when it has been
     * assigned.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The handler message is posted only when a DjmK1ProPhyFragment instance is registered;
        // otherwise this callback just shows the toast and closes the popup.
        DjmK1ProPhyFragment fragment = DjmK1ProPhyFragment.currentInstance;
        if (fragment != null) {
            fragment.uiHandler.sendEmptyMessage(0x60012);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both requests read the same "codedContent" extra: request 1 stores it as the order
        // number and request 2 as the consumable number. A non-OK result, a null intent or any
        // other request code leaves PhoneVerifier unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String orderNumber = data.getStringExtra("codedContent");
            PhoneVerifier.getInstance().setOrderNumber(orderNumber);
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String consumableNumber = data.getStringExtra("codedContent");
            PhoneVerifier.getInstance().setConsumableNumber(consumableNumber);
        }
    }

    @Override
    public void onBackPressed() {
        DjmK1ProPhyFragment fragment = DjmK1ProPhyFragment.currentInstance;
        // Back finishes the activity only when there is no fragment instance or its
        // remainingSeconds is zero or less; with time left it shows the exit tip and the activity
        // stays open.
        if (fragment != null && fragment.remainingSeconds > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The id is read from the group rather than from checkedId; the five ids map to pager
        // indexes 0 to 4 in the order of the fragments list, and false switches pages without a
        // scroll animation. Any other id leaves the page as it is.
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

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // The three dialogs are closed through their static helpers before the base teardown, so
        // none stays attached to this activity's window once it is destroyed.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location and Bluetooth results are handled alike, and only grantResults[0] is checked.
        // An empty array, as from an interrupted request, counts as a denial and shows the
        // matching toast, while a grant posts the same handler message to the fragment.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户已授予定位权限
                DjmK1ProPhyFragment fragment = DjmK1ProPhyFragment.currentInstance;
                if (fragment != null) {
                    fragment.uiHandler.sendEmptyMessage(0x60013);
                }
            } else {
                // 用户拒绝了定位权限
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户已授予蓝牙权限
                DjmK1ProPhyFragment fragment = DjmK1ProPhyFragment.currentInstance;
                if (fragment != null) {
                    fragment.uiHandler.sendEmptyMessage(0x60013);
                }
            } else {
                // 用户拒绝了蓝牙权限
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's whole UI leaves the screen; the fragment is
        // messaged only if DeviceConfig.isFlagD is also set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                DjmK1ProPhyFragment fragment = DjmK1ProPhyFragment.currentInstance;
                if (fragment != null) {
                    fragment.uiHandler.sendEmptyMessage(0x999);
                }
            }
        }
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        // 状态栏沉浸
        StatusBarHelper.setImmersive(this, true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Cleared on each run, so the verification flag is false whenever a main screen is set up.
        DeviceConfig.verificationPassed = false;
        //添加底部管理
        fragments.add(new DjmK1ProPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        // Needs viewPager and radioGroup from initViews; before that call both are null and this
        // line would throw.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is registered first, so this check goes through onCheckedChanged and opens
        // page 0.
        radioGroup.check(R.id.djm_rb_phy);

        // 上传临时记录
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_pro_viewpager);
        radioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_pro_activity_main;
    }
}
