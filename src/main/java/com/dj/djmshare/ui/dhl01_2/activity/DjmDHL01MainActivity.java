/*
 * Main screen for a DHL01 device. It hosts five fragment pages in a view pager, and the bottom
 * radio group switches between them. The first page, phyFragment, receives verification success,
 * location permission and low-memory events forwarded from here. Barcode scan results come back
 * through onActivityResult and are handed to the ScanHelper singleton. A static listener supplies
 * the remaining time, which decides whether back press asks for confirmation. initData relies on
 * initViews having already found the views it uses.
 */
package com.dj.djmshare.ui.dhl01_2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.ui.dhl01_2.fragment.DjmDhl01Fragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

import r2.ScanHelper;
import r2.FullScreenHelper;
import r2.PreferenceHelper;
import r2.ToastHelper;
import j2.AppExitManager;
import q1.ActivityRegistry;
import y.AppState;

public class DjmDHL01MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, ScanHelper.ScanResultListener {
    @Override
    public void onVerifySuccess() {
        // The stored "remaining_time" must be a decimal integer string, or Integer.parseInt
        // throws. phyFragment must already exist, which initData ensures.
        ToastHelper.show(this, getResources().getString(R.string.verify_success));
        phyFragment.setRemainingTime(Integer.parseInt(PreferenceHelper.getString("remaining_time")));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String scanResult = data.getStringExtra(codedContentKey);
            ScanHelper.getInstance().handleFirstScanResult(scanResult);
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            String scanResult = data.getStringExtra(codedContentKey);
            ScanHelper.getInstance().handleSecondScanResult(scanResult);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Exit needs confirmation only while a device is connected and the listener reports
            // more than zero remaining time; otherwise the activity simply finishes. If the
            // listener was never set, the exception is caught and printed, and the activity stays
            // open.
            boolean isConnected = DjmDhl01Fragment.connectedDevice != null;
            if (isConnected && (sendVersionListener.getRemainingTime() > 0)) {
                AppExitManager.confirmExit(this);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static, so it outlives any single activity instance, and the last registered listener wins.
     */
    private static OnSendVersionListener sendVersionListener;

    public static void setOnSendVersionListener(OnSendVersionListener listener) {
        sendVersionListener = listener;
    }

    //底部导航
    private RadioGroup bottomRadioGroup;
    private RadioButton phyRadioButton, recordRadioButton, videoRadioButton, testRadioButton, setRadioButton;
    DjmMainViewPager viewPager;
    ArrayList<Fragment> fragments;
    private PopupWindow popupWindow;
    private final String codedContentKey = "codedContent";

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Page indices 0 to 4 follow the order in which initData adds the fragments. Passing false
        // switches pages without the scroll animation.
        if (checkedId == R.id.djm_rb_phy) {
            viewPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.djm_rb_record) {
            viewPager.setCurrentItem(1, false);
        } else if (checkedId == R.id.djm_rb_video) {
            viewPager.setCurrentItem(2, false);
        } else if (checkedId == R.id.djm_rb_test) {
            viewPager.setCurrentItem(3, false);
        } else if (checkedId == R.id.djm_rb_set) {
            viewPager.setCurrentItem(4, false);
        }
    }

    boolean firstRun = true;
    private DjmDhl01Fragment phyFragment;

    @Override
    protected void onDestroy() {
        // The exit manager is released before the framework tears the activity down.
        AppExitManager.release();
        super.onDestroy();
    }

    //相应权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //相应定位权限请求
        if (requestCode == 2184) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (phyFragment != null) {
                    phyFragment.onLocationPermissionGranted();
                }
            } else {
                ToastHelper.show(this, getString(R.string.please_turn_on_location_permission));
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the whole UI leaves the screen. The fragment is told
        // only while AppState.isWorking is set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (AppState.isWorking) {
                phyFragment.onUiHidden();
            }
        }
    }

    @Override
    public void beforeSetContentView() {
        // These window settings run before the layout is inflated: full screen, fixed portrait,
        // and the screen kept on.
        FullScreenHelper.apply(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initData() {
        super.initData();
        AppState.needsMainInit = false;
        // The listener is attached only at the end of this method, so this check does not reach
        // onCheckedChanged.
        phyRadioButton.setChecked(true);
        fragments = new ArrayList<>();
        phyFragment = new DjmDhl01Fragment();
        fragments.add(phyFragment);
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // The adapter keeps the list order, which fixes the page indices used in onCheckedChanged.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomRadioGroup.setOnCheckedChangeListener(this);
        //注册该Activity
        ActivityRegistry.register(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
        phyRadioButton = findViewById(R.id.djm_rb_phy);
        recordRadioButton = findViewById(R.id.djm_rb_record);
        videoRadioButton = findViewById(R.id.djm_rb_video);
        testRadioButton = findViewById(R.id.djm_rb_test);
        setRadioButton = findViewById(R.id.djm_rb_set);
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_dhl01_2_activity_main;
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
    }

    /**
     * Implemented elsewhere and registered through setOnSendVersionListener. It reports the
     * remaining time that onBackPressed checks against zero.
     */
    public interface OnSendVersionListener {
        long getRemainingTime();
    }
}
