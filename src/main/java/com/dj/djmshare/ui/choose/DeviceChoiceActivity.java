/*
 * Setup runs through the base hooks. initViews binds the widgets, initListeners builds both card
 * lists, their footers and adapters, and initData wires the two header tabs. After that the screen
 * is driven by taps. An adapter position goes to openStandardDevice or openProDevice, which index
 * the same lists initListeners filled, so list order and the switch keys have to stay in step.
 * DeviceConfig.isFeatureC is shared state written by both the tab handlers and the open methods.
 * The scan button runs through onScan and requestCameraPermission before the QR scanner opens.
 */
package com.dj.djmshare.ui.choose;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.pro.k1pro.activity.DjmK1ProMainActivity;
import com.dj.djmshare.ui.a1.activity.DjmA1MainActivity;
import com.dj.djmshare.ui.a2.activity.DjmA2MainActivity;
import com.dj.djmshare.ui.cbsf.activity.DjmCbsfMainActivity;
import com.dj.djmshare.ui.cbxdy.activity.DjmCbxdyMainActivity;
import com.dj.djmshare.ui.choose.bean.DeviceEntry;
import com.dj.djmshare.ui.cww.DjmCwwMainActivity;
import com.dj.djmshare.ui.d1new.activity.DjmD1newMainActivity;
import com.dj.djmshare.ui.d2.activity.DjmD2MainActivity;
import com.dj.djmshare.ui.d4.activity.DjmD4MainActivity;
import com.dj.djmshare.ui.dbj.activity.DjmDbjMainActivity;
import com.dj.djmshare.ui.dhl01_2.activity.DjmDhl012MainActivity;
import com.dj.djmshare.ui.dhl01_3.activity.DjmDhl0103MainActivity;
import com.dj.djmshare.ui.dhl03_1.activity.DjmJinDongLiMainActivity;
import com.dj.djmshare.ui.dkm1.activity.DKMainActivity;
import com.dj.djmshare.ui.dzzjy.DjmDzzjyMainActivity;
import com.dj.djmshare.ui.f1.activity.DjmF1MainActivity;
import com.dj.djmshare.ui.h14.activity.DjmH14MainActivity;
import com.dj.djmshare.ui.jbs.activity.DjmJbsMainActivity;
import com.dj.djmshare.ui.jrzdy.activity.DjmJrzdyMainActivity;
import com.dj.djmshare.ui.k13.activity.K13MainActivity;
import com.dj.djmshare.ui.k16_u.activity.K16UMainActivity;
import com.dj.djmshare.ui.k21.activity.K21MainActivity;
import com.dj.djmshare.ui.k23.DjmK23MainActivity;
import com.dj.djmshare.ui.k2_1.activity.DjmK201MainActivity;
import com.dj.djmshare.ui.k3plus.activity.DjmK3plusMainActivity;
import com.dj.djmshare.ui.k66.activity.DjmK66MainActivity;
import com.dj.djmshare.ui.k9.activity.DjmK9MainActivity;
import com.dj.djmshare.ui.m2.activity.M2MainActivity;
import com.dj.djmshare.ui.mr5_1b.activity.DjmMr51bMainActivity;
import com.dj.djmshare.ui.mr_q1a.activity.DjmQxdtMainActivity;
import com.dj.djmshare.ui.ms01.activity.DjmMs01MainActivity;
import com.dj.djmshare.ui.rmj.activity.DjmRmjMainActivity;
import com.dj.djmshare.ui.s520.activity.DjmS520MainActivity;
import com.dj.djmshare.ui.smy.activity.DjmSmyMainActivity;
import com.dj.djmshare.ui.t09.activity.DjmT09MainActivity;
import com.dj.djmshare.ui.w2.activity.DjmLibaiMainActivity;
import com.dj.djmshare.ui.w5.activity.DjmW5MainActivity;
import com.dj.djmshare.ui.x01.activity.DjmX01MainActivity;
import com.dj.djmshare.ui.x02new.activity.DjmX02newMainActivity;
import com.dj.djmshare.ui.x03.activity.DjmX03MainActivity;
import com.dj.djmshare.ui.x04.activity.DjmX04MainActivity;
import com.dj.djmshare.ui.x04old.activity.DjmX04oldMainActivity;
import com.dj.djmshare.ui.x06.activity.DjmX06MainActivity;
import com.dj.djmshare.ui.x07.activity.DjmX07MainActivity;
import com.dj.djmshare.ui.x11.activity.DjmX11MainActivity;
import com.dj.djmshare.ui.x2jbs.activity.DjmX2JbsMainActivity;
import com.dj.djmshare.ui.xdy.activity.P2MainActivity;
import com.dj.djmshare.ui.xsd.activity.DjmXsdMainActivity;
import com.dj.djmshare.ui.y2.activity.DjmY2MainActivity;
import com.dj.djmshare.ui.y4.activity.DjmY4MainActivity;
import com.dj.djmshare.ui.z1.activity.DjmZ1MainActivity;
import com.dj.djmshare.ui.zyfsy.activity.K16MainActivity;
import com.dj.djmshare.update.UpdateAppUtil;
import com.dj.djmshare.zxing.activity.WeChatCaptureActivity;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.adapter.ProDeviceAdapter;

import app.ble.PermissionTipDialog;

import app.core.DeviceConfig;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import ui.adapter.DeviceAdapter;

/**
 * Device picker screen. It fills a standard list and a pro list with DeviceEntry cards according
 * to the app flavour, and opens the main activity for the tapped card. Before opening it writes
 * the device code to PrefsHelper under "device_code" and sets DeviceConfig.isFeatureC.
 */
public class DeviceChoiceActivity extends BaseDjmActivity {

    /**
     * Visible on the standard tab and gone on the pro tab. One footer row follows its cards.
     */
    private ListView standardList;
    /**
     * Pro counterpart of standardList, driven by ProDeviceAdapter over proDevices.
     */
    private ListView proList;

    /**
     * Screen background, which the tab handlers switch between two colour resources.
     */
    private RelativeLayout contentLayout;
    /**
     * Header strip whose background drawable the tabs swap between the standard and pro versions.
     */
    private LinearLayout titleLayout;

    /**
     * Header tab that shows the standard list and clears pro mode.
     */
    private TextView standardTab;
    /**
     * Header tab that shows the pro list and sets pro mode.
     */
    private TextView proTab;

    /**
     * The tabs swap its image between the standard and pro selectors.
     */
    private ImageButton returnButton;
    /**
     * The tabs swap its image between scan and scan_pro.
     */
    private ImageButton scanButton;

