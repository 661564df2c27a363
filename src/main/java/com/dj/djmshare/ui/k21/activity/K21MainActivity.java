/*
 * Runs the main screen as five fixed pages in a DjmMainViewPager that change only when a bottom
 * RadioGroup button is checked, with no swiping. The pages are built once in initListeners, in the
 * same order as the indexes in onCheckedChanged. Two static listeners, set from outside through
 * the static setters, connect this screen to other code. remainingTimeListener is told the stored
 * remaining time after phone verification. sendVersionListener is asked to send the version when
 * the settings page opens, and is asked how many items are still pending when the user presses
 * back. Scan results, permission results and memory trimming are passed on to the function page,
 * K21FunctionFragment.
 */
package com.dj.djmshare.ui.k21.activity;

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

import app.util.PhoneVerifier;
import app.util.StatusBarHelper;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import app.ble.ExitTipDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.k21.fragment.K21FunctionFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;
import java.util.List;

public class K21MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {
    private RadioGroup bottomRadioGroup;
    private RadioButton phyRadioButton;
    private RadioButton recordRadioButton;
    private RadioButton videoRadioButton;
    private RadioButton testRadioButton;
    private RadioButton setRadioButton;
    DjmMainViewPager viewPager;

    List<Fragment> fragments;

    /**
     * Static, so only one listener of each kind is held for all instances. Both must be set before
     * onDismiss, onBackPressed or a tap on the settings tab, because none of these checks them for
     * null.
     */
    private static RemainingTimeListener remainingTimeListener;
    private static SendVersionListener sendVersionListener;


    private PopupWindow popupWindow;

    private void selectPage(int position) {
        viewPager.setCurrentItem(position, true);
    }

    public static void setRemainingTimeListener(RemainingTimeListener listener) {
        remainingTimeListener = listener;
    }


    public static void setOnSendVersionListener(SendVersionListener listener) {
        sendVersionListener = listener;
    }


    public interface RemainingTimeListener {
        void onRemainingTime(String time);
    }


    public interface SendVersionListener {
        void onSendVersion();

        long getPendingCount();
    }


    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // 验证成功后通知剩余时间
        remainingTimeListener.onRemainingTime(PrefsHelper.getString2("remaining_time"));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 brings back an order number and request code 2 a consumable number. Both
        // are read from the "codedContent" extra and handed to the PhoneVerifier singleton.
        // Cancelled results and results without data are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String orderNumber = data.getStringExtra(contentKey);
            PhoneVerifier.getInstance().setOrderNumber(orderNumber);
        }

        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String consumableNumber = data.getStringExtra(contentKey);
            PhoneVerifier.getInstance().setConsumableNumber(consumableNumber);
        }
    }


    private final String contentKey = "codedContent";
    private K21FunctionFragment functionFragment;
    boolean isFirstShow = true;

    @Override
    public void onBackPressed() {
        // The try block catches any exception, including a missing sendVersionListener, so a
        // failure here only prints a stack trace and the activity stays open.
        try {
            if (K21FunctionFragment.instance != null) {
                long pendingCount = sendVersionListener.getPendingCount();
                // While the function page exists and items are still pending, an exit tip dialog
                // is shown instead of closing the screen.
                if (pendingCount > 0) {
                    ExitTipDialog.showExitTip(this);
                } else {
                    this.finish();
                }
            } else {
                this.finish();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkedId == R.id.djm_rb_phy) {
            selectPage(0);
        } else if (checkedId == R.id.djm_rb_record) {
            selectPage(1);
        } else if (checkedId == R.id.djm_rb_video) {
            selectPage(2);
        } else if (checkedId == R.id.djm_rb_test) {
            selectPage(3);
        } else if (checkedId == R.id.djm_rb_set) {
            selectPage(4);
            sendVersionListener.onSendVersion();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any exit tip dialog that is still showing, so it is not left attached to a
        // destroyed window.
        ExitTipDialog.dismissCurrent();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 定位权限
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // Only the first grant result is checked. Whether location or Bluetooth permission was
            // granted, a successful grant restarts the BLE scan on the function page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (functionFragment != null) {
                    functionFragment.startBleScan();
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }

        // 蓝牙权限
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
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
        // TRIM_MEMORY_UI_HIDDEN arrives when this UI is no longer visible. If DeviceConfig.isFlagD
        // is set, therapy is stopped. This depends on initListeners having already created
        // functionFragment.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                functionFragment.stopTherapy();
            }
        }
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.apply(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        DeviceConfig.verificationPassed = false;
        phyRadioButton.setChecked(true);
        fragments = new ArrayList<>();
        functionFragment = new K21FunctionFragment();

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
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // The listener takes focus away from any input field, hides the soft keyboard, and returns
        // true. Returning true consumes touches that reach the pager itself, so its own swipe
        // handling never sees them and pages change only through the radio group.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 让viewpager获取焦点
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                // 添加隐藏虚拟键盘
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                return true;
            }
        });

    }

    @Override
    public void initViews() {
        super.initViews();
        bottomRadioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
        phyRadioButton = (RadioButton) findViewById(R.id.djm_rb_phy);
        recordRadioButton = (RadioButton) findViewById(R.id.djm_rb_record);
        videoRadioButton = (RadioButton) findViewById(R.id.djm_rb_video);
        testRadioButton = (RadioButton) findViewById(R.id.djm_rb_test);
        setRadioButton = (RadioButton) findViewById(R.id.djm_rb_set);
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    /**
     * Always returns the same prebuilt fragment instances instead of creating new ones. Only the
     * current page is moved to the resumed state.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // 页面不销毁
        }
    }

}
