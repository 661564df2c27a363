/*
 * Hosts the main screen for this device: five fragments sit in a pager and a bottom RadioGroup
 * picks which one is shown. Events that reach the activity are passed on to the first page,
 * DjmK201PhyFragment, through its static currentFragment and that fragment's handler. These are a
 * passed phone verification, permission answers and the UI going to the background. Each forward
 * is skipped while currentFragment is null, and the back key also consults that fragment before
 * closing.
 */
package com.dj.djmshare.ui.k2_1.activity;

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
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.k2_1.fragment.DjmK201PhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

public class DjmK201MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;

    /**
     * Pager pages in order; their positions 0 to 4 must match the indices used in
     * onCheckedChanged.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Intent extra name under which both scan results (request codes 1 and 2) carry their text.
     */
    private final String codedContentKey = "codedContent";

    private PopupWindow popupWindow;


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Verification state is reset every time the listeners are set up, so a fresh screen
        // starts unverified.
        DeviceConfig.verificationPassed=false;
        fragments.add(new DjmK201PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener is attached before check, so checking the first button runs
        // onCheckedChanged and shows page 0.
        bottomRadioGroup.setOnCheckedChangeListener(this);
        bottomRadioGroup.check(R.id.djm_rb_phy);

        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (DjmK201PhyFragment.currentFragment != null) {
            // Sends a fixed message code to the first page's handler once verification succeeds,
            // after closing the popup if one is held.
            DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393234);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries the order number and 2 the consumable number; a result that is
        // not RESULT_OK or has no intent changes nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String codedContent = data.getStringExtra(codedContentKey);
                    PhoneVerifier.getInstance().setOrderNumber(codedContent);
                }
            }
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String codedContent = data.getStringExtra(codedContentKey);

                    PhoneVerifier.getInstance().setConsumableNumber(codedContent);

                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // While the first page still reports remaining time, back asks for confirmation instead of
        // closing.
        if (DjmK201PhyFragment.currentFragment != null && DjmK201PhyFragment.currentFragment.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any shown dialogs before the activity goes away.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // Reads the group's current id rather than checkId; setCurrentItem with false jumps
        // straight to the page without a scroll animation.
        switch (radioGroup.getCheckedRadioButtonId()) {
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location and Bluetooth grants both send the same message to the first page. Only the
        // first result entry is checked, and a denial or empty result shows a toast asking for the
        // permission.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmK201PhyFragment.currentFragment != null) {
                    DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if(requestCode==BleClient.BLUETOOTH_REQUEST_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmK201PhyFragment.currentFragment != null) {
                    DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393235);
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
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.init(this);
        // Locks the screen to portrait after the base class window setup and the status bar init.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }




    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible; the fragment is
        // told only when DeviceConfig.isFlagD is set.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD && DjmK201PhyFragment.currentFragment != null) {
                DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(2457);
            }
        }
    }
}
