/*
 * Hosts the X02 main screen, a pager of five fragments switched by a bottom radio group. Events
 * that reach the activity are passed on: scan results go to the PhoneVerifier singleton, and other
 * events go to DjmPhyFragment_x02.instance's handler as empty messages, each sent only if that
 * instance exists. The activity also publishes itself through a static field and exposes
 * uiHandler, which hides or shows the bottom bar on the main thread. initListeners uses the views
 * found in initViews, so the base class must call initViews first.
 */
package com.dj.djmshare.ui.x02.activity;

import android.app.Activity;
import com.dj.djmshare.bluetooth.BleClient;
import android.content.ComponentCallbacks2;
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
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;
import com.dj.djmshare.ui.x02.fragment.DjmPhyFragment_x02;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import app.core.DeviceConfig;

import java.util.ArrayList;

public class DjmX02MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Set to this activity in initListeners. It is static and public so that other code can reach
     * uiHandler without holding a reference.
     */
    public static DjmX02MainActivity instance;
    /**
     * Extra key under which both request code 1 and request code 2 return their scanned text.
     */
    private final String codedContentKey = "codedContent";
    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;
    private PopupWindow popupWindow;
    private ArrayList<Fragment> fragments = new ArrayList<>();


    /**
     * PhoneVerifier.DismissListener callback. It shows the success toast, closes the popup if
     * present, then sends message 393234 to the phy fragment.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // 发消息给状态Fragment
        if (DjmPhyFragment_x02.instance != null) {
            DjmPhyFragment_x02.instance.handler.sendEmptyMessage(393234);
        }

    }

    /**
     * Request code 1 stores the text as the order number and code 2 as the consumable number.
     * Cancelled or intent-less results are skipped. A missing extra is passed on as null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            // 处理解析到的内容
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            // 处理解析到的内容
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }

    /**
     * While the fragment's remainingSeconds is above zero, back shows an exit prompt. For example,
     * 0 or a missing fragment closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (DjmPhyFragment_x02.instance != null) {
            if (DjmPhyFragment_x02.instance.remainingSeconds > 0) {
                ExitTipDialog.showExitTip(this);
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * Uses the group's checked id and maps the five buttons to pages 0–4 in the order
     * initListeners adds the fragments. Pages switch without animation, and unknown ids change
     * nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (radioGroup.getCheckedRadioButtonId()) {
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
     * Here super.onDestroy runs first, and the static dialogs are closed afterwards.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
    }

    /**
     * Location and Bluetooth requests are handled alike. Only the first result is checked, and a
     * grant sends message 393235 to the phy fragment. An empty result array counts as a denial and
     * shows the matching toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCodes, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCodes, permissions, grantResults);
        if (requestCodes == BleClient.LOCATION_REQUEST_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // 发消息
                if (DjmPhyFragment_x02.instance != null) {
                    DjmPhyFragment_x02.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCodes == BleClient.BLUETOOTH_REQUEST_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // 发消息
                if (DjmPhyFragment_x02.instance != null) {
                    DjmPhyFragment_x02.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Adds the status bar styling and portrait lock on top of the base window setup.
     */
    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.apply(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Publishes the static instance before anything else here, then clears the global verification
     * flag. Fragment order fixes the page indices. The listener is registered before check() so
     * that the initial selection runs through onCheckedChanged and opens page 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();

        instance = this;
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmPhyFragment_x02());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomRadioGroup.setOnCheckedChangeListener(this);
        bottomRadioGroup.check(R.id.djm_rb_phy);

        // Starts uploading any temporarily stored records once the screen is set up.
        RecordUploader.uploadTemporaryRecords(this);

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The layout's view with this id must be a DjmMainViewPager for this cast to succeed.
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    // 控制底部导航栏的显示与隐藏
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Because the handler is bound to the main looper, a message sent from any thread
            // changes the bar on the UI thread. 4099 sets GONE, so the bar stops taking layout
            // space, 4098 restores it, and any other code is ignored.
            switch (msg.what) {
                case 4099:
                    bottomRadioGroup.setVisibility(View.GONE);
                    break;
                case 4098:
                    bottomRadioGroup.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


    /**
     * Acts only when the whole UI goes to the background and DeviceConfig.isFlagD is set. In that
     * case it sends message 2457 to the phy fragment.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            // 发消息给状态Fragment
            if (DjmPhyFragment_x02.instance != null) {
                DjmPhyFragment_x02.instance.handler.sendEmptyMessage(2457);
            }
        }
    }
}
