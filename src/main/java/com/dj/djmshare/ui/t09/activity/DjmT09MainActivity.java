/*
 * Runs the main screen for the t09 device, with five fragments in a DjmMainViewPager chosen by the
 * bottom RadioGroup. The activity stores itself in a static instance field. It reaches the
 * DjmPhyFragment_t09 through that fragment's static instance, forwarding scan results, permission
 * grants, memory trimming and a finished phone verification as messages to its uiHandler; each is
 * dropped while that instance is null. The back key is handed to the fragment when its tab is
 * selected; otherwise the fragment's remainingSeconds decides. initViews must assign the pager and
 * radio group before initListeners uses them.
 */
package com.dj.djmshare.ui.t09.activity;

import android.content.Intent;
import com.dj.djmshare.bluetooth.BleClient;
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
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.t09.fragment.DjmPhyFragment_t09;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;

import java.util.ArrayList;

public class DjmT09MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener , PhoneVerifier.DismissListener {
    //  1.1 布局
    public static DjmT09MainActivity instance;
    RadioGroup bottomRadioGroup;
    DjmMainViewPager viewPager;
    private  PopupWindow popupWindow;
    //  1.2 fragments
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private final String codedContentKey = "codedContent";

    public DjmT09MainActivity() {
    }

    @Override
    public void onDismiss() {
        // Reached through PhoneVerifier.DismissListener; it shows the verify-success toast and
        // then notifies the fragment.
        ToastUtils.showToast(this, this.getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (DjmPhyFragment_t09.instance!=null){
            DjmPhyFragment_t09.instance.uiHandler.sendEmptyMessage(393234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 carries an order number and request 2 a consumable number, both under the
        // codedContent extra. A cancelled result or a null Intent leaves PhoneVerifier unchanged.
        if ((requestCode == 1 ) && (resultCode == RESULT_OK)) {
            if (data != null) {
                PhoneVerifier.getInstance().setOrderNumber(data.getStringExtra("codedContent"));
            }
        }

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                     String   codedContent = data.getStringExtra("codedContent");
                    PhoneVerifier.getInstance().setConsumableNumber(codedContent);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {

        try {

            // On the phy tab the back key becomes a message to the fragment, and this activity
            // does not finish itself here.
            if (this.bottomRadioGroup.getCheckedRadioButtonId()==R.id.djm_rb_phy){
                try {
                    if (DjmPhyFragment_t09.instance!=null) {
                        DjmPhyFragment_t09.instance.uiHandler.sendEmptyMessage(393236);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                // On any other tab, time left on the fragment shows the exit tip dialog. No
                // fragment, or zero seconds, finishes the activity.
                if (DjmPhyFragment_t09.instance !=null&& DjmPhyFragment_t09.instance.remainingSeconds >0){
                    ExitTipDialog.showExitTip(this);
                } else  {
                    this.finish();

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Page indexes follow the order of the fragments list in initListeners (phy 0, record 1,
        // video 2, test 3, set 4). Passing false skips the smooth scroll.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_rb_phy: {
                this.viewPager.setCurrentItem(0, false);
                break;
            }
            case R.id.djm_rb_record: {
                this.viewPager.setCurrentItem(1, false);
                break;
            }
            case R.id.djm_rb_set: {
                this.viewPager.setCurrentItem(4, false);
                break;
            }
            case R.id.djm_rb_test: {
                this.viewPager.setCurrentItem(3, false);
                break;
            }
            case R.id.djm_rb_video: {
                this.viewPager.setCurrentItem(2, false);
                break;
            }
        }
    }

    @Override
    @RequiresApi(api = 18)
    protected void onDestroy() {
        // super.onDestroy runs first here, and the dialogs held by the static helpers are closed
        // afterwards.
        super.onDestroy();
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // 0 is PackageManager.PERMISSION_GRANTED, and only the first result is checked. An
            // empty array counts as a denial and shows the toast. Both request codes send the same
            // message when granted.
            if ((grantResults.length>0) && (grantResults[0] == 0)){

                DjmPhyFragment_t09 current = DjmPhyFragment_t09.instance;
                if (current !=null){
                    current.uiHandler.sendEmptyMessage(393235);
                }

            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if ((grantResults.length>0) && (grantResults[0] == 0)) {
                DjmPhyFragment_t09 current = DjmPhyFragment_t09.instance;
                if (current !=null){
                    current.uiHandler.sendEmptyMessage(393235);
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
        // 20 is TRIM_MEMORY_UI_HIDDEN. The fragment is only notified while DeviceConfig.isFlagD
        // is set.
        if ((level == 20) && (DeviceConfig.isFlagD)) {

            if (DjmPhyFragment_t09.instance!=null){
                DjmPhyFragment_t09.instance.uiHandler.sendEmptyMessage(2457);
            }

        }

    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setup(this);
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        super.setRequestedOrientation(1);
    }

    @Override
    @RequiresApi(api = 18)
    public void initListeners() {
        super.initListeners();
        // Set before the fragments are built, so instance refers to this activity from listener
        // setup onward.
        instance=this;
        // Each time this screen sets up its listeners, it starts out unverified.
        DeviceConfig.verificationPassed = false;
        // The order of these adds fixes the page indexes used in onCheckedChanged.
        this.fragments.add(new DjmPhyFragment_t09());
        this.fragments.add(new DjmRecordFragment());
        this.fragments.add(new DjmVideoFragment());
        this.fragments.add(new DjmTestFragment());
        this.fragments.add(new DjmSetFragment());
        this.viewPager.setAdapter(new BaseDjmMainPagerAdapter(this.getSupportFragmentManager(), this.fragments));
        this.bottomRadioGroup.setOnCheckedChangeListener(this);
        // The listener is registered first, so if this button is not already checked the call
        // fires onCheckedChanged. Either way the pager shows page 0.
        this.bottomRadioGroup.check(R.id.djm_rb_phy);
        RecordUploader.uploadTemporaryRecords(this);

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {

        super.initViews();
        // Both views must be found here, because initListeners and onCheckedChanged use them
        // without null checks.
        this.viewPager = (DjmMainViewPager)this.findViewById(R.id.djm_main_viewpager);
        this.bottomRadioGroup = (RadioGroup)this.findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }
}
