/*
 * Runs the login screen, where the user first agrees to the terms and then logs in by typing or
 * scanning an employee code, or through WeChat. initViews must run first because it binds every
 * view field, creates rxPermissions and reads the stored agreement and layout flags. initData then
 * wires the click handlers, and onResume picks which login controls are visible from the app
 * variant, the locale and newLoginMode. Each network login posts a JSON body holding the code, and
 * its callback closes the loading dialog before parsing the reply with Gson. Code logins flow
 * through handleLoginResponse and WeChat results through onLoginResult, and both end in
 * saveLoginData. saveLoginData stores the profile in PrefsHelper and then either shows the
 * system-update overlay or opens CustomerChoiceActivity.
 */
package com.dj.djmshareiotx.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.DateFormatUtils;
import app.util.LanguageUtil;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.fileload.OkHttpFinal;
import com.dj.djmshare.fileload.OkHttpFinalConfiguration;
import com.dj.djmshare.ui.choose.CustomerChoiceActivity;
import com.dj.djmshare.ui.login.bean.LoginBean;
import com.dj.djmshare.ui.login.bean.LoginBeanNew;
import com.dj.djmshare.ui.login.bean.LoginDataNew;
import com.dj.djmshare.ui.login.bean.SkipEmExBean;
import com.dj.djmshare.ui.setting.activity.IcpWebActivity;
import com.dj.djmshare.ui.setting.activity.UserAgreementActivity;
import com.dj.djmshare.ui.setting.activity.UserServiceAgreementActivity;
import com.dj.djmshare.zxing.activity.WeChatCaptureActivity;
import com.dj.djmshareiotx.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.Bugly;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.net.StatusCodeMessages;

import app.ble.LoadingDialog;
import app.ble.PermissionTipDialog;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Login screen: login by employee code, by scanning a QR code, or via WeChat.
 */

public class LoginActivity2 extends BaseDjmActivity implements WXEntryActivity.WXLoginCallback {
    /**
     * Makes initBugly run its setup once per activity instance. It becomes true only after
     * Bugly.init returns without throwing, so a failed attempt is retried on the next call.
     */
    private boolean buglyInitialized = false;
    /**
     * Created in initViews before any click handler can fire. Every camera check and request in
     * this screen goes through this instance.
     */
    RxPermissions rxPermissions;
    /**
     * Main code field for the DjmShare variants. loginByCode, skipEmployeeCodeException and both
     * WeChat bind handlers read it, and scan results write into it.
     */
    private EditText loginEdit; // 编号输入
    private TextView loginButton; // 登陆按钮
    private ImageView scanButton; // 扫描图标
    private ImageView scanIcon; // 扫描图标
    private ImageView wechatLoginButton; // 微信登录
    private TextView wechatLoginText; //微信登录
    /**
     * Every login action checks this box through isAgreementAccepted. Its starting state comes
     * from the "agreement_login" preference in initViews.
     */
    private CheckBox agreeCheckBox; // agreement checkbox
    private TextView userAgreementText; // 用户协议文字
    private TextView privacyPolicyText; // 隐私政策文本
    private TextView userAgreementDialogText; // 用户协议文字
    private TextView privacyPolicyDialogText; // 隐私政策文本
    private RelativeLayout privacyPolicyTipLayout; // Privacy Policy Tip Layout
    private Button privacyDisagreeButton; // Privacy Policy Disagree Button
    private Button privacyAgreeButton; // Privacy Policy Agree Button

    private RelativeLayout systemUpdateTipLayout; // System Update Tip Layout
    private RelativeLayout employeeCodeExceptionRl;  // Employee Code Exception

    /**
     * Full-screen overlay shown on start until the "agreement" preference reads "1". Its buttons
     * either close the activity or hide the overlay and start Bugly.
     */
    private ConstraintLayout privacyPolicyLayout; // Privacy Policy Layout
    /**
     * Shown only by saveLoginData when the dynamic-code flag is "1". It offers skip, bind or
     * bind-only actions depending on bindFlag.
     */
    private ConstraintLayout systemUpdateLayout; // System Update Tip Layout
    /**
     * Shown only by handleLoginResponse when otherData is "1004". Its skip text starts
     * skipEmployeeCodeException.
     */
    private ConstraintLayout employeeCodeExceptionLayout; //  Employee Code Exception Layout

    private ImageView wechatLoginNewButton; // 微信登录
    private TextView wechatLoginNewText; //微信登录
    private ImageView bottomScanImage;
    private TextView otherLoginWayText;
    private RelativeLayout otherLoginLine01;
    private RelativeLayout otherLoginLine02;
    /**
     * Starts true and becomes false only when the "load_page_flag" preference equals "1" (ignoring
     * case). onResume reads it only for DjmShare variants in a Chinese locale, to choose between
     * the WeChat-first layout and the classic code-entry layout.
     */
    private boolean newLoginMode = true;

    /**
     * Container for the iot code field, scan button and login button. onResume shows it only when
     * the app is neither DjmShare nor DjmShareH, and hides the main controls' role in that case.
     */
    private LinearLayout oldLoginLayout;
    private EditText iotLoginEdit; // 编号输入
    private ImageView iotScanButton; // 扫描图标
    private TextView iotLoginButton; // 登陆按钮
    private TextView icpText; // ICP 备案
    /**
     * Intent extra that every scan result in onActivityResult reads the scanned employee code
     * from.
     */
    private final String codedContentKey = "codedContent";

