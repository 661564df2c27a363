/*
 * Hosts the main screen: five fragments in a pager, switched by a bottom radio group, with the
 * therapy fragment first. Other events reach the therapy fragment through its static instance and
 * main-thread handler: verification success, permission results and the UI being hidden. Scan
 * results from other screens are passed on to PhoneVerifier. The back key asks for confirmation
 * while therapy time remains. initViews must run before initListeners, because initListeners uses
 * the pager and radio group that initViews looks up.
 */
package com.dj.djmshare.ui.jrzdy.activity;

import android.content.ComponentCallbacks2;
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
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.jrzdy.fragment.DjmJrzdyPhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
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

/**
 * @description: 主界面
 */
public class DjmJrzdyMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Assigned in initViews and used by initListeners and onCheckedChanged, so they are null until
     * initViews has run.
     */
    DjmMainViewPager viewPager;
    RadioGroup radioGroup;

    private PopupWindow popupWindow;

    /**
     * List order fixes the page indices: 0 therapy, 1 record, 2 video, 3 test, 4 settings.
     * onCheckedChanged depends on this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Intent extra from which both scan results are read in onActivityResult.
     */
    private final String codedContentKey = "codedContent";

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setup(this);

        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDismiss() {
        // Runs when PhoneVerifier reports success. Message 393234 makes the fragment read
        // "remaining_time" from preferences as both remaining and total time. It also marks the
        // record as not yet uploaded, starts a new record and resets ticks to 0.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // popupWindow is never assigned in this class, so it is dismissed only when it has been
        // set.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // The fragment sets instance in its initData and clears it in onDestroy, so before or
        // after that nothing is sent.
        if (DjmJrzdyPhyFragment.instance!=null){
            DjmJrzdyPhyFragment.instance.handler.sendEmptyMessage(393234);
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initListeners() {
        super.initListeners();

        // Cleared every time listeners are set up, so each new main screen starts unverified.
        DeviceConfig.verificationPassed = false;

        fragments.add(new DjmJrzdyPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));

        radioGroup.setOnCheckedChangeListener(this);
        // Checking the button fires onCheckedChanged, which moves the pager to page 0 without
        // animation.
        radioGroup.check(R.id.djm_rb_phy);//默认第一个选中

        // Starts uploading any temporary records as soon as the main screen is set up.
        RecordUploader.uploadTemporaryRecords(this);

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 请求订单码
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // getStringExtra gives null when the extra is absent, so the verifier can receive null
            // even when the result is OK.
            String scanResult = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(scanResult);
        }

        // 请求消耗品码
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String scanResult = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(scanResult);
        }
    }

    /**
     * 底部导航栏点击事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current selection rather than checkedId. The buttons don't follow page
        // order: video goes to 2, test to 3 and settings to 4.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_rb_phy://理疗
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record://记录
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_set://设置
                viewPager.setCurrentItem(4, false);
                break;
            case R.id.djm_rb_test://检测
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.djm_rb_video://视频
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //退出应用
        //是否中断正在操作的理疗订单
        //弹出提示框

        if (DjmJrzdyPhyFragment.instance != null) {
            // Any time left counts as an open session: with 120 seconds remaining the exit tip is
            // shown, and at 0 the activity finishes directly.
            if (DjmJrzdyPhyFragment.instance.remainingTime > 0) {
                ExitTipDialog.showExitTip(this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onDestroy() {
        // Closes every shared dialog before the base teardown, so none stays attached to this
        // destroyed activity.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Only the first grant result is checked. For either request code, message 393235 makes
        // the fragment call onConnect2, which starts a BLE scan.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限通过
                if (DjmJrzdyPhyFragment.instance!=null){
                    DjmJrzdyPhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限通过

                if (DjmJrzdyPhyFragment.instance!=null){
                    DjmJrzdyPhyFragment.instance.handler.sendEmptyMessage(393235);
                }

            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI leaves the screen. With isFlagD set,
        // message 2457 makes the fragment send its stop command and stop recording.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            if (DjmJrzdyPhyFragment.instance != null) {
                DjmJrzdyPhyFragment.instance.handler.sendEmptyMessage(2457);
            }
        }
    }
}
