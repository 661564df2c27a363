/*
 * QR scanner screen that routes a decoded code, from the camera or from a gallery image, into a
 * flow chosen by intent extras. A login or device-choice launch returns or forwards the raw text,
 * and a no-screen launch posts an employee/order/product check. Otherwise the text is a device
 * code that goes through the employee/device check, then the verification query, then a consumable
 * scan or a device-admin verification. onDecodeResult and resultHandler apply the same routing.
 * Each request pauses scanning and shows a loading dialog, and each failure hides it and calls
 * restartScan.
 */
package com.dj.djmshare.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import app.ble.LoadingDialog;
import app.ble.PermissionTipDialog;
import app.core.DeviceConfig;
import app.decode.BitmapDecoder;
import app.dialog.judge.JudgeTipsDialog01;
import app.dialog.judge.JudgeTipsDialog02;
import app.dialog.judge.JudgeTipsDialog03;
import app.dialog.judge.JudgeTipsDialog04;
import app.dialog.judge.JudgeTipsDialog05;
import app.net.HttpRequests;
import app.net.ResponseCodeMessages;
import app.net.StatusCodeMessages;
import app.util.GsonUtil;
import app.util.LanguageUtil;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.app.bean.MobileVerificationConsumableResult;
import com.dj.djmshare.app.bean.MobileVerificationDetailResult;
import com.dj.djmshare.app.bean.MobileVerificationResult;
import com.dj.djmshare.ui.choose.bean.DeviceAdminBean;
import com.dj.djmshare.ui.choose.bean.DeviceAdminRequest;
import com.dj.djmshare.ui.choose.bean.VerifyByDeviceCodeBean;
import com.dj.djmshare.ui.dhg03_1.activity.DjmDhg031MainActivity;
import com.dj.djmshare.ui.dhg04_1.activity.DjmDhg041MainActivity;
import com.dj.djmshare.ui.judge.bean.JudgeEmpAndDeviceData;
import com.dj.djmshare.ui.judge.bean.JudgeEmpAndDeviceResult;
import com.dj.djmshare.zxing.client.android.AutoScannerView;
import com.dj.djmshare.zxing.client.android.BaseCaptureActivity;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class WeChatCaptureActivity extends BaseCaptureActivity {

    private static final String TAG = WeChatCaptureActivity.class.getSimpleName();

    private ImageButton captureButton;
    private ProgressDialog progressDialog;
    private final String imageMimeType = "image/*";
    /**
     * Request code for the gallery pick; onActivityResult acts only on this value and only when
     * the result is RESULT_OK.
     */
    private final int pickRequestCode = 0;
    /**
     * Taken from the isValidateNoScreen extra; when true, decoded codes go to
     * verifyEmployeeAndOrder.
     */
    private boolean isValidateNoScreen;
    /**
     * When true, the decoded text goes back to the caller as the codedContent extra and nothing is
     * verified.
     */
    private boolean isLogin;
    /**
     * When true, the decoded text is forwarded as deviceId to a main activity chosen by the stored
     * device_code preference.
     */
    private boolean isDeviceIDChoose;
    private SurfaceView previewView;
    /**
     * Device code of the last verification query; verifyDeviceAdmin sends it, so
     * queryDeviceVerification must run first.
     */
    private String deviceCode;

    RxPermissions rxPermissions;

    /**
     * The click listeners in this package reach these dialogs through the package-private fields.
     * onDestroy tests each builder before it dismisses the matching dialog, so a non-null builder
     * marks a dialog that was created.
     */
    JudgeTipsDialog01.Builder equipmentCodeDialogBuilder;
    JudgeTipsDialog01 equipmentCodeDialog;

    JudgeTipsDialog02.Builder noticeDialogBuilder;
    JudgeTipsDialog02 noticeDialog;
    JudgeTipsDialog03.Builder employeeInfoDialogBuilder;
    JudgeTipsDialog03 employeeInfoDialog;
    JudgeTipsDialog04.Builder unboundDeviceDialogBuilder;
    JudgeTipsDialog04 notBoundDialog;

    private JudgeTipsDialog05.Builder qrDialogBuilder;
    private JudgeTipsDialog05 qrDialog;

    /**
     * These three flags are copied from the verification query; this class only ever sets them to
     * true and never clears them.
     */
    boolean isEmployeeValidation = false;//员工验证
    boolean isOrderValidation = false;//工号单号验证
    boolean isConsumableRequired = false;//耗材验证
    /**
     * Set once a consumable check is required; from then on, each decoded code is treated as a
     * consumable code and sent to verifyDeviceAdmin.
     */
    private boolean isConsumableValidation;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.djm_capture);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        rxPermissions = new RxPermissions(this);
        captureButton = (ImageButton) findViewById(R.id.capture_imgBtn);
        // The gallery button needs storage permission. Without it, an explanation dialog appears
        // first, and its connect button starts the runtime request.
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permission = getPackageManager().checkPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getPackageName());
                boolean hasPermission = (permission == PackageManager.PERMISSION_GRANTED);
                if (hasPermission) {
                    Intent innerIntent = new Intent();
                    innerIntent.setAction(Intent.ACTION_PICK);
                    innerIntent.setType(imageMimeType);
                    startActivityForResult(innerIntent, pickRequestCode);
                } else {
                    final PermissionTipDialog.PermissionTipDialogBuilder permissionDialogBuilder = new PermissionTipDialog.PermissionTipDialogBuilder(WeChatCaptureActivity.this);
                    final PermissionTipDialog permissionDialog = permissionDialogBuilder.create();
                    permissionDialogBuilder.titleView.setText(BaseApplication.getInstance().getString(R.string.djm_permission_tips_title03));
                    permissionDialogBuilder.contentView.setText(BaseApplication.getInstance().getString(R.string.djm_permission_tips_text03));
                    permissionDialogBuilder.connectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionDialog.dismiss();
                            requestStoragePermission();
                        }
                    });
                    permissionDialog.show();
                }
            }
        });
        Intent intent = getIntent();
        // Optional hint from the caller, shown on the scanner overlay.
        if (intent.hasExtra("tip_string")) {
            String tipString = intent.getStringExtra("tip_string");
            final AutoScannerView scannerView = (AutoScannerView) this.findViewById(R.id.autoscanner_view);
            scannerView.setTipText(tipString);
        }
        if(intent.hasExtra("isValidateNoScreen")){
            isValidateNoScreen = intent.getBooleanExtra("isValidateNoScreen", false);
        }
        isLogin = intent.getBooleanExtra("isLogin", false);
        isDeviceIDChoose = intent.getBooleanExtra("isDeviceIDChoose", false);
    }

    public void onBack(View view) {
        this.finish();
    }

    @Override
    public SurfaceView getPreviewSurface() {
        // Falls back to a fresh lookup when this is called before onCreate has cached the view.
        return previewView == null ? (SurfaceView) this.findViewById(R.id.preview_view) : previewView;
    }

    /**
     * Shared by every tip dialog. It consumes back-key events with a repeat count of 0 so back
     * does not close the dialog; other keys return false and are handled normally.
     */
    public final DialogInterface.OnKeyListener dismissKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * Camera decode entry; setPreviewState(false, false) runs before routing. The order of the
     * checks matters: isLogin wins, then isDeviceIDChoose, then isValidateNoScreen, then
     * isConsumableValidation. Only when none is set is the text treated as a device code.
     */
    @Override
    public void onDecodeResult(Result result, Bitmap barcode, float s) {
        setPreviewState(false, false);
        if (isLogin) {
            // getIntent() is reused as the result intent, so the caller gets its own extras back
            // along with codedContent.
            Intent resultIntent = getIntent();
            resultIntent.putExtra("codedContent", result.getText());
            setResult(RESULT_OK, resultIntent);
            this.finish();
        } else if (isDeviceIDChoose) {
            String device_code = PrefsHelper.getString2("device_code");
            if (!TextUtils.isEmpty(device_code)) {
                // The device type comes from the device_code preference, compared ignoring case;
                // an unknown or empty type just closes the scanner.
                if ("DHG03-1".equalsIgnoreCase(device_code)) {
                    final Intent intent = new Intent(getApplicationContext(), DjmDhg031MainActivity.class);
                    intent.putExtra("deviceId", result.getText());
                    this.startActivity(intent);
                    this.finish();
                } else if ("DHG04-1".equalsIgnoreCase(device_code)) {
                    final Intent intent = new Intent(getApplicationContext(), DjmDhg041MainActivity.class);
                    intent.putExtra("deviceId", result.getText());
                    this.startActivity(intent);
                    this.finish();
                } else {
                    this.finish();
                }
            } else {
                this.finish();
            }
        } else if(isValidateNoScreen){
            String code = result.getText();
            verifyEmployeeAndOrder(code);
        } else if (isConsumableValidation) {
            String code = result.getText();
            verifyDeviceAdmin(code);
        } else {
            try {
                validateEmployeeDevice(this, result.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case pickRequestCode:
                progressDialog = new ProgressDialog(WeChatCaptureActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                setDecodeEnabled(false);
                new DecodeImageThread(data).start();
                break;
            default:
                break;
        }
    }

    /**
     * Created as a field of the activity, so messages are handled on the main thread. what 1
     * carries the decoded text, and a null text is mapped to empty. what 0 means loading or
     * decoding failed. The progress dialog from onActivityResult is always dismissed, then the
     * same routing as onDecodeResult is applied.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                String result = msg.obj != null ? (String) msg.obj : "";
                if (!TextUtils.isEmpty(result)) {
                    if (isLogin) {
                        Intent resultIntent = getIntent();
                        resultIntent.putExtra("codedContent", result);
                        setResult(RESULT_OK, resultIntent);
                        WeChatCaptureActivity.this.finish();
                    } else if (isDeviceIDChoose) {
                        String device_code = PrefsHelper.getString2("device_code");
                        if (!TextUtils.isEmpty(device_code)) {
                            if ("DHG03-1".equalsIgnoreCase(device_code)) {
                                final Intent intent = new Intent(getApplicationContext(), DjmDhg031MainActivity.class);
                                intent.putExtra("deviceId", result);
                                startActivity(intent);
                                finish();
                            } else if ("DHG04-1".equalsIgnoreCase(device_code)) {
                                final Intent intent = new Intent(getApplicationContext(), DjmDhg041MainActivity.class);
                                intent.putExtra("deviceId", result);
                                startActivity(intent);
                                finish();
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } else if (isValidateNoScreen) {
                        verifyEmployeeAndOrder(result);
                    } else if (isConsumableValidation) {
                        verifyDeviceAdmin(result);
                    } else {
                        try {
                            validateEmployeeDevice(WeChatCaptureActivity.this, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An image with no readable code re-enables decoding so the camera can scan
                    // again.
                    setDecodeEnabled(true);
                    ToastUtils.showToast(WeChatCaptureActivity.this, getString(R.string.QR_code_not_recognized));
                }
            } else {
                // The decode thread sends what 0 when reading or decoding the image throws; the
                // album-access message is shown whatever the cause was.
                setDecodeEnabled(true);
                ToastUtils.showToast(WeChatCaptureActivity.this, getString(R.string.album_access_denied));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (equipmentCodeDialogBuilder != null) {
                equipmentCodeDialog.dismiss();
                equipmentCodeDialogBuilder = null;
            }
            if (noticeDialogBuilder != null) {
                noticeDialog.dismiss();
                noticeDialogBuilder = null;
            }
            if (employeeInfoDialogBuilder != null) {
                employeeInfoDialog.dismiss();
                employeeInfoDialogBuilder = null;
            }
            if (unboundDeviceDialogBuilder != null) {
                notBoundDialog.dismiss();
                unboundDeviceDialogBuilder = null;
            }
            if (qrDialogBuilder != null) {
                qrDialog.dismiss();
                qrDialogBuilder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the picked image from the intent's URI and decodes it with BitmapDecoder on a
     * background thread; it touches no views and hands its outcome to resultHandler.
     */
    class DecodeImageThread extends Thread {

        private Intent intent;
        private Bitmap bitmap;

        public DecodeImageThread(Intent intent) {
            super();

            this.intent = intent;

        }

        @Override
        public void run() {
            super.run();

            try {
                bitmap = MediaStore.Images.Media.getBitmap(BaseApplication.getInstance().getContentResolver(), intent.getData());
                String result = BitmapDecoder.decode(bitmap);
                Message message = new Message();
                message.what = 1;
                message.obj = result;
                resultHandler.sendMessage(message);
            } catch (Exception e) {
                // A delay of 0 posts what 0 at once, which is the failure branch of resultHandler.
                resultHandler.sendEmptyMessageDelayed(0, 0);
            }
        }
    }

    /**
     * Retry dialog used after a failed or unclear employee/device check: confirm runs
     * validateEmployeeDevice again with the same code, and cancel finishes the given activity.
     * Each call replaces the qrDialog fields, so onDestroy can reach only the latest dialog.
     */
    final void showBindDialog(final Activity activity, final String deviceId) {
        try {
            qrDialogBuilder = new JudgeTipsDialog05.Builder(activity);
            qrDialog = qrDialogBuilder.build();
            qrDialog.setOnKeyListener(dismissKeyListener);
            qrDialogBuilder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrDialog.dismiss();
                    activity.finish();
                }
            });
            qrDialogBuilder.confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrDialog.dismiss();
                    validateEmployeeDevice(activity, deviceId);
                }
            });
            qrDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the opid preference and the device code as JudgeEmpAndDeviceData to the activation
     * endpoint, with 20-second read, write and connect timeouts. On success the employee-info
     * dialog closes and queryDeviceVerification runs for the same code. Any failure shows a busy
     * toast and restarts scanning instead of offering the retry dialog.
     */
    public void bindDeviceToEmployee(final Activity activity, final String deviceId){

        LoadingDialog.showLoading(activity);
        String number = PrefsHelper.getString2("opid");
        LogUtil.infoDetail("TAG","绑定设备到员工的机构及门店:");
        LogUtil.infoDetail("TAG","number:" + number);
        LogUtil.infoDetail("TAG","deviceId:" + deviceId);
        OkHttpUtils.postString()
                .url("http://server.example/djmshare/confirmActivation")
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content(new Gson().toJson(new JudgeEmpAndDeviceData(number, deviceId)))
                .build()
                .readTimeOut(20000)//设置读取超时时间(毫秒)
                .writeTimeOut(20000)//设置写入超时时间(毫秒)
                .connTimeOut(20000)//设置连接超时时间(毫秒)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingDialog.dismissLoading();
                        try {
                            String error = e.toString();
                            if ("java.net.SocketException".equals(error)) {
                            }
                            ToastUtils.showToast(activity, getString(R.string.The_system_is_busy_please_try_again));
                            WeChatCaptureActivity.this.restartScan();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadingDialog.dismissLoading();

                        LogUtil.infoDetail("TAG","judgeEmpAndDevice ===== response:" + response);
                        try {
                            JudgeEmpAndDeviceResult judgeEmpAndDeviceResultn = new Gson().fromJson(response, JudgeEmpAndDeviceResult.class);
                            if (judgeEmpAndDeviceResultn.isSuccess()) {
                                try {
                                    // Guarded on its own so that a failed dismiss still lets the
                                    // success toast and the verification query run.
                                    employeeInfoDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ToastUtils.showToast(activity, getString(R.string.Binding_successful));
                                queryDeviceVerification(deviceId);
                            } else {
                                ToastUtils.showToast(activity, getString(R.string.The_system_is_busy_please_try_again));
                                WeChatCaptureActivity.this.restartScan();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(activity, getString(R.string.The_system_is_busy_please_try_again));
                            WeChatCaptureActivity.this.restartScan();
                        }

                    }
                });
    }
    /**
     * Entry point for a scanned device code. A code longer than 16 characters gets a toast and
     * scanning restarts, so a 17-character code never reaches the server, while a 16-character one
     * does. For the DjmShare and DjmShareX app types, when LanguageUtil.isChinese is true, the
     * employee/device check runs first and JudgeEmpAndDeviceCallback decides what follows.
     * Otherwise the check is skipped.
     */
    public void validateEmployeeDevice(final Activity activity, String deviceId){
        if (deviceId.length() > 16) {
            pauseScan();
            ToastUtils.showToast(activity, getString(R.string.device_id_error));
            restartScan();
        } else {
            if (BaseApplication.isDjmShare() || BaseApplication.isDjmShareX()) {
                if (LanguageUtil.isChinese(activity)) {
                    pauseScan();
                    // JudgeEmpAndDeviceCallback hides this loading dialog at the start of both
                    // onError and onResponse.
                    LoadingDialog.showLoadingWithMessage(this, "");
                    String number = PrefsHelper.getString2("opid");
                    LogUtil.infoDetail("TAG","开始验证员工与设备的机构门店信息:");
                    LogUtil.infoDetail("TAG","number:" + number);
                    LogUtil.infoDetail("TAG","deviceId:" + deviceId);

                    OkHttpUtils.postString()
                            .url("http://server.example/djmshare/judgeEmpAndDevice")
                            .mediaType(MediaType.parse("application/json;charset=utf-8"))
                            .content(new Gson().toJson(new JudgeEmpAndDeviceData(number, deviceId)))
                            .build()
                            .readTimeOut(20000)//设置读取超时时间(毫秒)
                            .writeTimeOut(20000)//设置写入超时时间(毫秒)
                            .connTimeOut(20000)//设置连接超时时间(毫秒)
                            .execute(new JudgeEmpAndDeviceCallback(this, activity, deviceId));
                } else {
                    queryDeviceVerification(deviceId);
                }

            } else {
                queryDeviceVerification(deviceId);

            }
        }
    }

    /**
     * Stores the code in deviceCode for verifyDeviceAdmin, then asks the server which checks the
     * device needs. An empty code stops here with a toast and a restart. Only a success reply that
     * carries data reaches applyVerification. Every other outcome shows a message and restarts
     * scanning, which notify200 tracks.
     */
    final void queryDeviceVerification(String deviceId){
        this.deviceCode = deviceId;
        pauseScan();
        LoadingDialog.showLoadingWithMessage(this, "");
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtils.showToast(WeChatCaptureActivity.this, getString(R.string.The_device_not_connet));
            LoadingDialog.dismissLoading();
            restartScan();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("deviceCode", deviceId);
        HttpRequests.doGet("http://server.example/record/queryVerifyByDeviceCode", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A timeout is reported as code -2 and any other error as -3.
                if (e instanceof SocketTimeoutException) {
                    ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -2);
                } else {
                    ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -3);
                }
                LoadingDialog.dismissLoading();
                restartScan();
            }

            @Override
            public void onResponse(String response, int id) {
                LoadingDialog.dismissLoading();
                LogUtil.infoDetail("VERIFICATION_DEVICE_ID", "response:" + response);
                boolean notify200 = false;
                try {
                    VerifyByDeviceCodeBean verifyBean = GsonUtil.fromJson(response, VerifyByDeviceCodeBean.class);
                    if (verifyBean != null) {
                        if (verifyBean.isSuccess() && verifyBean.getData() != null) {

                            notify200 = true;
                            applyVerification(verifyBean);
                        } else {
                            // A failed reply without messages shows nothing, but scanning still
                            // restarts below.
                            if (verifyBean.getMessages() != null) {
                                StatusCodeMessages.showMessage(WeChatCaptureActivity.this, verifyBean.getMessages());
                            }
                        }
                    } else {
                        ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -4);
                    }
                } catch (Exception e) {
                    ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -5);
                    e.printStackTrace();
                }
                if (!notify200) {
                    restartScan();
                }
            }
        });
    }

    /**
     * Turns the query's flag strings into the requirement flags; only "1", compared ignoring case,
     * counts as set. A consumable requirement takes priority: the overlay asks for the supplies
     * code and the next scan goes to verifyDeviceAdmin. Otherwise, an employee or order
     * requirement posts verifyDeviceAdmin at once with "-1" as the consumable. With no requirement
     * at all, the screen closes. For example, employee "1", order "0" and consumable "0" posts at
     * once with the opid and order "-1".
     */
    private void applyVerification(VerifyByDeviceCodeBean verifyBean) {
        VerifyByDeviceCodeBean.VerifyByDeviceCodeData verifyDataBean = verifyBean.getData();

        if ("1".equalsIgnoreCase(verifyDataBean.getEmployeevalidation())) {
            isEmployeeValidation = true;
        }
        if ("1".equalsIgnoreCase(verifyDataBean.getOrdervalidation())) {
            isOrderValidation = true;
        }
        if ("1".equalsIgnoreCase(verifyDataBean.getConsumablevalidation())) {
            isConsumableRequired = true;
        }

        if (isConsumableRequired) {// 如果耗材验证
            AutoScannerView scannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
            scannerView.setTipText(getString(R.string.please_scan_supplies_QR_code));
            isConsumableValidation = true;
            // Scanning must restart here because queryDeviceVerification skips restartScan once
            // notify200 is true.
            restartScan();
        } else {
            if (isEmployeeValidation || isOrderValidation) {
                verifyDeviceAdmin("-1");
            } else {// 直接可以使用
                ToastUtils.showToast(WeChatCaptureActivity.this, getString(R.string.the_instrument_can_be_used_directly));
                finish();
            }
        }

    }

    /**
     * Posts a DeviceAdminRequest made from deviceCode and an operator value, which is the opid
     * only when employee validation is set and "-1" otherwise. It also carries an order value
     * ("-1" unless order validation is set), the consumable code, a language flag and an app-type
     * flag ("1" only for DjmShare). Success closes the screen; anything else restarts scanning.
     */
    private void verifyDeviceAdmin(String consumable) {
        pauseScan();
        LoadingDialog.showLoadingWithMessage(this, "");
        String No = "-1";
        if (isEmployeeValidation) {
            No = PrefsHelper.getString2("opid");
        }
        // Only queryDeviceVerification sets deviceCode; if it is still empty, no request is sent
        // and scanning restarts.
        if (TextUtils.isEmpty(deviceCode)) {
            ToastUtils.showToast(WeChatCaptureActivity.this, getString(R.string.The_device_not_connet));
            LoadingDialog.dismissLoading();
            restartScan();
            return;
        }
        String orderNo = "-1";
        if (isOrderValidation) {
            orderNo = "1234";
        }
        // The language flag is "0" when the default locale's language is zh, for example zh_CN,
        // and "1" otherwise, for example en_US.
        DeviceAdminRequest bean = new DeviceAdminRequest(deviceCode, No, orderNo, consumable, Locale.getDefault().getLanguage().equalsIgnoreCase("zh") ? "0" : "1", BaseApplication.isDjmShare() ? "1" : "0");
        String requesJson = new Gson().toJson(bean);
        HttpRequests.postJson("http://server.example/Facility/newPhoneVerification", requesJson, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (e instanceof SocketTimeoutException) {
                    ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -2);
                } else {
                    ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -3);
                }
                LoadingDialog.dismissLoading();
                restartScan();
            }

            @Override
            public void onResponse(String response, int id) {
                LoadingDialog.dismissLoading();
                boolean notify200 = false;
                try {
                    DeviceAdminBean bean = GsonUtil.fromJson(response, DeviceAdminBean.class);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            notify200 = true;
                            ToastUtils.showToast(WeChatCaptureActivity.this, getString(R.string.validate_success_tip));
                            WeChatCaptureActivity.this.finish();
                        } else {
                            ToastUtils.showToast(WeChatCaptureActivity.this, bean.getMessages());
                        }
                    } else {
                        ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -4);
                    }
                } catch (Exception e) {
                    ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -5);
                    e.printStackTrace();
                }
                if (!notify200) {
                    restartScan();
                }
            }

        });

    }

    /**
     * No-screen check that sends the scanned code as the product value of a DeviceAdminRequest,
     * taking the device id from the device_id preference rather than from a scan. Operator and
     * order values are filled in unless the stored employeevalidation or ordervalidation
     * preference equals "0", ignoring case. On success the returned timing and consumable details
     * go into preferences, result 17 is set, and the screen closes.
     */
    private void verifyEmployeeAndOrder(String productId) {
        pauseScan();
        LoadingDialog.showLoadingWithMessage(this, "");
        String employeeValidation = PrefsHelper.getString2("employeevalidation");
        String orderValidation = PrefsHelper.getString2("ordervalidation");
        String appType = "0";
        String operatorId = "-1";
        if (!"0".equalsIgnoreCase(employeeValidation)) {
            operatorId = PrefsHelper.getString2("opid");
        }
        String orderId = "-1";
        if (!"0".equalsIgnoreCase(orderValidation)) {
            orderId = "1234";
        }
        String deviceId = PrefsHelper.getString2("device_id");
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtils.showToast(WeChatCaptureActivity.this, getString(R.string.The_device_not_connet));
            LoadingDialog.dismissLoading();
            restartScan();
            return;
        }
        String locale = Locale.getDefault().getLanguage().equalsIgnoreCase("zh") ? "0" : "1";
        if (BaseApplication.isDjmShare()) {
            appType = "1";
        }
        String requestJson = new Gson().toJson(new DeviceAdminRequest(deviceId, operatorId, orderId, productId, locale, appType));
        LogUtil.info("deviceId   ---------" + deviceId);
        LogUtil.info("operatorId   -------" + operatorId);
        LogUtil.info("orderId   ----------" + orderId);
        LogUtil.info("productId   --------" + productId);
        LogUtil.info("locale   -----------" + locale);
        LogUtil.info("appType   -----------" + appType);
        HttpRequests.postJson("http://server.example/Facility/newPhoneVerification", requestJson, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.infoDetail("test", "newPostPhoneVerificationUrl   ------ onError。。。。。。");
                if (e instanceof SocketTimeoutException) {
                    ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -2);
                } else {
                    ResponseCodeMessages.showMessageForCode(WeChatCaptureActivity.this, -3);
                }
                LoadingDialog.dismissLoading();
                restartScan();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.infoDetail("验证 ----------", "工号订单号耗材验证结果:" + response);
                LoadingDialog.dismissLoading();
                boolean verifyFailed = false;
                try {
                    MobileVerificationResult result = new Gson().fromJson(response, MobileVerificationResult.class);
                    if (!result.isSuccess()) {
                        ToastUtils.showToast(WeChatCaptureActivity.this, result.getMessages());
                        verifyFailed = true;
                    } else {
                        try {
                            // The flag is set before any preference is written, so it stays true
                            // even if storing the details below throws.
                            DeviceConfig.verificationPassed = true;
                            result.getData().getEmployeeMap();
                            // When the reply has no order map, the remaining time is loaded
                            // through DeviceConfig.loadRemainingTime rather than taken from the
                            // reply.
                            if (result.getData().getOrderMap() != null) {
                                PrefsHelper.putString("remaining_time", result.getData().getOrderMap().getRemaintime());
                                PrefsHelper.putString("verification", result.getData().getOrderMap().getVerification());
                            } else {
                                try {
                                    DeviceConfig.loadRemainingTime(getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (result.getData().getConsumableMap() != null) {
                                PrefsHelper.putString("consumable_number", result.getData().getConsumableMap().getConsumablenumber());
                                // The reply is parsed again as MobileVerificationDetailResult to
                                // read the consumable type code and the handle code. Each read has
                                // its own try so that one failing does not block the other, and a
                                // failed handle read stores an empty string.
                                try {
                                    MobileVerificationDetailResult detailResult = new Gson().fromJson(response, MobileVerificationDetailResult.class);
                                    if (detailResult.getData().getConsumableMap() != null) {
                                        PrefsHelper.putString("consumable_number_code", detailResult.getData().getConsumableMap().getConsumabletypeNum());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    MobileVerificationDetailResult consumableResult = new Gson().fromJson(response, MobileVerificationDetailResult.class);
                                    if (consumableResult.getData().getConsumableMap() != null) {
                                        PrefsHelper.putString("consumable_number_handle", consumableResult.getData().getConsumableMap().getConHandleTypeCode());
                                    }
                                } catch (Exception e) {
                                    PrefsHelper.putString("consumable_number_handle", "");
                                    e.printStackTrace();
                                }
                            }
                            WeChatCaptureActivity.this.setResult(17);
                            ToastUtils.showToast(WeChatCaptureActivity.this, getString(R.string.response_code_tips_success));
                            WeChatCaptureActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    verifyFailed = true;
                }
                // Scanning restarts only when the server rejected the request or the reply could
                // not be parsed.
                if (verifyFailed) {
                    restartScan();
                }
            }
        });
    }

    /**
     * Requests storage permission at runtime through RxPermissions. Once it is granted, the
     * gallery picker opens with the same request code. A denial that can still be asked again is
     * only logged, and a permanent denial also shows a toast.
     */
    private void requestStoragePermission() {
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            LogUtil.info(permission.name + " is granted.");
                            Intent innerIntent = new Intent();
                            innerIntent.setAction(Intent.ACTION_PICK);
                            innerIntent.setType(imageMimeType);
                            startActivityForResult(innerIntent, pickRequestCode);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            LogUtil.info(permission.name + " is denied. More info should be provided.");
                        } else {
                            // Denied permission with ask never again
                            LogUtil.info(permission.name + " is denied.");
                            ToastUtils.showToast(WeChatCaptureActivity.this, getString(R.string.please_open_camera_permission02));
                        }

                    }
                });
    }

}
