/*
 * Runs a main screen whose bottom radio group switches a five-page pager (function, record, video,
 * test, settings) with swiping turned off, so only the radio buttons change pages. initViews binds
 * the views; initListeners, which reads them, builds the page list and adapter; initData attaches
 * the radio listener and a keyboard-hiding touch handler. Scan results go to PhoneVerifier, and
 * permission grants restart the function page's BLE scan. Two static listeners registered from
 * outside receive the stored remaining time after verification and a version request when settings
 * opens.
 */
package com.dj.djmshare.ui.y2.activity;

import android.content.Context;
import com.dj.djmshare.bluetooth.BleClient;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ble.ExitTipDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.PhoneVerifier;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;
import com.dj.djmshare.ui.y2.fragment.DjmY2FunctionFragment;

import java.util.ArrayList;
import java.util.List;

public class DjmY2MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    private RadioGroup radioGroup;
    private RadioButton rbPhy;
    private RadioButton rbRecord;
    private RadioButton rbVideo;

    private RadioButton rbTest;
    private RadioButton rbSet;

    DjmMainViewPager viewPager;
    List<Fragment> fragments;
    private PopupWindow popupWindow;
    private DjmY2FunctionFragment functionFragment;
    /**
     * Intent extra read for both request codes in onActivityResult.
     */
    private final String codedContentKey = "codedContent";
    boolean enabled = true;

    /**
     * Static, so one registration is shared by every instance of this screen; it must be set
     * before onDismiss runs.
     */
    private static RemainingTimeListener remainingTimeListener;

    /**
     * Must be set before the settings tab is chosen; getPendingCount also decides whether back
     * needs confirmation.
     */
    private static SendVersionListener sendVersionListener;


    @Override
    public void setSecureWindow() {
        // Does not call super, so only status bar setup, a portrait lock and keep-screen-on apply.
        StatusBarHelper.setup(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮

    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Clears the shared verification flag so this screen starts unverified.
        DeviceConfig.verificationPassed = false;
        // The radio listener is attached in initData, so this check reaches onCheckedChanged only
        // if initData already ran; the pager shows item 0 by default either way.
        rbPhy.setChecked(true);
        // List order must match the indexes in onCheckedChanged: 0 function, 1 record, 2 video, 3
        // test, 4 settings.
        fragments = new ArrayList<>();
        // Kept in a field so permission results and onTrimMemory can reach the function page
        // directly.
        functionFragment = new DjmY2FunctionFragment();
        fragments.add(functionFragment);
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();
        radioGroup.setOnCheckedChangeListener(this);
        // A touch reaching the pager pulls focus onto it and hides the soft keyboard; returning
        // true marks the event consumed, so the pager's own touch handling is skipped.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                return true;
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        radioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
        rbPhy = (RadioButton) findViewById(R.id.djm_rb_phy);
        rbRecord = (RadioButton) findViewById(R.id.djm_rb_record);
        rbVideo = (RadioButton) findViewById(R.id.djm_rb_video);
        rbTest = (RadioButton) findViewById(R.id.djm_rb_test);
        rbSet = (RadioButton) findViewById(R.id.djm_rb_set);
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        viewPager.setPagingEnabled(false);
    }

    private void selectTab(int i) {
        // Smooth-scrolls; the index must lie in 0 to 4 as built in initListeners.
        viewPager.setCurrentItem(i, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    public static void setRemainingTimeListener(RemainingTimeListener listener) {
        remainingTimeListener = listener;
    }

    public static void setOnSendVersionListener(SendVersionListener listener) {
        sendVersionListener = listener;
    }

    // 回调接口
    public interface RemainingTimeListener {
        void onRemainingTime(String time);
    }

    public interface SendVersionListener {
        void sendVersion();

        long getPendingCount();
    }

    @Override
    public void onDismiss() {
        // Reached through PhoneVerifier.DismissListener; after the success toast it hands the
        // remaining_time string from PrefsHelper to the registered listener, then closes
        // popupWindow if it exists.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // 发布剩余时间
        remainingTimeListener.onRemainingTime(PrefsHelper.getString2("remaining_time"));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two ifs are independent; each accepts its result only with RESULT_OK and non-null
        // data.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // 订单编号扫码结果
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // 耗材编号扫码结果
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }

    @Override
    public void onBackPressed() {
        // While the function fragment's static instance exists, back asks for confirmation if
        // getPendingCount is above 0 and closes otherwise; any exception, such as from an
        // unregistered listener, is only printed and leaves the screen open.
        try {
            if (DjmY2FunctionFragment.instance != null) {
                if (sendVersionListener.getPendingCount() > 0) {
                    ExitTipDialog.showExitTip(this);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        if (i == R.id.djm_rb_phy) {
            selectTab(0);
        } else if (i == R.id.djm_rb_record) {
            selectTab(1);
        } else if (i == R.id.djm_rb_video) {
            selectTab(2);
        } else if (i == R.id.djm_rb_test) {
            selectTab(3);
        } else if (i == R.id.djm_rb_set) {
            selectTab(4);
            // Every time settings is checked, the registered listener is asked to send the
            // version.
            sendVersionListener.sendVersion();

        }
    }


    @Override
    protected void onDestroy() {
        // Closes any open exit prompt before the base teardown.
        ExitTipDialog.dismissCurrent();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions lead to the same action: a granted first result restarts the function
        // page's BLE scan, while an empty result array, as for an interrupted request, shows the
        // denial toast.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) { // 位置权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (functionFragment != null) {
                    functionFragment.startBleScan();
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) { // 蓝牙权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (functionFragment != null) {
                    functionFragment.startBleScan();
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible; with
        // DeviceConfig.isFlagD set, the function page sends its stop command.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            boolean b = DeviceConfig.isFlagD;
            if (b) {
                functionFragment.sendStopCommand();
            }
        }
    }

    class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed; the others are held at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }
    }
}
