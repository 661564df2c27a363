/*
 * Hosts the Z1 main screen: a five-page pager driven by a bottom radio group. The treatment page
 * is reached from outside only through DjmZ1PhyFragment.instance and its handler. Verification
 * success, a location or Bluetooth grant and the UI being hidden each become an empty handler
 * message to that fragment, and each is dropped if the fragment does not exist. Scan results for
 * request codes 1 and 2 are stored on the PhoneVerifier singleton. Setup expects initViews to have
 * found the pager and radio group before initListeners fills the pager and selects the first tab.
 */
package com.dj.djmshare.ui.z1.activity;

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
import com.dj.djmshare.ui.widget.DjmMainViewPager;
import com.dj.djmshare.ui.z1.fragment.DjmZ1PhyFragment;

import java.util.ArrayList;

/**
 * Main screen for the Z1 device. It talks to the treatment fragment only through its static
 * instance and handler message codes.
 */
public class DjmZ1MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    RadioGroup radioGroup;
    DjmMainViewPager viewPager;
    private PopupWindow popupWindow;
    /**
     * A fragment's position in this list is the index that onCheckedChanged passes to
     * setCurrentItem, so reordering the list without changing those indices shows the wrong page.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Extra name read from the scanner result Intent for both request codes.
     */
    private final String codedContentKey = "codedContent";
    // Set when the device reports a failure; starting is refused until the link drops.
    public static boolean needRefresh = false;

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setup(this);

        // Locks the screen to portrait, in addition to the base window setup and the status bar
        // styling.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Reset on every creation, so each session must verify again.
        DeviceConfig.verificationPassed = false;
        // Indices: 0 treatment, 1 records, 2 videos, 3 test, 4 settings.
        fragments.add(new DjmZ1PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener is attached before check(), so selecting the first tab runs
        // onCheckedChanged and shows page 0.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(R.id.djm_rb_phy);

        // Starts the upload of temporary records each time the screen is set up.
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    /**
     * Runs as the PhoneVerifier.DismissListener callback, and the success toast is shown whether
     * or not the fragment gets the message.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // popupWindow is never assigned in this class, so it is dismissed only when set
        // elsewhere.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (DjmZ1PhyFragment.instance != null) {
            // Verification success is passed to the treatment fragment as a handler message. It is
            // skipped if the fragment does not exist yet.
            DjmZ1PhyFragment.instance.handler.sendEmptyMessage(393234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // 订单编号扫码结果
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }
        // Both checks run independently, so any other request code, a cancelled scan or a null
        // Intent changes nothing.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // 耗材编号扫码结果
            String codedContent = data.getStringExtra(codedContentKey
            );
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }

    @Override
    public void onBackPressed() {
       // Read once into a local, so the null check and the remainingTime read use the same
       // instance.
       DjmZ1PhyFragment phyFragment = DjmZ1PhyFragment.instance;
        // Exit asks for confirmation only while treatment time remains.
        if (phyFragment != null && phyFragment.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            // With no fragment, or with zero or negative time left, the activity closes without
            // asking.
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the checked id from the group rather than the argument. Pages are set without
        // animation, and the order must match the fragments list.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.djm_rb_phy:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_set:
                // The case order differs from the page order: settings is page 4, test is 3 and
                // video is 2. An id not listed leaves the page unchanged.
                viewPager.setCurrentItem(4, false);
                break;
            case R.id.djm_rb_test:
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.djm_rb_video:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        ExitTipDialog.dismissCurrent();
        // Static dialogs are closed here so they do not keep a reference to a destroyed activity.
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes other than the two BleClient codes are ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the location and Bluetooth grants send the same handler message to the treatment
        // fragment.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) { // 位置权限
            // Only the first grant result is checked, and an empty array, as when the request is
            // interrupted, counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmZ1PhyFragment fragment = DjmZ1PhyFragment.instance;
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) { // 蓝牙权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmZ1PhyFragment fragment = DjmZ1PhyFragment.instance;
                if (fragment != null) {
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
        // TRIM_MEMORY_UI_HIDDEN arrives when none of the app's UI is visible any more, such as
        // after pressing Home. Other trim levels do nothing here.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // The stop message is sent only when DeviceConfig.isFlagD is true.
            boolean b = DeviceConfig.isFlagD;
            if (b) {
                if (DjmZ1PhyFragment.instance != null) {
                    // When the UI is hidden during a run, the fragment is told to stop through
                    // message 2457.
                    DjmZ1PhyFragment.instance.handler.sendEmptyMessage(2457);
                }
            }
        }
    }
}
