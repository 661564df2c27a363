/*
 * Base fragment that inflates a subclass layout and runs its setup hooks, runs lazyLoad once on
 * the first resume, and runs the tool-validation and employee/device binding checks against a
 * server. Validation starts in checkValidation, which reads three saved flags and either passes
 * locally, opens the QR scanner through a permission request, or posts to the server in
 * verifyUser. checkEmployeeAndDevice posts the employee number and device id, then opens one of
 * several blocking dialogs by the returned code, and those dialogs lead to showRetryDialog or
 * bindDevice. The dialog fields are shared so onDestroyView can dismiss whichever ones were built,
 * and canLaunch, reset in onResume, stops a second start of the scanner.
 */
package com.dj.djmshare.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ble.LoadingDialog;
import app.ble.PermissionTipDialog;
import app.core.DeviceConfig;
import app.dialog.judge.JudgeTipsDialog01;
import app.dialog.judge.JudgeTipsDialog02;
import app.dialog.judge.JudgeTipsDialog03;
import app.dialog.judge.JudgeTipsDialog04;
import app.dialog.judge.JudgeTipsDialog05;
import app.util.LanguageUtil;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.app.bean.MachineLogin;
import com.dj.djmshare.app.bean.MobileVerificationConsumableResult;
import com.dj.djmshare.app.bean.MobileVerificationDetailResult;
import com.dj.djmshare.app.bean.MobileVerificationResult;
import com.dj.djmshare.ui.judge.bean.JudgeEmpAndDeviceData;
import com.dj.djmshare.ui.judge.bean.JudgeEmpAndDeviceResult;
import com.dj.djmshare.zxing.activity.WeChatCaptureActivity;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Fragment 基类
 */
public abstract class BaseDjmFragment extends Fragment {

    /**
     * True until lazyLoad has run once; onResume clears it after the first call and onDestroyView
     * clears it too, so a recreated view does not load again.
     */
    private boolean needsLazyLoad = true;
    //是否可启动Activity
    private boolean canLaunch = true;
    /**
     * Set in onCreateView and returned by getRootView; null before the first onCreateView.
     */
    protected View rootView;

