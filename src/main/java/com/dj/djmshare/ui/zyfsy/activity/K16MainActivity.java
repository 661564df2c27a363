/*
 * Hosts the K16 main screen: a five-page pager whose first page is K16FunctionFragment, switched
 * by a bottom radio group with animated scrolling. Other code reaches this screen through two
 * static listeners. remainingTimeListener receives the stored remaining time after verification.
 * sendVersionListener supplies the remaining time for the back-press check and is asked to send
 * the version whenever the settings tab is chosen. Permission grants and memory trimming call the
 * functionFragment instance held here directly, while initData builds the fragment list and
 * adapter and initListeners attaches the tab and touch listeners.
 */
package com.dj.djmshare.ui.zyfsy.activity;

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
import com.dj.djmshare.ui.zyfsy.fragment.K16FunctionFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * K16 main screen: five bottom tabs (therapy, records, videos, test, settings) over a pager, the
 * therapy page being K16FunctionFragment.
 */
public class K16MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * These are static, so one listener is shared by every instance and stays set after this
     * activity is destroyed. A later registration replaces the earlier one.
     */
    private static RemainingTimeListener remainingTimeListener;
    private static SendVersionListener sendVersionListener;

    private RadioGroup bottomGroup;
    private RadioButton phyButton, recordButton, videoButton, testButton, setButton;
    DjmMainViewPager viewPager;
    List<Fragment> fragments;
    private K16FunctionFragment functionFragment;
    private final String codedContentKey = "codedContent";

    public interface RemainingTimeListener {
        void onRemainingTime(String time);
    }

    public interface SendVersionListener {
        void sendVersion();

        long getRemainingTime();
    }

    public static void setOnRemainingTimeListener(RemainingTimeListener listener) {
        remainingTimeListener = listener;
    }

    public static void setOnSendVersionListener(SendVersionListener listener) {
        sendVersionListener = listener;
    }

    private void selectPage(int number) {
        // Passing true scrolls smoothly to the page.
        viewPager.setCurrentItem(number, true);
    }

    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // Assumes a RemainingTimeListener has been registered. The value passed is the string
        // stored under remaining_time in PrefsHelper.
        remainingTimeListener.onRemainingTime(PrefsHelper.getString2("remaining_time"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            PhoneVerifier.getInstance().setOrderNumber(data.getStringExtra(codedContentKey));
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            PhoneVerifier.getInstance().setConsumableNumber(data.getStringExtra(codedContentKey));
        }
    }

    @Override
    public void onBackPressed() {
        // Any exception thrown during the check, such as one from an unset sendVersionListener, is
        // printed, and the press then neither shows the tip nor finishes.
        try {
            // The tip appears only when the function fragment exists and the listener reports more
            // than zero remaining time; otherwise the screen closes.
            if (K16FunctionFragment.instance != null && sendVersionListener.getRemainingTime() > 0) {
                ExitTipDialog.showExitTip(this);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Uses the checkedId argument, and an id not listed leaves the page as it is.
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
            // Choosing settings also calls sendVersion on the registered listener, every time that
            // tab is selected.
            sendVersionListener.sendVersion();
        }
    }

    class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            // Only the page on screen moves to RESUMED, and its neighbours stay STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances from fragments, so each position follows the list
            // order.
            return fragments.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }

    @Override
    protected void onDestroy() {
        ExitTipDialog.dismissCurrent();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both request codes lead to the same BLE scan on a grant. Only the first result is
        // checked, and an empty array counts as a denial.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE || requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Null until initData has run.
                if (functionFragment != null) {
                    functionFragment.startBleScan();
                }
            } else {
                ToastUtils.showToast(this, getString(requestCode == BleClient.LOCATION_REQUEST_CODE
                        ? R.string.please_turn_on_location_permission : R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        bottomGroup = findViewById(R.id.djm_rg_main_bottom);
        phyButton = findViewById(R.id.djm_rb_phy);
        recordButton = findViewById(R.id.djm_rb_record);
        videoButton = findViewById(R.id.djm_rb_video);
        testButton = findViewById(R.id.djm_rb_test);
        setButton = findViewById(R.id.djm_rb_set);
        viewPager = findViewById(R.id.djm_main_viewpager);
    }

    @Override
    public void initData() {
        super.initData();
        // Each new screen starts unverified.
        DeviceConfig.verificationPassed = false;
        // The therapy tab is checked here, and the pager's default page 0 already matches it.
        phyButton.setChecked(true);
        fragments = new ArrayList<>();
        functionFragment = new K16FunctionFragment();
        fragments.add(functionFragment);
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // The adapter reads fragments when it is asked for pages, so the list must be filled
        // before the adapter is set.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        bottomGroup.setOnCheckedChangeListener(this);
        // Any touch on the pager takes focus and hides the soft keyboard. Returning true consumes
        // the touch, so the pager's own onTouchEvent does not run and dragging does not change
        // pages; only the tabs do.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                return true;
            }
        });
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.setStatusBar(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Sends the stop only when the UI is fully hidden and DeviceConfig.isFlagD is set.
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            functionFragment.sendStopCommand();
        }
    }
}
