/*
 * Hosts a screen where a bottom RadioGroup picks one of five fragments in a DjmMainViewPager. The
 * first fragment, DjmMr51bPhyFragment, receives activity events as empty messages to the handler
 * on its static instance. Those events are a verification dismissal, a granted location or
 * Bluetooth permission, and hidden UI while DeviceConfig.isFlagD is set, and each message is
 * skipped when no instance exists. Results for request codes 1 and 2 pass the codedContent extra
 * to PhoneVerifier, and the back key is intercepted while the fragment reports remaining time.
 */
package com.dj.djmshare.ui.mr5_1b.activity;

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
import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;
import app.util.PhoneVerifier;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.ui.mr5_1b.fragment.DjmMr51bPhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

public class DjmMr51bMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    DjmMainViewPager mainViewPager;
    private PopupWindow popupWindow;
    RadioGroup bottomRadioGroup;

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Cleared each time listeners are set up, before any fragment is created.
        DeviceConfig.verificationPassed = false;
        // Add order fixes the page indices 0 to 4 that onCheckedChanged maps the buttons to, and
        // the list must be filled before the adapter is built from it.
        fragments.add(new DjmMr51bPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        mainViewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // Called after the listener is attached, so a change of checked button reaches
        // onCheckedChanged, which selects page 0.
        bottomRadioGroup.check(R.id.djm_rb_phy);
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        mainViewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    /**
     * Initialized at declaration, so the list already exists when initListeners fills it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 验证成功后的回调
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (DjmMr51bPhyFragment.instance != null) {
            // With no live fragment instance only the toast and the popup dismissal happen.
            DjmMr51bPhyFragment.instance.handler.sendEmptyMessage(393234);
        }
    }

    /**
     * One key serves both request codes, and the request code alone decides whether the value
     * becomes the order number or the consumable number; an absent extra reaches the setter as
     * null.
     */
    private final String codedContentKey = "codedContent";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String extra = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(extra);
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            String extra = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(extra);
        }
    }

    @Override
    public void onBackPressed() {
        // Exit is held back only when the fragment exists and its remaining time is above 0;
        // otherwise the activity finishes at once.
        if (DjmMr51bPhyFragment.instance != null && DjmMr51bPhyFragment.instance.remainingTime > 0) {
            ExitTipDialog.showExitTip(DjmMr51bMainActivity.this);
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id rather than the argument, and passing false switches pages
        // without the smooth-scroll animation.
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

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // Dialogs shown through these static helpers are closed before the base teardown runs.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // An empty result array, as on a cancelled request, counts as denied; both permission
            // codes send the same message when granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmMr51bPhyFragment.instance != null) {
                    DjmMr51bPhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmMr51bPhyFragment.instance != null) {
                    DjmMr51bPhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible, and the fragment
        // is told only if DeviceConfig.isFlagD is also set.
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            if (DjmMr51bPhyFragment.instance != null) {
                DjmMr51bPhyFragment.instance.handler.sendEmptyMessage(2457);
            }
        }
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        // Applied after the base window setup, so the status bar is shown regardless of what that
        // setup did.
        StatusBarHelper.showStatusBar(this);
        // 固定屏幕方向为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
