/*
 * Runs the main screen for this device: a five-page ViewPager switched by a bottom RadioGroup,
 * with the DjmX11PhyFragment page at index 0. Verification dismissal, back presses on the phy tab,
 * granted Bluetooth or location permissions and memory trims while hidden are each forwarded as a
 * message code to that fragment's uiHandler. The fragment is reached through its static instance
 * field, and the event is dropped when that field is null. Scan results for request codes 1 and 2
 * are stored on the PhoneVerifier singleton. initViews must have set viewPager and
 * bottomRadioGroup before initData uses them.
 */
package com.dj.djmshare.ui.x11.activity;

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

import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.ble.LoadingDialog;
import app.util.PhoneVerifier;
import app.util.StatusBarHelper;
import app.util.ToastUtils;
import app.upload.RecordUploader;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;
import com.dj.djmshare.ui.x11.fragment.DjmX11PhyFragment;

import java.util.ArrayList;

public class DjmX11MainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener , PhoneVerifier.DismissListener{
    private PopupWindow popupWindow;
    /**
     * Pages in pager order; each fragment's position must equal the index its tab passes to
     * setCurrentItem in onCheckedChanged.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Extra name under which both scan results are read in onActivityResult.
     */
    private final String codedContentKey = "codedContent";

    DjmMainViewPager viewPager;
    RadioGroup bottomRadioGroup;

    @Override
    public void onDismiss() {
        // PhoneVerifier.DismissListener callback: success toast, closes popupWindow when held,
        // then message 393234 to the phy fragment.
        ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        if(null != DjmX11PhyFragment.instance){
            // 通知理疗页面校验成功
            DjmX11PhyFragment.instance.uiHandler.sendEmptyMessage(393234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 stores an order number and code 2 a consumable number; non-OK results or a null
        // Intent change nothing. A missing extra arrives as null and is passed on as is.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setOrderNumber(codedContent);
        }
        if(requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(codedContentKey);
            PhoneVerifier.getInstance().setConsumableNumber(codedContent);
        }
    }

    @Override
	public void onBackPressed() {
        // Everything is inside try/catch, so an exception, for example from a still-null
        // bottomRadioGroup, is printed and the back press has no effect.
        try {
			int radioButtonId = bottomRadioGroup.getCheckedRadioButtonId();
			// With the phy tab selected, back is left to the fragment through message 393236;
			// without a fragment instance nothing happens.
			if(radioButtonId == R.id.djm_rb_phy){
	      try {
	    	if(null != DjmX11PhyFragment.instance){
	            // 返回键交由理疗页面处理
	            DjmX11PhyFragment.instance.uiHandler.sendEmptyMessage(393236);
	    	}
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
			}else{
				// Elsewhere, a positive remainingTime on the phy fragment shows the exit tip
				// dialog; zero or less, or no fragment, finishes the activity.
				if(null != DjmX11PhyFragment.instance && DjmX11PhyFragment.instance.remainingTime>0){
					ExitTipDialog.showExitTip(this);
				}else{
					DjmX11MainActivity.this.finish();
				}
			}
        } catch (Exception e) {
			e.printStackTrace();
		}

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches on the group's checked id, not checkedId; for a normal selection they are
        // equal. Tab order phy, record, video, test, set gives pages 0 to 4 with no scroll
        // animation. Any other id, such as -1 when nothing is checked, leaves the page unchanged.
        switch (group.getCheckedRadioButtonId()){
            case R.id.djm_rb_phy:
                viewPager.setCurrentItem(0,false);
                break;
            case R.id.djm_rb_record:
                viewPager.setCurrentItem(1,false);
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

    /**
     * Activity销毁时释放资源
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onDestroy() {
        // The static dialogs are closed before super.onDestroy so none remains tied to this
        // window.
        ExitTipDialog.dismissCurrent();
        LoadingDialog.dismissLoading();
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result decides; an empty grantResults counts as denied and shows
        // the matching toast. Both permission kinds post message 393235 when granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 定位权限处理
        if(requestCode == BleClient.LOCATION_REQUEST_CODE){
            //解析权限申请回调结果
            if(grantResults.length>0&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(null != DjmX11PhyFragment.instance){
                    DjmX11PhyFragment.instance.uiHandler.sendEmptyMessage(393235);
                }
            }else {
                ToastUtils.showToast(DjmX11MainActivity.this,getString(R.string.please_turn_on_location_permission));
            }
            // 蓝牙权限处理
        }else if(requestCode == BleClient.BLUETOOTH_REQUEST_CODE){
            //解析权限申请回调结果
            if(grantResults.length>0&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(null != DjmX11PhyFragment.instance){
                    DjmX11PhyFragment.instance.uiHandler.sendEmptyMessage(393235);
                }
            }else {
                ToastUtils.showToast(DjmX11MainActivity.this,getString(R.string.please_open_bluetooth_permission));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        // Posts 2457 only for level 20 together with DeviceConfig.isFlagD; all other levels are
        // ignored.
        super.onTrimMemory(level);
        // 20 即 TRIM_MEMORY_UI_HIDDEN，界面已不可见
        if (level == 20 && DeviceConfig.isFlagD) {
            if (null != DjmX11PhyFragment.instance) {
                DjmX11PhyFragment.instance.uiHandler.sendEmptyMessage(2457);
            }
        }
    }

    /*
     * 设置安全窗口
     */
    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.applyWindowFlags(this);
        //锁定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /*
     * 初始化数据
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initData() {
        super.initData();

        // The shared verification flag is cleared on every initData run, so an earlier pass does
        // not count for this screen.
        DeviceConfig.verificationPassed = false;
        fragments.add(new DjmX11PhyFragment());
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        // Adapter before check(): the check below moves this pager, so it must already have pages.
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        // Registering before check() makes the initial selection go through onCheckedChanged and
        // land on page 0.
        bottomRadioGroup.setOnCheckedChangeListener(this);

        bottomRadioGroup.check(R.id.djm_rb_phy);

        // Starts uploading stored temporary records each time initData runs.
        RecordUploader.uploadTemporaryRecords(this);

    }

    /**
     * 初始化事件监听
     */
    @Override
    public void initListeners() {
        super.initListeners();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        super.initViews();

        // Null until assigned here; initData and onBackPressed both dereference these fields.
        viewPager = findViewById(R.id.djm_main_viewpager);
        bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);

    }

    @Override
    public int getLayoutId() { return R.layout.djm_activity_main; }

}
