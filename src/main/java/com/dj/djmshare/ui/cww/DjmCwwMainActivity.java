/*
 * Hosts the main screen: five fragments sit in a pager and a bottom radio group picks the page.
 * The work fragment is kept in a field so that back presses, permission results, memory trims and
 * verifier dismissals can be routed to it. Scan results from requests 1 and 2 are handed to the
 * PhoneVerifier singleton as order and consumable numbers. initListeners needs the views found in
 * initViews; it builds the fragments and the tab listener, clears the verification flag and
 * uploads temporary records.
 */
package com.dj.djmshare.ui.cww;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ble.ExitTipDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.PhoneVerifier;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cww.fragment.DjmCwwWorkFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

/**
 * 主界面
 */

public class DjmCwwMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    private DjmMainViewPager viewPager;
    private RadioGroup tabGroup;
    /**
     * List order is the page index used in onCheckedChanged: work 0, record 1, video 2, test 3,
     * settings 4.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Null until initListeners runs; several callbacks below use it.
     */
    private DjmCwwWorkFragment workFragment;
    private PopupWindow popupWindow;
    /**
     * Intent extra key under which the scan result string is read.
     */
    private final String codedContentKey = "codedContent";

    @Override
    public void onDismiss() {
        // The stored remaining_time string is parsed and pushed to the work fragment;
        // Integer.parseInt throws if the value is null or not a decimal integer.
        workFragment.setRemainingTime(Integer.parseInt(PrefsHelper.getString2("remaining_time")));
        //消失回调
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 carries an order number and request 2 a consumable number; a cancelled result
        // or a missing intent changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String codedContent = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setOrderNumber(codedContent);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String codedContent = data.getStringExtra(codedContentKey);

                PhoneVerifier.getInstance().setConsumableNumber(codedContent);

            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // On the work tab the press is passed to the fragment's handler as a message. On other
            // tabs the activity exits at once only when no time remains; otherwise an exit tip is
            // shown. Any exception is printed and the press is dropped.
            if (tabGroup.getCheckedRadioButtonId() == R.id.djm_rb_phy) {
                try {

                    if (workFragment != null)
                        workFragment.messageHandler.sendEmptyMessage(393236);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (workFragment.getRemainingSeconds() > 0) {
                    ExitTipDialog.showExitTip(this);
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id, which equals checkedId. Passing false switches pages
        // without the scroll animation, and unknown ids leave the page as it is.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //位置权限
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // An empty result array, as when the request is cancelled, counts as denied and shows
            // the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (workFragment != null) {
                    workFragment.restartScan();
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {//蓝牙权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (workFragment != null) {
                    workFragment.restartScan();
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // UI_HIDDEN arrives when the app's UI goes to the background; output is stopped there only
        // while DeviceConfig.isFlagD is set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                workFragment.stopWorkOutput();
            }
        }
    }

    @Override
    public void setSecureWindow() {
        //1.设置状态栏透明
        StatusBarHelper.setTranslucentStatus(this);
        //2.屏幕竖向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //3.屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        tabGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initListeners() {
        // Each run starts with verification marked as not passed.
        DeviceConfig.verificationPassed = false;
        workFragment = new DjmCwwWorkFragment();
        fragments.add(workFragment);
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so this check calls onCheckedChanged and shows page 0.
        tabGroup.check(R.id.djm_rb_phy);

        RecordUploader.uploadTemporaryRecords(this);
    }
}
