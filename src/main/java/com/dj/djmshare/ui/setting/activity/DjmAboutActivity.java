/*
 * Builds the About screen for the connected device. It shows the model, device ID, store, app
 * version and firmware version, colours every row for a light or dark palette chosen by a config
 * flag, and routes taps to exit, the legal pages, a device-ID QR dialog, the app upgrade check and
 * a firmware upgrade that depends on the device model. The lifecycle sets the order: initViews
 * binds and themes the views, initData attaches the click handlers, initListeners publishes the
 * static instance, and onResume reloads every displayed value from PrefsHelper whenever the screen
 * comes back. The store name arrives later from an HTTP query, and messageHandler can refresh the
 * ID and firmware rows while the screen is open.
 */
package com.dj.djmshare.ui.setting.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.app.bean.DeviceValidtimeData2;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.cbsf.fragment.DjmCbsfPhyFragment;
import com.dj.djmshare.ui.cww.fragment.DjmCwwWorkFragment;
import com.dj.djmshare.ui.d4.fragment.DjmPhyFragmentD4;
import com.dj.djmshare.ui.k2_1.fragment.DjmK201PhyFragment;
import com.dj.djmshare.ui.k3plus.fargment.DjmK3plusPhyFragment;
import com.dj.djmshare.ui.k9.fragment.DjmK9PhyFragment;
import com.dj.djmshare.ui.ms01.fragment.DjmMs01PhyFragment;
import com.dj.djmshare.ui.s520.fragment.DjmPhyFragment_s520_ns;
import com.dj.djmshare.ui.t09.fragment.DjmPhyFragment_t09;
import com.dj.djmshare.ui.x01.fragment.DjmX01PhyFragment;
import com.dj.djmshare.ui.x02new.fragment.DjmX02newPhyFragment;
import com.dj.djmshare.ui.x03.fragment.DjmX03PhyFragment;
import com.dj.djmshare.ui.x04.fragment.DjmPhyFragment_x04;
import com.dj.djmshare.ui.x07.fragment.DjmX07PhyFragment;
import com.dj.djmshare.update.UpdateAppUtil;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;
import com.tencent.bugly.beta.Beta;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import common.AppVersionUtil;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.TimeTextUtils;
import app.util.ToastUtils;
import app.core.DeviceConfig;
import qrcode.dialog.QrCodeDialog;
import okhttp3.Call;

/**
 * 关于界面
 */
public class DjmAboutActivity extends BaseDjmActivity {
    /**
     * Static handle to the live screen. It is assigned in initListeners and reset to null in
     * onDestroy, so between those calls it points at this activity and its messageHandler.
     */
    public static DjmAboutActivity instance;
    /**
     * Outer background. initViews gives it a light grey or black colour depending on
     * DeviceConfig.isFeatureC.
     */
    private RelativeLayout backgroundLayout;
    /**
     * Inner content panel. It is recoloured with the same theme switch as the outer background.
     */
    private LinearLayout contentLayout;
    
    /**
     * Exit control. Besides its text colour, it gets a themed return drawable set as its left
     * compound drawable.
     */
    private TextView exitOrderText;
    /**
     * Device ID row. Tapping it opens the QR dialog, but only when a device_id is stored.
     */
    private RelativeLayout deviceIdLayout;
    private TextView modelText;
    private TextView storesText;
    private TextView deviceIdText;
    /**
     * Shows the app version name. Tapping it starts the app upgrade check.
     */
    private TextView softwareVersionText;
    /**
     * Shows the stored "software_version" preference value. Tapping it starts the per-model
     * firmware upgrade.
     */
    private TextView firmwareVersionText;
    /**
     * Divider and info row for running time. onResume makes them visible only for S520, S520_B,
     * X04 and D4; for other codes they keep whatever visibility the layout gives them.
     */
    private RelativeLayout s520LineLayout;
    private RelativeLayout s520InfoLayout;
    /**
     * Receives the formatted total running time read from a model-specific preference key in
     * onResume.
     */
    private TextView s520TotalTimeText;
    
    // app 二维码展示
    private ImageView qrCodeImage;    
    /**
     * Label views beside the value rows. This class only recolours them per theme and never sets
     * their text.
     */
    private TextView modelNameText;
    private TextView storesNameText;
    private TextView deviceIdNameText;
    private TextView softwareVersionNameText;
    private TextView firmwareVersionNameText;
    
    /**
     * Six divider rows. Their background switches between a light and a dark grey with the theme.
     */
    private RelativeLayout line01Layout;
    private RelativeLayout line02Layout;
    private RelativeLayout line03Layout;
    private RelativeLayout line04Layout;
    private RelativeLayout line05Layout;
    private RelativeLayout line06Layout;
    /**
     * Agreement and privacy links. Each text and its surrounding row open the same target
     * activity, so a tap on either lands on the same page.
     */
    private TextView userAgreementText;
    private TextView privacyPolicyText;
    /**
     * ICP filing text. It is filled from a string resource when one is present, and a tap opens
     * IcpWebActivity.
     */
    private TextView icpText;
    private RelativeLayout userAgreementLayout;
    private RelativeLayout privacyPolicyLayout ;
    private RelativeLayout otherLayout ;

