/*
 * Main activity that hosts five fragments in a pager and switches between them only through the
 * bottom radio tabs. The tab order in onCheckedChanged must match the order in which initListeners
 * adds the fragments. Other code registers two static listeners: one receives the stored remaining
 * time after phone verification closes, and the other is notified when the settings tab is chosen
 * and reports how many records are waiting to upload. Activity results, permission results and
 * memory-trim events are passed to the phone verifier or the instrument function fragment.
 */
package com.dj.djmshare.ui.k13.activity;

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
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.k13.fragment.K13FunctionFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;
import java.util.List;

public class K13MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    DjmMainViewPager viewPager;

    List<Fragment> fragments;

    private RadioGroup bottomTabGroup;
    private RadioButton phyTab;
    private RadioButton recordTab;
    private RadioButton videoTab;
    private RadioButton testTab;
    private RadioButton setTab;


    private PopupWindow popupWindow;
    private K13FunctionFragment functionFragment;
    private final String contentKey = "codedContent";

    private void selectPage(int i) {
        viewPager.setCurrentItem(i, true);
    }

    /**
     * These listeners are static, so they outlive any single activity instance and are shared by
     * every instance; each must be registered before the callbacks below use it.
     */
    private static RemainingTimeListener remainingTimeListener;
    private static SendVersionListener sendVersionListener;

    public interface RemainingTimeListener {
        void onRemainingTime(String remainingTime);
    }

    public interface SendVersionListener {
        void onSettingsSelected();    // 用户选择设置页面
        long getPendingCount(); // 获取待上传数据个数
    }

    public static void setOnRemainingTimeListener(RemainingTimeListener listener) {
        remainingTimeListener = listener;
    }

    public static void setOnSendVersionListener(SendVersionListener listener) {
        sendVersionListener = listener;
    }


    @Override
    public void onDismiss() {
        // After verification the value stored under "remaining_time" is passed on to
        // remainingTimeListener, and then any open popup is closed.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        String remaining_time = PrefsHelper.getString2("remaining_time");
        remainingTimeListener.onRemainingTime(remaining_time);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen reaches the resumed state, and the
            // others stop at started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Leaving this empty means pages are never removed from the container, so the five
         * fragment instances and their views stay attached after they scroll away.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns an order number and code 2 a consumable number, both read from
        // the "codedContent" extra; a cancelled result or missing intent is ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String codedContent = data.getStringExtra(contentKey);
                    PhoneVerifier.getInstance().setOrderNumber(codedContent);
                }
            }
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String codedContent = data.getStringExtra(contentKey);
                    PhoneVerifier.getInstance().setConsumableNumber(codedContent);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Exit is held back with a tip dialog only while the function fragment exists and the
            // listener reports pending uploads. Any exception from that check is printed, and the
            // activity then stays open.
            if (K13FunctionFragment.fragmentInstance != null &&
                    sendVersionListener.getPendingCount() > 0) {
                // 显示提示对话框
                ExitTipDialog.showExitTip(this);
            } else {
                // 直接退出
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSecureWindow() {
        // 设置状态栏样式
        StatusBarHelper.setStatusBar(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        // 保持屏幕常亮
        final int s = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Keeping the screen on stops the display from sleeping while this activity is in front.
        getWindow().setFlags(s, s);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // 添加 fragment
        DeviceConfig.verificationPassed = false;
        phyTab.setChecked(true);
        fragments = new ArrayList<>();
        // 仪器功能 Fragment
        functionFragment = new K13FunctionFragment();
        // List index is the page number: 0 function, 1 record, 2 video, 3 test, 4 settings.
        fragments.add(functionFragment);
        // 数据汇总
        fragments.add(new DjmRecordFragment());
        // 视频教学
        fragments.add(new DjmVideoFragment());
        // 体检测试
        fragments.add(new DjmTestFragment());
        // 系统设置
        fragments.add(new DjmSetFragment());

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        // 上传临时存储的体检数据
        RecordUploader.uploadTemporaryRecords(K13MainActivity.this);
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
            // Only the settings tab notifies sendVersionListener, after the page switch has been
            // requested.
            sendVersionListener.onSettingsSelected();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // 设置底部固定tab
        bottomTabGroup.setOnCheckedChangeListener(this);
        // 禁止 viewpager、弹键盘
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                // Returning true consumes every touch, so the pager cannot be swiped. Each touch
                // also takes focus and hides the soft keyboard.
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
    protected void onDestroy() {
        // The exit tip dialog is dismissed before super.onDestroy so that it is not left showing
        // over a destroyed activity.
        ExitTipDialog.dismissCurrent();

        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location and Bluetooth grants are handled the same way: only the first result is
        // checked, a grant restarts the BLE scan in the function fragment, and a denial shows a
        // toast naming the missing permission.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // 位置权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 允许了位置权限，继续扫描蓝牙
                if (functionFragment != null) {
                    functionFragment.restartBleScan();
                }
            } else {
                // 用户拒绝授予权限
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            // 蓝牙权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 允许了蓝牙权限，继续扫描蓝牙
                if (functionFragment != null) {
                    functionFragment.restartBleScan();
                }
            } else {
                // 用户拒绝授予权限
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI leaves the screen. If
        // DeviceConfig.isFlagD is set at that moment, a stop command is sent at once through the
        // function fragment.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 界面不再可见时触发
            if (DeviceConfig.isFlagD) {
                // 立即停止
                functionFragment.sendStopCommand();
            }

        }
    }
}
