/*
 * Hosts the main screen as a five-page pager driven by a bottom radio group, and relays system
 * callbacks to the DjmH14PhyFragment page. initViews finds the pager and radio group, then
 * initListeners builds the page list, wires the adapter and listener and selects the first page.
 * Results from started activities go to PhoneVerifier. Permission answers, a hidden-UI memory trim
 * and a successful verification are forwarded as empty messages to the handler of the static
 * DjmH14PhyFragment.instance, which is checked for null each time.
 */
package com.dj.djmshare.ui.h14.activity;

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
import com.dj.djmshare.ui.h14.fragment.DjmH14PhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

public class DjmH14MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener,
        PhoneVerifier.DismissListener {

    private PopupWindow popupWindow;

    /**
     * Called once verification succeeds. popupWindow is never assigned in this class, so it is
     * dismissed only when it has been set.
     */
    @Override
    public void onDismiss() {
        //验证成功后的操作
        ToastUtils.showToast(DjmH14MainActivity.this,getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();//关闭当前弹窗
        }
        // Message 393234 reaches the page only if an instance exists; otherwise the success is
        // shown by the toast alone.
        if (DjmH14PhyFragment.instance!=null) {
            DjmH14PhyFragment.instance.handler.sendEmptyMessage(393234);
        }
    }


    DjmMainViewPager viewPager;
    RadioGroup radioGroup;
    /**
     * Page order here fixes the indices used in onCheckedChanged: 0 DjmH14PhyFragment, 1 record, 2
     * video, 3 test, 4 settings.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Extra key read from both result intents in onActivityResult.
     */
    private final String contentKey = "codedContent";


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries the order number and 2 the consumable number; a cancelled result
        // or a null intent leaves PhoneVerifier unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(contentKey);
                PhoneVerifier.getInstance().setOrderNumber(content);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(contentKey);
                PhoneVerifier.getInstance().setConsumableNumber(content);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the page reports remaining time above zero, back shows an exit prompt instead of
        // closing; with no page instance or a time of 0, the activity finishes at once.
        if (DjmH14PhyFragment.instance != null && DjmH14PhyFragment.instance.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    /**
     * radio点击事件监听
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the group's checked id, which equals i here; false switches pages without a scroll
        // animation, and an unknown id leaves the page unchanged.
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
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // The three dialogs are closed through static calls before the base teardown runs.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults is checked; an empty array, as when the request is
        // interrupted, counts as a denial and shows the toast.
        if(requestCode == BleClient.LOCATION_REQUEST_CODE){
            //开启了定位权限
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                if (DjmH14PhyFragment.instance!=null) {
                    // Location and bluetooth grants both send the same message, 393235, to the
                    // page.
                    DjmH14PhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            }else {
                ToastUtils.showToast(DjmH14MainActivity.this,getString(R.string.please_turn_on_location_permission));
            }
        }else if(requestCode==BleClient.BLUETOOTH_REQUEST_CODE){
            //开启了蓝牙权限
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                if (DjmH14PhyFragment.instance!=null) {
                    DjmH14PhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            }else {
                ToastUtils.showToast(DjmH14MainActivity.this,getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only when the UI is hidden and DeviceConfig.isFlagD is set does the page get message
        // 2457; other trim levels are ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD){
                if (DjmH14PhyFragment.instance!=null) {
                    DjmH14PhyFragment.instance.handler.sendEmptyMessage(2457);
                }
            }
        }
    }

    @Override
    public void setSecureWindow(){
        super.setSecureWindow();
        StatusBarHelper.setup(this);
        // Locks the screen to portrait after the base window setup and status bar styling.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Clears the verification flag each time the screen is built, so a new activity starts
        // unverified.
        DeviceConfig.verificationPassed=false;
        fragments.add(new DjmH14PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());

        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener is set before check, so checking the first button runs onCheckedChanged and
        // shows page 0.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(R.id.djm_rb_phy);

        // Temporary records are uploaded once per screen build, after the pages are in place.
        RecordUploader.uploadTemporaryRecords(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        // initListeners uses both views, so this lookup must have run before it.
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }
}
