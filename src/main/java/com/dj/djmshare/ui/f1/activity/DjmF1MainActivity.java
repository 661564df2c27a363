/*
 * Hosts the F1 main screen: a view pager of five fragments whose page is picked by a bottom radio
 * group, with the status-bar style switched per tab. System callbacks are forwarded to the
 * physiotherapy fragment by posting messages to the handler of its static instance, always after a
 * null check on that instance. Backgrounding, verification dismissal and granted location or
 * Bluetooth permissions each trigger such a message. Scan results from started activities go to
 * the PhoneVerifier singleton as order or consumable numbers, and the back key is held while that
 * fragment's remaining time is positive.
 */
package com.dj.djmshare.ui.f1.activity;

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

import app.util.PhoneVerifier;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.f1.fragment.DjmF1PhyFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;

import java.util.ArrayList;

public class DjmF1MainActivity extends BaseDjmActivity implements
		RadioGroup.OnCheckedChangeListener, PhoneVerifier.DismissListener {

	/**
	 * Holds the pages in pager order; each fragment's index is the position onCheckedChanged
	 * passes to setCurrentItem, so adding or reordering pages here means changing those positions
	 * too.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();
	DjmMainViewPager viewPager;
	RadioGroup bottomRadioGroup;
	@Override
	public int getLayoutId() {
		return R.layout.djm_activity_main_f1;
	}

	@Override
	public void initViews() {
		super.initViews();
		viewPager = findViewById(R.id.djm_main_viewpager);
		bottomRadioGroup = findViewById(R.id.djm_rg_main_bottom);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void initListeners() {
		super.initListeners();
		// Reset on every listener setup, so the shared verification flag starts false for this
		// screen.
		DeviceConfig.verificationPassed = false;
		fragments.add(new DjmF1PhyFragment());
		fragments.add(new DjmRecordFragment());
		fragments.add(new DjmVideoFragment());
		fragments.add(new DjmTestFragment());
		fragments.add(new DjmSetFragment());
		// The adapter is built only after all five fragments are added, so its page count and
		// order match the list.
		viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
		bottomRadioGroup.setOnCheckedChangeListener(this);
		// Checking the first button after the listener is attached fires onCheckedChanged, which
		// shows page 0 with the immersive status bar; swapping these two lines would skip that
		// handling for the first page.
		bottomRadioGroup.check(R.id.djm_rb_phy);
		RecordUploader.uploadTemporaryRecords(this);
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onDestroy() {
		//退出App，弹窗也销毁
		ExitTipDialog.dismissCurrent();

		// The loading and timeout dialogs are closed through their static helpers as well, all
		// before super.onDestroy runs.
		LoadingDialog.dismissLoading();

		TimeoutDialog.dismissTimeoutDialog();

		super.onDestroy();
	}

	@Override
	public void setSecureWindow() {
		super.setSecureWindow();
		StatusBarHelper.setDefaultStatusBar(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置成启动就竖屏
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Switches on the group's current checked id rather than the checkedId argument. Each tab
		// maps to its fragment's pager position, 0 to 4, and passing false jumps there without a
		// scroll animation. Only the physiotherapy tab sets an immersive status bar; the others
		// restore the default one, and unknown ids leave the page unchanged.
		switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.djm_rb_phy:
				StatusBarHelper.setImmersiveStatusBar(this, true);
				viewPager.setCurrentItem(0, false);
				break;
			case R.id.djm_rb_record:
				StatusBarHelper.setDefaultStatusBar(this);
				viewPager.setCurrentItem(1, false);
				break;
			case R.id.djm_rb_video:
				StatusBarHelper.setDefaultStatusBar(this);
				viewPager.setCurrentItem(2, false);
				break;
			case R.id.djm_rb_test:
				StatusBarHelper.setDefaultStatusBar(this);
				viewPager.setCurrentItem(3, false);
				break;
			case R.id.djm_rb_set:
				StatusBarHelper.setDefaultStatusBar(this);
				viewPager.setCurrentItem(4, false);
				break;
			default:
				break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// 界面进入后台时通知理疗页
		if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && DeviceConfig.isFlagD) {
			if (DjmF1PhyFragment.instance != null) {
				DjmF1PhyFragment.instance.handler.sendEmptyMessage(2457);
			}
		}
	}


	/**
	 * Extra key read from the result intent for both scan request codes.
	 */
	private final String codedContentKey = "codedContent";

	private PopupWindow popupWindow;
	@Override
	public void onDismiss() {
		//对接验证成功后
		ToastUtils.showToast(this, getResources().getString(R.string.verify_success));
		// popupWindow is never assigned here, so it may still be null when this callback runs.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// Posting is skipped when no physiotherapy fragment instance is registered.
		if (DjmF1PhyFragment.instance != null) {
			DjmF1PhyFragment.instance.handler.sendEmptyMessage(393234);
		}

	}
	public static boolean isActive;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//startActivityForResult的回调
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 delivers an order number and code 2 a consumable number; results are used
		// only on RESULT_OK with non-null data, and a missing extra passes null on to
		// PhoneVerifier.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null) {
				String codedContent = data.getStringExtra(codedContentKey);
				PhoneVerifier.getInstance().setOrderNumber(codedContent);
			}
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null) {
				String codedContent = data.getStringExtra(codedContentKey);
				PhoneVerifier.getInstance().setConsumableNumber(codedContent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With a positive countdown the exit tip dialog is shown instead of finishing, so one back
		// press does not close a running session.
		if (DjmF1PhyFragment.instance != null && DjmF1PhyFragment.instance.remainingTime > 0) {//运行中，正在倒计时
			ExitTipDialog.showExitTip(this);
		} else {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Location and Bluetooth grants post the same message to the physiotherapy fragment. Only
		// the first entry of grantResults is checked, and an empty array, as when the request is
		// interrupted, counts as a denial and shows the toast.
		if (requestCode == BleClient.LOCATION_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (DjmF1PhyFragment.instance != null) {
					DjmF1PhyFragment.instance.handler.sendEmptyMessage(393235);
				}
			} else {
				//用户拒绝权限
				ToastUtils.showToast(this, getString(R.string.please_turn_on_location_permission));
			}
		}
		if (requestCode == BleClient.BLUETOOTH_REQUEST_CODE) {

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (DjmF1PhyFragment.instance != null) {
					DjmF1PhyFragment.instance.handler.sendEmptyMessage(393235);
				}
			} else {
				//用户拒绝权限
				ToastUtils.showToast(this, getString(R.string.please_open_bluetooth_permission));
			}
		}
	}

}
