/*
 * Hosts a five-page main screen in which a bottom radio group drives a view pager built from a
 * fixed fragment list, with radio IDs mapped to pager indices 0 to 4 in the order the fragments
 * are added. Memory trimming, verification dismissal and permission grants are passed to the first
 * page by sending numbered messages to DjmK3plusPhyFragment's static instance handler, each
 * guarded by a null check. Activity results for request codes 1 and 2 hand a scanned string to the
 * PhoneVerifier singleton. Back presses finish the activity only when that page reports no
 * remaining time.
 */
package com.dj.djmshare.ui.k3plus.activity;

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
import com.dj.djmshare.ui.k3plus.fargment.DjmK3plusPhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.core.DeviceConfig;
import app.upload.RecordUploader;

import java.util.ArrayList;

public class DjmK3plusMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;

    /**
     * Page order here fixes the indices used in onCheckedChanged, so adding or reordering
     * fragments means updating that switch too.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private PopupWindow popupWindow;
    public static boolean sActive;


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
        // Resets the shared verification flag each time listeners are set up, so a new main screen
        // starts unverified.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmK3plusPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));

        // The listener is attached before check() so that checking the first button fires
        // onCheckedChanged and selects page 0.
        bottomRadioGroup.setOnCheckedChangeListener(this);
        bottomRadioGroup.check(R.id.djm_rb_phy);

        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the activity's UI is no longer visible; the page is
        // told only while DeviceConfig.isFlagD is set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if(DeviceConfig.isFlagD){
                if(DjmK3plusPhyFragment.instance != null){
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(2457);
                }
            }

        }
    }

    /**
     * Extra key read from the result intents of both request codes below.
     */
    private final String contentKey = "codedContent";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //请求1：订单号，请求2：耗材号
        if (requestCode == 1 && resultCode==RESULT_OK) {
            if (data!=null) {
                String orderNumber = data.getStringExtra(contentKey);
                PhoneVerifier.getInstance().setOrderNumber(orderNumber);
            }
        }

        if (requestCode == 2 && resultCode==RESULT_OK) {
            if (data!=null) {
                String  consumablesNumber = data.getStringExtra(contentKey);
                PhoneVerifier.getInstance().setConsumableNumber(consumablesNumber);
            }
        }
    }

    /**
     * Callback from PhoneVerifier; popupWindow is null-checked because it may not have been
     * created.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if(DjmK3plusPhyFragment.instance != null) {
            DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393234);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location and Bluetooth grants send the same message to the page; only the first result
        // is checked, and an empty result array counts as a denial.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(DjmK3plusPhyFragment.instance != null) {
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393235);
                }

            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        }else {
            if(requestCode == BleClient.BLUETOOTH_REQUEST_CODE){
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(DjmK3plusPhyFragment.instance != null) {
                        DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393235);
                    }

                }else {
                    ToastUtils.showToast(this,getString(R.string.please_open_bluetooth_permission));
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // A positive remainingTime means the page still has time running, so the user must
        // confirm; with no page instance the activity finishes directly.
        if (DjmK3plusPhyFragment.instance != null && DjmK3plusPhyFragment.instance.remainingTime > 0) {
            ExitTipDialog.showExitTip(DjmK3plusMainActivity.this);
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the group's checked ID rather than the parameter; unknown IDs, including -1 after
        // clearCheck, leave the page unchanged, and false switches pages without a smooth scroll.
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

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy so none stays attached to the window of a
        // destroyed activity.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();

    }

}
