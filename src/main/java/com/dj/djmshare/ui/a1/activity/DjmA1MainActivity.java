/*
 * Hosts five fragment pages in a view pager that a bottom radio group switches, and relays system
 * callbacks to the first page. initListeners fills the fragment list, attaches the adapter and
 * then checks the first radio button, so the page is set through onCheckedChanged. Permission
 * results, the verification callback and memory trimming reach that page through the static
 * DjmA1PhyFragment.instance and numeric handler messages, and each is skipped when instance is
 * null. Results from activities started with request codes 1 and 2 go to the PhoneVerifier
 * singleton. Back press exits directly only when no remaining time is counting.
 */
package com.dj.djmshare.ui.a1.activity;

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
import com.dj.djmshare.ui.a1.fragment.DjmA1PhyFragment;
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

public class DjmA1MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * The order in which initListeners adds fragments fixes the page indexes 0 to 4 that
     * onCheckedChanged selects.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    DjmMainViewPager viewPager;
    RadioGroup radioGroup;
    /**
     * Intent extra key read in onActivityResult for both request codes 1 and 2.
     */
    private final String codedContentKey = "codedContent";

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void setSecureWindow() {
        // Runs the base window setup, then applies status bar styling and locks the screen to
        // portrait.
        super.setSecureWindow();
        StatusBarHelper.apply(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        radioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Resets the shared static flag each time listeners are set up, so a verification from an
        // earlier activity instance does not carry over.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmA1PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // The adapter takes the list only after all five fragments are added, so the page count
        // matches the radio buttons.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is registered before this call, so the check can reach onCheckedChanged and
        // show page 0.
        radioGroup.check(R.id.djm_rb_phy);

        // Pending temporary records are uploaded once, at setup, using this activity as context.
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location and Bluetooth grants both send message 0x60013 to the first page and differ
        // only in the denial toast. Only the first result is read, and an empty array, as from a
        // cancelled request, counts as denied.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmA1PhyFragment fragment = DjmA1PhyFragment.instance;
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(0x60013);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmA1PhyFragment fragment = DjmA1PhyFragment.instance;
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(0x60013);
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current checked id rather than checkedId; an id not listed leaves the
        // page unchanged, and false switches pages without a scroll animation.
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

    private PopupWindow popupWindow;

    /**
     * 校验成功后的回调
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // popupWindow may still be unassigned when the callback runs; nothing in this class
        // assigns it.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // If the first-page fragment no longer exists, message 0x60012 is not sent and nothing
        // retries it.
        DjmA1PhyFragment fragment = DjmA1PhyFragment.instance;
        if (fragment != null) {
            fragment.handler.sendEmptyMessage(0x60012);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 stores the scanned text as the order number and code 2 as the consumable number;
        // a cancelled result or null intent leaves PhoneVerifier unchanged, and a missing extra
        // passes null.
        if (requestCode == 1 && resultCode == (RESULT_OK) && data != null) {
            String content = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(content);
        }
        if (requestCode == 2 && resultCode == (RESULT_OK) && data != null) {
            String content = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(content);
        }
    }

    @Override
    public void onBackPressed() {
        DjmA1PhyFragment fragment = DjmA1PhyFragment.instance;
        if (fragment != null) {
            // With remainingTime at 30 the exit tip is shown and the activity stays; at 0 or
            // below, or with no fragment, it finishes.
            if (fragment.remainingTime > 0) {
                ExitTipDialog.showExitTip(this);
                return;
            }
        }
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // The static dialog helpers are closed before super.onDestroy so no dialog is left showing
        // over the destroyed activity.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts only when the UI becomes hidden and DeviceConfig.isFlagD is set, then posts message
        // 0x999 to the first page.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                DjmA1PhyFragment fragment = DjmA1PhyFragment.instance;
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(0x999);
                }
            }
        }
    }
}