    /**
     * Returns the layout resource for this screen. Every ID looked up in initViews must exist in
     * it, or the later setText and setOnClickListener calls would dereference null.
     */
    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_about;
    }

    /**
     * Keeps the base class window setup, then applies the status bar helper on top of it.
     */
    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setup(this);
    }

    /**
     * Binds every view field and applies the theme. It must run before initData and onResume,
     * which use these fields without null checks.
     */
    @Override
    public void initViews() {
        // Base setup runs first so that any views or state prepared by the parent are in place
        // before the lookups below.
        super.initViews();
        exitOrderText = findViewById(R.id.djm_about_tv_exit_order);  //退出
        modelText = findViewById(R.id.djm_about_tv_model);   // 型号
        storesText = findViewById(R.id.djm_about_tv_their_stores); // 所属门店
        deviceIdText = findViewById(R.id.djm_about_tv_device_id);   // 设备ID
        softwareVersionText = findViewById(R.id.djm_about_tv_software_version);   // 软件版本号
        firmwareVersionText = findViewById(R.id.djm_about_tv_firmware_version);   // 固件版本号
        deviceIdLayout = findViewById(R.id.djm_about_rl_device_id);
        // The explicit casts on these lookups are redundant with generic findViewById, but they do
        // no harm: both forms return the same view.
        s520LineLayout = (RelativeLayout) findViewById(R.id.djm_about_rl_s520_line);  
        s520InfoLayout = (RelativeLayout) findViewById(R.id.djm_about_rl_s520_info); 
        
        s520TotalTimeText = (TextView) findViewById(R.id.djm_about_tv_s520_total_time); 
        backgroundLayout = findViewById(R.id.djm_activity_about_bg);
        contentLayout = findViewById(R.id.djm_about_ll_bg);
        qrCodeImage = findViewById(R.id.djm_about_iv_qr_code); 
        modelNameText = findViewById(R.id.djm_about_tv_model_name); 
        storesNameText = findViewById(R.id.djm_about_tv_their_stores_name); 
        deviceIdNameText = findViewById(R.id.djm_about_tv_device_id_name); 
        softwareVersionNameText = findViewById(R.id.djm_about_tv_software_version_name); 
        firmwareVersionNameText = findViewById(R.id.djm_about_tv_firmware_version_name); 
        line01Layout = findViewById(R.id.djm_about_rl_line_01); 
        line02Layout = findViewById(R.id.djm_about_rl_line_02); 
        line03Layout = findViewById(R.id.djm_about_rl_line_03); 
        line04Layout = findViewById(R.id.djm_about_rl_line_04); 
        line05Layout = findViewById(R.id.djm_about_rl_line_05); 
        line06Layout = findViewById(R.id.djm_about_rl_line_06);
        userAgreementText = (TextView) findViewById(R.id.about_tv_User_agreement);
        privacyPolicyText= (TextView) findViewById(R.id.about_tv_Privacy_policy);
        icpText= (TextView) findViewById(R.id.about_tv_ICP_string);
        userAgreementLayout = findViewById(R.id.djm_about_rl_User_agreement); 
        privacyPolicyLayout = findViewById(R.id.djm_about_rl_Privacy_policy); 
        otherLayout = findViewById(R.id.djm_about_rl_other); 

        // getString throws Resources.NotFoundException when the resource is missing. The catch
        // then leaves the layout's own ICP text, and an empty resource string leaves it untouched
        // as well.
        try {
            String stringIcp = getResources().getString(R.string.icp_app_string);
            if (!TextUtils.isEmpty(stringIcp)){
                icpText.setText(stringIcp);
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Light palette when isFeatureC is true: dark status bar icons, a grey background, a white
        // panel, grey labels and light dividers. The else branch mirrors every call with dark
        // values, so a view added to one branch needs a matching call in the other.
        if (DeviceConfig.isFeatureC){
            StatusBarHelper.setLightStatusBar(this, true);
            backgroundLayout.setBackgroundResource(R.color.DJM_C_FFF5F5F5);
            contentLayout.setBackgroundResource(R.color.DJM_C_FFFFFFFF);  
            qrCodeImage.setImageResource(R.drawable.djm_set_ic_qr_pro);
            // Drawable chosen to match the theme. A drawable from the other palette would clash
            // with the background.
            Drawable drawable =getResources().getDrawable(R.drawable.djm_device_return_btn_sel_pro);
            // setCompoundDrawables draws using the drawable's current bounds. Without setBounds
            // the bounds stay empty and the arrow would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            exitOrderText.setCompoundDrawables(drawable, null, null, null);
            exitOrderText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            modelNameText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            storesNameText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            deviceIdNameText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            softwareVersionNameText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            firmwareVersionNameText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666)); 
            line01Layout.setBackgroundResource(R.color.DJM_C_FFEEEEEE);
            line02Layout.setBackgroundResource(R.color.DJM_C_FFEEEEEE);
            line03Layout.setBackgroundResource(R.color.DJM_C_FFEEEEEE);
            line04Layout.setBackgroundResource(R.color.DJM_C_FFEEEEEE);
            line05Layout.setBackgroundResource(R.color.DJM_C_FFEEEEEE);
            line06Layout.setBackgroundResource(R.color.DJM_C_FFEEEEEE);
        }else {
            // Dark palette: light status bar icons off, a black background, a near-black panel,
            // white labels and dark grey dividers.
            StatusBarHelper.setLightStatusBar(this, false);
            backgroundLayout.setBackgroundResource(R.color.DJM_C_FF000000);
            contentLayout.setBackgroundResource(R.color.DJM_C_FF161616);  
            qrCodeImage.setImageResource(R.drawable.djm_set_ic_qr);
            // Dark-theme return drawable. It is sized the same way before being attached, for the
            // same bounds reason.
            Drawable drawable =getResources().getDrawable(R.drawable.djm_device_return_btn_sel);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            exitOrderText.setCompoundDrawables(drawable, null, null, null);
            exitOrderText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            modelNameText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            storesNameText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            deviceIdNameText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            softwareVersionNameText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            firmwareVersionNameText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF)); 
            line01Layout.setBackgroundResource(R.color.DJM_C_FF333333);
            line02Layout.setBackgroundResource(R.color.DJM_C_FF333333);
            line03Layout.setBackgroundResource(R.color.DJM_C_FF333333);
            line04Layout.setBackgroundResource(R.color.DJM_C_FF333333);
            line05Layout.setBackgroundResource(R.color.DJM_C_FF333333);
            line06Layout.setBackgroundResource(R.color.DJM_C_FF333333);
        }
        
    }

    /**
     * Attaches all click handlers. The views must already be bound by initViews, and the handlers
     * read their data from PrefsHelper at tap time, not at attach time.
     */
    @Override
    public void initData() {
        super.initData();
        // Closes only this screen and returns to whatever activity started it.
        exitOrderText.setOnClickListener(new View.OnClickListener() {  // 退出
            @Override
            public void onClick(View v) {            
                finish();
            }
        });
        // The filing text doubles as a link to an in-app web page.
        icpText.setOnClickListener(new View.OnClickListener() {  // 备案信息
            @Override
            public void onClick(View v) {            
                startActivity(new Intent(DjmAboutActivity.this, IcpWebActivity.class));
            }
        });
        // Re-reads device_id on each tap, so a device that connects after the screen opened is
        // picked up. With no ID it shows the not-connected toast instead of the QR dialog.
        deviceIdLayout.setOnClickListener(new View.OnClickListener() {  // 获取设备ID
            @Override
            public void onClick(View v) { 
                String stringDeviceId = PrefsHelper.getString2("device_id");
                if (!TextUtils.isEmpty(stringDeviceId)){
                    // The dialog is built fresh with only a context, so whatever it shows comes
                    // from its own code, not from values passed here.
                    new QrCodeDialog.Builder(DjmAboutActivity.this).build().show();
                }else {
                    ToastUtils.showToast(DjmAboutActivity.this,getString(R.string.The_device_not_connet));
                }
            
            }
        });
        // Both upgrade calls share one try block. An exception from the Beta check therefore skips
        // the UpdateAppUtil request, and the tap fails silently apart from the stack trace.
        softwareVersionText.setOnClickListener(new View.OnClickListener() {  // 升级操作
            @Override
            public void onClick(View v) {  
                try {
                    Beta.checkUpgrade(false,false);
                    // Passes this activity as context, plus false as the flag taken by requestApp.
                    UpdateAppUtil.getInstance().requestApp(DjmAboutActivity.this,false);   
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        });
        // Text link and row link both lead to UserAgreementActivity.
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  
                startActivity(new Intent(DjmAboutActivity.this, UserAgreementActivity.class));  
            }
        });
        // Despite the field name, this opens UserServiceAgreementActivity. The privacy row below
        // opens the same page.
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  
                startActivity(new Intent(DjmAboutActivity.this, UserServiceAgreementActivity.class));  
            }
        });  
        // Row-level counterpart of the agreement text link, with the same target.
        userAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  
                startActivity(new Intent(DjmAboutActivity.this, UserAgreementActivity.class));  
            }
        });
        // Row-level counterpart of the privacy text link, with the same target.
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  
                startActivity(new Intent(DjmAboutActivity.this, UserServiceAgreementActivity.class));  
            }
        });
        // Opens OtherActivity. No text link duplicates this row.
        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  
                startActivity(new Intent(DjmAboutActivity.this, OtherActivity.class));  
            }
        });  
        // Firmware upgrade. If the master flag is off, a tap does nothing. Otherwise the stored
        // device_code selects the BLE fragment whose bleClient carries the upgrade, and
        // UpdateMcuUtil is asked to push "MAJOR.bin" with a version string that depends on the
        // model.
        firmwareVersionText.setOnClickListener(new View.OnClickListener() {  // 升级操作
            @Override
            public void onClick(View v) { 
                String deviceCode;
                String hardwareVersion;
                // Master switch for every model below. When it is false, no upgrade request runs
                // for any device code.
                if (DeviceConfig.isMcuUpgradeEnabled) {
                    // Both values come from preferences at tap time. The stored "software_version"
                    // is the same value the firmware row displays.
                    deviceCode = PrefsHelper.getString2("device_code");
                    hardwareVersion = PrefsHelper.getString2("software_version");
                    LogUtil.info("deviceCode--------------------" + deviceCode);
                    LogUtil.info("hardwareVersion--------------------" + hardwareVersion);
                    // String switch matching uses equals, so codes are case-sensitive and must
                    // match exactly; for example "k9" would fall to default. Several codes share
                    // one fragment: Dr-02-B, K9-B and K9 use DjmK9PhyFragment; K2-1, DKM3 and L5
                    // use DjmK201PhyFragment; X02 and X02-M8 use DjmX02newPhyFragment; X03, K3Pro,
                    // X03-B and K3Pro-B use DjmX03PhyFragment.
                    switch (deviceCode) {
                        // MS-01 follows the common pattern. With no fragment instance or no
                        // bleClient nothing happens. An empty stored version sends "0.0", but only
                        // when isFeatureB allows it; any other version is sent as stored.
                        case "MS-01":
                            // The null-guarded ternary lets the log line run even when the
                            // fragment has not been created yet.
                            LogUtil.info("DjmMs01PhyFragment.djmMs01PhyFragment.bleClient--------------------" + (DjmMs01PhyFragment.currentInstance != null ? DjmMs01PhyFragment.currentInstance.bleClient : null));
                            // Both null checks are required: the static instance may be unset, and
                            // an existing fragment may not yet hold a connected client.
                            if (DjmMs01PhyFragment.currentInstance != null) {
                                if (DjmMs01PhyFragment.currentInstance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_Ms_01_UPGR = " + DeviceConfig.isFeatureB);
                                        if (DeviceConfig.isFeatureB) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, "0.0", DjmMs01PhyFragment.currentInstance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmMs01PhyFragment.currentInstance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // Dr-02-B uses the K9 fragment's client and the K9 upgrade flag. An empty
                        // version sends "0.0" only when isK9Upgrade is true.
                        case "Dr-02-B":
                            LogUtil.info("Dr_02_B--------------------" + deviceCode);
                            LogUtil.info("DjmK9PhyFragment.djmK9PhyFragment.bleClient--------------------" + (DjmK9PhyFragment.currentInstance != null ? DjmK9PhyFragment.currentInstance.bleClient : null));
                            if (DjmK9PhyFragment.currentInstance != null) {
                                if (DjmK9PhyFragment.currentInstance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_K9_UPGR = " + DeviceConfig.isK9Upgrade);
                                        if (DeviceConfig.isK9Upgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, "0.0", DjmK9PhyFragment.currentInstance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级 
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmK9PhyFragment.currentInstance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // K2-1 uses DjmK201PhyFragment.currentFragment. Its empty-version fallback
                        // is gated by isK21Upgrade, which DKM3 and L5 share.
                        case "K2-1":
                            LogUtil.info("K2-1--------------------" + deviceCode);
                            LogUtil.info("DjmK201PhyFragment.djmK201PhyFragment.bleClient--------------------" + (DjmK201PhyFragment.currentFragment != null ? DjmK201PhyFragment.currentFragment.bleClient : null));
                            if (DjmK201PhyFragment.currentFragment != null) {
                                if (DjmK201PhyFragment.currentFragment.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_K2_1_UPGR = " + DeviceConfig.isK21Upgrade);
                                        if (DeviceConfig.isK21Upgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode,"0.0",DjmK201PhyFragment.currentFragment.bleClient,"MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmK201PhyFragment.currentFragment.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // T09 uses DjmPhyFragment_t09.instance, and its empty-version fallback is
                        // gated by isT09Upgrade.
                        case "T09":
                            LogUtil.info("T09--------------------" + deviceCode);
                            LogUtil.info("DjmPhyFragment_t09.djmPhyFragment.bleClient--------------------" + (DjmPhyFragment_t09.instance != null ? DjmPhyFragment_t09.instance.bleClient : null));
                            if (DjmPhyFragment_t09.instance != null) {
                                if (DjmPhyFragment_t09.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_T09_UPGR = " + DeviceConfig.isT09Upgrade);
                                        if (DeviceConfig.isT09Upgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, "0.0", DjmPhyFragment_t09.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // The parse result is not kept. A non-numeric version only
                                        // prints a stack trace, and the request below still runs
                                        // with the raw string.
                                        try {
                                            Float.parseFloat(hardwareVersion);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                            // 升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmPhyFragment_t09.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // X07 uses requestX07, which takes no version argument. Both branches send
                        // the same request, but when the stored version is empty, the call also
                        // needs isFlagT to be true.
                        case "X07":
                            LogUtil.info("X07--------------------" + deviceCode);
                            LogUtil.info("DjmX07PhyFragment.djmX07PhyFragment.bleClient--------------------" + (DjmX07PhyFragment.instance != null ? DjmX07PhyFragment.instance.bleClient : null));
                            if (DjmX07PhyFragment.instance != null) {
                                if (DjmX07PhyFragment.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_X07_UPGR = " + DeviceConfig.isFlagT);
                                        if (DeviceConfig.isFlagT) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().requestX07(DjmAboutActivity.this, deviceCode, DjmX07PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().requestX07(DjmAboutActivity.this, deviceCode, DjmX07PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // S520_B reads its version from BaseApplication.softwareVersion instead of
                        // the preference. The fallback branch is taken when the preference is
                        // empty or that field equals "0.0". For example, a preference of "2.1"
                        // with a field of "0.0" still sends "0.0", and only if isS520bUpgrade is
                        // true.
                        case "S520_B":
                            LogUtil.info("S520B--------------------" + deviceCode);
                            LogUtil.info("DjmPhyFragment_s520_ns.djmPhyFragment.bleClient--------------------" + (DjmPhyFragment_s520_ns.currentInstance != null ? DjmPhyFragment_s520_ns.currentInstance.bleClient : null));
                            if (DjmPhyFragment_s520_ns.currentInstance != null) {
                                if (DjmPhyFragment_s520_ns.currentInstance.bleClient != null) {
                                    // "0.0".equals(...) is null-tolerant, so a null
                                    // BaseApplication.softwareVersion does not throw here. In that
                                    // case the else branch would pass null on to request.
                                    if (TextUtils.isEmpty(hardwareVersion) || "0.0".equals(BaseApplication.softwareVersion)) {
                                        LogUtil.info("AppConfig.is_S520B_UPGR = " + DeviceConfig.isS520bUpgrade);
                                        if (DeviceConfig.isS520bUpgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, "0.0", DjmPhyFragment_s520_ns.currentInstance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, BaseApplication.softwareVersion, DjmPhyFragment_s520_ns.currentInstance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // X04 follows the same rule as S520_B. The version comes from
                        // BaseApplication.softwareVersion, and "0.0" or an empty preference falls
                        // back to a "0.0" request gated by isFlagP.
                        case "X04":
                            LogUtil.info("X04--------------------" + deviceCode);
                            LogUtil.info("DjmPhyFragment_x04.djmPhyFragment.bleClient--------------------" + (DjmPhyFragment_x04.activeInstance != null ? DjmPhyFragment_x04.activeInstance.bleClient : null));
                            if (DjmPhyFragment_x04.activeInstance != null) {
                                if (DjmPhyFragment_x04.activeInstance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion) || "0.0".equals(BaseApplication.softwareVersion)) {
                                        LogUtil.info("AppConfig.is_X04_UPGR = " + DeviceConfig.isFlagP);
                                        if (DeviceConfig.isFlagP) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmPhyFragment_x04.activeInstance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, BaseApplication.softwareVersion, DjmPhyFragment_x04.activeInstance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // X02 shares the new X02 fragment with X02-M8 but has its own flag,
                        // isX02newUpgrade, for the empty-version fallback.
                        case "X02":
                            LogUtil.info("X02--------------------" + deviceCode);
                            LogUtil.info("DjmX02newPhyFragment.djmX02newPhyFragment.bleClient--------------------" + (DjmX02newPhyFragment.instance != null ? DjmX02newPhyFragment.instance.bleClient : null));
                            if (DjmX02newPhyFragment.instance != null) {
                                if (DjmX02newPhyFragment.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_X02new_UPGR = " + DeviceConfig.isX02newUpgrade);
                                        if (DeviceConfig.isX02newUpgrade) {
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmX02newPhyFragment.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmX02newPhyFragment.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // X03 and the three codes after it (K3Pro, X03-B, K3Pro-B) run identical
                        // logic on DjmX03PhyFragment.instance, gated by isX03Upgrade. Only the
                        // passed deviceCode differs between them.
                        case "X03":
                            LogUtil.info("X03--------------------" + deviceCode);
                            LogUtil.info("DjmX03PhyFragment.djmX03PhyFragment.bleClient--------------------" + (DjmX03PhyFragment.instance != null ? DjmX03PhyFragment.instance.bleClient : null));
                            if (DjmX03PhyFragment.instance != null) {
                                if (DjmX03PhyFragment.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_X03_UPGR = " + DeviceConfig.isX03Upgrade);
                                        if (DeviceConfig.isX03Upgrade) {
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmX03PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmX03PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // K3Pro uses the X03 fragment and the X03 flag. Only the log text and the
                        // device code differ from the X03 case.
                        case "K3Pro": 
                            LogUtil.info("K3Pro--------------------" + deviceCode);
                            LogUtil.info("DjmX03PhyFragment.djmX03PhyFragment.bleClient--------------------" + (DjmX03PhyFragment.instance != null ? DjmX03PhyFragment.instance.bleClient : null));
                            if (DjmX03PhyFragment.instance != null) {
                                if (DjmX03PhyFragment.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_X03_UPGR = " + DeviceConfig.isX03Upgrade);
                                        if (DeviceConfig.isX03Upgrade) {
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmX03PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmX03PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // X03-B has the same handling as X03, including the shared isX03Upgrade
                        // gate.
                        case "X03-B": 
                            LogUtil.info("X03-B--------------------" + deviceCode);
                            LogUtil.info("DjmX03PhyFragment.djmX03PhyFragment.bleClient--------------------" + (DjmX03PhyFragment.instance != null ? DjmX03PhyFragment.instance.bleClient : null));
                            if (DjmX03PhyFragment.instance != null) {
                                if (DjmX03PhyFragment.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_X03_UPGR = " + DeviceConfig.isX03Upgrade);
                                        if (DeviceConfig.isX03Upgrade) {
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmX03PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmX03PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // K3Pro-B has the same handling as X03, including the shared isX03Upgrade
                        // gate.
                        case "K3Pro-B": 
                            LogUtil.info("K3Pro-B--------------------" + deviceCode);
                            LogUtil.info("DjmX03PhyFragment.djmX03PhyFragment.bleClient--------------------" + (DjmX03PhyFragment.instance != null ? DjmX03PhyFragment.instance.bleClient : null));
                            if (DjmX03PhyFragment.instance != null) {
                                if (DjmX03PhyFragment.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_X03_UPGR = " + DeviceConfig.isX03Upgrade);
                                        if (DeviceConfig.isX03Upgrade) {
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmX03PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmX03PhyFragment.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // X01 uses DjmX01PhyFragment.sInstance, and its empty-version fallback is
                        // gated by isX01Upgrade.
                        case "X01":
                            LogUtil.info("X01--------------------" + deviceCode);
                            LogUtil.info("DjmX01PhyFragment.djmX01PhyFragment.bleClient--------------------" + (DjmX01PhyFragment.sInstance != null ? DjmX01PhyFragment.sInstance.bleClient : null));
                            if (DjmX01PhyFragment.sInstance != null) {
                                if (DjmX01PhyFragment.sInstance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_X01_UPGR = " + DeviceConfig.isX01Upgrade);
                                        if (DeviceConfig.isX01Upgrade) {
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmX01PhyFragment.sInstance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmX01PhyFragment.sInstance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // K9-B shares the K9 fragment and the isK9Upgrade gate with Dr-02-B and
                        // K9.
                        case "K9-B":
                            LogUtil.info("K9-B --------------------" + deviceCode);
                            LogUtil.info("DjmK9PhyFragment.djmK9PhyFragment.bleClient--------------------" + (DjmK9PhyFragment.currentInstance != null ? DjmK9PhyFragment.currentInstance.bleClient : null));
                            if (DjmK9PhyFragment.currentInstance != null) {
                                if (DjmK9PhyFragment.currentInstance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_K9_UPGR = " + DeviceConfig.isK9Upgrade);
                                        if (DeviceConfig.isK9Upgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode,"0.0",DjmK9PhyFragment.currentInstance.bleClient,"MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmK9PhyFragment.currentInstance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // K9 has the same handling as K9-B and Dr-02-B. Only the device code sent
                        // to UpdateMcuUtil distinguishes them.
                        case "K9":
                            LogUtil.info("K9--------------------" + deviceCode);
                            LogUtil.info("DjmK9PhyFragment.djmK9PhyFragment.bleClient--------------------" + (DjmK9PhyFragment.currentInstance != null ? DjmK9PhyFragment.currentInstance.bleClient : null));
                            if (DjmK9PhyFragment.currentInstance != null) {
                                if (DjmK9PhyFragment.currentInstance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_K9_UPGR = " + DeviceConfig.isK9Upgrade);
                                        if (DeviceConfig.isK9Upgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode,"0.0",DjmK9PhyFragment.currentInstance.bleClient,"MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmK9PhyFragment.currentInstance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // DKM3 goes through the K2-1 fragment's client, and the isK21Upgrade flag
                        // decides the empty-version fallback.
                        case "DKM3":
                            LogUtil.info("DKM3--------------------" + deviceCode);
                            LogUtil.info("DjmK201PhyFragment.djmK201PhyFragment.bleClient--------------------" + (DjmK201PhyFragment.currentFragment != null ? DjmK201PhyFragment.currentFragment.bleClient : null));
                            if (DjmK201PhyFragment.currentFragment != null) {
                                if (DjmK201PhyFragment.currentFragment.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_K2_1_UPGR = " + DeviceConfig.isK21Upgrade);
                                        if (DeviceConfig.isK21Upgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, "0.0", DjmK201PhyFragment.currentFragment.bleClient, "MAJOR.bin",true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmK201PhyFragment.currentFragment.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // L5 also goes through the K2-1 fragment and flag, the same as K2-1 and
                        // DKM3.
                        case "L5":
                            LogUtil.info("L5--------------------" + deviceCode);
                            LogUtil.info("DjmK201PhyFragment.djmK201PhyFragment.bleClient--------------------" + (DjmK201PhyFragment.currentFragment != null ? DjmK201PhyFragment.currentFragment.bleClient : null));
                            if (DjmK201PhyFragment.currentFragment != null) {
                                if (DjmK201PhyFragment.currentFragment.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_K2_1_UPGR = " + DeviceConfig.isK21Upgrade);
                                        if (DeviceConfig.isK21Upgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, "0.0", DjmK201PhyFragment.currentFragment.bleClient, "MAJOR.bin",true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmK201PhyFragment.currentFragment.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // D4 uses DjmPhyFragmentD4.instance, and its empty-version fallback is
                        // gated by isD4Upgrade.
                        case "D4":
                            LogUtil.info("D4--------------------" + deviceCode);
                            LogUtil.info("DjmPhyFragmentD4.djmPhyFragment.bleClient--------------------" + (DjmPhyFragmentD4.instance != null ? DjmPhyFragmentD4.instance.bleClient : null));
                            if (DjmPhyFragmentD4.instance != null) {
                                if (DjmPhyFragmentD4.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_D4_UPGR = " + DeviceConfig.isD4Upgrade);
                                        if (DeviceConfig.isD4Upgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmPhyFragmentD4.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // As in the T09 case, this parse only logs when the
                                        // version is not numeric. The request below is sent with
                                        // the raw string either way.
                                        try {
                                            Float.parseFloat(hardwareVersion);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmPhyFragmentD4.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // X02-M8 shares DjmX02newPhyFragment with X02 but uses its own flag,
                        // isX02M8Upgrade, for the empty-version fallback.
                        case "X02-M8":
                            LogUtil.info("X02_M8--------------------" + deviceCode);
                            LogUtil.info("DjmX02newPhyFragment.djmX02newPhyFragment.bleClient--------------------" + (DjmX02newPhyFragment.instance != null ? DjmX02newPhyFragment.instance.bleClient : null));
                            if (DjmX02newPhyFragment.instance != null) {
                                if (DjmX02newPhyFragment.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_X02_M8_UPGR = " + DeviceConfig.isX02M8Upgrade);
                                        if (DeviceConfig.isX02M8Upgrade) {
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmX02newPhyFragment.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmX02newPhyFragment.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // K3+ sends only the first three characters of the stored version. For
                        // example, "1.25" becomes "1.2".
                        case "K3+":
                            LogUtil.info("K3_Plus_XWW--------------------" + deviceCode);
                            LogUtil.info("DjmK3plusPhyFragment.djmK3plusPhyFragment.bleClient--------------------" + (DjmK3plusPhyFragment.instance != null ? DjmK3plusPhyFragment.instance.bleClient : null));
                            if (DjmK3plusPhyFragment.instance != null) {
                                if (DjmK3plusPhyFragment.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_K3_Plus_xww_UPGR = " + DeviceConfig.isFlagI);
                                        if (DeviceConfig.isFlagI) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmK3plusPhyFragment.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // Default used when trimming fails, so the request is
                                        // still sent with "0.0".
                                        String major = "0.0";
                                        try {
                                            // substring(0, 3) throws on strings shorter than three
                                            // characters. A version such as "12" is caught and
                                            // leaves major at "0.0".
                                            major = hardwareVersion.substring(0, 3);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, major, DjmK3plusPhyFragment.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // DWF08-1 uses DjmCbsfPhyFragment.instance, and its empty-version fallback
                        // is gated by isDwf081CbsfUpgrade.
                        case "DWF08-1":
                            LogUtil.info("DWF08-1--------------------" + deviceCode);
                            LogUtil.info("DjmCbsfPhyFragment.djmCbsfPhyFragment.bleClient--------------------" + (DjmCbsfPhyFragment.instance != null ? DjmCbsfPhyFragment.instance.bleClient : null));
                            if (DjmCbsfPhyFragment.instance != null) {
                                if (DjmCbsfPhyFragment.instance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_DWF08_1_cbsf_UPGR = " + DeviceConfig.isDwf081CbsfUpgrade);
                                        if (DeviceConfig.isDwf081CbsfUpgrade) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmCbsfPhyFragment.instance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // 升级
                                        UpdateMcuUtil.getInstance().request(DjmAboutActivity.this, deviceCode, hardwareVersion, DjmCbsfPhyFragment.instance.bleClient, "MAJOR.bin", true);
                                    }
                                }
                            }
                            break;
                        // K3 requests an upgrade for a non-empty version only when it parses to a
                        // number of at least 10.0. "10.5" is sent, while "9.8" or an unparseable
                        // string (which stays 0.0) sends nothing.
                        case "K3":
                            LogUtil.info("K3_CWW--------------------" + deviceCode);
                            LogUtil.info("DjmCwwWorkFragment.djmCwwWorkFragment.bleClient--------------------" + (DjmCwwWorkFragment.sInstance != null ? DjmCwwWorkFragment.sInstance.bleClient : null));
                            if (DjmCwwWorkFragment.sInstance != null) {
                                if (DjmCwwWorkFragment.sInstance.bleClient != null) {
                                    if (TextUtils.isEmpty(hardwareVersion)) {
                                        LogUtil.info("AppConfig.is_K3_CWW_UPGR = " + DeviceConfig.isFlagH);
                                        if (DeviceConfig.isFlagH) {
                                            // 传输空的也需要升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, "0.0", DjmCwwWorkFragment.sInstance.bleClient, "MAJOR.bin", true);
                                        }
                                    } else {
                                        // Starts at 0.0f so a failed parse lands below the 10.0
                                        // threshold and the request is skipped.
                                        float mcuVersion = 0.0f;
                                        try {
                                            mcuVersion = Float.parseFloat(hardwareVersion);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The comparison uses the parsed float, but the original
                                        // string is what gets passed to request.
                                        if (mcuVersion >= 10.0f) {
                                            // 升级
                                            UpdateMcuUtil.getInstance().request(DjmAboutActivity.this,deviceCode, hardwareVersion, DjmCwwWorkFragment.sInstance.bleClient, "MAJOR.bin", true);
                                        }
                                    }
                                }
                            }
                            break;
                        // Any device code not listed, including "S520" and "X04" variants not
                        // named above, ends the tap without an upgrade request.
                        default: 
                            break;
                    }
                }
            
            }
        });
        
    }

    /**
     * Runs after the parent's listener setup and publishes this activity through the static field.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        // From here until onDestroy, code holding DjmAboutActivity.instance reaches this screen
        // and its messageHandler.
        instance = this;
    }
    
    /**
     * 通过Handler来更新XML中的TextView
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so handleMessage runs on the UI thread and can
        // touch the TextViews directly, whichever thread posted the message.
        @Override
        public void handleMessage(Message msg) {
            // Every branch re-reads the value from PrefsHelper instead of reading it from the
            // message. The sender is therefore expected to store the value before posting.
            if (msg.what == 458753){ // 设备ID已更新
                // An empty ID shows the not-obtained text, not a blank row.
                String stringDeviceId = PrefsHelper.getString2("device_id");
                if (TextUtils.isEmpty(stringDeviceId)){
                    deviceIdText.setText(R.string.Did_not_get);
                }else {
                    deviceIdText.setText(stringDeviceId);
                }
            }else if (msg.what == 458754){ // 固件版本已更新
                // Reads the same preference key that the firmware row and the firmware upgrade
                // use.
                String stringSoftwareVersion = PrefsHelper.getString2("software_version");
                if (TextUtils.isEmpty(stringSoftwareVersion)){
                    firmwareVersionText.setText(R.string.Did_not_get);
                }else {
                    firmwareVersionText.setText(stringSoftwareVersion);
                }
            }else if (msg.what == 458755){ // 设备已断开
                // Resets device ID, firmware and store together. Model and app version rows keep
                // their text.
                deviceIdText.setText(R.string.Did_not_get);
                firmwareVersionText.setText(R.string.Did_not_get);
                storesText.setText(R.string.Did_not_get);
            }
        }
    };

    /**
     * Clears the static reference before tearing down, so messages sent afterwards through
     * instance are not routed to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Refreshes every displayed value each time the screen becomes visible, including the return
     * from the agreement, privacy, ICP or other pages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The store starts as not-obtained on every resume. It only changes if the network query
        // below returns a shop name.
        storesText.setText(R.string.Did_not_get);
        String stringDeviceCode = PrefsHelper.getString2("device_code");    
        // The model row shows the raw device code exactly as stored.
        modelText.setText(stringDeviceCode);
        String stringDeviceId = PrefsHelper.getString2("device_id");    
        if (TextUtils.isEmpty(stringDeviceId)){
            deviceIdText.setText(R.string.Did_not_get);
        }else {
            // The store lookup needs both a stored device ID and a network connection. Without
            // either, the store row stays not-obtained.
            if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                // The request is asynchronous, so the device ID is set below before any response
                // can arrive.
                loadDeviceValidTime();
            }
            deviceIdText.setText(stringDeviceId);
        }
        String stringSoftwareVersion = "";
        // Test builds prefix the label and append the build date. If building that string throws,
        // the label is left empty.
        if (DeviceConfig.isFlagE){
            try {
                stringSoftwareVersion = "测试版 - " + AppVersionUtil.getVersionName(this) + " - " + DeviceConfig.buildDate;
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // A release build shows just the version name from AppVersionUtil.
            stringSoftwareVersion = AppVersionUtil.getVersionName(this);
        } 
        softwareVersionText.setText(stringSoftwareVersion);
        // The firmware row shows the "software_version" preference, falling back to not-obtained
        // when it is empty.
        String stringFirmwareVersion = PrefsHelper.getString2("software_version");
        if (TextUtils.isEmpty(stringFirmwareVersion)){
            firmwareVersionText.setText(R.string.Did_not_get);  
        }else {
            firmwareVersionText.setText(stringFirmwareVersion);  
        } 
        // One try covers all running-time rows, so a failure in any lookup or format call stops
        // the blocks after it.
        try {
            // S520 and S520_B read "s520_total_time" and format it with TimeTextUtils.
            if ("S520".equals(stringDeviceCode) || "S520_B".equals(stringDeviceCode)) {
                s520LineLayout.setVisibility(View.VISIBLE);  
                s520InfoLayout.setVisibility(View.VISIBLE); 
                // The value is read as an int and widened when passed to the formatter, whose name
                // says it takes a long.
                int s520TotalTime = PrefsHelper.getInt2("s520_total_time");
                LogUtil.infoDetail("TAG","如果是S520则显示运行总时间:   "+s520TotalTime); 
                s520TotalTimeText.setText(TimeTextUtils.formatHoursMinutesSecondsLong(s520TotalTime));
            }
            // X04 reuses the S520 rows but reads "x04_total_time".
            if ("X04".equals(stringDeviceCode)) {
                s520LineLayout.setVisibility(View.VISIBLE);  
                s520InfoLayout.setVisibility(View.VISIBLE); 
                int s520TotalTime = PrefsHelper.getInt2("x04_total_time");
                LogUtil.infoDetail("TAG","如果是X04则显示运行总时间:   "+s520TotalTime); 
                s520TotalTimeText.setText(TimeTextUtils.formatHoursMinutesSecondsLong(s520TotalTime));
            }
            // D4 reuses the S520 rows but reads "d4_total_time".
            if ("D4".equals(stringDeviceCode)) {
                s520LineLayout.setVisibility(View.VISIBLE);  
                s520InfoLayout.setVisibility(View.VISIBLE); 
                int s520TotalTime = PrefsHelper.getInt2("d4_total_time");
                LogUtil.infoDetail("TAG","如果是D4则显示运行总时间:   "+s520TotalTime); 
                s520TotalTimeText.setText(TimeTextUtils.formatHoursMinutesSecondsLong(s520TotalTime));
            }
            if ("T09".equals(stringDeviceCode)){
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 判断是否租定设备
     * /Facility/getDeviceValidtime (deviceCode=device_id)
     */
    private void loadDeviceValidTime(){
        // A GET request that sends the stored device_id as deviceCode. Read, write and connect
        // timeouts are each 20 * 1000L = 20000 ms.
        OkHttpUtils
                .get()
                .url("http://device-api.example/Facility/getDeviceValidtime")
                .addParams("deviceCode", PrefsHelper.getString2("device_id"))
                .build()
                .readTimeOut(20 * 1000L) // 20秒
                .writeTimeOut(20 * 1000L) // 20秒
                .connTimeOut(20 * 1000L) // 20秒
                .execute(new StringCallback() {
                    // A failure is only logged, so the store row keeps the not-obtained text set
                    // in onResume.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("test","onError。。。。。。");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        // The raw response is logged twice under different tags before it is
                        // parsed.
                        LogUtil.infoDetail("用户信息","查询是否是租定设备:"+response);
                        LogUtil.info("getDeviceValidtime-------------------查询是否是租定设备----------------------"+" "+response);
                        try {
                            // Gson returns null for a null response and throws on malformed JSON.
                            // Either case lands in the catch below, through the null dereference
                            // or the parse exception, and leaves the store row unchanged.
                            DeviceValidtimeData2 responseData = new Gson().fromJson(response, DeviceValidtimeData2.class);
                            // The shop name is applied only when success is reported, data is
                            // present and the name is non-empty.
                            if (responseData.isSuccess()) {
                                if (responseData.getData() != null){
                                    if (!TextUtils.isEmpty(responseData.getData().getShopname())) {
                                        // Posting to the UI thread guarantees the TextView update
                                        // runs there, whichever thread delivers this callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                storesText.setText(responseData.getData().getShopname());     
                                            }
                                        });
                                    }  
                                }
                            } 
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
