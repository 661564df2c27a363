/*
 * Runs the main screen as five fragment pages in a ViewPager, chosen only through the bottom radio
 * buttons. Two static listeners are registered from outside: codeListener receives the stored
 * remaining time after phone verification, and versionListener decides whether leaving needs an
 * exit tip and is told when the settings page opens. Scanner results arrive through
 * onActivityResult and are handed to PhoneVerifier by request code. Location and Bluetooth
 * permission results restart device scanning in the function fragment. initViews has to run before
 * initListeners and initData, because both use the views it binds.
 */
package com.dj.djmshare.ui.m2.activity;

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

import app.ble.ExitTipDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.PhoneVerifier;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.m2.fragment.M2FunctionFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;
import java.util.List;

public class M2MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener
{
    /**
     * Static, so it is shared by every instance of this screen and outlives it; it is read in
     * onDismiss.
     */
    private static OnCodeScannedListener codeListener;
    /**
     * Read on back press through getDelay and when the settings tab is picked through
     * onSendVersion.
     */
    private static OnSendVersionListener versionListener;
    /**
     * The list position of each fragment is the page index that onCheckedChanged passes to
     * selectPage.
     */
    List<Fragment> fragments;
    private RadioGroup bottomRadioGroup;
    private RadioButton phyButton;
    private RadioButton recordButton;
    private RadioButton videoButton;
    private RadioButton testButton;
    private RadioButton setButton;
    DjmMainViewPager viewPager;
    private PopupWindow popupWindow;
    private M2FunctionFragment functionFragment;

    /**
     * Extra key under which the scanner result returns for request codes 1 and 2.
     */
    private final String codedContentKey = "codedContent";
    boolean isFirst = true;

    /**
     * Passing true makes the pager scroll smoothly to the page instead of jumping.
     */
    private void selectPage(int i)
    {
        viewPager.setCurrentItem(i, true);
    }

    public static void setOnCodeScannedListener(OnCodeScannedListener listener)
    {
        codeListener = listener;
    }

    public static void setOnSendVersionListener(OnSendVersionListener listener)
    {
        versionListener = listener;
    }

    @Override
    public void onDismiss()
    {
        // Toasts success, then passes the saved "remaining_time" preference to the registered code
        // listener.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // Requires codeListener to have been registered; it is dereferenced without a null
        // check, while popupWindow is dismissed only when set.
        codeListener.onCodeScanned(PrefsHelper.getString2("remaining_time"));
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries an order number and 2 a consumable number; a cancelled result or
        // null data leaves PhoneVerifier unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
        {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null)
        {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // Shows the exit tip only while the function fragment's static instance exists and a
            // positive delay is reported; otherwise the activity finishes at once.
            if (M2FunctionFragment.instance != null && versionListener.getDelay() > 0)
            {
                ExitTipDialog.showExitTip(this);
            } else
            {
                finish();
            }

        } catch (Exception e)
        {
            // Any exception is printed and swallowed, so the back press then neither finishes nor
            // shows the tip.
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId)
    {
        // Button-to-page mapping must match the order in which initListeners fills fragments: 0
        // function, 1 record, 2 video, 3 test, 4 settings.
        if (checkedId == R.id.djm_rb_phy)
        {
            selectPage(0);
        } else if (checkedId == R.id.djm_rb_record)
        {
            selectPage(1);
        } else if (checkedId == R.id.djm_rb_video)
        {
            selectPage(2);
        } else if (checkedId == R.id.djm_rb_test)
        {
            selectPage(3);
        } else if (checkedId == R.id.djm_rb_set)
        {
            selectPage(4);
            // Opening the settings page also asks the version listener to send the version.
            versionListener.onSendVersion();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Closes any exit tip still showing before the activity goes away.
        ExitTipDialog.dismissCurrent();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 位置权限请求
        if (requestCode == BleClient.LOCATION_REQUEST_CODE)
        {
            // Only the first grant result is checked. The null check covers a result that arrives
            // before initListeners has created the fragment.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (functionFragment != null)
                    functionFragment.scanDevices();
            } else
            {
                // 拒绝授权
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        // 蓝牙权限请求
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (functionFragment != null)
                    functionFragment.scanDevices();
            } else
            {
                // 拒绝授权
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        // TRIM_MEMORY_UI_HIDDEN means the whole UI has left the screen; with isFlagD set, the
        // device is sent a stop command.
        if (level == TRIM_MEMORY_UI_HIDDEN)
        {
            if (DeviceConfig.isFlagD)
            {
                functionFragment.sendStopCommand();
            }
        }
    }

    @Override
    public void setSecureWindow()
    {
        // Forces portrait and keeps the screen on while this activity is visible.
        StatusBarHelper.init(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initListeners()
    {
        super.initListeners();
        // Verification starts as not passed each time this screen is set up.
        DeviceConfig.verificationPassed = false;
        phyButton.setChecked(true);
        // Filled before the adapter is created, because the adapter serves these exact instances
        // by position.
        fragments = new ArrayList<>();
        functionFragment = new M2FunctionFragment();
        fragments.add(functionFragment);
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        RecordUploader.uploadTemporaryRecords(this);

    }

    @Override
    public void initData()
    {
        super.initData();
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // Any touch that reaches this listener moves focus to the pager and hides the soft
        // keyboard. Returning true marks the event handled, so the pager's own touch handling is
        // not called for it.
        viewPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                return true;
            }
        });
    }

    @Override
    public void initViews()
    {
        super.initViews();
        // Binds the views that initListeners and initData later use.
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
        phyButton = findViewById(R.id.djm_rb_phy);
        recordButton = findViewById(R.id.djm_rb_record);
        videoButton = findViewById(R.id.djm_rb_video);
        testButton = findViewById(R.id.djm_rb_test);
        setButton = findViewById(R.id.djm_rb_set);
        viewPager = findViewById(R.id.djm_main_viewpager);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.djm_activity_main;
    }

    /**
     * Returns the same fragment objects every time. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
     * only the visible page is resumed.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter
    {
        public MainPagerAdapter(FragmentManager fm)
        {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            // 不销毁页面，保留各Fragment
        }
    }

    /**
     * The value it receives is the saved remaining-time string, not a scan result.
     */
    public interface OnCodeScannedListener
    {
        void onCodeScanned(String results);
    }

    public interface OnSendVersionListener
    {
        void onSendVersion();

        /**
         * A positive delay makes onBackPressed show the exit tip instead of finishing.
         */
        long getDelay();
    }
}
