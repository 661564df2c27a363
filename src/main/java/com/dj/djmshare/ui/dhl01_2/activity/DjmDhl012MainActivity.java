/*
 * Hosts a five-page pager switched by a bottom radio group, and passes activity-level events to
 * the static instance of the physical-therapy fragment as numeric message codes sent to its
 * handler. initListeners uses the views that initViews finds, so initViews has to run first.
 * initListeners clears the shared verification flag, builds the pages in the order the radio ids
 * map to, selects the first page and uploads stored records. Scan results from onActivityResult go
 * to the PhoneVerifier singleton, and the static dialogs are closed on destroy.
 */
package com.dj.djmshare.ui.dhl01_2.activity;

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
import com.dj.djmshare.ui.dhl01_2.fragment.DjmDhl012PhyFragment;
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

public class DjmDhl012MainActivity extends BaseDjmActivity implements
        RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {
    /**
     * Extra key under which both scan results are read in onActivityResult.
     */
    private final String codedContentKey = "codedContent";
    DjmMainViewPager viewPager;       //DJM主页面ViewPager
    RadioGroup bottomRadioGroup;        //DJM底部导航按钮
    /**
     * Page order must match the positions used in onCheckedChanged; for example, the record button
     * shows index 1, which is DjmRecordFragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private PopupWindow verifyPopup;

    /**
     * Runs when PhoneVerifier reports a dismissal. It shows the success toast, closes the popup if
     * one is held, and sends code 393234 to the fragment. The fragment step is skipped when no
     * instance exists.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if (verifyPopup != null)
            verifyPopup.dismiss();
        if (DjmDhl012PhyFragment.instance != null)
            DjmDhl012PhyFragment.instance.handler.sendEmptyMessage(393234);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries an order number and code 2 a consumable number. Either is skipped
        // when the result is not OK or the data is null.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setOrderNumber(result);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra(codedContentKey);
                PhoneVerifier.getInstance().setConsumableNumber(result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Remaining time above zero keeps the user from leaving directly and asks for
        // confirmation instead.
        if (DjmDhl012PhyFragment.instance != null && DjmDhl012PhyFragment.instance.remainingSeconds > 0) {
            ExitTipDialog.showExitTip(DjmDhl012MainActivity.this);
        } else {
            // This branch is also taken when no fragment instance exists, so back then finishes at
            // once.
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The id is read from the group rather than from checkedId. Passing false makes the pager
        // jump to the page without a smooth scroll.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_rb_phy:
                //物理治疗
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record:
                //治疗记录
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_video:
                //视频学习
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.djm_rb_test:
                //自我检测
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.djm_rb_set:
                viewPager.setCurrentItem(4, false);
                break;
            // An unknown id leaves the current page unchanged.
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // The static dialogs are closed before super so that none stays tied to this activity
        // after it is destroyed.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // Only the first grant entry is checked. An empty array, as from a cancelled request,
            // counts as denied.
            boolean locationPermissionOpen = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (locationPermissionOpen) {
                if (DjmDhl012PhyFragment.instance != null)
                    DjmDhl012PhyFragment.instance.handler.sendEmptyMessage(393235);
            } else {
                //未打开定位权限
                ToastUtils.showToast(DjmDhl012MainActivity.this, getString(R.string.please_turn_on_location_permission));
            }
        } else {
            if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
                // The Bluetooth result reuses the location variable name and sends the same code,
                // 393235, when granted.
                boolean locationPermissionOpen = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (locationPermissionOpen) {
                    if (DjmDhl012PhyFragment.instance != null)
                        DjmDhl012PhyFragment.instance.handler.sendEmptyMessage(393235);
                } else {
                    //未打开蓝牙权限
                    ToastUtils.showToast(DjmDhl012MainActivity.this, getString(R.string.please_open_bluetooth_permission));
                }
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
        // The fragment receives code 2457 only when the UI is hidden and DeviceConfig.isFlagD is
        // set. Other trim levels change nothing here.
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            if (DjmDhl012PhyFragment.instance != null) {
                DjmDhl012PhyFragment.instance.handler.sendEmptyMessage(2457);
            }
        }
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.apply(DjmDhl012MainActivity.this);
        // Locks this screen to portrait after the base window setup and status bar styling.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Cleared each time listeners are set up, so the screen starts out unverified.
        DeviceConfig.verificationPassed = false;
        //添加Fragment
        fragments.add(new DjmDhl012PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        // The adapter is given the same list, so the pager positions follow its order.
        BaseDjmMainPagerAdapter pagerAdapter = new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments);
        //设置适配器
        viewPager.setAdapter(pagerAdapter);
        //设置单选监听器
        bottomRadioGroup.setOnCheckedChangeListener(this);
        //默认选择第1个
        bottomRadioGroup.check(R.id.djm_rb_phy);

        //上传之前的记录
        RecordUploader.uploadTemporaryRecords(DjmDhl012MainActivity.this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both views are used in initListeners and would be null there if this method had not run.
        viewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }
}
