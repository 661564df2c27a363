/*
 * Main screen for this device type: a five-page pager is switched by a bottom radio group, and
 * events are forwarded to the first page, DjmCbxdyPhyFragment. Permission results, verification
 * dismissal and background trimming reach that fragment through its static instance and its
 * uiHandler, as numeric message codes. Each forward is skipped when the fragment has no instance.
 * Scan results returned with request codes 1 and 2 are stored in PhoneVerifier. Pressing back asks
 * for confirmation while the fragment still reports remaining seconds. initListeners relies on the
 * views looked up in initViews.
 */
package com.dj.djmshare.ui.cbxdy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import app.util.PhoneVerifier;
import app.util.StatusBarHelper;
import app.util.ToastUtils;
import app.core.DeviceConfig;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cbxdy.fragment.DjmCbxdyPhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;

import java.util.ArrayList;

public class DjmCbxdyMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {
    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;
    /**
     * Pager pages in index order; onCheckedChanged relies on this order, with djm_rb_phy mapping
     * to index 0 and djm_rb_set to index 4.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Extra name read from the result intent for both scan request codes.
     */
    private final String codedContentKey = "codedContent";

    @Override
    public void onDismiss() {
        // Called by PhoneVerifier on dismissal: shows the success toast, closes popupWindow when
        // it is set, then sends code 393234 to the fragment.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (DjmCbxdyPhyFragment.instance != null) {
            DjmCbxdyPhyFragment.instance.uiHandler.sendEmptyMessage(393234);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 stores the scanned text as the order number and code 2 as the consumable
        // number; a non-OK result or null data leaves PhoneVerifier unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String codedContent = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setOrderNumber(codedContent);
            }
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String codedContent = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setConsumableNumber(codedContent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment counts down (remainingSeconds > 0), back shows an exit tip instead of
        // closing; with no fragment instance the activity finishes at once.
        if (DjmCbxdyPhyFragment.instance != null && DjmCbxdyPhyFragment.instance.remainingSeconds > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // Closes any dialogs still held by the static dialog helpers before the activity is torn
        // down.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }


    private PopupWindow popupWindow;


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only when the UI is hidden and DeviceConfig.isFlagD is set is code 2457 sent to the
        // fragment.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                if (DjmCbxdyPhyFragment.instance != null) {
                    DjmCbxdyPhyFragment.instance.uiHandler.sendEmptyMessage(2457);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyStatusBar(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Cleared on every setup, so each new main screen starts with verification not passed.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmCbxdyPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // viewPager and bottomRadioGroup must already have been found by initViews, or these calls
        // throw NullPointerException.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // Checking the button after the listener is attached fires onCheckedChanged, which moves
        // the pager to page 0; reversing these two lines would leave the pager where the adapter
        // put it.
        bottomRadioGroup.check(R.id.djm_rb_phy);
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location and Bluetooth requests are handled alike: a grant of the first result sends
        // code 393235, while a denial or an empty grantResults (a cancelled request) shows a
        // toast. Other request codes are ignored.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmCbxdyPhyFragment.instance != null) {
                    DjmCbxdyPhyFragment.instance.uiHandler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_turn_on_location_permission));
            }
        } else {
            if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (DjmCbxdyPhyFragment.instance != null) {
                        DjmCbxdyPhyFragment.instance.uiHandler.sendEmptyMessage(393235);
                    }
                } else {
                    ToastUtils.showToast(this, this.getString(R.string.please_open_bluetooth_permission));
                }
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current checked id instead of checkedId and jumps without animation
        // (false); an unknown id leaves the page unchanged.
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
}
