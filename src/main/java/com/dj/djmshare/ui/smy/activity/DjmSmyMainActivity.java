/*
 * Runs the main screen for the smy device. Five fragments sit in a DjmMainViewPager, and the
 * bottom RadioGroup picks which page shows. Scan results, permission grants, memory trimming and a
 * finished phone verification are passed on as messages to the handler of the DjmSmyPhyFragment
 * held in its static current field, and are dropped while current is null. The back key checks
 * that same fragment's remainingSeconds before leaving. The base activity's initViews must assign
 * the pager and radio group before initListeners uses them.
 */
package com.dj.djmshare.ui.smy.activity;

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
import com.dj.djmshare.ui.smy.fragment.DjmSmyPhyFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;

import java.util.ArrayList;

public class DjmSmyMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener , PhoneVerifier.DismissListener {
    //  1.1 布局
    RadioGroup bottomRadioGroup;
    DjmMainViewPager viewPager;
    private  PopupWindow popupWindow;
    //  1.2 fragments
    private ArrayList<Fragment> fragments = new ArrayList<>();
    public static boolean isRunning = false;
    private final String codedContentKey = "codedContent";

    public DjmSmyMainActivity() {
    }

    @Override
    public void onDismiss() {
        // Reached through PhoneVerifier.DismissListener; it shows the verify-success toast first
        // and then notifies the fragment.
        ToastUtils.showToast(this, this.getResources().getString(R.string.verify_success));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (DjmSmyPhyFragment.current!=null){
            // With no live fragment in current the message is simply not sent.
            DjmSmyPhyFragment.current.handler.sendEmptyMessage(393234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Request 1 carries an order number and request 2 a consumable
        // number, both under the codedContent extra. A cancelled result or a null Intent leaves
        // PhoneVerifier unchanged.
        if ((requestCode == 1) && (resultCode == -1)) {
            if (data != null) {
                PhoneVerifier.getInstance().setOrderNumber(data.getStringExtra("codedContent"));
            }
        }

        if (requestCode == 2) {
            if (resultCode == -1) {
                if (data != null) {
                    String codedContent = data.getStringExtra("codedContent");
                    PhoneVerifier.getInstance().setConsumableNumber(codedContent);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {

        // While the fragment still has seconds left, the back key only shows the exit tip dialog.
        // With no fragment, or zero time left, the activity finishes at once.
        if (DjmSmyPhyFragment.current !=null&&DjmSmyPhyFragment.current.remainingSeconds>0){
            ExitTipDialog.showExitTip(this);
        } else  {
            this.finish();

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Page indexes follow the order of the fragments list built in initListeners (phy 0,
        // record 1, video 2, test 3, set 4), so reordering that list means updating these cases.
        // Passing false switches pages without the smooth scroll.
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

        // The dialogs are held by static helpers, so they are closed here before the activity goes
        // away.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
            // 0 is PackageManager.PERMISSION_GRANTED, and only the first result is checked. An
            // empty array, as when the request is interrupted, counts as a denial and shows the
            // toast. Both request codes send the fragment the same message when granted.
            if ((grantResults.length>0) && (grantResults[0] == 0)){

                DjmSmyPhyFragment current = DjmSmyPhyFragment.current;
                if (current !=null){
                    current.handler.sendEmptyMessage(393235);
                }

            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_turn_on_location_permission));
            }
        } else if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {
            if ((grantResults.length>0) && (grantResults[0] == 0)) {
                DjmSmyPhyFragment current = DjmSmyPhyFragment.current;
                if (current !=null){
                    current.handler.sendEmptyMessage(393235);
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
        // 20 is ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, reported when the app's UI is no longer
        // visible. The fragment hears of it only while DeviceConfig.isFlagD is set.
        if ((level == 20) && (DeviceConfig.isFlagD)) {

            if (DjmSmyPhyFragment.current!=null){
                DjmSmyPhyFragment.current.handler.sendEmptyMessage(2457);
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

        // Each time this screen sets up its listeners, it starts out unverified.
        DeviceConfig.verificationPassed = false;
        // The order of these adds fixes the page indexes used in onCheckedChanged.
        this.fragments.add(new DjmSmyPhyFragment());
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
        this.viewPager = (DjmMainViewPager)this.findViewById(R.id.djm_main_viewpager);
        this.bottomRadioGroup = (RadioGroup)this.findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }
}
