/*
 * Hosts the MS01 main screen, a pager of five fragments switched by a bottom radio group, and
 * forwards screen-level callbacks elsewhere. Activity results go to PhoneVerifier, while
 * permission results, memory trimming and the end of verification become handler messages to
 * DjmMs01PhyFragment.currentInstance whenever that static reference is set. initListeners uses the
 * pager and radio group that initViews looks up, so the views must be bound before listeners are
 * set up. The back button only finishes at once when the fragment holds no paid time.
 */
package com.dj.djmshare.ui.ms01.activity;

import android.app.Activity;
import com.dj.djmshare.bluetooth.BleClient;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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
import com.dj.djmshare.ui.ms01.fragment.DjmMs01PhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.PhoneVerifier.DismissListener;

import java.util.ArrayList;

public class DjmMs01MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, DismissListener {

    /**
     * Page indices 0 to 4 follow the order in which initListeners adds fragments, and
     * onCheckedChanged relies on that order.
     */
    DjmMainViewPager mainViewPager;
    RadioGroup bottomRadioGroup;

    /**
     * Filled in initListeners; the position of each fragment in this list is its page index in the
     * pager.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private PopupWindow popupWindow;
    /**
     * Intent extra key read from the returned data for both request codes in onActivityResult.
     */
    private final String codedContentKey = "codedContent";

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // popupWindow is never assigned in this class, so it is only dismissed when present.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // currentInstance is static and can be null when no phy fragment is alive, in which case
        // the message is simply not sent.
        if (DjmMs01PhyFragment.currentInstance != null) {
            DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(0x60012);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String number = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(number);
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            String number = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(number);
        }
    }

    @Override
    public void onBackPressed() {
        // Paid time above zero means a treatment can still run, so leaving asks for confirmation
        // instead of finishing at once.
        if (DjmMs01PhyFragment.currentInstance != null && DjmMs01PhyFragment.currentInstance.sessionSeconds > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int id = group.getCheckedRadioButtonId();
        switch (id) {
            case R.id.djm_rb_phy:
                mainViewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record:
                mainViewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_video:
                mainViewPager.setCurrentItem(2, false);
                break;
            case R.id.djm_rb_test:
                mainViewPager.setCurrentItem(3, false);
                break;
            case R.id.djm_rb_set:
                mainViewPager.setCurrentItem(4, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();

        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmMs01PhyFragment.currentInstance != null) {
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(0x60013);
                }
            } else {
                ToastUtils.showToast(DjmMs01MainActivity.this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmMs01PhyFragment.currentInstance != null) {
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(0x60013);
                }
            } else {
                ToastUtils.showToast(DjmMs01MainActivity.this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD) {
                if (DjmMs01PhyFragment.currentInstance != null) {
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(0x999);
                }
            }
        }
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyStyle(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initListeners() {
        super.initListeners();

        //将标识重置
        DeviceConfig.verificationPassed = false;

        fragments.add(new DjmMs01PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        mainViewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // Checked after the listener is registered, so onCheckedChanged runs and shows page 0.
        bottomRadioGroup.check(R.id.djm_rb_phy);

        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        mainViewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }


}