    // 弹框文本
    private TextView employeeCodeExceptionSkipText;
    /**
     * Receives the skip-count sentence built in handleLoginResponse before the exception overlay
     * is shown.
     */
    private TextView employeeCodeExceptionSkipDetailText;

    /**
     * Receives the deadline sentence built in saveLoginData.
     */
    private TextView systemUpdateContentText;
    /**
     * saveLoginData sets the visibility of this and the next two views from bindFlag. Exactly one
     * of two layouts results: skip plus bind, or bind-only.
     */
    private TextView systemUpdateSkipText;
    private TextView systemUpdateBindWechatText;
    private TextView systemUpdateBindWechatOnlyText;

    // 广告页
    private ConstraintLayout advertLayout; // Advert Layout
    /**
     * initViews hides every advert view, and no method in this class makes any of them visible
     * again.
     */
    private ImageView advertBgImage;
    private TextView advertSkipText; // Advert Skip Text
    private ImageView advertIcon; // Advert Icon
    private ImageView advertImage; // Advert Image
    private RelativeLayout advertImageLayout; // Advert Image Bottom Layout

    /**
     * 进行二维码扫描
     */
    private void requestCameraForScan() {
        // requestEach emits one Permission for the camera. When it is granted, the scanner opens
        // with request code 257, whose result only fills the code fields and does not log in. A
        // denial that may still be asked again is only logged. A permanent denial shows a toast
        // asking the user to enable the camera.
        rxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            LogUtil.info(permission.name + " is granted.");
                            Intent intent = new Intent(getApplicationContext(), WeChatCaptureActivity.class);
                            intent.putExtra("isLogin", true);
                            // onActivityResult matches 257 and copies the scanned code into both
                            // loginEdit and iotLoginEdit.
                            startActivityForResultOnce(intent, 257);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            LogUtil.info(permission.name + " is denied. More info should be provided.");
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            LogUtil.info(permission.name + " is denied.");
                            ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.please_open_camera_permission));
                        }

                    }
                });
    }

    /**
     * 进行二维码扫描
     */
    private void requestCameraForScanWithNetworkCheck() {
        // Same permission flow as requestCameraForScan, but after the grant it also requires the
        // agreement box and a network connection. It then launches with code 258, whose result
        // logs in at once through loginByCode. These checks run after the grant, so the system
        // permission prompt can appear even while the box is unchecked.
        rxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            LogUtil.info(permission.name + " is granted.");
                            // isAgreementAccepted already shows its own toast when it returns
                            // false, so this only stops.
                            if (!isAgreementAccepted()) {
                                return;
                            }
                            if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                                ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.No_network_connection_please_check));
                                return;
                            }

                            Intent intent = new Intent(getApplicationContext(), WeChatCaptureActivity.class);
                            intent.putExtra("isLogin", true);
                            // Code 258 makes onActivityResult call loginByCode straight away with
                            // the scanned value.
                            startActivityForResultOnce(intent, 258);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            LogUtil.info(permission.name + " is denied. More info should be provided.");
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            LogUtil.info(permission.name + " is denied.");
                            ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.please_open_camera_permission));
                        }

                    }
                });
    }

    /**
     * Bugly
     */
    private void initBugly() {
        // The outer catch covers failures in getResources or Bugly.init. In that case
        // buglyInitialized stays false and a later call tries again.
        try {
            if (!buglyInitialized) {

                Context context = BaseApplication.getInstance().getApplicationContext();
                String appid = getResources().getString(com.dj.djmshare.R.string.bugly_app_id);
                Bugly.init(context, appid, false);

                // Set before the OkHttpFinal setup, so a failure there does not cause Bugly.init
                // to repeat on the next call.
                buglyInitialized = true;

                // The inner try keeps an OkHttpFinal failure from reaching the outer catch.
                // Because the flag is already true, OkHttpFinal is not retried either.
                try {
                    OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
                    OkHttpFinal.getInstance().init(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * agreement check
     *
     * @return whether the agreement box is checked
     */
    private boolean isAgreementAccepted() {
        // 如果没勾选，则登陆按钮无法点击

        if (agreeCheckBox.isChecked()) {
            // Accepting also writes both flags. On the next start, initViews then skips the
            // privacy overlay and pre-checks the box. These are the only writes of either flag in
            // this class, so tapping the privacy agree button alone does not persist anything.
            PrefsHelper.putString("agreement", "1");
            PrefsHelper.putString("agreement_login", "1");
            return true;
        } else {
            // Every caller returns right after a false result, so this toast is the only feedback
            // when the box is unchecked.
            ToastUtils.showToast(this, getString(com.dj.djmshare.R.string.Read_and_agree_to_the_user_agreement_and_privacy_policy_before_logging_in));
            return false;
        }
    }

    /**
     * Logs in with the employee code through the facility login service.
     */
    private void loginByNumber() {
        // Shown before the request starts. Both callback paths dismiss it before doing anything
        // else.
        LoadingDialog.showLoadingWithMessage(LoginActivity2.this, "");

        loginEdit.getText().toString().trim();
        String number;
        // The field is chosen by variant. DjmShare and DjmShareH use loginEdit, which onResume
        // shows for them. All other variants use iotLoginEdit inside oldLoginLayout.
        if (BaseApplication.isDjmShare() || BaseApplication.isDjmShareH()) {
            number = loginEdit.getText().toString().trim();
        } else {
            number = iotLoginEdit.getText().toString().trim();
        }
        // A final copy so the anonymous callback can log the code and store it as "opid".
        final String finalNumber = number;
        // Gson.toJson quotes and escapes the code, so a code like AB"1 produces the body
        // {"number":"AB\"1"}. Read, connect and write timeouts are each 20000 ms.
        OkHttpUtils
                .postString()
                .url("http://server.example/Facility/login")
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content("{\"number\":" + new Gson().toJson(number) + "}")
                .build()
                .readTimeOut(20000) // 设置读取超时时间
                .connTimeOut(20000) // 设置连接超时时间
                .writeTimeOut(20000) // 设置写入超时时间
                .execute(new StringCallback() {
                             @Override
                             public void onError(Call call, final Exception e, int id) {
                                 LoadingDialog.dismissLoading();
                                 // Only a TimeoutException gets the timeout message. Every other
                                 // failure shows the generic server-exception toast.
                                 if (e instanceof TimeoutException) {
                                     ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.djm_renew_connection_timed_out));
                                 } else {
                                     ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.djm_renew_server_exception));
                                 }
                             }

                             @Override
                             public void onResponse(String result, int id) {
                                 LoadingDialog.dismissLoading();

                                 LogUtil.infoDetail("TAGLoGIN", " --------- number:" + finalNumber + " --------- onResponse:" + result);
                                 try {
                                     Gson gson = new Gson();
                                     // Malformed JSON throws here, and a null bean fails on the
                                     // next line. Both reach the catch below and show the
                                     // data-analysis-failure toast.
                                     LoginBean loginBean = gson.fromJson(result, LoginBean.class);

                                     // Login counts only when data is present and the success flag
                                     // is set. Otherwise the server's messages are shown and the
                                     // screen stays.
                                     if (loginBean.getData() != null && loginBean.isSuccess()) {
                                         // Empty text fields are stored as "", so readers never
                                         // get a missing value for these keys.
                                         PrefsHelper.putString("djm_emp_name", TextUtils.isEmpty(loginBean.getData().getName()) ? "" : loginBean.getData().getName());
                                         PrefsHelper.putString("djm_institution_id", TextUtils.isEmpty(loginBean.getData().getOrgid()) ? "" : loginBean.getData().getOrgid());
                                         PrefsHelper.putString("djm_name", TextUtils.isEmpty(loginBean.getData().getShopname()) ? "" : loginBean.getData().getShopname());
                                         PrefsHelper.putString("djm_emp_shop_number", TextUtils.isEmpty(loginBean.getData().getShopnumber()) ? "" : loginBean.getData().getShopnumber());
                                         PrefsHelper.putString("djm_professionname", TextUtils.isEmpty(loginBean.getData().getProfessionname()) ? "" : loginBean.getData().getProfessionname());
                                         // String concatenation turns the id into text. A null
                                         // object id would be stored as the word "null".
                                         PrefsHelper.putString("djm_uniquenumber", loginBean.getData().getId() + "");
                                         // Stores the code the user typed, whereas saveLoginData
                                         // stores the number the server returned.
                                         PrefsHelper.putString("opid", finalNumber + "");
                                         PrefsHelper.putString("shopid", loginBean.getData().getShopId());

                                         // Starting the next screen and then finishing keeps the
                                         // back button from returning to login.
                                         startActivity(new Intent(getApplicationContext(), CustomerChoiceActivity.class));

                                         LoginActivity2.this.finish();
                                     } else {
                                         StatusCodeMessages.showMessage(LoginActivity2.this, loginBean.getMessages());
                                     }
                                 } catch (Exception e) {
                                     ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Data_analysis_failure));
                                     e.printStackTrace();
                                 }
                             }
                         }
                );
    }

    /**
     * Logs in with the employee code; the response is handled by {@link #handleLoginResponse(String)}.
     */
    private void loginByCode() {
        // Used for Chinese locales and for scans that log in directly. It reads only loginEdit,
        // uses a different endpoint from loginByNumber and the same 20000 ms timeouts, and hands
        // the whole reply to handleLoginResponse.
        LoadingDialog.showLoadingWithMessage(LoginActivity2.this, "");

        final String opid = loginEdit.getText().toString().trim();

        OkHttpUtils
                .postString()
                .url("http://server.example/djmshare/login")
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content("{\"number\":" + new Gson().toJson(opid) + "}")
                .build()
                .readTimeOut(20000) // 设置读取超时时间
                .connTimeOut(20000) // 设置连接超时时间
                .writeTimeOut(20000) // 设置写入超时时间
                .execute(new StringCallback() {
                             @Override
                             public void onError(Call call, final Exception e, int id) {
                                 // Same error mapping as loginByNumber: timeouts get their own
                                 // toast and everything else shows the server-exception toast.
                                 LoadingDialog.dismissLoading();
                                 if (e instanceof TimeoutException) {
                                     ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.djm_renew_connection_timed_out));
                                 } else {
                                     ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.djm_renew_server_exception));
                                 }
                             }

                             @Override
                             public void onResponse(String result, int id) {
                                 LoadingDialog.dismissLoading();

                                 LogUtil.infoDetail("TAGLoGIN", " --------- number:" + opid + " --------- onResponse:" + result);

                                 handleLoginResponse(result);
                             }
                         }
                );
    }

    /**
     * skip Employee Code Exception
     */
    private void skipEmployeeCodeException() {
        // Runs after the user taps skip on the employee-code-exception overlay, using the code
        // still in loginEdit. Its timeouts are 5000 ms, shorter than the login calls.
        LoadingDialog.showLoadingWithMessage(LoginActivity2.this, "");

        final String number = loginEdit.getText().toString().trim();

        OkHttpUtils
                .postString()
                .url("http://server.example/djmshare/skipCodeException")
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content("{\"number\":" + new Gson().toJson(number) + "}")
                .build()
                .readTimeOut(5000) // 设置读取超时时间
                .connTimeOut(5000) // 设置连接超时时间
                .writeTimeOut(5000) // 设置写入超时时间
                .execute(new StringCallback() {
                             @Override
                             public void onError(Call call, final Exception e, int id) {
                                 LoadingDialog.dismissLoading();
                                 if (e instanceof TimeoutException) {
                                     ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.djm_renew_connection_timed_out));
                                 } else {
                                     ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.djm_renew_server_exception));
                                 }
                             }

                             @Override
                             public void onResponse(String result, int id) {
                                 LoadingDialog.dismissLoading();

                                 LogUtil.infoDetail("TAGLoGIN", " --------- number:" + number + " --------- onResponse:" + result);

                                 try {
                                     Gson gson = new Gson();
                                     SkipEmExBean seeBean = gson.fromJson(result, SkipEmExBean.class);

                                     // On success it moves to CustomerChoiceActivity and finishes.
                                     // This path writes no preferences.
                                     if (seeBean.getData() != null && seeBean.isSuccess()) {
                                         startActivity(new Intent(getApplicationContext(), CustomerChoiceActivity.class));

                                         LoginActivity2.this.finish();
                                     } else {
                                         StatusCodeMessages.showMessage(LoginActivity2.this, seeBean.getMessages());
                                     }
                                 } catch (Exception e) {
                                     ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Data_analysis_failure));
                                     e.printStackTrace();
                                 }
                             }
                         }
                );
    }

    /**
     * Handles replies from loginByCode, which carry an envelope with success flag, data, otherData
     * and messages. Only a successful envelope with data is examined further, and otherData then
     * picks the outcome. For example, 200 saves the profile, 1004 shows the skip overlay, and any
     * other value shows the messages.
     */
    public void handleLoginResponse(final String responseString) {

        try {
            Gson gson = new Gson();
            LoginBeanNew loginBeanNew = gson.fromJson(responseString, LoginBeanNew.class);

            if (loginBeanNew.getData() != null && loginBeanNew.isSuccess()) {

                // Concatenating with "" lets a numeric 200 and a string "200" match alike. A null
                // otherData becomes "null", matches neither code, and falls through to the message
                // branch.
                if ("200".equalsIgnoreCase(loginBeanNew.getOtherData() + "")) {
                    saveLoginData(loginBeanNew.getData());
                } else if ("1004".equalsIgnoreCase(loginBeanNew.getOtherData() + "")) {
                    String count = loginBeanNew.getData().getSurplusNum();
                    // An empty count becomes a single space so the two surrounding strings still
                    // join. For example, surplusNum "3" yields skip_start + "3" + skip_count.
                    count = TextUtils.isEmpty(count) ? " " : count;
                    String skipTipText = getString(com.dj.djmshare.R.string.skip_start) + count + getString(com.dj.djmshare.R.string.skip_count);
                    employeeCodeExceptionSkipDetailText.setText(skipTipText);
                    employeeCodeExceptionLayout.setVisibility(View.VISIBLE);
                } else {
                    StatusCodeMessages.showMessage(LoginActivity2.this, loginBeanNew.getMessages());
                }
            } else {
                StatusCodeMessages.showMessage(LoginActivity2.this, loginBeanNew.getMessages());
            }

        } catch (Exception e) {
            ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Data_analysis_failure));
            e.printStackTrace();
        }
    }

    /**
     * Handles the WeChat success payload, which is parsed directly as LoginDataNew without the
     * envelope that handleLoginResponse expects. A null result shows the authorization-failed
     * toast, and a parse error shows the data-analysis-failure toast.
     */
    public void handleLoginDataNewResponse(final String responseString) {
        try {
            Gson gson = new Gson();
            LoginDataNew loginDataNew = gson.fromJson(responseString, LoginDataNew.class);

            if (loginDataNew != null) {
                saveLoginData(loginDataNew);
            } else {
                ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Applet_authorization_failed_please_try_again));
            }

        } catch (Exception e) {
            ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Data_analysis_failure));
            e.printStackTrace();
        }
    }

    /**
     * Shared end point of code and WeChat logins. It first writes every profile key, then either
     * shows the system-update overlay or leaves the screen. The preferences are written before any
     * later step can throw, so they stay saved even when the date parsing below fails.
     */
    public void saveLoginData(LoginDataNew loginDataNew) {
        try {
            if (loginDataNew != null) {
                PrefsHelper.putString("djm_emp_name", TextUtils.isEmpty(loginDataNew.getName()) ? "" : loginDataNew.getName());
                PrefsHelper.putString("djm_institution_id", TextUtils.isEmpty(loginDataNew.getOrgId()) ? "" : loginDataNew.getOrgId());
                PrefsHelper.putString("djm_name", TextUtils.isEmpty(loginDataNew.getShopName()) ? "" : loginDataNew.getShopName());
                PrefsHelper.putString("djm_emp_shop_number", TextUtils.isEmpty(loginDataNew.getShopNumber()) ? "" : loginDataNew.getShopNumber());
                PrefsHelper.putString("djm_professionname", TextUtils.isEmpty(loginDataNew.getProfessionName()) ? "" : loginDataNew.getProfessionName());
                PrefsHelper.putString("djm_uniquenumber", loginDataNew.getId() + "");
                PrefsHelper.putString("opid", loginDataNew.getNumber() + "");
                PrefsHelper.putString("shopid", loginDataNew.getShopId());
                // These four values are stored with concatenation, so a null object would be saved
                // as the text "null".
                PrefsHelper.putString("djm_surplusnum", loginDataNew.getSurplusNum() + "");
                PrefsHelper.putString("djm_bindflag", loginDataNew.getBindFlag() + "");
                PrefsHelper.putString("djm_forcebindappletdate", loginDataNew.getForceBindAppletDate() + "");
                PrefsHelper.putString("djm_isdynamiccode", loginDataNew.getIsDynamicCode() + "");

                // Only "1" shows the overlay, and both other branches go to
                // CustomerChoiceActivity. If the getter returns null, concatenation yields "null",
                // which is not empty, so the "1" default does not apply and the last branch runs.
                String IsDynamicCode = loginDataNew.getIsDynamicCode() + "";
                IsDynamicCode = TextUtils.isEmpty(IsDynamicCode) ? "1" : IsDynamicCode;
                if ("1".equals(IsDynamicCode)) {
                    String bindFlag = loginDataNew.getBindFlag() + "";
                    bindFlag = TextUtils.isEmpty(bindFlag) ? "0" : bindFlag;
                    // bindFlag "0" shows only the bind-only button with no way to skip. "1" or any
                    // other value shows both skip and bind.
                    if ("0".equalsIgnoreCase(bindFlag)) {
                        systemUpdateSkipText.setVisibility(View.GONE);
                        systemUpdateBindWechatText.setVisibility(View.GONE);
                        systemUpdateBindWechatOnlyText.setVisibility(View.VISIBLE);
                    } else if ("1".equalsIgnoreCase(bindFlag)) {
                        systemUpdateSkipText.setVisibility(View.VISIBLE);
                        systemUpdateBindWechatText.setVisibility(View.VISIBLE);
                        systemUpdateBindWechatOnlyText.setVisibility(View.GONE);
                    } else {
                        systemUpdateSkipText.setVisibility(View.VISIBLE);
                        systemUpdateBindWechatText.setVisibility(View.VISIBLE);
                        systemUpdateBindWechatOnlyText.setVisibility(View.GONE);
                    }

                    // An empty value falls back to a fixed numeric string. Long.parseLong throws
                    // on non-numeric text, which lands in the catch and shows the
                    // data-analysis-failure toast.
                    String forceBindAppletDate = loginDataNew.getForceBindAppletDate();
                    forceBindAppletDate = TextUtils.isEmpty(forceBindAppletDate) ? "1654012800000" : forceBindAppletDate;
                    long time = Long.parseLong(forceBindAppletDate);

                    // The formatted date sits between the static-employee-code text and the
                    // bind-WeChat prompt in the overlay sentence.
                    String strDateTimeStr = DateFormatUtils.formatChineseDate(time);

                    String systemUpdateTipText = getString(com.dj.djmshare.R.string.Static_employee_code) + strDateTimeStr + getString(com.dj.djmshare.R.string.please_bind_wechat_to_log_in_quickly);
                    systemUpdateContentText.setText(systemUpdateTipText);
                    systemUpdateLayout.setVisibility(View.VISIBLE);
                } else if ("0".equals(IsDynamicCode)) {
                    // "0" and every unrecognised value take the same path: open
                    // CustomerChoiceActivity and finish this screen.
                    startActivity(new Intent(getApplicationContext(), CustomerChoiceActivity.class));

                    LoginActivity2.this.finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), CustomerChoiceActivity.class));

                    LoginActivity2.this.finish();
                }
            } else {
                ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Applet_authorization_failed_please_try_again));
            }

        } catch (Exception e) {
            ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Data_analysis_failure));
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        // One layout holds every variant's controls and all overlays. The screen switches between
        // them only by changing view visibility.
        return com.dj.djmshare.R.layout.djm_activity_login_wechat;
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.setup(this);
    }

    @Override
    public void initData() {
        // An empty listener still makes the view clickable. Taps on this container are consumed
        // instead of reaching the views behind it.
        oldLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        icpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity2.this, IcpWebActivity.class));
            }
        });

        // Checks run in order: agreement, then an empty code, then the network, each returning
        // early with its own toast. A Chinese locale uses loginByCode, which handles the 1004 and
        // system-update replies. Other locales use loginByNumber.
        loginButton.setOnClickListener(new View.OnClickListener() {
            // 只有勾选了同意按钮以后，才能进行登陆操作
            @Override
            public void onClick(View v) {
                if (!isAgreementAccepted()) {
                    return;
                }
                String s = loginEdit.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Employee_code_cannot_be_empty));
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.No_network_connection_please_check));
                    return;
                }

                if (LanguageUtil.isChinese(LoginActivity2.this)) {
                    loginByCode();
                } else {
                    loginByNumber();
                }
            }
        });

        // Always calls loginByNumber, which reads iotLoginEdit for the variants that show
        // oldLoginLayout.
        iotLoginButton.setOnClickListener(new View.OnClickListener() {
            // 只有勾选了同意按钮以后，才能进行登陆操作
            @Override
            public void onClick(View v) {
                if (!isAgreementAccepted()) {
                    return;
                }
                String s = iotLoginEdit.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Employee_code_cannot_be_empty));
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.No_network_connection_please_check));
                    return;
                }
                loginByNumber();
            }
        });

        // With the camera already granted, the explanatory dialog is skipped. Otherwise the
        // PermissionTipDialog appears first, and the system request starts only when its connect
        // button is tapped.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开二维码扫描界面
                try {
                    // 若相机权限已打开，则跳过权限提示弹窗
                    if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                        requestCameraForScan();
                    } else {
                        final PermissionTipDialog.PermissionTipDialogBuilder builder = new PermissionTipDialog.PermissionTipDialogBuilder(LoginActivity2.this);
                        final PermissionTipDialog dialog = builder.create();
                        builder.titleView.setText(BaseApplication.getInstance().getString(com.dj.djmshare.R.string.djm_permission_tips_title01));
                        builder.contentView.setText(BaseApplication.getInstance().getString(com.dj.djmshare.R.string.djm_permission_tips_text01));
                        builder.connectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                requestCameraForScan();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same flow as scanButton, and also uses code 257, so the scan only fills the fields.
        iotScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开二维码扫描界面
                try {
                    // 若相机权限已打开，则跳过权限提示弹窗
                    if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                        requestCameraForScan();
                    } else {
                        final PermissionTipDialog.PermissionTipDialogBuilder builder = new PermissionTipDialog.PermissionTipDialogBuilder(LoginActivity2.this);
                        final PermissionTipDialog dialog = builder.create();
                        builder.titleView.setText(BaseApplication.getInstance().getString(com.dj.djmshare.R.string.djm_permission_tips_title01));
                        builder.contentView.setText(BaseApplication.getInstance().getString(com.dj.djmshare.R.string.djm_permission_tips_text01));
                        builder.connectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                requestCameraForScan();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Uses the network-checking variant, so a successful scan logs in immediately through
        // request code 258.
        bottomScanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开二维码扫描界面
                try {
                    // 若相机权限已打开，则跳过权限提示弹窗
                    if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                        requestCameraForScanWithNetworkCheck();
                    } else {
                        final PermissionTipDialog.PermissionTipDialogBuilder builder = new PermissionTipDialog.PermissionTipDialogBuilder(LoginActivity2.this);
                        final PermissionTipDialog dialog = builder.create();
                        builder.titleView.setText(BaseApplication.getInstance().getString(com.dj.djmshare.R.string.djm_permission_tips_title01));
                        builder.contentView.setText(BaseApplication.getInstance().getString(com.dj.djmshare.R.string.djm_permission_tips_text01));
                        builder.connectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                requestCameraForScanWithNetworkCheck();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // After the agreement check, WeChat login starts with this activity as the callback, and
        // the result arrives in onLoginResult.
        wechatLoginNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAgreementAccepted()) {
                    return;
                }
                WXEntryActivity.startWxLogin(LoginActivity2.this, LoginActivity2.this, "wxDjmShareLogin");
            }
        });

        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity2.this, UserAgreementActivity.class));
            }
        });
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity2.this, UserServiceAgreementActivity.class));
            }
        });

        userAgreementDialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity2.this, UserAgreementActivity.class));
            }
        });
        privacyPolicyDialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity2.this, UserServiceAgreementActivity.class));
            }
        });

        // Empty listeners on the overlay roots consume taps so the login controls underneath
        // cannot be used while an overlay is showing.
        privacyPolicyTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        systemUpdateTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        employeeCodeExceptionRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Declining the privacy overlay closes the activity.
        privacyDisagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPolicyLayout.setVisibility(View.GONE);
                finish();
            }
        });
        // Agreeing hides the overlay and starts Bugly without writing the "agreement" flag. The
        // overlay therefore returns on the next start unless a checked login attempt saved the
        // flag.
        privacyAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPolicyLayout.setVisibility(View.GONE);
                initBugly();
            }
        });

        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAgreementAccepted()) {
                    return;
                }
                WXEntryActivity.startWxLogin(LoginActivity2.this, LoginActivity2.this, "wxDjmShareLogin");
            }
        });

        // Binds WeChat to the code still in loginEdit by appending it to the state string. For
        // example, code 1234 gives "wxDjmShareBind&number=1234". An empty field shows a toast
        // instead.
        systemUpdateBindWechatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAgreementAccepted()) {
                    return;
                }

                String number = loginEdit.getText().toString().trim();

                if (TextUtils.isEmpty(number)) {
                    ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Employee_code_cannot_be_empty));
                } else {
                    WXEntryActivity.startWxLogin(LoginActivity2.this, LoginActivity2.this, "wxDjmShareBind&number=" + number);
                }
            }
        });

        // Same bind flow, used for the bind-only button that appears when bindFlag is "0".
        systemUpdateBindWechatOnlyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAgreementAccepted()) {
                    return;
                }

                String number = loginEdit.getText().toString().trim();

                if (TextUtils.isEmpty(number)) {
                    ToastUtils.showToast(LoginActivity2.this, getString(com.dj.djmshare.R.string.Employee_code_cannot_be_empty));
                } else {
                    WXEntryActivity.startWxLogin(LoginActivity2.this, LoginActivity2.this, "wxDjmShareBind&number=" + number);
                }
            }
        });

        // saveLoginData has already stored the profile, so skipping only hides the overlay and
        // moves on.
        systemUpdateSkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemUpdateLayout.setVisibility(View.GONE);

                startActivity(new Intent(getApplicationContext(), CustomerChoiceActivity.class));

                LoginActivity2.this.finish();
            }
        });

        // Hides the overlay, then sends the skip request with the code still in loginEdit.
        employeeCodeExceptionSkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                employeeCodeExceptionLayout.setVisibility(View.GONE);

                skipEmployeeCodeException();
            }
        });
    }

    @Override
    public void initViews() {
        // Any failure while reading the flag leaves newLoginMode at its default of true. For
        // example, "1" gives false, while an empty value maps to "0" and gives true.
        try {
            // 缓存读取
            String loadPageFlag = PrefsHelper.getString2("load_page_flag");
            newLoginMode = !"1".equalsIgnoreCase(TextUtils.isEmpty(loadPageFlag) ? "0" : loadPageFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rxPermissions = new RxPermissions(this);
        loginEdit = findViewById(com.dj.djmshare.R.id.et_login);
        loginButton = findViewById(com.dj.djmshare.R.id.btn_login);
        scanButton = findViewById(com.dj.djmshare.R.id.btn_san);
        scanIcon = findViewById(com.dj.djmshare.R.id.btn_san_icon);
        wechatLoginButton = findViewById(com.dj.djmshare.R.id.btn_wechat_login);
        wechatLoginText = findViewById(com.dj.djmshare.R.id.login_tv_wechat_text);
        agreeCheckBox = findViewById(com.dj.djmshare.R.id.login_cb_agree);
        userAgreementText = findViewById(com.dj.djmshare.R.id.login_tv_User_agreement);
        privacyPolicyText = findViewById(com.dj.djmshare.R.id.login_tv_Privacy_policy);
        userAgreementDialogText = findViewById(com.dj.djmshare.R.id.login_tv_User_agreement_dialog);
        privacyPolicyDialogText = findViewById(com.dj.djmshare.R.id.login_tv_Privacy_policy_dialog);
        privacyPolicyTipLayout = findViewById(com.dj.djmshare.R.id.djm_login_rl_Privacy_policy_tip);
        privacyDisagreeButton = findViewById(com.dj.djmshare.R.id.djm_login_btn_Privacy_policy_disagree);
        privacyAgreeButton = findViewById(com.dj.djmshare.R.id.djm_login_btn_Privacy_policy_agree);
        systemUpdateTipLayout = findViewById(com.dj.djmshare.R.id.djm_login_rl_system_update_tip);

        employeeCodeExceptionRl = findViewById(com.dj.djmshare.R.id.djm_login_rl_employee_code_exception);

        privacyPolicyLayout = findViewById(com.dj.djmshare.R.id.login_wechat_include_privacy_policy);
        systemUpdateLayout = findViewById(com.dj.djmshare.R.id.login_wechat_include_system_update_tip);
        employeeCodeExceptionLayout = findViewById(com.dj.djmshare.R.id.login_wechat_include_employee_code_exception);

        wechatLoginNewButton = findViewById(com.dj.djmshare.R.id.btn_wechat_login_new);
        wechatLoginNewText = findViewById(com.dj.djmshare.R.id.login_tv_wechat_text_new);
        bottomScanImage = findViewById(com.dj.djmshare.R.id.login_iv_bottom_scan);
        otherLoginWayText = findViewById(com.dj.djmshare.R.id.login_tv_other_login_way);
        otherLoginLine01 = findViewById(com.dj.djmshare.R.id.login_rl_other_login_way_line01);
        otherLoginLine02 = findViewById(com.dj.djmshare.R.id.login_rl_other_login_way_line02);
        oldLoginLayout = findViewById(com.dj.djmshare.R.id.ll_old_login_layout);
        iotLoginEdit = findViewById(com.dj.djmshare.R.id.et_login_iot);
        iotScanButton = findViewById(com.dj.djmshare.R.id.btn_san_iot);
        iotLoginButton = findViewById(com.dj.djmshare.R.id.btn_login_iot);
        icpText = findViewById(com.dj.djmshare.R.id.login_tv_ICP_string);
        // 弹框文本
        employeeCodeExceptionSkipText = findViewById(com.dj.djmshare.R.id.login_employee_code_exception_tv_skip);
        employeeCodeExceptionSkipDetailText = findViewById(com.dj.djmshare.R.id.login_employee_code_exception_tv_skip_text_02);

        systemUpdateContentText = findViewById(com.dj.djmshare.R.id.login_system_update_tip_tv_content);
        systemUpdateSkipText = findViewById(com.dj.djmshare.R.id.login_system_update_tip_tv_skip);
        systemUpdateBindWechatText = findViewById(com.dj.djmshare.R.id.login_system_update_tip_tv_bind_wechat);
        systemUpdateBindWechatOnlyText = findViewById(com.dj.djmshare.R.id.login_system_update_tip_tv_bind_wechat_only);

        advertLayout = findViewById(com.dj.djmshare.R.id.login_wechat_include_advert);
        advertBgImage = findViewById(com.dj.djmshare.R.id.djm_login_wechat_pop_advert_iv_bg);
        advertSkipText = findViewById(com.dj.djmshare.R.id.djm_login_wechat_pop_advert_tv_skip);
        advertIcon = findViewById(com.dj.djmshare.R.id.login_wechat_iv_advert_icon);
        advertImage = findViewById(com.dj.djmshare.R.id.login_wechat_iv_advert_image);
        advertImageLayout = findViewById(com.dj.djmshare.R.id.login_wechat_rl_advert_image);

        // All advert views start hidden.
        advertLayout.setVisibility(View.GONE);
        advertBgImage.setVisibility(View.GONE);
        advertSkipText.setVisibility(View.GONE);
        advertIcon.setVisibility(View.GONE);
        advertImage.setVisibility(View.GONE);
        advertImageLayout.setVisibility(View.GONE);

        // An empty ICP string leaves the layout's own text in place.
        try {
            String icpAppString = getResources().getString(com.dj.djmshare.R.string.icp_app_string);
            if (!TextUtils.isEmpty(icpAppString)) {
                icpText.setText(icpAppString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored "1" hides the privacy overlay and starts Bugly immediately. Otherwise the
        // overlay shows, and Bugly waits for the agree button.
        String agreementFlag = PrefsHelper.getString2("agreement");
        String agreementLoginFlag = PrefsHelper.getString2("agreement_login");
        if ("1".equals(agreementFlag)) {
            privacyPolicyLayout.setVisibility(View.GONE);
            initBugly();
        } else {
            privacyPolicyLayout.setVisibility(View.VISIBLE);
        }
        agreeCheckBox.setChecked("1".equals(agreementLoginFlag));

        // Both response overlays start hidden. Only server replies make them visible.
        systemUpdateLayout.setVisibility(View.GONE);
        employeeCodeExceptionLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored before any request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 257 only fills the fields. 258 and 259 fill loginEdit and call loginByCode at once,
        // without repeating the agreement or network checks.
        if (requestCode == 257) {
            if (data != null) {
                String content = data.getStringExtra(codedContentKey); //拿到二维码里面存储的真正编号，将该值显示在编号框内
                loginEdit.setText(content); //二维码编号填充
                // Both fields are filled so the code appears whichever layout onResume made
                // visible.
                iotLoginEdit.setText(content); //二维码编号填充
            }
        } else if (requestCode == 258) {
            if (data != null) {
                String content = data.getStringExtra(codedContentKey); //拿到二维码里面存储的真正编号，将该值显示在编号框内
                loginEdit.setText(content); //二维码编号填充
                loginByCode();
            }
        } else if (requestCode == 259) {
            if (data != null) {
                String content = data.getStringExtra(codedContentKey); //拿到二维码里面存储的真正编号，将该值显示在编号框内
                loginEdit.setText(content); //二维码编号填充
                loginByCode();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume. DjmShare variants hide oldLoginLayout and choose between
        // three layouts: WeChat-first (Chinese locale with newLoginMode), classic code entry with
        // WeChat (Chinese locale), or code entry without WeChat (other locales). All other
        // variants show oldLoginLayout.
        if (BaseApplication.isDjmShare() || BaseApplication.isDjmShareH()) {
            oldLoginLayout.setVisibility(View.GONE);
            if (LanguageUtil.isChinese(this)) {
                if (newLoginMode) {
                    loginEdit.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                    scanIcon.setVisibility(View.GONE);
                    wechatLoginButton.setVisibility(View.GONE);
                    wechatLoginText.setVisibility(View.GONE);
                    wechatLoginNewButton.setVisibility(View.VISIBLE);
                    wechatLoginNewText.setVisibility(View.VISIBLE);
                    bottomScanImage.setVisibility(View.VISIBLE);
                    otherLoginWayText.setVisibility(View.VISIBLE);
                    otherLoginLine01.setVisibility(View.VISIBLE);
                    otherLoginLine02.setVisibility(View.VISIBLE);
                } else {
                    loginEdit.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                    scanIcon.setVisibility(View.VISIBLE);
                    wechatLoginButton.setVisibility(View.VISIBLE);
                    wechatLoginText.setVisibility(View.VISIBLE);
                    wechatLoginNewButton.setVisibility(View.GONE);
                    wechatLoginNewText.setVisibility(View.GONE);
                    bottomScanImage.setVisibility(View.GONE);
                    otherLoginWayText.setVisibility(View.GONE);
                    otherLoginLine01.setVisibility(View.GONE);
                    otherLoginLine02.setVisibility(View.GONE);
                }
            } else {
                loginEdit.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                scanButton.setVisibility(View.VISIBLE);
                scanIcon.setVisibility(View.VISIBLE);
                wechatLoginButton.setVisibility(View.GONE);
                wechatLoginText.setVisibility(View.GONE);
                wechatLoginNewButton.setVisibility(View.GONE);
                wechatLoginNewText.setVisibility(View.GONE);
                bottomScanImage.setVisibility(View.GONE);
                otherLoginWayText.setVisibility(View.GONE);
                otherLoginLine01.setVisibility(View.GONE);
                otherLoginLine02.setVisibility(View.GONE);
            }
        } else {
            oldLoginLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoginResult(boolean success, String message) {
        // Called by WXEntryActivity. On success, message holds the LoginDataNew JSON. On failure,
        // message is shown as the toast text, and an empty message falls back to the
        // authorization-failed text.
        if (success) {
            handleLoginDataNewResponse(message);
        } else {
            if (TextUtils.isEmpty(message)) {
                ToastUtils.showToast(this, getString(com.dj.djmshare.R.string.Applet_authorization_failed_please_try_again));
            } else {
                ToastUtils.showToast(this, message);
            }
        }
    }

}
