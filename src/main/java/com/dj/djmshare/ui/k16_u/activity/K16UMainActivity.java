/*
 * Hosts the main screen as five pages in a pager (function, records, video, test, settings),
 * switched by a bottom radio group. Other components reach it through two static listeners.
 * versionListener supplies the remaining time checked on back press and is told when settings
 * opens; verifyListener receives the stored remaining time after phone verification closes. Scan
 * results for request codes 1 and 2 go to PhoneVerifier, and granted location or Bluetooth
 * permissions restart scanning in the function page. initViews must run before initListeners and
 * initData, which use the views it looks up.
 */
package com.dj.djmshare.ui.k16_u.activity;

import android.content.ComponentCallbacks2;
import android.content.Context;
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
import com.dj.djmshare.ui.k16_u.fragment.K16UFunctionFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;
import java.util.List;

public class K16UMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Static, so it outlives the activity and is shared by every instance; onCheckedChanged calls
     * it without a null check, and onBackPressed calls it inside a catch.
     */
    private static OnSendVersionListener versionListener;

    private RadioGroup bottomGroup;
    private RadioButton phyButton, recordButton, videoButton, testButton, setButton;

    DjmMainViewPager viewPager;

    List<Fragment> fragments;

    /**
     * Static like versionListener; only onDismiss reads it.
     */
    private static RemainingTimeListener verifyListener;

    boolean firstRun = true;
    private K16UFunctionFragment functionFragment;
    private PopupWindow popup;
    /**
     * Intent extra that holds the scanned text in results for request codes 1 and 2.
     */
    private final String codedContentKey = "codedContent";


    private void selectPage(int number) {
        // Animated jump; the page numbers follow the order in which initData adds the fragments.
        viewPager.setCurrentItem(number, true);
    }


    public interface RemainingTimeListener {
        void onRemainingTime(String strRemainingTime);
    }

    public static void setVerifyListener(RemainingTimeListener verifyListener) {
        K16UMainActivity.verifyListener = verifyListener;
    }

    public static void setOnSendVersionListener(OnSendVersionListener onSendVersionListener) {
        versionListener = onSendVersionListener;
    }


    public interface OnSendVersionListener {
        void onSettingsSelected();

        long getRemainingTime();
    }

    @Override
    public void onDismiss() {
        // Runs when PhoneVerifier's dialog closes after success: a toast is shown, then the time
        // stored under remaining_time is handed on.
        ToastUtils.showToast(K16UMainActivity.this, getResources().getString(R.string.verify_success));
        // This throws if no verify listener has been registered.
        verifyListener.onRemainingTime(PrefsHelper.getString2("remaining_time"));
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Code 1 carries an order number and code 2 a consumable number; a cancelled scan or a
            // missing intent changes nothing.
            if (data != null) {
                String orderNumber = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setOrderNumber(orderNumber);
            }
        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String orderNumber = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setConsumableNumber(orderNumber);
            }
        }


    }


    @Override
    public void onBackPressed() {

        try {
            if (K16UFunctionFragment.instance != null) {
                // With time left, the exit tip dialog is shown instead of closing. Any exception,
                // including one from an unset listener, is caught and printed, and the activity
                // stays open.
                long remainingTime = versionListener.getRemainingTime();

                if (remainingTime > 0) {//未过期
                    ExitTipDialog.showExitTip(this);
                } else {
                    finish();
                }


            } else {
                // Without a live function fragment instance, back closes the screen at once.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {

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

            // Runs after the page switch; versionListener must be registered or this throws.
            versionListener.onSettingsSelected();
        }
    }


    class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed; the others are held at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Reads the list built in initData, so the adapter must not be attached before the
            // list exists.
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


    @Override
    protected void onDestroy() {

        // Closes any open exit tip before the activity is torn down.
        ExitTipDialog.dismissCurrent();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For both request codes a grant restarts the scan in the function page. An empty result
        // array, as on a cancelled request, counts as denied.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限获取成功
                if (functionFragment != null)
                {
                    functionFragment.startScan();
                }

            } else {
                // 权限获取失败
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限获取成功
                if (functionFragment != null)
                {
                    functionFragment.startScan();
                }
            } else {
                // 权限获取失败
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        bottomGroup.setOnCheckedChangeListener(this);


        // Consuming every event this listener receives keeps the pager's own touch handling,
        // swiping included, from running for those events; each touch also takes focus away from
        // text fields and hides the keyboard.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 🔴 强制 ViewPager 获取焦点，取消 EditText 等焦点
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();

                // 🔴 隐藏软键盘
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);

                return true; // 🌟 关键：拦截后续事件，阻止分发
            }
        });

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
        // Cleared each time this screen is set up, before the pages are built.
        DeviceConfig.verificationPassed = false;
        // Marks the first page's button, matching the pager's default page 0.
        phyButton.setChecked(true);
        fragments = new ArrayList<>();

        // Also kept in a field for permission results and onTrimMemory; the list order sets the
        // page numbers that onCheckedChanged uses.
        functionFragment = new K16UFunctionFragment();
        fragments.add(functionFragment);
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));


        RecordUploader.uploadTemporaryRecords(this);

    }

    @Override
    public void setSecureWindow() {
        // Portrait only, and the screen stays on while this window is shown.
        StatusBarHelper.setStatusBar(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's interface leaves the screen; if
        // DeviceConfig.isFlagD is set at that point, the function page sends its stop command.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN&&DeviceConfig.isFlagD) {
            functionFragment.sendStopCommand();
        }
    }
}
