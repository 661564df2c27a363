/*
 * Hosts the X05 main screen, a five-page view pager whose page is chosen by a bottom radio group.
 * The DjmX05PhyFragment page is reached through its static currentInstance. Verification
 * dismissal, permission results and memory trimming forward to it by posting message codes to its
 * handler, and do nothing when no instance is live. Results from started activities go to the
 * PhoneVerifier singleton as order or consumable numbers. initViews must bind the pager and radio
 * group before initListeners builds the pages and checks the first tab.
 */
package com.dj.djmshare.ui.x05.activity;

import android.content.Intent;
import com.dj.djmshare.bluetooth.BleClient;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import app.core.DeviceConfig;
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
import com.dj.djmshare.ui.x05.fragment.DjmX05PhyFragment;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import java.util.ArrayList;

/**
 * X05的首页
 */
public class DjmX05MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    DjmMainViewPager viewPager;
    RadioGroup radioGroup;

    /**
     * Intent extra key that onActivityResult reads for both request codes.
     */
    private final String codedContentKey = "codedContent";
    private PopupWindow popupWindow;

    /**
     * Pages in pager order, filled once in initListeners; the indices used in onCheckedChanged
     * depend on this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public void onDismiss() {
        // Runs when PhoneVerifier reports the dismissal, then tells the live phy fragment, if
        // there is one, through its handler.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
        DjmX05PhyFragment fragment = DjmX05PhyFragment.currentInstance;
        if (null != fragment) {
            fragment.handler.sendEmptyMessage(393234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries the order number and 2 the consumable number. Other codes, non-OK
        // results or a null intent are ignored, and a missing extra is passed on as null.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }
        if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }

    @Override
    public void onBackPressed() {
        DjmX05PhyFragment fragment = DjmX05PhyFragment.currentInstance;
        if (null != fragment) {
            // Remaining time above zero leaves the screen open and shows the exit prompt. Zero or
            // below, or no live phy fragment, closes the screen at once.
            if (fragment.remainingSeconds > 0) {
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
        // Reads the group's checked id rather than checkedId. Each id maps to its page index from
        // initListeners, e.g. djm_rb_video selects index 2, the DjmVideoFragment. Passing false
        // switches pages without the scroll animation.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_rb_set:
                viewPager.setCurrentItem(4, false);
                break;
            case R.id.djm_rb_test:
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.djm_rb_video:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.djm_rb_record:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_phy:
                viewPager.setCurrentItem(0, false);
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // The static dialog helpers are closed before super.onDestroy so none is left showing for
        // this activity as it is destroyed.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2184: location permission request, 1911: bluetooth permission request
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // 0 is PackageManager.PERMISSION_GRANTED. An empty result array, as when the request
            // is interrupted, falls to the toast branch. Both grant paths post the same message
            // code.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                DjmX05PhyFragment fragment = DjmX05PhyFragment.currentInstance;
                if (null != fragment) {
                    fragment.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                DjmX05PhyFragment fragment = DjmX05PhyFragment.currentInstance;
                if (null != fragment) {
                    fragment.handler.sendEmptyMessage(393235);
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
        // Posts only when the UI becomes hidden and DeviceConfig.isFlagD is set; other trim levels
        // just reach the superclass.
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            DjmX05PhyFragment fragment = DjmX05PhyFragment.currentInstance;
            if (null != fragment) {
                fragment.handler.sendEmptyMessage(2457);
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
        // Locks the screen to portrait after the status bar is styled.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Clears the verification flag each time listeners are set up, so a new screen starts
        // unverified.
        DeviceConfig.verificationPassed = false;

        // Relies on initViews having bound viewPager and radioGroup first, or the calls below
        // throw NullPointerException.
        fragments.add(new DjmX05PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // Checked after the listener is attached so that onCheckedChanged runs and shows page 0,
        // the DjmX05PhyFragment.
        radioGroup.check(R.id.djm_rb_phy);
        // Starts uploading stored temporary records once the pages are in place.
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        radioGroup = findViewById(R.id.djm_rg_main_bottom);
    }
}