    /**
     * The builders and dialogs for result codes 1001, 1002 and 1003 and for the consumable step
     * are kept as fields so onDestroyView can dismiss them; a non-null builder marks a dialog that
     * was built.
     */
    JudgeTipsDialog02.Builder employeeDialogBuilder;
    JudgeTipsDialog02 employeeDialog;
    JudgeTipsDialog03.Builder orderDialogBuilder;
    JudgeTipsDialog03 orderDialog;
    JudgeTipsDialog04.Builder consumableDialogBuilder;
    JudgeTipsDialog04 consumableDialog;
    /**
     * 重试连接对话框
     */
    private JudgeTipsDialog05.Builder exitDialogBuilder;
    private JudgeTipsDialog05 exitDialog;
    JudgeTipsDialog01.Builder equipmentDialogBuilder;
    JudgeTipsDialog01 equipmentDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the framework attaches the returned
        // view to the container itself. The hooks below then run in order: data first, then adapters,
        // then views, then listeners.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initData();
        initAdapters();
        initViews();
        initListeners();
        return rootView;
    }

    /**
     * Dismisses each dialog whose builder was set and clears the builder, so onDestroyView finds
     * nothing left to dismiss if it runs again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With this cleared, onResume will not call lazyLoad again after the view is rebuilt, for
        // example when the pager restores this page.
        needsLazyLoad = false;
        // One try covers all five dismissals, so an exception from one dialog skips the dialogs
        // checked after it.
        try {
            if (equipmentDialogBuilder != null) {
                equipmentDialog.dismiss();
                equipmentDialogBuilder = null;
            }
            if (employeeDialogBuilder != null) {
                employeeDialog.dismiss();
                employeeDialogBuilder = null;
            }
            if (orderDialogBuilder != null) {
                orderDialog.dismiss();
                orderDialogBuilder = null;
            }
            if (consumableDialogBuilder != null) {
                consumableDialog.dismiss();
                consumableDialogBuilder = null;
            }
            if (exitDialogBuilder != null) {
                exitDialog.dismiss();
                exitDialogBuilder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables startActivityOnce, so after returning from the scanner another launch is allowed,
     * and runs lazyLoad on the first resume only.
     */
    @Override
    public void onResume() {
        super.onResume();
        canLaunch = true;
        // Combined with the pager adapter's resume-only-current behavior, the first resume happens
        // when the page is first shown, so lazyLoad runs at that point rather than at creation.
        if (needsLazyLoad) {
            lazyLoad();
            LogUtil.infoDetail("TAG", "lazyLoad:!!!!!!!");
            // Flips true to false, so later resumes skip lazyLoad.
            needsLazyLoad = !needsLazyLoad;
        }
    }

    /**
     * Returns the view inflated in onCreateView; subclasses and callers get null before that.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 绑定布局文件
     *
     * @return int
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    public void initViews(){

    }

    /**
     * 初始化事件
     */
    public void initListeners(){

    }

    /**
     * 初始化数据
     */
    public void initData(){

    }

    /**
     * 初始化适配器
     */
    public void initAdapters(){

    }

    /**
     * 懒加载
     */
    public abstract void lazyLoad();

    /**
     * 工具通过校验后的内容
     */
    protected void onVerified(int verificationResult) {

    }

    /**
     * 工具通过校验初始化
     */
    protected void initLibrary(Context context) {

        // Hands the verification start to RenewManager with the caller's context; nothing else
        // here depends on its result.
        RenewManager.getInstance().startVerify(context);
    }

    /**
     * 工具校验
     */
    protected void checkValidation(Context context) {

        // Each flag is "0" when that item needs no check; a null or any other value counts as
        // needing a check, because "0".equalsIgnoreCase(null) is false.
        String employeevalidationStr = PrefsHelper.getString2("employeevalidation");
        String orderValidationStr = PrefsHelper.getString2("ordervalidation");
        String consumableValidationStr = PrefsHelper.getString2("consumablevalidation");
        // All three at "0" means the check passes on the device alone: the shared passed flag is
        // set and onVerified gets 0, while the server path passes 1.
        if ("0".equalsIgnoreCase(employeevalidationStr) && "0".equalsIgnoreCase(orderValidationStr)
                && "0".equalsIgnoreCase(consumableValidationStr)) {
            DeviceConfig.verificationPassed = true;
            onVerified(0);
            ToastUtils.showToast(context,
                    getString(R.string.response_code_tips_success));
        } else {
            // 判断消耗品
            if (!"0".equalsIgnoreCase(consumableValidationStr)) {
                // A consumable check takes priority: whenever its flag is not "0" the QR scanner
                // route is used and the employee and order flags are not sent to the server in
                // this call.
                try {
                    RxPermissions rxPermissions = new RxPermissions(getActivity());
                    // The single & evaluates all three checks, and b is true only if camera, read
                    // and write storage are all granted; then the request is made directly and no
                    // tip dialog is shown.
                    boolean b = rxPermissions.isGranted(Manifest.permission.CAMERA)
                            & rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                            & rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (b) {
                        requestCameraPermissions();
                    } else {
                        // 显示信息框
                        PermissionTipDialog.PermissionTipDialogBuilder builder = new PermissionTipDialog.PermissionTipDialogBuilder(
                                getActivity());
                        // When any permission is missing, an explanation dialog is shown first and
                        // the system request starts only from its connect button.
                        PermissionTipDialog dialog = builder.create();
                        builder.titleView
                                .setText(
                                        BaseApplication.getInstance().getString(R.string.djm_permission_tips_title01));
                        builder.contentView
                                .setText(
                                        BaseApplication.getInstance().getString(R.string.djm_permission_tips_text01));
                        // Dismissing before requesting keeps the tip dialog from staying under the
                        // system permission prompt.
                        builder.connectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                requestCameraPermissions();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached only when the consumable flag is "0"; each boolean is true when its flag
                // is not "0", for example employee "1" and order "0" give true and false.
                verifyUser(context, !"0".equalsIgnoreCase(employeevalidationStr),
                        !"0".equalsIgnoreCase(orderValidationStr));
            }
        }
    }

    /**
     * 权限验证
     */
    private void requestCameraPermissions() {

        // requestEach emits one Permission per name, so accept runs three times, once for camera
        // and once for each storage permission.
        RxPermissions request = new RxPermissions(getActivity());
        request.requestEach(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Each granted permission tries to start the scanner, but
                        // startActivityOnce lets only the first attempt through until onResume
                        // resets canLaunch, so three grants still open one scanner.
                        if (permission.granted) {
                            // 用户已经同意该权限
                            LogUtil.info(permission.name + " is granted.");
                            Intent intent = new Intent(getActivity(), WeChatCaptureActivity.class);
                            intent.putExtra("tip_string",
                                    getString(R.string.please_scan_order_QR_code));
                            intent.putExtra("tip_string",
                                    getString(R.string.please_scan_supplies_QR_code));
                            intent.putExtra("isValidateNoScreen", true);
                            // Request code 0x10, which is 16 in decimal, identifies the scan
                            // result for the subclass that handles onActivityResult.
                            startActivityOnce(intent, 0x10);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』
                            LogUtil.info(permission.name + " is denied. More info should be provided.");
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            LogUtil.info(permission.name + " is denied.");
                            // Permanently denied permissions cannot be requested again from here,
                            // so the user is told to enable the camera in settings.
                            ToastUtils.showToast(getActivity(),
                                    getString(R.string.please_open_camera_permission));
                        }
                    }
                });
    }

    /**
     * 验证用户信息
     */
    private void verifyUser(final Context context, final boolean needsEmployeeId,
            final boolean needsOrderId) {

        // Posts the device id with the employee and order values to the server; on success it
        // stores remaining time and consumable data in preferences and calls onVerified(1).
        String strJson = null;
        String url = "https://api.example/Facility/newPhoneVerification";
        String deviceId = PrefsHelper.getString2("device_id");
        // Without a saved device id no request is sent and the user gets no message.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // 默认不用验证
        String fixEmployeeId = "-1";
        // "-1" marks an item the server should not check; the employee id comes from the saved
        // "opid" value only when that check is needed.
        if (needsEmployeeId) {
            // 需要验证该项时，获得该值
            fixEmployeeId = PrefsHelper.getString2("opid");
        }
        String fixOrderId = "-1";
        // The order check sends the fixed value "1234" rather than a saved order id.
        if (needsOrderId) {
            // 需要验证该项时使用固定值
            fixOrderId = "1234";
        }
        // Sent as "1" or "0" depending on which application build is running.
        String isDjmShare = BaseApplication.isDjmShare() ? "1" : "0";
        LogUtil.infoDetail("用户信息", "开始验证用户消息:");
        // Positions follow the MachineLogin constructor; the device id is the fourth argument and
        // the other fixed values are passed as they stand.
        strJson = new Gson()
                .toJson(new MachineLogin(fixEmployeeId, fixOrderId, "-1", deviceId, "0", isDjmShare));
        // Read, write and connect timeouts are each 20000 ms, so a single stalled phase fails
        // after 20 seconds.
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content(strJson)
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            // Both branches show the same error toast, so the user sees the same
                            // message whatever the exception is.
                            if ("java.net.SocketException".equals(e.toString())) {
                                ToastUtils.showToast(context,
                                        getString(R.string.response_code_tips_ERROR));
                            } else {
                                ToastUtils.showToast(context,
                                        getString(R.string.response_code_tips_ERROR));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("用户信息", "string:" + response);
                        try {
                            // Any exception here, including a null data block when success is
                            // reported, falls to the outer catch and shows the parse-failure
                            // toast.
                            MobileVerificationResult verificationResult = new Gson()
                                    .fromJson(response, MobileVerificationResult.class);
                            // Marking the shared verificationPassed flag before the per-item
                            // storage means it stays set even if a later step throws into the
                            // outer catch.
                            if (verificationResult.isSuccess()) {
                                DeviceConfig.verificationPassed = true;
                                verificationResult.getData().getEmployeeMap();
                                // An order block supplies the remaining time and verification
                                // value; without one, the remaining time is reloaded locally
                                // through DeviceConfig instead.
                                if (verificationResult.getData().getOrderMap() != null) {
                                    LogUtil.infoDetail("用户信息", "获取到的客户id:" + verificationResult
                                            .getData().getOrderMap().getClientid());
                                    PrefsHelper.putString("remaining_time",
                                            verificationResult.getData().getOrderMap().getRemaintime());
                                    PrefsHelper.putString("verification",
                                            verificationResult.getData().getOrderMap().getVerification());

                                } else {
                                    // getActivity() is null once the fragment is detached; the
                                    // resulting exception is caught here, so the remaining steps
                                    // still run.
                                    try {
                                        DeviceConfig
                                                .loadRemainingTime(
                                                        getActivity().getApplicationContext());
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // The consumable number is stored from the main result; the same
                                // response is then parsed twice more into other result types to
                                // read fields the main type does not carry.
                                if (verificationResult.getData().getConsumableMap() != null) {
                                    PrefsHelper.putString("consumable_number",
                                            verificationResult.getData().getConsumableMap()
                                                    .getConsumablenumber());

                                    try {
                                        // Kept in its own try so a failure here does not stop the
                                        // handle code from being stored below.
                                        MobileVerificationConsumableResult consumableResultV1 = new Gson()
                                                .fromJson(response, MobileVerificationConsumableResult.class);
                                        if (consumableResultV1.getData().getConsumableMap() != null) {
                                            PrefsHelper.putString("consumable_number_code",
                                                    consumableResultV1.getData().getConsumableMap()
                                                            .getConsumabletypeNum());
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    // 获得耗材处理指令
                                    try {
                                        // The handle code is what later consumable processing
                                        // reads from "consumable_number_handle".
                                        MobileVerificationDetailResult verificationDetailResult = new Gson()
                                                .fromJson(response, MobileVerificationDetailResult.class);
                                        if (verificationDetailResult.getData().getConsumableMap() != null) {
                                            PrefsHelper.putString("consumable_number_handle",
                                                    verificationDetailResult.getData().getConsumableMap()
                                                            .getConHandleTypeCode());
                                        }
                                    } catch (Exception e1) {
                                        // On a parse failure the handle is reset to an empty
                                        // string, so a value from an earlier verification is not
                                        // reused.
                                        PrefsHelper.putString("consumable_number_handle", "");
                                        e1.printStackTrace();
                                    }
                                }
                                // Runs only after the stored values are written, so a subclass
                                // reading preferences in onVerified sees this response's data.
                                onVerified(1);
                                ToastUtils.showToast(context,
                                        getString(R.string.response_code_tips_success));
                            } else {
                                // A failed verification shows the server's own message and leaves
                                // the passed flag and stored values unchanged.
                                ToastUtils.showToast(context,
                                        verificationResult.getMessages());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(context,
                                    getString(R.string.response_code_tips_ON_DATA_ANALYSIS_FAIL));
                        }

                    }
                });
    }

    /**
     * 验证设备与员工的机构及门店
     */
    public void checkEmployeeAndDevice(Activity activity) {
        // Runs only in the two share builds and only when the app language is Chinese; in every
        // other case the method returns without a request or a dialog.
        if (BaseApplication.isDjmShare() || BaseApplication.isDjmShareX()) {
            if (LanguageUtil.isChinese(activity)) {
                // The loading dialog is dismissed at the start of both callbacks, so it closes on
                // success, failure and timeout alike.
                LoadingDialog.showLoading(activity);
                String employeeNumber = PrefsHelper.getString2("opid");
                String deviceId = PrefsHelper.getString2("device_id");
                LogUtil.infoDetail("TAG", "开始验证员工与设备的机构门店信息:");
                final String TAG = "TAG";
                LogUtil.infoDetail(TAG, "number:" + employeeNumber);
                LogUtil.infoDetail(TAG, "deviceId:" + deviceId);
                // The same employee number and device id payload is reused by bindDevice, so both
                // endpoints identify the pair the same way.
                String JSONString = new Gson()
                        .toJson(new JudgeEmpAndDeviceData(employeeNumber, deviceId));
                OkHttpUtils.postString()
                        .url("https://api.example/djmshare/judgeEmpAndDevice")
                        .mediaType(MediaType.parse("application/json;charset=utf-8"))
                        .content(JSONString)
                        .build()
                        .readTimeOut(20000)
                        .writeTimeOut(20000)
                        .connTimeOut(20000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Network failures show a toast and open the retry dialog, whose
                                // confirm button calls this method again.
                                LoadingDialog.dismissLoading();
                                try {
                                    // Both branches show the same toast and open the retry dialog.
                                    if ("java.net.SocketException".equals(e.toString())) {
                                        ToastUtils.showToast(activity,
                                                getString(R.string.The_system_is_busy_please_try_again));
                                        //重试连接对话框
                                        showRetryDialog(activity);
                                    } else {
                                        ToastUtils.showToast(activity,
                                                getString(R.string.The_system_is_busy_please_try_again));
                                        //重试连接对话框
                                        showRetryDialog(activity);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LoadingDialog.dismissLoading();
                                LogUtil.infoDetail(TAG, "judgeEmpAndDevice ===== response:" + response);
                                try {
                                    JudgeEmpAndDeviceResult obj = new Gson()
                                            .fromJson(response, JudgeEmpAndDeviceResult.class);
                                    // A successful response needs no further action here; only
                                    // failures are sorted by the code in otherData.
                                    if (!obj.isSuccess()) {
                                        String isSuccess = obj.getOtherData();
                                        // An empty code is treated like a network failure and
                                        // offers a retry.
                                        if (TextUtils.isEmpty(isSuccess)) {
                                            ToastUtils.showToast(activity,
                                                    getString(R.string.The_system_is_busy_please_try_again));
                                            //重试连接对话框
                                            showRetryDialog(activity);
                                        } else if ("-1".equals(isSuccess) || "-2".equals(isSuccess)
                                                || "-3".equals(isSuccess)) {
                                            // Codes -1, -2 and -3 show the server message only,
                                            // with no retry dialog and no blocking dialog.
                                            ToastUtils.showToast(activity, obj.getMessages());
                                        } else if ("1001".equals(isSuccess)) {
                                            // Code 1001 shows the device id in a dialog whose only
                                            // exit is cancel, which also finishes the activity;
                                            // the back key is blocked by backKeyListener.
                                            try {
                                                equipmentDialogBuilder = new JudgeTipsDialog01.Builder(activity);
                                                equipmentDialog = equipmentDialogBuilder.build();
                                                equipmentDialog.setOnKeyListener(backKeyListener);
                                                equipmentDialogBuilder.cancelButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        equipmentDialog.dismiss();
                                                        activity.finish();
                                                    }
                                                });
                                                // deviceId is the value read at the start of this
                                                // call, so the dialog shows the id that was sent.
                                                String text = getString(R.string.Equipment_code_mao_hao) + deviceId;
                                                equipmentDialogBuilder.deviceIdView.setText(text);
                                                equipmentDialog.show();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        } else if ("1002".equals(isSuccess)) {
                                            // Code 1002 shows the saved account and name with
                                            // three choices: cancel finishes the activity, confirm
                                            // binds the device, and the service button switches to
                                            // the consumable dialog.
                                            try {
                                                String account = getString(R.string.account_number_mao_hao)
                                                        + PrefsHelper
                                                        .getString2("djm_emp_shop_number");
                                                String name = getString(R.string.name_mao_hao) + PrefsHelper
                                                        .getString2("djm_name");
                                                orderDialogBuilder = new JudgeTipsDialog03.Builder(activity);
                                                orderDialog = orderDialogBuilder.build();
                                                orderDialog.setOnKeyListener(backKeyListener);
                                                orderDialogBuilder.cancelButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        orderDialog.dismiss();
                                                        activity.finish();
                                                    }
                                                });
                                                orderDialogBuilder.numberView.setText(account);
                                                orderDialogBuilder.nameView.setText(name);
                                                // Confirm leaves this dialog open; bindDevice
                                                // dismisses it only after the server reports
                                                // success.
                                                orderDialogBuilder.confirmView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        bindDevice(activity);
                                                    }
                                                });
                                                // Each press builds a new consumable dialog and
                                                // overwrites the fields, so onDestroyView dismisses
                                                // only the latest one.
                                                orderDialogBuilder.serviceView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            orderDialog.dismiss();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            consumableDialogBuilder = new JudgeTipsDialog04.Builder(activity);
                                                            consumableDialog = consumableDialogBuilder.build();
                                                            consumableDialog.setOnKeyListener(backKeyListener);
                                                            consumableDialogBuilder.cancelButton.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    consumableDialog.dismiss();
                                                                    activity.finish();
                                                                }
                                                            });
                                                            consumableDialog.show();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                orderDialog.show();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        } else if ("1003".equals(isSuccess)) {
                                            // Code 1003 shows the same device id text as 1001 but
                                            // in the employee dialog layout, again with cancel as
                                            // the only exit.
                                            try {
                                                employeeDialogBuilder = new JudgeTipsDialog02.Builder(activity);
                                                employeeDialog = employeeDialogBuilder.build();
                                                employeeDialog.setOnKeyListener(backKeyListener);
                                                employeeDialogBuilder.cancelButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        employeeDialog.dismiss();
                                                        activity.finish();
                                                    }
                                                });
                                                String text = getString(R.string.Equipment_code_mao_hao) + deviceId;
                                                employeeDialogBuilder.deviceIdView.setText(text);
                                                employeeDialog.show();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        } else {
                                            // Any other code shows the server message and offers a
                                            // retry.
                                            ToastUtils.showToast(activity, obj.getMessages());
                                            //重试连接对话框
                                            showRetryDialog(activity);
                                        }

                                    }
                                } catch (Exception e) {
                                    // A parse failure is handled like a network error: a toast and
                                    // a retry dialog.
                                    e.printStackTrace();
                                    ToastUtils.showToast(activity,
                                            activity.getString(R.string.The_system_is_busy_please_try_again));
                                    //重试连接对话框
                                    showRetryDialog(activity);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Builds a new retry dialog each time and stores it in the exit fields, replacing the previous
     * reference; back is blocked, so the user must choose retry or cancel.
     */
    final void showRetryDialog(final Activity activity) {
        try {
            // Earlier exit dialogs are not dismissed here; the fields hold only the newest one for
            // onDestroyView.
            exitDialogBuilder = new JudgeTipsDialog05.Builder(activity);
            exitDialog = exitDialogBuilder.build();
            exitDialog.setOnKeyListener(backKeyListener);
            exitDialogBuilder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    activity.finish();
                }
            });
            // Retry repeats the whole check with the same activity, so retry and failure can
            // alternate until the check succeeds or the user cancels.
            exitDialogBuilder.confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    //重试连接
                    checkEmployeeAndDevice(activity);
                }
            });
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //激活绑定设备
    public void bindDevice(final Activity activity) {
        LoadingDialog.showLoading(activity);
        String employeeNumber = PrefsHelper.getString2("opid");
        String deviceId = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "绑定设备到员工的机构及门店:");
        final String TAG = "TAG";
        LogUtil.infoDetail(TAG, "number:" + employeeNumber);
        LogUtil.infoDetail(TAG, "deviceId:" + deviceId);
        // The payload is built exactly as in checkEmployeeAndDevice from the saved "opid" and
        // "device_id" values.
        String JSONString = new Gson()
                .toJson(new JudgeEmpAndDeviceData(employeeNumber, deviceId));
        OkHttpUtils.postString()
                .url("https://api.example/djmshare/confirmActivation")
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content(JSONString)
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors only show a toast; the order dialog stays open so the user can
                        // press confirm again or cancel.
                        LoadingDialog.dismissLoading();
                        try {
                            if ("java.net.SocketException".equals(e.toString())) {
                                ToastUtils.showToast(activity,
                                        getString(R.string.The_system_is_busy_please_try_again));
                            } else {
                                ToastUtils.showToast(activity,
                                        getString(R.string.The_system_is_busy_please_try_again));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadingDialog.dismissLoading();
                        LogUtil.infoDetail(TAG, "judgeEmpAndDevice ===== response:" + response);
                        try {
                            JudgeEmpAndDeviceResult obj = new Gson()
                                    .fromJson(response, JudgeEmpAndDeviceResult.class);
                            // A failed bind shows the busy message and leaves the order dialog up.
                            if (!obj.isSuccess()) {
                                ToastUtils.showToast(activity,
                                        getString(R.string.The_system_is_busy_please_try_again));
                            } else {
                                // Closes the 1002 dialog on success; the dismiss is wrapped so an
                                // exception from it does not prevent the success toast.
                                try {
                                    orderDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ToastUtils.showToast(activity,
                                        activity.getString(R.string.Binding_successful));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(activity,
                                    activity.getString(R.string.The_system_is_busy_please_try_again));
                        }
                    }
                });
    }

    /**
     * 拦截返回键
     */
    public final DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        // Returning true consumes the key, so these dialogs cannot be closed with back and the
        // user must use their buttons.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            //按下BACK
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // Both the press and the release of back have a repeat count of 0 and are
                // consumed, while auto-repeated presses and all other keys return false and get
                // default handling.
                return true;
            }
            return false;
        }
    };

    /**
     * Activity防多次点击
     */
    public void startActivityOnce(Intent intent, int requestCode) {
        // The flag stays false until onResume, so quick repeated calls before the new activity
        // covers this fragment start it only once.
        if (canLaunch) {
            canLaunch = false;
            startActivityForResult(intent, requestCode);
        }
    }

}
