/*
 * Hosts a five-tab screen for the X03 model in which a bottom RadioGroup switches a
 * DjmMainViewPager among treatment, record, video, test and settings fragments. Events from
 * verification dismissal, permission results and the UI being hidden reach the treatment page only
 * as handler messages to the static DjmX03PhyFragment.instance, with every send guarded by a null
 * check. Back on the treatment tab is passed to that fragment as a message, while on other tabs it
 * exits or warns. Order and consumable numbers returned by child activities are stored in the
 * PhoneVerifier singleton, and initViews must precede initListeners, which uses the views it looks
 * up.
 */
package com.dj.djmshare.ui.x03.activity;

import android.app.Activity;
import com.dj.djmshare.bluetooth.BleClient;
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
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;
import com.dj.djmshare.ui.x03.fragment.DjmX03PhyFragment;

import java.util.ArrayList;

public class DjmX03MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Assigned in initViews; null before that.
     */
    DjmMainViewPager viewPager;

    RadioGroup radioGroup;

    /**
     * Index in this list equals the page number chosen in onCheckedChanged, so the adds and the
     * switch must stay in step.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    public static boolean launched;

    private PopupWindow popupWindow;
    /**
     * Extra name under which returned Intents carry the coded content for requests 1 and 2.
     */
    private final String codedContentKey = "codedContent";


    /**
     * Invoked by PhoneVerifier once verification closes: toasts success, closes the popup when
     * present, then sends message 393234 to the treatment fragment.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, DjmX03MainActivity.this.getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Copied to a local so the null check and the send see the same fragment.
        DjmX03PhyFragment instance = DjmX03PhyFragment.instance;
        if (instance != null) {
            instance.handler.sendEmptyMessage(393234);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 stores an order number, code 2 a consumable number; results other than RESULT_OK
        // or a null Intent are dropped, and a missing extra reaches the setter as null.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }

    /**
     * The outer try/catch prints and swallows any exception, so a failing back press leaves the
     * activity open rather than crashing.
     */
    @Override
    public void onBackPressed() {
        try {
        // On the treatment tab back never finishes here; the fragment receives message 393236 and
        // decides what follows.
        if (radioGroup.getCheckedRadioButtonId() == R.id.djm_rb_phy) {
            try {
            DjmX03PhyFragment instance = DjmX03PhyFragment.instance;
            if (instance != null) {
                instance.handler.sendEmptyMessage(393236);
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On other tabs, remaining seconds above zero bring up the exit tip, and zero or no
            // fragment instance finishes the activity.
            if (DjmX03PhyFragment.instance != null && DjmX03PhyFragment.instance.remainingSeconds > 0) {
                ExitTipDialog.showExitTip(this);
            } else {
                this.finish();
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches on the group's checked id, not checkedId; false makes the pager jump without
        // animation and unknown ids change nothing.
        switch (group.getCheckedRadioButtonId()) {

            case R.id.djm_rb_phy://物理治疗
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record://历史记录
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_video://视频
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.djm_rb_test://报告测试
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.djm_rb_set://设置
                viewPager.setCurrentItem(4, false);
                break;
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // The static dialogs are closed before super.onDestroy so none stays on this activity's
        // window.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    /**
     * Only the first entry of grantResults is read for either request code; other request codes
     * fall through to the base handling alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location (2184) and Bluetooth (1911) grants both send START_SCAN to the fragment; an empty
        // result array is treated as a denial.
        if (requestCode == BleClient.LOCATION_REQUEST_CODE) { // 权限授予结果的回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmX03PhyFragment.instance != null) {
                    DjmX03PhyFragment.instance.handler.sendEmptyMessage(DjmX03PhyFragment.START_SCAN);
                }
            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_turn_on_location_permission));
            }

        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmX03PhyFragment.instance != null) {
                    DjmX03PhyFragment.instance.handler.sendEmptyMessage(DjmX03PhyFragment.START_SCAN);
                }
            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_open_bluetooth_permission));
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
        // TRIM_MEMORY_UI_HIDDEN is the Android level sent when the app's UI is no longer visible.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // STOP_THERAPY is sent only when the UI is hidden, the flag is set and a fragment
            // exists.
            if (DeviceConfig.isFlagD && DjmX03PhyFragment.instance != null) {
                DjmX03PhyFragment.instance.handler.sendEmptyMessage(DjmX03PhyFragment.STOP_THERAPY);
            }
        }
    }

    @Override
    public void setSecureWindow() {
        // Base secure-window setup is followed by status bar styling and a portrait lock.
        super.setSecureWindow();
        StatusBarHelper.apply(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//只允许竖屏。
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Reset on every setup so verification from a previous screen does not count here.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmX03PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        // Attaching the listener first makes check() drive the pager to page 0 when phy was not
        // yet checked.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(R.id.djm_rb_phy);

        // Each setup starts an upload of records stored locally.
        RecordUploader.uploadTemporaryRecords(this);//上传补传历史记录

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Both ids must exist in djm_activity_main or the later calls in initListeners fail on
        // null.
        viewPager = findViewById(R.id.djm_main_viewpager);
        radioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        // Same layout as the other model screens.
        return R.layout.djm_activity_main;
    }


}
