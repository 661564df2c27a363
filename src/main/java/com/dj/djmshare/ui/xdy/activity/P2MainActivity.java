/*
 * Hosts the main screen as a five-page pager switched by bottom radio tabs, with the device
 * function page first, and passes activity results and permission outcomes to other components.
 * initViews finds the views, initListeners builds the fragment list whose order fixes each tab's
 * page index, and initData attaches the tab and touch listeners. Two static listeners, registered
 * from outside, report the remaining time and the opening of the settings tab. The dismiss, back
 * and settings paths call them without checking for null.
 */
package com.dj.djmshare.ui.xdy.activity;

import android.app.Activity;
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

import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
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
import com.dj.djmshare.ui.xdy.fragment.P2FunctionFragment;

import java.util.ArrayList;
import java.util.List;

public class P2MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener,
        PhoneVerifier.DismissListener {
    private RadioGroup bottomTabGroup;
    private RadioButton phyTab, recordTab, videoTab, testTab, setTab;
    DjmMainViewPager viewPager;
    List<Fragment> fragments;
    private PopupWindow popupWindow;
    private P2FunctionFragment functionFragment;
    /**
     * Extra key read from the result intent of both request codes in onActivityResult.
     */
    private final String codedContentKey = "codedContent";

    /**
     * Smooth-scrolls the pager; target must match the fragment order built in initListeners.
     */
    private void switchTab(int target) {
        viewPager.setCurrentItem(target, true);
    }

    // 接口及回调
    private static RemainingTimeListener remainingTimeListener;
    public interface RemainingTimeListener {
        void onRemainingTimeReceived(String time);
    }
    /**
     * Static, so one listener is shared by all instances and stays registered after the activity
     * is destroyed, until it is replaced.
     */
    public static void setRemainingTimeListener(RemainingTimeListener listener) {
        P2MainActivity.remainingTimeListener = listener;
    }

    // 接口及回调
    private static SendVersionListener sendVersionListener;
    public interface SendVersionListener {
        void onSettingsOpened(); // 打开设置界面
        long getRemainingTime(); // 获取剩余时间

    }
    public static void setOnSendVersionListener(SendVersionListener listener) {
        P2MainActivity.sendVersionListener = listener;
    }


    /**
     * Also called when phone verification dismisses. remainingTimeListener must already be set
     * here, or it throws a NullPointerException.
     */
    boolean ready = true;
    @Override
    public void onDismiss() {
        ToastUtils.showToast(P2MainActivity.this, getResources().getString(R.string.verify_success)); // 显示认证成功
        // Passes the string saved under "remaining_time" through unchanged.
        remainingTimeListener.onRemainingTimeReceived(PrefsHelper.getString2("remaining_time")); // 回调保存的剩余时间
        // 关闭弹出窗口
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 stores the returned string as the order number and request 2 as the consumable
        // number, both under the same key. A cancelled result or a null intent changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String codedContent = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setOrderNumber(codedContent);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setConsumableNumber(content);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Shows the exit tip only while the function fragment exists and the remaining time is
            // above zero; otherwise the activity finishes. Any exception, including one from an
            // unset sendVersionListener, is only printed, and the activity stays open.
            if ((P2FunctionFragment.currentInstance != null) && (sendVersionListener.getRemainingTime() > 0)) {
                ExitTipDialog.showExitTip(this);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        ExitTipDialog.dismissCurrent();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location and Bluetooth requests are handled alike. Only the first result is checked: a
        // grant restarts scanning in the function fragment, and an empty result array counts as a
        // denial.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (functionFragment != null) {
                    functionFragment.startScan();
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (functionFragment != null) {
                    functionFragment.startScan();
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Stops the device once the UI is hidden, for example when the app goes to the background,
        // but only while DeviceConfig.isFlagD is set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                functionFragment.sendStopCommand();
            }
        }
    }

    @Override
    public void setSecureWindow() {
        // Applies the status bar styling and locks the screen to portrait.
        StatusBarHelper.apply(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void initListeners() {
        super.initListeners();
        // Verification is reset to not passed every time the screen is set up.
        DeviceConfig.verificationPassed = false;
        // Requires initViews to have run, since phyTab and viewPager are looked up there.
        phyTab.setChecked(true);
        fragments = new ArrayList<>();
        // List order fixes page indices 0 to 4 used by onCheckedChanged. The function fragment is
        // also kept in a field for the scan, stop and permission callbacks.
        functionFragment = new P2FunctionFragment();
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
        bottomTabGroup.setOnCheckedChangeListener(this);
        // Each touch on the pager takes focus and hides the soft keyboard. Returning true consumes
        // the event, so the pager's own onTouchEvent is skipped and pages change through the tabs.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                return true;
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        bottomTabGroup = findViewById(R.id.djm_rg_main_bottom);
        phyTab = findViewById(R.id.djm_rb_phy);
        recordTab = findViewById(R.id.djm_rb_record);
        videoTab = findViewById(R.id.djm_rb_video);
        testTab = findViewById(R.id.djm_rb_test);
        setTab = findViewById(R.id.djm_rb_set);
        viewPager = findViewById(R.id.djm_main_viewpager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Tab ids map to the indices from initListeners; the settings tab also notifies
        // sendVersionListener, which must be set by then.
        if (checkedId == R.id.djm_rb_phy) {
            switchTab(0);
        } else if (checkedId == R.id.djm_rb_record) {
            switchTab(1);
        } else if (checkedId == R.id.djm_rb_video) {
            switchTab(2);
        } else if (checkedId == R.id.djm_rb_test) {
            switchTab(3);
        } else if (checkedId == R.id.djm_rb_set) {
            switchTab(4);
            sendVersionListener.onSettingsOpened(); // 回调 打开设置界面
        }
    }

    class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            // With this behaviour only the current page's fragment is resumed; the others are held
            // at STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances, so each page always gets the same fragment object.
            return fragments.get(position);
        }

        /**
         * Empty override: the base class never removes or saves the fragment of a page leaving the
         * offscreen range, so pages once created stay attached.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }
}
