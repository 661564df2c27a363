/*
 * Main screen for the D1 device: five fragments in a view pager, switched by the bottom radio
 * group. Setup in initListeners builds the pages, links the radio group to them, selects the first
 * tab and uploads temporary records. Permission results, verification dismissal, back presses on
 * the first tab and moving to the background are passed to DjmD1PhyFragment as numeric messages
 * sent to the uiHandler of its static instance, each only when that instance is not null. Scanned
 * codes returned from other activities are stored in PhoneVerifier.
 */
package com.dj.djmshare.ui.d1new.activity;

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
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.d1new.fragment.DjmD1PhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

public class DjmD1newMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener{

    DjmMainViewPager viewPager;

    RadioGroup bottomRadioGroup;

    private PopupWindow popupWindow;
    /**
     * List order fixes the page indexes used in onCheckedChanged: 0 DjmD1PhyFragment, 1
     * DjmRecordFragment, 2 DjmVideoFragment, 3 DjmTestFragment, 4 DjmSetFragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final String codedContentKey = "codedContent";

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initListeners() {
        super.initListeners();
        // Reset to false every time this screen's listeners are set up.
        DeviceConfig.verificationPassed = false;

        fragments.add(new DjmD1PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        BaseDjmMainPagerAdapter djmMainPagerAdapter = new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments );
        viewPager.setAdapter(djmMainPagerAdapter);

        bottomRadioGroup.setOnCheckedChangeListener(this);
        // The listener is set before check(), so this call already runs onCheckedChanged and shows
        // page 0; in the reverse order the pager would not follow the first tab.
        bottomRadioGroup.check(R.id.djm_rb_phy);

        RecordUploader.uploadTemporaryRecords(DjmD1newMainActivity.this);
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(this);
        //竖屏设置
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permission codes are handled the same way and only the first grant result is
        // checked: granted sends message 393235 to the fragment, denied shows a toast naming the
        // missing permission.
        if(requestCode == BleClient.LOCATION_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(DjmD1PhyFragment.instance!=null)DjmD1PhyFragment.instance.uiHandler.sendEmptyMessage(393235);
            } else {
                ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
            }
        } else if(requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(DjmD1PhyFragment.instance!=null)DjmD1PhyFragment.instance.uiHandler.sendEmptyMessage(393235);
            } else {
                ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries an order number and 2 a consumable number, both under the
        // codedContent extra; results without RESULT_OK or without data are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String stringExtra = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(stringExtra);
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String stringExtra = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(stringExtra);
        }
    }

    @Override
    public void onDismiss() {
        // Shows the success toast before message 393234 is sent to the fragment.
        ToastUtils.showToast(DjmD1newMainActivity.this,getResources().getString(R.string.verify_success));
        // popupWindow is never assigned here, so it is dismissed only when set elsewhere before
        // onDismiss.
        if (popupWindow != null) popupWindow.dismiss();
        if(DjmD1PhyFragment.instance!=null) DjmD1PhyFragment.instance.uiHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onBackPressed() {
        // Exceptions here are printed and swallowed rather than thrown.
        try {
            // On the first tab the back press only sends message 393236 to the fragment and leaves
            // the activity open; on other tabs a positive remainingSeconds shows the exit tip
            // instead of finishing.
            if (bottomRadioGroup.getCheckedRadioButtonId() == R.id.djm_rb_phy) {
                try {
                    if (DjmD1PhyFragment.instance != null)
                        DjmD1PhyFragment.instance.uiHandler.sendEmptyMessage(393236);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (DjmD1PhyFragment.instance != null && DjmD1PhyFragment.instance.remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(DjmD1newMainActivity.this);
                } else {
                    finish();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the id back from the group instead of using checkedId; an id outside the five
        // tabs, such as -1 after clearCheck, leaves the page unchanged.
        int checkID = group.getCheckedRadioButtonId();
        switch (checkID){
            case R.id.djm_rb_phy:
                // false switches the page without a scroll animation.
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
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // Dismisses the exit tip, loading and timeout dialogs before super.onDestroy().
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 界面转入后台时通知理疗页面
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of this app's UI leaves the screen; message 2457
        // is sent to the fragment only while DeviceConfig.isFlagD is set.
        if(level== ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN){
            if(DeviceConfig.isFlagD){
                if(DjmD1PhyFragment.instance!=null) DjmD1PhyFragment.instance.uiHandler.sendEmptyMessage(2457);
            }
        }
    }
}
