/*
 * The main screen of this device type: a bottom radio group switches a five-page view pager
 * (physiotherapy, records, video, test, settings) without animation. It talks to the physiotherapy
 * page only through `DjmW5PhyFragment.instance` and its `uiHandler`, posting messages on memory
 * trim, verification dismissal and granted Bluetooth or location permissions. Scan results with
 * request codes 1 and 2 are passed to `PhoneVerifier` as the order and consumable numbers.
 */
package com.dj.djmshare.ui.w5.activity;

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
import com.dj.djmshare.ui.w5.fragment.DjmW5PhyFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import app.core.DeviceConfig;

import java.util.ArrayList;

public class DjmW5MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    private ArrayList<Fragment> fragments = new ArrayList<>();
    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Resets verification before the pages are created.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmW5PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // The order of pages in `fragments` must match the indexes used in `onCheckedChanged`.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so this check goes through `onCheckedChanged` and opens
        // page 0.
        bottomRadioGroup.check(R.id.djm_rb_phy);
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.apply(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only when the UI is hidden and `DeviceConfig.isFlagD` is set, and only if the
        // physiotherapy page exists, is message 2457 posted to it.
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            if (DjmW5PhyFragment.instance != null) {
                DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(2457);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes read the same `codedContent` extra, and a result is ignored unless it
        // is RESULT_OK with data present.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codeExtraKey);
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codeExtraKey);
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }

    private PopupWindow popupWindow;
    private final String codeExtraKey = "codedContent";

    @Override
    public void onBackPressed() {
        // While the physiotherapy page still has remaining time, back opens an exit prompt instead
        // of finishing the activity.
        if (DjmW5PhyFragment.instance != null && DjmW5PhyFragment.instance.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current checked id rather than the `checkedId` argument; ids not
        // listed leave the page unchanged.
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
        // Closes any of the three dialogs that may still be showing before the activity goes away.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Called when phone verification is dismissed: a success toast is shown, the popup (if
        // any) is closed, and the physiotherapy page receives message 0x60012.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (DjmW5PhyFragment.instance != null) {
            DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60012);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location and Bluetooth grants both post the same message 0x60013 to the physiotherapy
        // page; a denial or an empty result shows a toast asking for that permission.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmW5PhyFragment.instance!=null) {
                    DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60013);
                }
            } else {
                ToastUtils.showToast(this,getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmW5PhyFragment.instance!=null){
                    DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60013);
                }
            } else {
                ToastUtils.showToast(this,getString(R.string.please_open_bluetooth_permission));
            }
        }
    }
}
