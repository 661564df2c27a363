/*
 * Runs the same main screen as DjmDhg031MainActivity, but for the DjmDhg041PhyFragment page. That
 * fragment is reached through its static instance and its mainHandler, and its remainingTime
 * decides whether back may close the screen. The pager holds five fragments in fixed order,
 * selected by the bottom RadioGroup. Views come from initViews, and the pages, adapter and first
 * selection come from initListeners, which needs those views. Results from request codes 1 and 2
 * pass the codedContent extra to the shared PhoneVerifier.
 */
package com.dj.djmshare.ui.dhg04_1.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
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
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.dhg04_1.fragment.DjmDhg041PhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import java.util.ArrayList;

public class DjmDhg041MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;

    private PopupWindow popupWindow;
    /**
     * Index order matters: 0 DjmDhg041PhyFragment, 1 record, 2 video, 3 test, 4 settings, the same
     * numbers onCheckedChanged passes to setCurrentItem.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    String deviceId;
    /**
     * The same key is used for both request codes in onActivityResult.
     */
    private final String contentKey = "codedContent";

    // 获取当前deviceId
    public String getIntentDeviceId() {
        // Returns the value stored by setSecureWindow; it is null if called earlier.
        return deviceId;
    }


    @Override
    public void onDismiss() {
        // Runs when PhoneVerifier reports its window dismissed. The toast always shows, and the
        // fragment is told to continue with message 393234 only if an instance exists at that
        // moment.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // 处理窗口关闭后的逻辑

        DjmDhg041PhyFragment mainPageFragment = DjmDhg041PhyFragment.instance;
        if (mainPageFragment != null) {
            mainPageFragment.mainHandler.sendEmptyMessage(393234);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent. Code 1 with RESULT_OK sets the order number, code 2 sets
        // the consumable number, and any other code or result is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String codedContent = data.getStringExtra(contentKey);
                PhoneVerifier.getInstance().setOrderNumber(codedContent);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String codedContent = data.getStringExtra(contentKey);
                PhoneVerifier.getInstance().setConsumableNumber(codedContent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DjmDhg041PhyFragment mainPageFragment = DjmDhg041PhyFragment.instance;
        // A positive remainingTime means the fragment still has time counting, so back asks for
        // confirmation through the exit tip. At 0 or with no instance, back closes the screen.
        if (mainPageFragment != null && mainPageFragment.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The switch uses the group's current selection; for example, djm_rb_video moves the pager
        // to index 2 without animation.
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
        // These dialogs are held by static helpers, so they are closed here rather than left
        // pointing at a destroyed activity.
        ExitTipDialog.dismissCurrent(); // 销毁前确保关闭
        LoadingDialog.dismissLoading(); // 销毁前确保关闭
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    // 响应Activity的onRequestPermissionsResult方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request codes react the same way to a grant, sending message 393235. A denial shows
        // a permission-specific toast, and an empty grant array from a cancelled request is
        // handled as a denial.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) { // 位置权限请求码
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmDhg041PhyFragment mainPageFragment = DjmDhg041PhyFragment.instance;
                if (mainPageFragment != null) {
                    mainPageFragment.mainHandler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmDhg041PhyFragment mainPageFragment = DjmDhg041PhyFragment.instance;
                if (mainPageFragment != null) {
                    mainPageFragment.mainHandler.sendEmptyMessage(393235);
                }
            } else {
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
        // 界面进入后台时
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            // TRIM_MEMORY_UI_HIDDEN arrives when the app's whole UI leaves the screen; combined
            // with DeviceConfig.isFlagD it sends message 2457 to the fragment.
            DjmDhg041PhyFragment mainPageFragment = DjmDhg041PhyFragment.instance;
            if (mainPageFragment != null) {
                mainPageFragment.mainHandler.sendEmptyMessage(2457);
            }
        }
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyStatusBar(this);
        // 设置屏幕为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Without a non-empty deviceId the screen cannot serve a device, so it shows a hint and
        // calls finish. That call does not return from this method early.
        deviceId = getIntent().getStringExtra("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtils.showToast(this, getString(R.string.device_ID_does_not_exist_hint));
            finish();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();

        // DeviceConfig.verificationPassed is static shared state, reset here on every page setup.
        DeviceConfig.verificationPassed = false;

        // 添加 Fragment 到 ViewPager
        fragments.add(new DjmDhg041PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        // The adapter takes the list in the order it was filled above, so reordering the adds
        // changes which button opens which page.
        BaseDjmMainPagerAdapter pagerAdapter = new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        bottomRadioGroup.setOnCheckedChangeListener(this);
        // Checking the first button after the listener is attached makes it the selected page; if
        // it was already checked, no callback fires and the pager stays at its default index 0.
        bottomRadioGroup.check(R.id.djm_rb_phy);

        // 尝试上传暂存记录
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both lookups must succeed before initListeners runs, since it calls methods on these
        // views.
        viewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }
}
