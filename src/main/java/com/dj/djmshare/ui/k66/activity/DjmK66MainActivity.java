/*
 * Sets up the main screen of one device model as five pages (work, record, video, test, settings)
 * in a pager, switched by a bottom RadioGroup. initViews looks up the pager and group, and
 * initListeners then fills the page list, attaches the adapter and listener, selects the first tab
 * and starts the temporary-record upload; it uses those views, so it must run after initViews. The
 * workFragment created in initListeners is then used by memory trimming, verification dismissal,
 * back handling and permission results. Scan results for request codes 1 and 2 are passed to the
 * PhoneVerifier singleton.
 */
package com.dj.djmshare.ui.k66.activity;

import android.app.Activity;
import com.dj.djmshare.bluetooth.BleClient;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ble.ExitTipDialog;
import app.core.DeviceConfig;
import app.offsets.Updatable;
import app.upload.RecordUploader;
import app.util.LogUtil;
import app.util.PhoneVerifier;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.ui.dzzjy.activity.DjmDzjjyAcupointInquiryActivity;
import com.dj.djmshare.ui.k66.fragment.DjmK66WorkFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

public class DjmK66MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener, Updatable {

    private DjmMainViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * List order is the page index: the work page is 0 and settings is 4, matching the
     * setCurrentItem values in onCheckedChanged, so reordering here means changing those indexes
     * too.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Stays null until initListeners runs; onTrimMemory, onDismiss and onBackPressed call it
     * without a null check, while the permission callback checks for null.
     */
    private DjmK66WorkFragment workFragment;
    /**
     * Extra key read from both scan results in onActivityResult.
     */
    private final String codedContentKey = "codedContent";
    private PopupWindow popupWindow;
    boolean isFirst = true;

    /**
     * When the UI is hidden and DeviceConfig.isFlagD is set, output is stopped;
     * workFragment must already exist, so this relies on initListeners having run.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 界面隐藏后，按需停止输出
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
            workFragment.stopOutput();
        }
    }

    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        // The stored "remaining_time" text is parsed as a decimal int, e.g. "90" gives 90;
        // Integer.parseInt throws NumberFormatException for text that is not an integer.
        workFragment.setRemainingTime(Integer.parseInt(PrefsHelper.getString2("remaining_time")));
        // popupWindow is never assigned in this class, so it may still be null when verification
        // finishes.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.infoDetail("test", "--------onRestart--------------" + PrefsHelper.getString2("remaining_time"));
    }


    @Override
    public void initViews() {
        super.initViews();
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initListeners() {
        // Reset on each setup so that this screen starts unverified until PhoneVerifier reports
        // success through onDismiss.
        DeviceConfig.verificationPassed = false;
        workFragment = new DjmK66WorkFragment();
        fragments.add(workFragment);
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        // The adapter gets this same list, so the pager positions follow the order of the adds
        // above.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is set first so that this initial selection goes through onCheckedChanged
        // and shows page 0.
        radioGroup.check(R.id.djm_rb_phy);
        RecordUploader.uploadTemporaryRecords(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void refresh() {
        // Request code 4 is not one of the cases in onActivityResult, so that screen's result is
        // not acted on here.
        launchActivityForResult(DjmDzjjyAcupointInquiryActivity.class, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: 订单号扫码结果, 2: 耗材号扫码结果
        switch (requestCode) {
            case 1:
                // A cancelled scan or a missing Intent leaves the verifier unchanged;
                // getStringExtra returns null if the key is absent, and that null is passed on.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String str = data.getStringExtra(codedContentKey);
                    PhoneVerifier.getInstance().setOrderNumber(str);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String str = data.getStringExtra(codedContentKey);
                    PhoneVerifier.getInstance().setConsumableNumber(str);
                }
                break;
        }
    }

    /**
     * Leaving while order time remains asks for confirmation first; at zero the activity closes
     * straight away.
     */
    @Override
    public void onBackPressed() {
        LogUtil.infoDetail("test", "onbak-------");
        if (workFragment.getTimerRemaining() > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }

    }

    /**
     * 控制窗口竖屏显示并保持亮屏
     */
    @Override
    public void setSecureWindow() {
        StatusBarHelper.setStatusBar(this);
        //方向改为竖屏竖着
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //保持亮屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The switch uses the group's current checked id rather than the checkedId argument;
        // passing false switches pages without scroll animation.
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
                // Opening settings also sends message 4100 to the work page's handler through its
                // static instance, and skips it while that instance is null.
                if(DjmK66WorkFragment.instance != null) {
                    DjmK66WorkFragment.instance.handler.sendEmptyMessage(4100);
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (BleClient.LOCATION_REQUEST_CODE == requestCode) {// 请求位置权限回调
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial; a grant makes the work page restart its scan.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 定位权限允许回调
                if (workFragment != null) {
                    workFragment.restartScan();
                }
            } else {
                // 定位权限拒绝回调
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if (BleClient.BLUETOOTH_REQUEST_CODE == requestCode) {// 请求打开蓝牙权限回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 打开蓝牙权限允许回调
                if (workFragment != null) {
                    workFragment.restartScan();
                }
            } else {
                // 打开蓝牙权限拒绝回调
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }
}
