/*
 * Main screen that holds five pages in a view pager and switches them from a bottom radio group,
 * with the treatment page first. It passes events that reach it as an activity on to the treatment
 * page: verification success, a granted Bluetooth or location permission and the UI being hidden.
 * Each is sent as a message code to the handler of DjmQxdtPhyFragment.instance, and nothing is
 * sent when that instance is null. Results from activities started with request codes 1 and 2 are
 * stored in the PhoneVerifier singleton as the order and consumable numbers. Shared dialogs are
 * dismissed when the activity is destroyed.
 */
package com.dj.djmshare.ui.mr_q1a.activity;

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

import app.ble.TimeoutDialog;
import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.PhoneVerifier;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.ui.mr_q1a.fragment.DjmQxdtPhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

public class DjmQxdtMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {
    DjmMainViewPager viewPager;
    RadioGroup radioGroup;
    private PopupWindow popupWindow;
    /**
     * Runs when PhoneVerifier's dismiss listener fires; it shows a success toast and closes the
     * popup window when the field holds one.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // tell the treatment page that verification succeeded
        if (DjmQxdtPhyFragment.instance != null) {
            DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(393234);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results read the same extra key; request code 1 fills the order number and code 2
        // the consumable number, while a cancelled result or a missing intent leaves PhoneVerifier
        // unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String value = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(value);
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            String value = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(value);
        }
    }
    private final String codedContentKey = "codedContent";
    @Override
    public void onBackPressed() {
        // While the treatment page reports time remaining, back asks for confirmation through the
        // exit tip instead of closing; with no page instance or no time left, the activity
        // finishes at once.
        if (DjmQxdtPhyFragment.instance != null && DjmQxdtPhyFragment.instance.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // bluetooth permission request
        if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            // An interrupted request can return an empty result array, so the length is checked
            // before it is read; only the first permission's result decides the outcome.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmQxdtPhyFragment.instance != null) {
                    DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        // location permission request
        } else if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // A location grant sends the same message code as a Bluetooth grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmQxdtPhyFragment.instance != null) {
                    DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        }
    }
    private ArrayList<Fragment> fragments = new ArrayList<>();
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Button order must match the order of fragments added in initListeners, since each button
        // maps to a fixed pager index; false switches pages without the scroll animation.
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
    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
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

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initListeners() {
        super.initListeners();
        //reset
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmQxdtPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // Checking after the listener is attached triggers onCheckedChanged, which opens page 0 on
        // first display.
        radioGroup.check(R.id.djm_rb_phy);

        RecordUploader.uploadTemporaryRecords(DjmQxdtMainActivity.this);
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onDestroy() {
        // The shared dialogs are dismissed before super.onDestroy so none stays attached to the
        // window of this finishing activity.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // UI went to the background while running: notify the treatment page
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                if (DjmQxdtPhyFragment.instance != null) {
                    DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(2457);
                }
            }
        }
    }
    @Override
    public void setSecureWindow() {
        // Keeps the base window setup, then applies the status bar style and locks the screen to
        // portrait.
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