    /**
     * Filled once in initListeners. Adapter positions index it directly, so its order is both the
     * on-screen order and the lookup order in openStandardDevice.
     */
    private ArrayList<DeviceEntry> standardDevices = new ArrayList<DeviceEntry>();
    /**
     * Holds the single K1 Pro card. openProDevice looks positions up here.
     */
    private ArrayList<DeviceEntry> proDevices = new ArrayList<DeviceEntry>();

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_device_choose;
    }

    /**
     * Back-button handler named in the layout. It shows CustomerChoiceActivity and finishes this
     * screen, so this screen is not left on the back stack. It does the same as onBackPressed.
     */
    public void onDjmDeviceChooseBack(final View view) {
        startActivityOnce(new Intent(getApplicationContext(), CustomerChoiceActivity.class));
        finish();
    }

    /**
     * Scan button handler. If CAMERA is already granted, it goes straight to the RxPermissions
     * request, which returns granted without asking and opens the scanner. Otherwise it first
     * shows an explanatory dialog, and the system prompt appears only after the user taps that
     * dialog's button. Any exception while building the dialog is caught and logged, so a tap
     * never crashes the screen.
     */
    public void onScan(View view) {
        try {
            // A new RxPermissions is made on each tap. isGranted only reads the current grant and
            // never shows a prompt.
            RxPermissions mRxPermissions = new RxPermissions(DeviceChoiceActivity.this);
            if (mRxPermissions.isGranted(Manifest.permission.CAMERA)) {
                this.requestCameraPermission();
            } else {
                // The builder's titleView, contentView and connectButton are read after create(),
                // so create() has to run first for those views to be in place.
                final PermissionTipDialog.PermissionTipDialogBuilder PermissionTipDialogBuilder = new PermissionTipDialog.PermissionTipDialogBuilder(
                        this);
                final PermissionTipDialog PermissionTipDialog = PermissionTipDialogBuilder
                        .create();
                PermissionTipDialogBuilder.titleView
                        .setText(BaseApplication.getInstance().getString(R.string.djm_permission_tips_title01));
                PermissionTipDialogBuilder.contentView
                        .setText(BaseApplication.getInstance().getString(R.string.djm_permission_tips_text01));
                PermissionTipDialogBuilder.connectButton
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Dismiss before requesting, so the system permission prompt is
                                // not layered under this dialog.
                                PermissionTipDialog.dismiss();
                                DeviceChoiceActivity.this.requestCameraPermission();
                            }
                        });
                // Shown last, once the button already has its listener.
                PermissionTipDialog.show();
            }
        } catch (Exception e) {
            // A failure is only logged. No dialog and no permission request follow from this tap.
            e.printStackTrace();
        }
    }

    /**
     * Asks for CAMERA through RxPermissions and reacts once per permission result. Only the
     * granted branch starts the scanner. A denial that can still be re-asked only logs. A
     * permanent denial also tells the user, with a toast, to enable the camera in settings.
     */
    private void requestCameraPermission() {
        // requestEach emits one Permission for each name asked for. With only CAMERA, accept runs
        // once per call.
        RxPermissions rxPermissions = new RxPermissions(DeviceChoiceActivity.this);
        rxPermissions
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            LogUtil.info(permission.name + " is granted.");
                            // Opens the QR scanner for a result with request code 15; a result
                            // handler for the scan must match this code. "isValidateNoScreen" is
                            // passed as false.
                            Intent intent = new Intent(DeviceChoiceActivity.this, WeChatCaptureActivity.class);
                            intent.putExtra("tip_string", getString(R.string.please_scan_order_QR_code));
                            intent.putExtra("tip_string", getString(R.string.please_scan_instrument_QR_code));
                            intent.putExtra("isValidateNoScreen", false);
                            startActivityForResultOnce(intent, 15);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』
                            LogUtil.info(permission.name + " is denied. More info should be provided.");
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            LogUtil.info(permission.name + " is denied.");
                            ToastUtils.showToast(DeviceChoiceActivity.this, getString(R.string.please_open_camera_permission));
                        }
                    }
                });
    }

    /**
     * System back does the same as the on-screen return button: it goes to CustomerChoiceActivity
     * and finishes.
     */
    @Override
    public void onBackPressed() {
        startActivityOnce(new Intent(getApplicationContext(), CustomerChoiceActivity.class));
        finish();
    }

    /**
     * 标准列表的设备项目
     */
    public void openStandardDevice(int position) {
        // The position comes from the adapter. A position past the data is ignored instead of
        // throwing.
        if (position < standardDevices.size()) {
            // Settings are reset before any device is chosen, so values from a previously chosen
            // device never carry into the next one. The pro flag is then forced off for the whole
            // standard list.
            DeviceConfig.resetSettings(DeviceChoiceActivity.this);
            DeviceConfig.isFeatureC = false;
            // The list key is matched below against lowercase or mixed-case literals that must
            // equal the first argument of the DeviceEntry entries in initListeners exactly.
            // String switch is case-sensitive, so "k3" and "K3" would not match. A key with no
            // case falls through silently: settings are still reset, but no screen opens.
            final String deviceCode = standardDevices.get(position).getDeviceCode();
            deviceCode.hashCode();
            // Only the key chooses a branch. The card's label, image and description play no part
            // in routing.
            switch (deviceCode) {
                case "k1":
                    // The log tag and text go only to LogUtil and do not affect which screen
                    // opens.
                    LogUtil.infoDetail("onItemClick", "---p1项目");
                    // The stored "device_code" is the display form, uppercase and with hyphens,
                    // not the list key. For example, key "mr_q1a" stores "MR-Q1A" and key "k16_u"
                    // stores "K16-U". Screens reached here can read this value to tell apart
                    // devices that share one activity class.
                    PrefsHelper.putString("device_code", "K1");
                    // Intent(Context, Class) takes only the package from its context. So cases
                    // built with this and cases built with getApplicationContext() name the same
                    // component, and startActivityOnce is called on this activity either way.
                    startActivityOnce(new Intent(this, DjmSmyMainActivity.class));
                    break;
                case "k2":
                    LogUtil.infoDetail("onItemClick", "---p2项目");
                    LogUtil.infoDetail("test", "-------------k2");
                    PrefsHelper.putString("device_code", "K2");
                    // k2 opens P2MainActivity. The Xxy flavour's y2 card opens DjmY2MainActivity
                    // instead.
                    startActivityOnce(new Intent(getApplicationContext(),
                            P2MainActivity.class));
                    break;
                case "k3":
                    LogUtil.infoDetail("onItemClick", "---p3项目");
                    PrefsHelper.putString("device_code", "K3");
                    startActivityOnce(new Intent(getApplicationContext(), DjmCwwMainActivity.class));
                    break;
                case "k4":
                    LogUtil.infoDetail("onItemClick", "---p4项目");
                    PrefsHelper.putString("device_code", "K4");
                    // k4 shares DjmJbsMainActivity with h4, which stores "H4".
                    startActivityOnce(new Intent(this, DjmJbsMainActivity.class));
                    break;
                case "k6":
                    LogUtil.infoDetail("onItemClick", "---p6项目");
                    PrefsHelper.putString("device_code", "K6");
                    // k6 shares DjmDzzjyMainActivity with h6, which stores "H6".
                    startActivityOnce(new Intent(this, DjmDzzjyMainActivity.class));
                    break;
                case "k8":
                    LogUtil.infoDetail("onItemClick", "---k8项目");
                    PrefsHelper.putString("device_code", "K8");
                    // k8 is the only key routed to DjmCbxdyMainActivity. Its card is in both the
                    // DjmShare and Dy lists.
                    startActivityOnce(new Intent(this, DjmCbxdyMainActivity.class));
                    break;
                case "k9":
                    LogUtil.infoDetail("onItemClick", "---k9项目");
                    PrefsHelper.putString("device_code", "K9");
                    startActivityOnce(new Intent(this, DjmK9MainActivity.class));
                    break;
                case "l5":
                    LogUtil.infoDetail("onItemClick", "---L5项目");
                    PrefsHelper.putString("device_code", "L5");
                    startActivityOnce(new Intent(getApplicationContext(), DjmK201MainActivity.class));
                    break;
                case "mr_q1a":
                    LogUtil.infoDetail("onItemClick", "---MR_Q1A项目");
                    PrefsHelper.putString("device_code", "MR-Q1A");
                    // mr_q1a shares DjmQxdtMainActivity with h11, which stores "H11".
                    startActivityOnce(new Intent(getApplicationContext(), DjmQxdtMainActivity.class));
                    break;
                case "t1":
                    LogUtil.infoDetail("onItemClick", "---T1项目");
                    PrefsHelper.putString("device_code", "T1");
                    // t1 is the only key routed to DjmDbjMainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DjmDbjMainActivity.class));
                    break;
                case "w2":
                    LogUtil.infoDetail("onItemClick", "---W2项目");
                    PrefsHelper.putString("device_code", "W2");
                    // The w2 card is in the DjmShare, IoTC and Dy lists, and each of those cards
                    // lands here.
                    startActivityOnce(new Intent(getApplicationContext(), DjmLibaiMainActivity.class));
                    break;
                case "w5":
                    LogUtil.infoDetail("onItemClick", "---W5项目");
                    PrefsHelper.putString("device_code", "W5");
                    startActivityOnce(new Intent(getApplicationContext(), DjmW5MainActivity.class));
                    break;
                case "y1":
                    LogUtil.infoDetail("onItemClick", "---p1项目");
                    PrefsHelper.putString("device_code", "Y1");
                    // "y1" shares DjmSmyMainActivity with "k1" and "h1". Only the stored device
                    // code distinguishes them.
                    startActivityOnce(new Intent(this, DjmSmyMainActivity.class));
                    break;
                case "y2":
                    LogUtil.infoDetail("onItemClick", "---p2项目");
                    LogUtil.infoDetail("test", "-------------k2");
                    PrefsHelper.putString("device_code", "Y2");
                    // y2 opens its own DjmY2MainActivity, not the P2 screen that k2 uses.
                    startActivityOnce(new Intent(getApplicationContext(), DjmY2MainActivity.class));
                    break;
                case "y3":
                    LogUtil.infoDetail("onItemClick", "---y3项目");
                    PrefsHelper.putString("device_code", "Y3");
                    // "y3" reuses the K3 screen, DjmCwwMainActivity, with its own code "Y3".
                    startActivityOnce(new Intent(getApplicationContext(), DjmCwwMainActivity.class));
                    break;
                case "y4":
                    LogUtil.infoDetail("onItemClick", "---y4项目");
                    PrefsHelper.putString("device_code", "Y4");
                    startActivityOnce(new Intent(getApplicationContext(), DjmY4MainActivity.class));
                    break;
                case "y5":
                    LogUtil.infoDetail("onItemClick", "---y5项目");
                    PrefsHelper.putString("device_code", "Y5");
                    // "y5" reuses the DHL01-2 screen. The card added in initListeners also uses
                    // the DHL01-2 image and description text.
                    startActivityOnce(new Intent(getApplicationContext(), DjmDhl012MainActivity.class));
                    break;
                case "z1":
                    LogUtil.infoDetail("onItemClick", "---z1项目");
                    PrefsHelper.putString("device_code", "Z1");
                    startActivityOnce(new Intent(getApplicationContext(), DjmZ1MainActivity.class));
                    break;
                case "d1":
                    LogUtil.infoDetail("onItemClick", "---D1项目");
                    PrefsHelper.putString("device_code", "D1");
                    startActivityOnce(new Intent(getApplicationContext(), DjmD1newMainActivity.class));
                    break;
                case "d1_A":
                    LogUtil.infoDetail("onItemClick", "---D1-A项目");
                    PrefsHelper.putString("device_code", "D1-A");
                    // "d1" and "d1_A" open the same D1 screen. Only the stored code differs: "D1"
                    // or "D1-A".
                    startActivityOnce(new Intent(getApplicationContext(), DjmD1newMainActivity.class));
                    break;
                case "d2":
                    LogUtil.infoDetail("onItemClick", "---D2项目");
                    PrefsHelper.putString("device_code", "D2");
                    // d2 and d4 each have their own screen. Both cards exist only in the IoTC
                    // list.
                    startActivityOnce(new Intent(getApplicationContext(), DjmD2MainActivity.class));
                    break;
                case "d4":
                    LogUtil.infoDetail("onItemClick", "---D4项目");
                    PrefsHelper.putString("device_code", "D4");
                    startActivityOnce(new Intent(getApplicationContext(), DjmD4MainActivity.class));
                    break;
                case "MR5_1B":
                    LogUtil.infoDetail("onItemClick", "---MR5-1B项目");
                    PrefsHelper.putString("device_code", "MR5-1B");
                    // The key uses an underscore and the stored code a hyphen. DHA02_1, MS_01 and
                    // the two DHG keys follow the same pattern.
                    startActivityOnce(new Intent(getApplicationContext(), DjmMr51bMainActivity.class));
                    break;
                case "DHA02_1":
                    LogUtil.infoDetail("onItemClick", "---k23项目");
                    // DHA02_1 shares DjmXsdMainActivity with h5, which stores "H5".
                    PrefsHelper.putString("device_code", "DHA02-1");
                    startActivityOnce(new Intent(getApplicationContext(), DjmXsdMainActivity.class));
                    break;
                case "F1":
                    LogUtil.infoDetail("onItemClick", "---F1项目");
                    PrefsHelper.putString("device_code", "F1");
                    // F1 is the only key routed to DjmF1MainActivity. Its card is listed only for
                    // IoTC.
                    startActivityOnce(new Intent(getApplicationContext(), DjmF1MainActivity.class));
                    break;
                // The two moxibustion-style entries here do not open a device screen directly.
                // They open the QR scanner with "isDeviceIDChoose" set to true, so the device is
                // picked by scanning. They use plain startActivity, not startActivityOnce, and no
                // result code is expected.
                case "DHG03_1":
                    LogUtil.infoDetail("onItemClick", "---DHG03_1项目");
                    // The code is written before the scanner starts, so it is already in
                    // PrefsHelper when that screen opens.
                    PrefsHelper.putString("device_code", "DHG03-1");
                    Intent mIntent = new Intent(getApplicationContext(), WeChatCaptureActivity.class);
                    mIntent.putExtra("isDeviceIDChoose", true);
                    startActivity(mIntent);
                    break;
                case "DHG04_1":
                    LogUtil.infoDetail("onItemClick", "---DHG04_1项目");
                    // Same flow as DHG03_1. Only the stored code differs.
                    PrefsHelper.putString("device_code", "DHG04-1");
                    Intent mIntent1 = new Intent(getApplicationContext(), WeChatCaptureActivity.class);
                    mIntent1.putExtra("isDeviceIDChoose", true);
                    startActivity(mIntent1);
                    break;
                case "Dr_02_B":
                    LogUtil.infoDetail("onItemClick", "---Dr_02_B项目");
                    PrefsHelper.putString("device_code", "Dr-02-B");
                    // "Dr_02_B" reuses the K9 screen, with the code "Dr-02-B".
                    startActivityOnce(new Intent(this, DjmK9MainActivity.class));
                    break;
                case "h1":
                    LogUtil.infoDetail("onItemClick", "---H1项目");
                    PrefsHelper.putString("device_code", "H1");
                    startActivityOnce(new Intent(getApplicationContext(), DjmSmyMainActivity.class));
                    break;
                case "h4":
                    LogUtil.infoDetail("onItemClick", "---H4项目");
                    PrefsHelper.putString("device_code", "H4");
                    // h4 reuses the K4 screen under its own code.
                    startActivityOnce(new Intent(getApplicationContext(), DjmJbsMainActivity.class));
                    break;
                case "A1":
                    LogUtil.infoDetail("onItemClick", "---A1项目");
                    PrefsHelper.putString("device_code", "A1");
                    // A1 is the only key routed to DjmA1MainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DjmA1MainActivity.class));
                    break;
                case "A2":
                    LogUtil.infoDetail("onItemClick", "---A2项目");
                    PrefsHelper.putString("device_code", "A2");
                    // DjmA2MainActivity clears DeviceConfig.verificationPassed in its setup, so
                    // each entry through this case starts unverified.
                    startActivityOnce(new Intent(getApplicationContext(), DjmA2MainActivity.class));
                    break;
                case "h5":
                    LogUtil.infoDetail("onItemClick", "---H5项目");
                    PrefsHelper.putString("device_code", "H5");
                    // h5 reuses the DHA02-1 screen, DjmXsdMainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DjmXsdMainActivity.class));
                    break;
                case "h6":
                    LogUtil.infoDetail("onItemClick", "---H6项目");
                    PrefsHelper.putString("device_code", "H6");
                    // h6 reuses the K6 screen under its own code.
                    startActivityOnce(new Intent(getApplicationContext(), DjmDzzjyMainActivity.class));
                    break;
                case "hme1_1":
                    LogUtil.infoDetail("onItemClick", "---HME1-1项目");
                    PrefsHelper.putString("device_code", "HME1-1");
                    // hme1_1 is the only key routed to DjmJrzdyMainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DjmJrzdyMainActivity.class));
                    break;
                case "m2":
                    LogUtil.infoDetail("onItemClick", "---m2项目");
                    PrefsHelper.putString("device_code", "M2");
                    startActivityOnce(new Intent(getApplicationContext(), M2MainActivity.class));
                    break;
                case "k23":
                    LogUtil.infoDetail("onItemClick", "---k23项目");
                    PrefsHelper.putString("device_code", "K23");
                    startActivityOnce(new Intent(getApplicationContext(), DjmK23MainActivity.class));
                    break;
                case "k13":
                    LogUtil.infoDetail("onItemClick", "---k13项目");
                    PrefsHelper.putString("device_code", "K13");
                    startActivityOnce(new Intent(getApplicationContext(), K13MainActivity.class));
                    break;
                case "k21":
                    LogUtil.infoDetail("onItemClick", "---k21项目");
                    PrefsHelper.putString("device_code", "K21");
                    startActivityOnce(new Intent(getApplicationContext(), K21MainActivity.class));
                    break;
                case "x02_m8":
                    LogUtil.infoDetail("onItemClick", "---X02_M8项目");
                    PrefsHelper.putString("device_code", "X02-M8");
                    // x02_m8 and x02new share DjmX02newMainActivity. The stored codes "X02-M8" and
                    // "X02" tell them apart.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX02newMainActivity.class));
                    break;
                case "x02new":
                    LogUtil.infoDetail("onItemClick", "---X02NEW项目");
                    PrefsHelper.putString("device_code", "X02");
                    // The key is x02new, but the stored code is plain "X02", matching the card
                    // label.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX02newMainActivity.class));
                    break;
                case "x04old":
                    LogUtil.infoDetail("onItemClick", "---X04项目");
                    // The code stored for "x04old" is "X04old", mixed case, unlike the uppercase
                    // codes elsewhere. Readers comparing the code must use this exact text.
                    PrefsHelper.putString("device_code", "X04old");
                    startActivityOnce(new Intent(getApplicationContext(), DjmX04oldMainActivity.class));
                    break;
                case "k16":
                    LogUtil.infoDetail("onItemClick", "---k16项目");
                    PrefsHelper.putString("device_code", "K16");
                    // k16 opens K16MainActivity from the zyfsy package. k16_u has its own
                    // K16UMainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), K16MainActivity.class));
                    break;
                case "k66":
                    LogUtil.infoDetail("onItemClick", "---k66项目");
                    PrefsHelper.putString("device_code", "K66");
                    startActivityOnce(new Intent(getApplicationContext(), DjmK66MainActivity.class));
                    break;
                case "k11":
                    LogUtil.infoDetail("onItemClick", "---k11项目");
                    PrefsHelper.putString("device_code", "K11");
                    // k11 is the only key routed to DjmRmjMainActivity.
                    startActivityOnce(new Intent(this, DjmRmjMainActivity.class));
                    break;
                case "t09":
                    LogUtil.infoDetail("onItemClick", "---T09项目");
                    PrefsHelper.putString("device_code", "T09");
                    startActivityOnce(new Intent(getApplicationContext(), DjmT09MainActivity.class));
                    break;
                case "h14":
                    LogUtil.infoDetail("onItemClick", "---H14项目");
                    PrefsHelper.putString("device_code", "H14");
                    // h14 is the only card in the DjmShareH flavour.
                    startActivityOnce(new Intent(getApplicationContext(), DjmH14MainActivity.class));
                    break;
                case "h11":
                    LogUtil.infoDetail("onItemClick", "---H11项目");
                    PrefsHelper.putString("device_code", "H11");
                    // h11 reuses the MR-Q1A screen, DjmQxdtMainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DjmQxdtMainActivity.class));
                    break;
                case "x01":
                    LogUtil.infoDetail("onItemClick", "---X01项目");
                    PrefsHelper.putString("device_code", "X01");
                    startActivityOnce(new Intent(getApplicationContext(), DjmX01MainActivity.class));
                    break;
                case "x03":
                    LogUtil.infoDetail("onItemClick", "---X03项目");
                    PrefsHelper.putString("device_code", "X03");
                    // x03 is the single card for institution 31362, and it is also in the full X
                    // list.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX03MainActivity.class));
                    break;
                case "x04":
                    LogUtil.infoDetail("onItemClick", "---X04项目");
                    PrefsHelper.putString("device_code", "X04");
                    // x04 and x04old open different activities, DjmX04MainActivity and
                    // DjmX04oldMainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX04MainActivity.class));
                    break;
                case "x05":
                    LogUtil.infoDetail("onItemClick", "---X05项目");
                    PrefsHelper.putString("device_code", "X05");
                    // "x05" reuses the D1 screen with code "X05".
                    startActivityOnce(new Intent(getApplicationContext(), DjmD1newMainActivity.class));
                    break;
                case "x06":
                    LogUtil.infoDetail("onItemClick", "---X06项目");
                    PrefsHelper.putString("device_code", "X06");
                    // x06 is the card labelled "V MAX". It is the single card for institutions
                    // 32318, 37445 and 37446.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX06MainActivity.class));
                    break;
                case "x07":
                    LogUtil.infoDetail("onItemClick", "---X07项目");
                    PrefsHelper.putString("device_code", "X07");
                    startActivityOnce(new Intent(getApplicationContext(), DjmX07MainActivity.class));
                    break;
                case "x08":
                    LogUtil.infoDetail("onItemClick", "---X08项目");
                    PrefsHelper.putString("device_code", "X08");
                    // X08 and S521 reuse the X07 screen. The stored code is what separates them.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX07MainActivity.class));
                    break;
                case "x11":
                    LogUtil.infoDetail("onItemClick", "---X11项目");
                    PrefsHelper.putString("device_code", "X11");
                    // x11 opens its own screen, although its card borrows the X07 image and
                    // description.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX11MainActivity.class));
                    break;
                case "k16_u":
                    LogUtil.infoDetail("onItemClick", "---k16-u项目");
                    PrefsHelper.putString("device_code", "K16-U");
                    startActivityOnce(new Intent(getApplicationContext(), K16UMainActivity.class));
                    break;
                case "MS_01":
                    LogUtil.infoDetail("onItemClick", "---MS-01项目");
                    PrefsHelper.putString("device_code", "MS-01");
                    // MS_01 is listed only in the IoTC flavour.
                    startActivityOnce(new Intent(getApplicationContext(), DjmMs01MainActivity.class));
                    break;
                case "dkm1":
                    LogUtil.infoDetail("onItemClick", "---DKM1项目");
                    PrefsHelper.putString("device_code", "DKM1");
                    // dkm1 opens DKMainActivity, while dkm3 goes to DjmK201MainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DKMainActivity.class));
                    break;
                case "dkm3":
                    LogUtil.infoDetail("onItemClick", "---DKM3项目");
                    PrefsHelper.putString("device_code", "DKM3");
                    // DKM3, K2-1 and L5 all open DjmK201MainActivity, with their own codes.
                    startActivityOnce(new Intent(getApplicationContext(), DjmK201MainActivity.class));
                    break;
                case "k201":
                    LogUtil.infoDetail("onItemClick", "---K2-1项目");
                    PrefsHelper.putString("device_code", "K2-1");
                    // The k201 card is in both the DjmShare and IoTC lists.
                    startActivityOnce(new Intent(getApplicationContext(), DjmK201MainActivity.class));
                    break;
                case "s520":
                    LogUtil.infoDetail("onItemClick", "---S520项目");
                    PrefsHelper.putString("device_code", "S520");
                    // s520 has its own screen, while s521 goes to the X07 screen.
                    startActivityOnce(new Intent(getApplicationContext(), DjmS520MainActivity.class));
                    break;
                case "s521":
                    LogUtil.infoDetail("onItemClick", "---s521项目");
                    PrefsHelper.putString("device_code", "S521");
                    startActivityOnce(new Intent(getApplicationContext(), DjmX07MainActivity.class));
                    break;
                case "x03b":
                    LogUtil.infoDetail("onItemClick", "---X03-B项目");
                    PrefsHelper.putString("device_code", "X03-B");
                    // Its card uses the X03 description text, and the key leads to the X03 screen.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX03MainActivity.class));
                    break;
                case "K3Pro":
                    LogUtil.infoDetail("onItemClick", "---K3Pro项目");
                    PrefsHelper.putString("device_code", "K3Pro");
                    // X03-B and K3Pro reuse the X03 screen under their own codes.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX03MainActivity.class));
                    break;
                case "DME5_3_003_A":
                    LogUtil.infoDetail("onItemClick", "---DME5-03-003-A项目");
                    // The key and the stored code differ in form: key "DME5_3_003_A" stores
                    // "DME5-3-003-A", while the card label shown is "DME5-3-003".
                    PrefsHelper.putString("device_code", "DME5-3-003-A");
                    // DME5_3_003_A is listed in both DjmShare and IoTC. It is the only key routed
                    // to DjmX2JbsMainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DjmX2JbsMainActivity.class));
                    break;
                case "dhl01_2":
                    LogUtil.infoDetail("onItemClick", "---DHL01-2项目");
                    PrefsHelper.putString("device_code", "DHL01-2");
                    // dhl01_2 shares DjmDhl012MainActivity with y5, which stores "Y5".
                    startActivityOnce(new Intent(getApplicationContext(), DjmDhl012MainActivity.class));
                    break;
                case "dhl01_3":
                    LogUtil.infoDetail("onItemClick", "---DHL01-3项目");
                    PrefsHelper.putString("device_code", "DHL01-3");
                    // dhl01_3 opens its own DjmDhl0103MainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DjmDhl0103MainActivity.class));
                    break;
                case "dhl03_1":
                    LogUtil.infoDetail("onItemClick", "---DHL03-1项目");
                    PrefsHelper.putString("device_code", "DHL03-1");
                    // dhl03_1 is the IoTC card routed to DjmJinDongLiMainActivity.
                    startActivityOnce(new Intent(getApplicationContext(), DjmJinDongLiMainActivity.class));
                    break;
                case "dwf08_1":
                    LogUtil.infoDetail("onItemClick", "---DWF08-1项目");
                    PrefsHelper.putString("device_code", "DWF08-1");
                    // DjmCbsfMainActivity, like the A2 screen, clears
                    // DeviceConfig.verificationPassed and builds its pager when it sets up.
                    startActivityOnce(new Intent(getApplicationContext(), DjmCbsfMainActivity.class));
                    break;
                case "K3plus":
                    LogUtil.infoDetail("onItemClick", "---K3plus项目");
                    // The key "K3plus" stores "K3+", and its card is labelled "M3". So the label,
                    // the key and the stored code are three different strings for this device.
                    PrefsHelper.putString("device_code", "K3+");
                    startActivityOnce(new Intent(getApplicationContext(), DjmK3plusMainActivity.class));
                    break;
            }
        }
    }

    /**
     * 专业版的设备项目
     */
    public void openProDevice(int position) {
        // Same pattern as the standard list, but with pro mode on. Only "k1_Pro" is handled,
        // matching the single pro card added in initListeners.
        if (position < proDevices.size()) {
            // Settings are reset first and the flag is set after, so isFeatureC is true here
            // whatever resetSettings leaves.
            DeviceConfig.resetSettings(DeviceChoiceActivity.this);
            DeviceConfig.isFeatureC = true;
            // A key with no case still resets settings and leaves pro mode on, but opens no
            // screen.
            final String deviceCode = proDevices.get(position).getDeviceCode();
            deviceCode.hashCode();
            switch (deviceCode) {
                case "k1_Pro":
                    LogUtil.infoDetail("onItemClick", "---k1_Pro项目");
                    // The pro code is stored as "K1-Pro", separate from the standard "K1".
                    PrefsHelper.putString("device_code", "K1-Pro");
                    startActivityOnce(new Intent(getApplicationContext(), DjmK1ProMainActivity.class));
                    break;
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The view ids must exist in djm_activity_device_choose. The fields are used by
        // initListeners and initData, so this has to run before them.
        standardList = findViewById(R.id.djm_activity_device_choose_list_view);
        proList = findViewById(R.id.djm_activity_device_choose_list_view_pro);

        contentLayout = findViewById(R.id.djm_activity_device_choose_bg);
        titleLayout = findViewById(R.id.djm_device_choose_ll_bg);

        standardTab = findViewById(R.id.djm_device_choose_tv_list_01);
        proTab = findViewById(R.id.djm_device_choose_tv_list_02);

        returnButton = findViewById(R.id.djm_device_choose_return);
        scanButton = findViewById(R.id.ib_device_choose_scan);

    }

    @Override
    public void initListeners() {
        // Base listener setup runs before any list is filled.
        super.initListeners();

        // Exactly one flavour branch fills the standard list. The order of add calls is the order
        // shown on screen, and the position passed to openStandardDevice indexes this list. Each
        // key added here must have a matching case in openStandardDevice, or tapping that card
        // opens nothing. If no flavour check is true, the standard list stays empty and only the
        // footer shows.
        if (BaseApplication.isDjmShare()) {
            // First card of the DjmShare flavour. Key k1 leads to DjmSmyMainActivity with code
            // "K1". Every card passes false as its last DeviceEntry argument.
            standardDevices.add(new DeviceEntry("k1",
                    R.drawable.djm_item_bg_sumeiyi_card, "K1", getString(R.string.djm_Intelligent_Frequency), false));
            standardDevices.add(new DeviceEntry("k2",
                    R.drawable.djm_item_bg_xiandiaoyi_card, "K2", getString(R.string.djm_V_face_Shaping), false));
            standardDevices.add(new DeviceEntry("k3",
                    R.drawable.djm_item_bg_ciwawa_card, "K3", getString(R.string.djm_Intensive_Care_Skin_Expert), false));
            standardDevices.add(new DeviceEntry("k4",
                    R.drawable.djm_item_bg_jinboshi_card, "K4", getString(R.string.djm_Relieve_the_Pain), false));
            standardDevices.add(new DeviceEntry("k6",
                    R.drawable.djm_item_bg_zhenjiuyi_card, "K6", getString(R.string.djm_Intelligent_Chakra_Opening), false));
            // The K8 card exists in both DjmShare and Dy, and both route to DjmCbxdyMainActivity.
            standardDevices.add(new DeviceEntry("k8",
                    R.drawable.djm_item_bg_ciboxiandiaoyi_card, "K8", getString(R.string.djm_Firming_skin_whitening_and_moisturizing), false));
            // Key k9 opens DjmK9MainActivity, the same screen the IoTC Dr-02-B card opens.
            standardDevices.add(new DeviceEntry("k9",
                    R.drawable.djm_item_bg_k9_card,
                    "K9", getString(R.string.djm_K9_Describe), false));
            standardDevices.add(new DeviceEntry("k13",
                    R.drawable.djm_item_bg_relidao_card, "K13", getString(R.string.djm_K13_Describe), false));
            // k16 and k16_u are separate cards with separate screens.
            standardDevices.add(new DeviceEntry("k16",
                    R.drawable.djm_item_bg_zyfsy_card, "K16", getString(R.string.djm_K16_Describe), false));
            standardDevices.add(new DeviceEntry("k16_u",
                    R.drawable.djm_item_bg_k16u_card, "K16-U", getString(R.string.djm_K16u_Describe), false));
            standardDevices.add(new DeviceEntry("k21",
                    R.drawable.djm_item_bg_k21_card, "K21", getString(R.string.djm_K21_Describe), false));
            // Only the DjmShare flavour lists the S520 card.
            standardDevices.add(new DeviceEntry("s520",
                    R.drawable.djm_item_bg_s520_card, "S520", getString(R.string.djm_Deep_moisturizing_and_moisturizing_skin), false));
            // T1 reuses the K1 description string.
            standardDevices.add(new DeviceEntry("t1",
                    R.drawable.djm_item_bg_dbj_card, "T1", getString(R.string.djm_Intelligent_Frequency), false));
            standardDevices.add(new DeviceEntry("z1",
                    R.drawable.djm_item_bg_z1_card, "Z1", getString(R.string.djm_Deep_dredging_and_anti_aging_lifting), false));
            standardDevices.add(new DeviceEntry("m2",
                    R.drawable.djm_item_bg_m2_card, "M2", getString(R.string.djm_m2_Deep_anti_aging_skin_beautifying_and_skin_brightening), false));
            // dkm1 and dkm3 both appear in this list and route to different activities.
            standardDevices.add(new DeviceEntry("dkm1",
                    R.drawable.djm_item_bg_dkm1_card, "DKM1", getString(R.string.djm_dk_device_info), false));
            // DjmShare lists d1 and IoTC lists d1_A, and both reach the same screen.
            standardDevices.add(new DeviceEntry("d1",
                    R.drawable.djm_item_bg_d1_card, "D1", getString(R.string.djm_d1_device_info), false));
            // K66 reuses the K6 description string.
            standardDevices.add(new DeviceEntry("k66",
                    R.drawable.djm_item_bg_k66_card, "K66", getString(R.string.djm_Intelligent_Chakra_Opening), false));
            standardDevices.add(new DeviceEntry("w2",
                    R.drawable.djm_item_bg_w2_card, "W2", getString(R.string.djm_W2_Firming_skin_whitening_and_moisturizing), false));


            // Key, label and stored code all differ here. The key is what openStandardDevice
            // matches.
            standardDevices.add(new DeviceEntry("DME5_3_003_A",
                    R.drawable.instrument_select_x2, "DME5-3-003", getString(R.string.djm_x2_device_info), false));
            // Routed to DjmDhl012MainActivity with code "DHL01-2".
            standardDevices.add(new DeviceEntry("dhl01_2",
                    R.drawable.instrument_select_dhl01_2, "DHL01-2", getString(R.string.djm_dhl0102_device_info), false));
            // This card's key is "K3plus", but its label reads "M3". The key, not the label,
            // selects the screen.
            standardDevices.add(new DeviceEntry("K3plus",
                    R.drawable.instrument_select_k3plus, "M3", getString(R.string.djm_Intensive_Care_Skin_Expert), false));
            standardDevices.add(new DeviceEntry("hme1_1",
                    R.drawable.instrument_select_jrzdy, "HME1-1", getString(R.string.djm_jrzdy_device_info), false));
            standardDevices.add(new DeviceEntry("k201",
                    R.drawable.djm_item_bg_k201_card, "K2-1", getString(R.string.djm_k201_device_info), false));
            standardDevices.add(new DeviceEntry("dkm3",
                    R.drawable.djm_item_bg_dkm3_card, "DKM3", getString(R.string.djm_dkm3_device_info), false));
            // X02-M8 is listed only in DjmShare. X02, key x02new, is listed only in the ShareX
            // lists.
            standardDevices.add(new DeviceEntry("x02_m8",
                    R.drawable.djm_item_bg_x02m8_card, "X02-M8", getString(R.string.djm_x02m8_device_info), false));
            // The K3Pro card opens the X03 screen and reuses the K3 description string.
            standardDevices.add(new DeviceEntry("K3Pro",
                    R.drawable.djm_item_bg_k3pro_card, "K3Pro", getString(R.string.djm_Intensive_Care_Skin_Expert), false));

        } else if (BaseApplication.isDjmIoTC()) {
            // Starts with the same first five cards as the DjmShare list. K8 and K9 are left out.
            standardDevices.add(new DeviceEntry("k1",
                    R.drawable.djm_item_bg_sumeiyi_card, "K1", getString(R.string.djm_Intelligent_Frequency), false));
            standardDevices.add(new DeviceEntry("k2",
                    R.drawable.djm_item_bg_xiandiaoyi_card, "K2", getString(R.string.djm_V_face_Shaping), false));
            standardDevices.add(new DeviceEntry("k3",
                    R.drawable.djm_item_bg_ciwawa_card, "K3", getString(R.string.djm_Intensive_Care_Skin_Expert), false));
            standardDevices.add(new DeviceEntry("k4",
                    R.drawable.djm_item_bg_jinboshi_card, "K4", getString(R.string.djm_Relieve_the_Pain), false));
            standardDevices.add(new DeviceEntry("k6",
                    R.drawable.djm_item_bg_zhenjiuyi_card, "K6", getString(R.string.djm_Intelligent_Chakra_Opening), false));
            standardDevices.add(new DeviceEntry("k13",
                    R.drawable.djm_item_bg_relidao_card, "K13", getString(R.string.djm_K13_Describe), false));
            standardDevices.add(new DeviceEntry("k16",
                    R.drawable.djm_item_bg_zyfsy_card, "K16", getString(R.string.djm_K16_Describe), false));
            standardDevices.add(new DeviceEntry("k16_u",
                    R.drawable.djm_item_bg_k16u_card, "K16-U", getString(R.string.djm_K16u_Describe), false));
            standardDevices.add(new DeviceEntry("k21",
                    R.drawable.djm_item_bg_k21_card, "K21", getString(R.string.djm_K21_Describe), false));
            standardDevices.add(new DeviceEntry("t1",
                    R.drawable.djm_item_bg_dbj_card, "T1", getString(R.string.djm_Intelligent_Frequency), false));
            standardDevices.add(new DeviceEntry("m2",
                    R.drawable.djm_item_bg_m2_card, "M2", getString(R.string.djm_m2_Deep_anti_aging_skin_beautifying_and_skin_brightening), false));
            standardDevices.add(new DeviceEntry("dkm1",
                    R.drawable.djm_item_bg_dkm1_card, "DKM1", getString(R.string.djm_dk_device_info), false));
            // This flavour lists "d1_A" instead of "d1". Both open the D1 screen but store
            // different codes.
            standardDevices.add(new DeviceEntry("d1_A",
                    R.drawable.djm_item_bg_d1_a_card, "D1-A", getString(R.string.djm_d1_device_info), false));
            standardDevices.add(new DeviceEntry("k66",
                    R.drawable.djm_item_bg_k66_card, "K66", getString(R.string.djm_Intelligent_Chakra_Opening), false));
            standardDevices.add(new DeviceEntry("w2",
                    R.drawable.djm_item_bg_w2_card, "W2", getString(R.string.djm_W2_Firming_skin_whitening_and_moisturizing), false));


            standardDevices.add(new DeviceEntry("DME5_3_003_A",
                    R.drawable.instrument_select_x2, "DME5-3-003", getString(R.string.djm_x2_device_info), false));
            // MR-Q1A reuses the DHL01-2 card image with its own description.
            standardDevices.add(new DeviceEntry("mr_q1a",
                    R.drawable.instrument_select_dhl01_2, "MR-Q1A", getString(R.string.djm_mrq1a_device_info), false));
            // dhl03_1 appears only in this flavour.
            standardDevices.add(new DeviceEntry("dhl03_1",
                    R.drawable.instrument_select_dhl03_1, "DHL03-1", getString(R.string.djm_dhl0301_device_info), false));


            // D2 reuses the K1 description string.
            standardDevices.add(new DeviceEntry("d2",
                    R.drawable.djm_item_bg_d2_card, "D2", getString(R.string.djm_Intelligent_Frequency), false));
            standardDevices.add(new DeviceEntry("d4",
                    R.drawable.djm_item_bg_d4_card, "D4", getString(R.string.djm_d4_device_info), false));

            standardDevices.add(new DeviceEntry("MR5_1B",
                    R.drawable.djm_item_bg_mr51b_card, "MR5-1B", getString(R.string.djm_mr5_1_device_info), false));

            // F1 reuses the Z1 description string.
            standardDevices.add(new DeviceEntry("F1",
                    R.drawable.djm_item_bg_f1_card, "F1", getString(R.string.djm_Deep_dredging_and_anti_aging_lifting), false));

            // These two keys lead to the scanner flow, not to a device screen; see
            // openStandardDevice.
            standardDevices.add(new DeviceEntry("DHG03_1",
                    R.drawable.djm_item_bg_aijiuchuang_card, "DHG03-1", getString(R.string.djm_DHG031_Describe), false));
            standardDevices.add(new DeviceEntry("DHG04_1",
                    R.drawable.djm_item_bg_aijiuyi_card, "DHG04-1", getString(R.string.djm_DHG041_Describe), false));

            standardDevices.add(new DeviceEntry("Dr_02_B",
                    R.drawable.djm_item_bg_dr02b_card, "Dr-02-B", getString(R.string.djm_dr02b_Describe), false));

            // k201 and dkm3 repeat the DjmShare pair, in the same order.
            standardDevices.add(new DeviceEntry("k201",
                    R.drawable.djm_item_bg_k201_card, "K2-1", getString(R.string.djm_k201_device_info), false));
            standardDevices.add(new DeviceEntry("dkm3",
                    R.drawable.djm_item_bg_dkm3_card, "DKM3", getString(R.string.djm_dkm3_device_info), false));

            standardDevices.add(new DeviceEntry("MS_01",
                    R.drawable.djm_item_bg_ms01_card, "MS-01", getString(R.string.djm_ms01_device_info), false));

            standardDevices.add(new DeviceEntry("l5",
                    R.drawable.djm_item_bg_l5_card, "L5", getString(R.string.djm_l5_device_info), false));
            // X03-B uses the X03 description string and opens the X03 screen.
            standardDevices.add(new DeviceEntry("x03b",
                    R.drawable.djm_item_bg_x03b_card, "X03-B", getString(R.string.djm_x03_device_info), false));


        } else if (BaseApplication.isDjmShareX()) {
            // The cards depend on the stored institution id. If there is no id, the full X list is
            // shown. A few listed ids narrow the list to one card, and any other id gets the full
            // list.
            String institutionID = PrefsHelper.getString2("djm_institution_id");
            if (!TextUtils.isEmpty(institutionID)) {
                // 这些机构只显示 V MAX
                if ("32318".equalsIgnoreCase(institutionID)
                        || "37445".equalsIgnoreCase(institutionID)
                        || "37446".equalsIgnoreCase(institutionID)) {
                    // The ids are compared ignoring case, which for digit strings is the same as
                    // equals. For id "37445", the list is the single V MAX card, routed by key
                    // x06.
                    standardDevices.add(new DeviceEntry("x06",
                            R.drawable.djm_item_bg_x06_card, "V MAX", getString(R.string.djm_x06_device_info), false));
                } else if ("31362".equalsIgnoreCase(institutionID)) {// 该机构只显示 X03
                    // For id "31362", the list is one X03 card.
                    standardDevices.add(new DeviceEntry("x03",
                            R.drawable.djm_item_bg_x03_card, "X03", getString(R.string.djm_x03_device_info), false));
                } else {
                    // This full list matches the one in the no-id branch below. A change to one
                    // should be made in both, or users with and without an id will see different
                    // lists.
                    standardDevices.add(new DeviceEntry("x01",
                            R.drawable.djm_item_bg_x01_card, "X01", getString(R.string.djm_x01_device_info), false));
                    // Key x02new is labelled X02 and stores "X02".
                    standardDevices.add(new DeviceEntry("x02new",
                            R.drawable.djm_item_bg_x02_card, "X02", getString(R.string.djm_x02new_device_info), false));
                    standardDevices.add(new DeviceEntry("x03",
                            R.drawable.djm_item_bg_x03_card, "X03", getString(R.string.djm_x03_device_info), false));
                    // X04 uses the djm_x02_device_info description string.
                    standardDevices.add(new DeviceEntry("x04",
                            R.drawable.djm_item_bg_x04_card, "X04", getString(R.string.djm_x02_device_info), false));
                    standardDevices.add(new DeviceEntry("x06",
                            R.drawable.djm_item_bg_x06_card, "V MAX", getString(R.string.djm_x06_device_info), false));
                    standardDevices.add(new DeviceEntry("x07",
                            R.drawable.djm_item_bg_x07_card, "X07海清秀", getString(R.string.djm_x07_device_info), false));
                    // X11 reuses the X07 card image and description; only the label and key
                    // differ.
                    standardDevices.add(new DeviceEntry("x11",
                            R.drawable.djm_item_bg_x07_card, "X11", getString(R.string.djm_x07_device_info), false));
                }

            } else {
                // Seven cards. For example, position 4 is V MAX with key x06, and position 6 is
                // X11.
                standardDevices.add(new DeviceEntry("x01",
                        R.drawable.djm_item_bg_x01_card, "X01", getString(R.string.djm_x01_device_info), false));
                standardDevices.add(new DeviceEntry("x02new",
                        R.drawable.djm_item_bg_x02_card, "X02", getString(R.string.djm_x02new_device_info), false));
                standardDevices.add(new DeviceEntry("x03",
                        R.drawable.djm_item_bg_x03_card, "X03", getString(R.string.djm_x03_device_info), false));
                standardDevices.add(new DeviceEntry("x04",
                        R.drawable.djm_item_bg_x04_card, "X04", getString(R.string.djm_x02_device_info), false));
                standardDevices.add(new DeviceEntry("x06",
                        R.drawable.djm_item_bg_x06_card, "V MAX", getString(R.string.djm_x06_device_info), false));
                standardDevices.add(new DeviceEntry("x07",
                        R.drawable.djm_item_bg_x07_card, "X07海清秀", getString(R.string.djm_x07_device_info), false));
                standardDevices.add(new DeviceEntry("x11",
                        R.drawable.djm_item_bg_x07_card, "X11", getString(R.string.djm_x07_device_info), false));
            }

        } else if (BaseApplication.isDjmShareH()) {
            // DjmShareH gets a single H14 card.
            standardDevices.add(new DeviceEntry("h14",
                    R.drawable.djm_item_bg_h14_card, "H14", getString(R.string.djm_h14_device_info), false));
        } else if (BaseApplication.isDjmShareDy()) {
            // Dy flavour: four cards whose keys all appear in the DjmShare list too.
            standardDevices.add(new DeviceEntry("k2",
                    R.drawable.djm_item_bg_xiandiaoyi_card, "K2", getString(R.string.djm_V_face_Shaping), false));
            standardDevices.add(new DeviceEntry("k3",
                    R.drawable.djm_item_bg_ciwawa_card, "K3", getString(R.string.djm_Intensive_Care_Skin_Expert), false));
            standardDevices.add(new DeviceEntry("k8",
                    R.drawable.djm_item_bg_ciboxiandiaoyi_card, "K8", getString(R.string.djm_Firming_skin_whitening_and_moisturizing), false));
            standardDevices.add(new DeviceEntry("w2",
                    R.drawable.djm_item_bg_w2_card, "W2", getString(R.string.djm_W2_Firming_skin_whitening_and_moisturizing), false));
        } else if (BaseApplication.isDjmShareXxy()) {
            // The Xxy flavour uses only Y keys. y1 opens the same screen as k1.
            standardDevices.add(new DeviceEntry("y1",
                    R.drawable.djm_item_bg_y1_card, "Y1", getString(R.string.djm_Intelligent_Frequency), false));
            standardDevices.add(new DeviceEntry("y2",
                    R.drawable.djm_item_bg_y2_card, "Y2", getString(R.string.djm_V_face_Shaping), false));

            // The Y4 card is routed to DjmY4MainActivity.
            standardDevices.add(new DeviceEntry("y4",
                    R.drawable.djm_item_bg_y4_card, "Y4", getString(R.string.djm_y4_device_tips), false));

            standardDevices.add(new DeviceEntry("y5",
                    R.drawable.instrument_select_dhl01_2, "Y5", getString(R.string.djm_dhl0102_device_info), false));


        }

        // The pro list gets the K1 Pro card whatever the flavour, so the pro tab is never empty.
        proDevices.add(new DeviceEntry("k1_Pro",
                R.drawable.djm_item_bg_k1pro_card, "K1 Pro", getString(R.string.djm_k1pro_ultimate_rejuvenation), false));


        // The footer is inflated with a null parent. Each list gets its own View instance, since a
        // view can have only one parent.
        final View view = LayoutInflater.from(DeviceChoiceActivity.this.getApplicationContext()).inflate(R.layout.djm_item_device_choose_last, null);
        // Both footers are inflated from the same layout, and only their tv_more_instruments text
        // gets the icon font.
        TextView text = view.findViewById(R.id.tv_more_instruments);
        // The footer text uses an icon font from assets. createFromAsset throws if
        // "fonts/myttf.ttf" is missing, and that would fail the whole setup.
        Typeface iconfont = Typeface.createFromAsset(
                getAssets(),
                "fonts/myttf.ttf"
        );
        text.setTypeface(iconfont);
        // Footers are added before setAdapter. The footer row is outside the device lists, so a
        // tap on it must not be treated as a device; the size checks in openStandardDevice and
        // openProDevice cover this.
        standardList.addFooterView(view);
        final View proFooter = LayoutInflater.from(DeviceChoiceActivity.this.getApplicationContext()).inflate(R.layout.djm_item_device_choose_last, null);
        TextView proText = proFooter.findViewById(R.id.tv_more_instruments);
        // One Typeface object serves both footers.
        proText.setTypeface(iconfont);
        proList.addFooterView(proFooter);

        // The standard and pro lists use different adapter classes. Each adapter holds a reference
        // to its list, so the lists must be fully built before this point; adding later would need
        // a notify on the adapter.
        DeviceAdapter deviceAdapter = new DeviceAdapter(DeviceChoiceActivity.this.getApplicationContext(), standardDevices);
        // Card taps arrive with a position into standardDevices.
        deviceAdapter.setOnItemClickListener(new DeviceAdapter.DeviceClickListener() {
            @Override
            public void onItemClick(int position) {
                openStandardDevice(position);
            }

            // Ranking taps get an empty handler, so they do nothing here.
            @Override
            public void onRankingClick(int position) {

            }
        });

        ProDeviceAdapter deviceAdapter02 = new ProDeviceAdapter(DeviceChoiceActivity.this.getApplicationContext(), proDevices);
        // Pro card taps go to openProDevice with a position into proDevices.
        deviceAdapter02.setOnItemClickListener(new ProDeviceAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openProDevice(position);
            }

            @Override
            public void onRankingClick(int position) {

            }
        });

        standardList.setAdapter(deviceAdapter);
        proList.setAdapter(deviceAdapter02);

        /**
         * 检测当前APP是否要更新
         */
        UpdateAppUtil.getInstance().requestApp(DeviceChoiceActivity.this, false);
    }

    @Override
    public void initData() {
        super.initData();
        // Tab switch: sets pro mode, shows one list and hides the other, then restyles the header.
        // The standard tab is light-on-dark and the pro tab is dark-on-light, so the status bar
        // icon colour is flipped to match. Styling errors are caught, so the list still switches
        // if a resource call throws. Only standardTab's text colour is changed, in both tabs.
        standardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag here as well as in openStandardDevice keeps
                // DeviceConfig.isFeatureC in line with the visible tab, even before a device is
                // tapped.
                DeviceConfig.isFeatureC = false;
                // Only visibility changes. Neither list's data is rebuilt on a tab switch.
                standardList.setVisibility(View.VISIBLE);
                // GONE rather than INVISIBLE, so the hidden list takes no layout space.
                proList.setVisibility(View.GONE);
                try {
                    StatusBarHelper.setStatusBarDark(DeviceChoiceActivity.this, false);

                    // Each of these five calls swaps a resource. If one throws, the ones after it
                    // are skipped, but the list switch above has already happened.
                    contentLayout.setBackgroundResource(R.color.DJM_C_FF1F1F1F);
                    titleLayout.setBackgroundResource(R.drawable.djm_device_choose_title_bg);
                    standardTab.setTextColor(DeviceChoiceActivity.this.getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    returnButton.setImageResource(R.drawable.djm_device_return_btn_sel);
                    scanButton.setImageResource(R.drawable.scan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        proTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pro tab sets pro mode on as soon as it is shown; openProDevice sets it again
                // after resetting settings.
                DeviceConfig.isFeatureC = true;
                // Mirror of the standard tab: the pro list is shown and the standard list is set
                // to GONE.
                standardList.setVisibility(View.GONE);
                proList.setVisibility(View.VISIBLE);
                try {
                    StatusBarHelper.setStatusBarDark(DeviceChoiceActivity.this, true);

                    // The same five styling steps with the pro resources. A throw skips the rest
                    // of them.
                    contentLayout.setBackgroundResource(R.color.DJM_C_FFFFFFFF);
                    titleLayout.setBackgroundResource(R.drawable.djm_device_choose_title_pro_bg);
                    standardTab.setTextColor(DeviceChoiceActivity.this.getResources().getColor(R.color.DJM_C_FF666666));
                    returnButton.setImageResource(R.drawable.djm_device_return_btn_sel_pro);
                    scanButton.setImageResource(R.drawable.scan_pro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Here the hook only applies the shared status bar style.
     */
    @Override
    public void setSecureWindow() {
        // The tab handlers later switch the status bar between dark and light icons on top of this
        // base style.
        StatusBarHelper.applyStatusBar(this);

    }
}
