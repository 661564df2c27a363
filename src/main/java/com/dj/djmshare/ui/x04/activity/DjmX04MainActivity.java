/*
 * Hosts the X04 model's five-tab screen, in which a bottom RadioGroup drives a DjmMainViewPager
 * over treatment, record, video, test and settings fragments. The activity publishes itself
 * through the static instance field so other code can reach its handler and show or hide the tab
 * bar. Framework callbacks are relayed as empty messages to uiHandler of the static
 * DjmPhyFragment_x04.activeInstance, each skipped while it is null. Those callbacks are
 * verification dismissal, permission grants and the UI being hidden. Returned order and consumable
 * numbers go into the PhoneVerifier singleton, and initViews must run before initListeners and
 * before the handler receives any message, since all of them use radioGroup.
 */
package com.dj.djmshare.ui.x04.activity;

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
import com.dj.djmshare.ui.x04.fragment.DjmPhyFragment_x04;

import java.util.ArrayList;

public class DjmX04MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

    /**
     * Found in initViews; null before that.
     */
    DjmMainViewPager viewPager;

    RadioGroup radioGroup;


    /**
     * Fragment positions match the page indices in onCheckedChanged: phy 0, record 1, video 2,
     * test 3, set 4.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    // 4098 shows the bottom tab bar, 4099 hides it
    public Handler handler = new Handler(Looper.getMainLooper()) {
        // The Handler is bound to the main Looper, so messages sent from any thread are handled on
        // the UI thread, where view visibility may be changed; GONE also frees the bar's layout
        // space, and other codes are ignored.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4098:
                    radioGroup.setVisibility(View.VISIBLE);
                    break;
                case 4099:
                    radioGroup.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private PopupWindow popupWindow;
    /**
     * Extra name read from Intents returned for requests 1 and 2.
     */
    private final String codedContentKey = "codedContent";


    /**
     * PhoneVerifier calls this when verification closes; after the toast and closing any popup,
     * message 393234 goes to the fragment's uiHandler.
     */
    @Override
    public void onDismiss() {
        ToastUtils.showToast(this, DjmX04MainActivity.this.getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Held in a local so the check and the send refer to one fragment.
        DjmPhyFragment_x04 instance = DjmPhyFragment_x04.activeInstance;
        if (instance != null) {
            instance.uiHandler.sendEmptyMessage(393234);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 sets the order number and code 2 the consumable number; other results or a null
        // Intent are ignored, and a missing extra yields null.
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
        // Remaining seconds above zero show the exit tip; otherwise, including when no fragment
        // exists, the activity finishes.
        if (DjmPhyFragment_x04.activeInstance != null && DjmPhyFragment_x04.activeInstance.remainingSeconds > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            this.finish();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Uses the group's checked id rather than checkedId; false jumps without scroll animation,
        // and ids outside the five leave the page as it is.
        switch (group.getCheckedRadioButtonId()) {

            case R.id.djm_rb_phy://物理治疗
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record://历史记录
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_video://视频课程
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.djm_rb_test://报告查询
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
        // In this class super.onDestroy runs first and the three static dialogs are dismissed
        // after it.
        super.onDestroy();
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == BleClient.LOCATION_REQUEST_CODE) { // 权限授予结果的回调
            // Only grantResults[0] is checked, with an empty array treated as denial; both the
            // location and Bluetooth grants send message 393235.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmPhyFragment_x04.activeInstance != null) {
                    DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(393235);
                }
            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_turn_on_location_permission));
            }

        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DjmPhyFragment_x04.activeInstance != null) {
                    DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(393235);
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
        // Android reports TRIM_MEMORY_UI_HIDDEN when the app's UI leaves the screen; message 2457
        // is sent only when DeviceConfig.isFlagD is also true.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (DeviceConfig.isFlagD && DjmPhyFragment_x04.activeInstance != null) {
                DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(2457);
            }
        }
    }


    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.apply(this);
        // Portrait lock applied alongside the status bar styling.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//只允许竖屏。
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initListeners() {
        super.initListeners();
        // Set before the fragments are created, so code run during their setup can already reach
        // this activity's handler.
        instance = this;
        // Cleared on each setup so an earlier verification does not apply here.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmPhyFragment_x04());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener goes on before check() so that selecting phy, if not already checked, moves
        // the pager to page 0.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(R.id.djm_rb_phy);


        // Starts uploading stored records on every setup.
        RecordUploader.uploadTemporaryRecords(this);//上传补传历史记录

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Both views must exist in djm_activity_main, since the handler and initListeners use
        // them.
        viewPager = findViewById(R.id.djm_main_viewpager);
        radioGroup = findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }


    /**
     * Null until initListeners runs; it then points at the latest instance of this activity to be
     * set up.
     */
    public static DjmX04MainActivity instance;
}
