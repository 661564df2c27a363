/*
 * Hosts the S520 main screen: five pages in a DjmMainViewPager, switched by a bottom RadioGroup,
 * with the physiotherapy page first. Results that reach the activity are forwarded either to
 * PhoneVerifier or, as empty messages, to the uiHandler of DjmPhyFragment_s520_ns.currentInstance.
 * These are scanned codes from onActivityResult, permission grants, verification success and a
 * memory trim when the UI is hidden. Each forward to the fragment is skipped when that static is
 * null. initListeners builds the pages and needs initViews to have run first, because it uses the
 * viewPager and bottomRadioGroup found there. The public handler lets other code show or hide the
 * bottom bar on the main thread.
 */
package com.dj.djmshare.ui.s520.activity;

import android.content.ComponentCallbacks2;
import com.dj.djmshare.bluetooth.BleClient;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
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
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.s520.fragment.DjmPhyFragment_s520_ns;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;
import app.core.DeviceConfig;

import java.util.ArrayList;

//主界面
public class DjmS520MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Static handle to the activity, assigned in initListeners, so other classes can reach it and
     * its handler.
     */
    public static DjmS520MainActivity instance;
    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;
    private PopupWindow popupWindow;
    /**
     * Intent extra key read for both request codes in onActivityResult; the returning screen must
     * put its result under this exact key.
     */
    private final String codedContentKey = "codedContent";

    /**
     * Callback from PhoneVerifier once verification succeeds. popupWindow is never assigned in
     * this class, so it may be null and the dismiss call is guarded.
     */
    @Override
    public void onDismiss() {
        // 验证成功后关闭弹窗并通知理疗页面
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The physiotherapy fragment is reached through its static currentInstance; if it has not
        // been created yet, the notification is dropped.
        DjmPhyFragment_s520_ns instance1 = DjmPhyFragment_s520_ns.currentInstance;
        if (instance1 != null) {
            instance1.uiHandler.sendEmptyMessage(393234);
        }
    }

    /**
     * Page order here fixes the ViewPager indices used in onCheckedChanged: 0 physiotherapy, 1
     * record, 2 video, 3 test, 4 settings.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 stores the returned content as the order number and 2 as the consumable
        // number; cancelled results or a null Intent leave PhoneVerifier untouched.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }


    @Override
    public void onBackPressed() {
        DjmPhyFragment_s520_ns fragment = DjmPhyFragment_s520_ns.currentInstance;
        // Asks for confirmation only while a session still has time left; for example,
        // remainingSeconds 120 shows the exit tip, while 0 or an absent fragment finishes at once.
        if (fragment != null && fragment.remainingSeconds > 0) {
            ExitTipDialog.showExitTip(this);
        } else
            finish();

    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Passing false to setCurrentItem switches pages without a scroll animation; an id not
        // listed here leaves the page unchanged.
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
        }
    }

    /**
     * Bound to the main looper, so messages sent from any thread update the bottom bar on the UI
     * thread: 4098 shows it and 4099 hides it.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 4097) {
            } else if (what == 4098) {
                bottomRadioGroup.setVisibility(View.VISIBLE);
            } else if (what == 4099) {
                bottomRadioGroup.setVisibility(View.GONE);
            }
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onDestroy() {
        super.onDestroy();

        // The dialogs are dismissed through static helpers so none stays open after the activity
        // is gone.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // Only the first grant result is checked, and an empty array counts as a denial; a
            // grant sends the same message to the fragment for both location and Bluetooth.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmPhyFragment_s520_ns fragment = DjmPhyFragment_s520_ns.currentInstance;
                if (fragment != null) {
                    fragment.uiHandler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmPhyFragment_s520_ns fragment = DjmPhyFragment_s520_ns.currentInstance;
                if (fragment != null) {
                    fragment.uiHandler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initListeners() {
        super.initListeners();
        instance = this;
        // Resetting the shared flag each time the screen is set up means a new session has to pass
        // verification again.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmPhyFragment_s520_ns());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        BaseDjmMainPagerAdapter baseDjmMainPagerAdapter = new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(baseDjmMainPagerAdapter);
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // The listener is attached before check() so this call runs onCheckedChanged and selects
        // page 0; reversing the two lines would leave the radio button and the page out of step.
        bottomRadioGroup.check(R.id.djm_rb_phy);

        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only reacts when the UI becomes hidden and DeviceConfig.isFlagD is set; other trim
        // levels do nothing beyond the superclass.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                DjmPhyFragment_s520_ns fragment_1_ns = DjmPhyFragment_s520_ns.currentInstance;
                if (fragment_1_ns != null) {
                    fragment_1_ns.uiHandler.sendEmptyMessage(2457);
                }
            }
        }
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.init(this);
        // 固定屏幕方向为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
