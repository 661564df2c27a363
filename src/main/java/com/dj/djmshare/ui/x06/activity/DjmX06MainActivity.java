/*
 * Hosts five tab pages in a view pager switched by a bottom radio group, and relays system
 * callbacks to the physiotherapy page. initViews must run before initListeners, because
 * initListeners uses the pager and radio group that initViews looks up. Verification, permission
 * and memory callbacks reach DjmX06PhyFragment through its static instance, as message codes
 * posted to its handler. Scan results for request codes 1 and 2 are stored in the PhoneVerifier
 * singleton. Back navigation is blocked while the physiotherapy page reports time remaining.
 */
package com.dj.djmshare.ui.x06.activity;

import android.content.Intent;
import com.dj.djmshare.bluetooth.BleClient;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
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
import com.dj.djmshare.ui.x06.fragment.DjmX06PhyFragment;

import java.util.ArrayList;

public class DjmX06MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Fragment order is the page index used by onCheckedChanged: 0 physiotherapy, 1 record, 2
     * video, 3 test, 4 settings.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    DjmMainViewPager viewPager;
    RadioGroup radioGroup;

    /**
     * Extra key read from the result Intent for request codes 1 and 2.
     */
    private final String codedContentKey= "codedContent";
    private PopupWindow popupWindow;



    /**
     * PhoneVerifier dismiss callback: shows the success toast, closes the popup if one is set, and
     * posts message 393234 to the physiotherapy page.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(DjmX06MainActivity.this, getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The static instance is null until that fragment exists, so each relay checks it before
        // using its handler.
        DjmX06PhyFragment wipeFragment = DjmX06PhyFragment.instance;
        if (wipeFragment != null) {
            wipeFragment.handler.sendEmptyMessage(393234);
        }
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 stores the returned value as the order number and code 2 as the
        // consumable number; cancelled results, other codes or a null Intent change nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String codedContent = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setOrderNumber(codedContent);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String codedContent = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setConsumableNumber(codedContent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DjmX06PhyFragment phyFragment = DjmX06PhyFragment.instance;
        // A null instance or no remaining time lets the activity finish; otherwise the exit tip is
        // shown and the activity stays open.
        if (phyFragment != null && phyFragment.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
            return;
        }
        finish();
    }

    /**
     * 底部栏切换
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked id is the same as checkedId; false turns off the smooth scroll, and an
        // unmatched id leaves the page unchanged.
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

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // Closes the static dialogs before teardown so none stays attached to this activity's
        // window.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For both location and Bluetooth requests only grantResults[0] decides; an empty array,
        // as after a cancelled request, counts as denied and shows the matching toast.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmX06PhyFragment phyFragment = DjmX06PhyFragment.instance;
                if (phyFragment != null) {
                    phyFragment.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        }else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DjmX06PhyFragment phyFragment = DjmX06PhyFragment.instance;
                if (phyFragment != null) {
                    phyFragment.handler.sendEmptyMessage(393235);
                }
            }
            else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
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
        // Runs only when the whole UI has gone to the background and DeviceConfig.isFlagD is set;
        // then message 2457 goes to the physiotherapy page.
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            DjmX06PhyFragment wipeFragment = DjmX06PhyFragment.instance;
            if (wipeFragment != null) {
                wipeFragment.handler.sendEmptyMessage(2457);
            }
        }
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyStatusBar(this);
        //设置全局竖屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // 标识：本次用户登录校验后是否通过
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmX06PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // The adapter takes the list in the order built above, which fixes each tab's page index.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));

        // The listener is attached before check() so checking the first button runs
        // onCheckedChanged and selects page 0.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(R.id.djm_rb_phy);
        //上传本地未上传的操作记录
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both fields stay null until this runs, and initListeners depends on them.
        viewPager = findViewById(R.id.djm_main_viewpager);
        radioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

}
