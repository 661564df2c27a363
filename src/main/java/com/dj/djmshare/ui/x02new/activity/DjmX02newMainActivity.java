/*
 * Hosts a five-tab screen in which a bottom RadioGroup switches a DjmMainViewPager among
 * treatment, record, video, test and settings fragments created in initListeners. Callbacks that
 * concern the treatment page are forwarded as empty messages to the handler of the static
 * DjmX02newPhyFragment.instance, and each forward is skipped while that instance is null. These
 * callbacks are verification dismissal, permission results and the UI being hidden. Results for
 * requests 1 and 2 are stored in the PhoneVerifier singleton. initViews must run before
 * initListeners, because initListeners dereferences viewPager and radioGroup, which initViews
 * assigns.
 */
package com.dj.djmshare.ui.x02new.activity;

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
import com.dj.djmshare.ui.x02new.fragment.DjmX02newPhyFragment;

import java.util.ArrayList;

public class DjmX02newMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Null until initViews finds it in the layout.
     */
    DjmMainViewPager viewPager;

    RadioGroup radioGroup;


    /**
     * List positions are the page indices that onCheckedChanged jumps to: phy 0, record 1, video
     * 2, test 3, set 4, so reordering the adds means changing the switch too.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    private PopupWindow popupWindow;
    /**
     * Extra name read from returned Intents for both request codes.
     */
    private final String codedContentKey = "codedContent";


    /**
     * PhoneVerifier calls this when verification closes: a success toast is shown, the popup is
     * closed if one is set, and the treatment fragment is told with message 393234.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, DjmX02newMainActivity.this.getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Read into a local once so the null check and the send use the same reference.
        DjmX02newPhyFragment instance = DjmX02newPhyFragment.instance;
        if (instance != null) {
            instance.handler.sendEmptyMessage(393234);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 yields an order number and request 2 a consumable number; a cancelled result
        // or null Intent is ignored, and a missing extra passes null to the setter.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }

    @Override
    public void onBackPressed() {
        // Any remaining treatment time above zero shows the exit tip instead of closing; with no
        // fragment instance or zero time the activity finishes.
        if (DjmX02newPhyFragment.instance != null && DjmX02newPhyFragment.instance.remainingTime > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            this.finish();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current checked id rather than the checkedId argument; unknown ids
        // leave the page unchanged, and passing false jumps without the scroll animation.
        switch (group.getCheckedRadioButtonId()){

            case R.id.djm_rb_phy://物理治疗
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record://历史记录
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_video://视频
                viewPager.setCurrentItem(2,false);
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
        // The three static dialogs are dismissed before super.onDestroy so none stays attached to
        // this activity's window.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == BleClient.LOCATION_REQUEST_CODE) { // 权限授予结果的回调
            // Only the first grant result is checked, and an empty array counts as a denial; both
            // the location and Bluetooth grants send the same message 393235.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmX02newPhyFragment.instance != null) {
                    DjmX02newPhyFragment.instance.handler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_turn_on_location_permission));
            }

        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmX02newPhyFragment.instance != null) {
                    DjmX02newPhyFragment.instance.handler.sendEmptyMessage(393235);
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
        // Android sends TRIM_MEMORY_UI_HIDDEN when the app's whole UI leaves the screen; message
        // 2457 goes out only when DeviceConfig.isFlagD is also set.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD && DjmX02newPhyFragment.instance != null) {
                DjmX02newPhyFragment.instance.handler.sendEmptyMessage(2457);
            }
        }
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.apply(this);
        // Portrait lock is applied here together with the status bar styling.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//只允许竖屏。
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Cleared on every setup so an earlier pass does not carry into this screen.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmX02newPhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener is attached before check() so that selecting phy, if not already checked,
        // fires onCheckedChanged and shows page 0.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(R.id.djm_rb_phy);
        // Starts the upload of stored records each time the screen is set up.
        RecordUploader.uploadTemporaryRecords(this);//上传补传历史记录

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.djm_main_viewpager);
        radioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        // Layout shared with the other model screens; it must contain the pager and radio group
        // ids used in initViews.
        return R.layout.djm_activity_main;
    }


}
