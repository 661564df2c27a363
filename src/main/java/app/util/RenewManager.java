/*
 * Checks a device's rental validity and then its verification settings before handing control back
 * through OnVerifiedListener. startVerify checks connectivity, shows a loading dialog and calls
 * fetchValidTime; that request stores validity fields in PrefsHelper and calls checkRenewStatus,
 * which reads them back, may show a renewal dialog, and otherwise proceeds to verifyDevice.
 * verifyDevice stores three validation flags and calls the listener, so setListener must run
 * before a verification can succeed. Every step casts the context to Activity, and several failure
 * paths finish that activity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dj.djmshare.R;
import com.dj.djmshare.app.bean.DeviceCodeVerifyResult;
import com.dj.djmshare.app.bean.DeviceValidtimeData2;
import app.ble.LoadingDialog;
import app.dialog.RenewTipsDialog;
import com.dj.djmshare.ui.setting.activity.DjmRenewActivity;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * @title: 机器验证
 * @describe:  查询设备有效期并给出续费提示，之后查询验证步骤
 */

public class RenewManager {

    /**
     * Created lazily by getInstance and shared by all callers, so the listener below is a single
     * slot that a later setListener replaces.
     */
    private static RenewManager instance;
    private OnVerifiedListener listener;

    public interface OnVerifiedListener {
        void onVerified(Context context);
    }

    // 双重检查的单例
    public static RenewManager getInstance() {
        if (instance == null) {
            synchronized (RenewManager.class) {
                if (instance == null) {
                    instance = new RenewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Parses four strings saved by fetchValidTime, treating null or empty as 0; a non-numeric
     * value throws NumberFormatException, which reaches the catch in fetchValidTime's response
     * handler and only closes the loading dialog.
     */
    private void checkRenewStatus(Context context) {

        String renew_tiems = PrefsHelper.getString2("renew_tiems");
        String is_renew = PrefsHelper.getString2("is_renew");
        String system_time = PrefsHelper.getString2("system_time");
        String renew_count = PrefsHelper.getString2("renew_count");

        long valid = 0;
        if (!TextUtils.isEmpty(renew_tiems)) {
            valid = Long.parseLong(renew_tiems);
        }
        int is_valid = 0;
        if (!TextUtils.isEmpty(is_renew)) {
            is_valid = Integer.parseInt(is_renew);
        }
        long systemtime = 0;
        if (!TextUtils.isEmpty(system_time)) {
            systemtime = Long.parseLong(system_time);
        }
        int residuenum = 0;
        if (!TextUtils.isEmpty(renew_count)) {
            residuenum = Integer.parseInt(renew_count);
        }

        // Only is_renew equal to 1 gets the expiry checks; any other value, including the default
        // 0, goes straight to verifyDevice.
        if (is_valid == 1) {
            // Rounds the remaining milliseconds up to whole days: 36 hours is 129,600,000 ms,
            // which leaves a remainder after dividing by 86,400,000, giving 1 + 1 = 2 days; a zero
            // or negative gap stays 0.
            long l = valid - systemtime;
            long restDays = 0;
            if (l > 0) {
                if (l % (24 * 60 * 60 * 1000) > 0) {
                    restDays = l / (24 * 60 * 60 * 1000) + 1;
                } else {
                    restDays = l / (24 * 60 * 60 * 1000);
                }
            }
            // Expired period: with no remaining count the user can only renew or dismiss, with 1
            // to 5 left a count reminder is shown, and with more than 5 verification continues
            // without a dialog.
            if (restDays <= 0) {
                if (residuenum <= 0) {

                    RenewTipsDialog.Builder builder = new RenewTipsDialog.Builder((Activity) context);

                    RenewTipsDialog dialog = builder.create();

                    builder.contentText.setText(context.getResources().getText(R.string.permission_has_expired_please_renew_after_use));

                    // Dismissing here does not call verifyDevice, so the flow stops and the
                    // listener is never reached.
                    builder.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Opens DjmRenewActivity and finishes the current activity; the same renew
                    // handler appears in all three dialogs.
                    builder.renewalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(context,
                                    DjmRenewActivity.class);
                            //弹出重新开通页面
                            context.startActivity(it);
                            dialog.dismiss();

                            ((Activity) context).finish();

                        }
                    });

                    // The loading dialog from startVerify is closed here, since this branch makes
                    // no further request that would close it.
                    LoadingDialog.dismissLoading();

                    dialog.show();

                } else if (residuenum > 0 && residuenum <= 5) {
                    //弹出框提醒剩余次数

                    RenewTipsDialog.Builder builder = new RenewTipsDialog.Builder((Activity) context);
                    RenewTipsDialog dialog = builder.create();

                    // Joins renew_tips_remaining_text_02, the count and
                    // renew_tips_remaining_text_04 with single spaces, so residuenum 3 puts " 3 "
                    // between the two texts.
                    StringBuilder remainingTimes = new StringBuilder();
                    remainingTimes.append(context.getResources().getText(R.string.renew_tips_remaining_text_02)).append(" ");
                    remainingTimes.append(residuenum).append(" ");
                    remainingTimes.append(context.getResources().getText(R.string.renew_tips_remaining_text_04));
                    builder.contentText.setText(remainingTimes);

                    builder.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // This reminder does not block: dismissing it carries on to
                            // verifyDevice.
                            verifyDevice(context);
                        }
                    });

                    builder.renewalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(context,
                                    DjmRenewActivity.class);
                            //弹出重新开通页面
                            context.startActivity(it);
                            dialog.dismiss();

                            ((Activity) context).finish();

                        }
                    });

                    dialog.show();
                    LoadingDialog.dismissLoading();
                } else {
                    verifyDevice(context);

                }

            } else if (0 < restDays && restDays <= 7) {
                //弹出框提醒这台机器还剩下几天

                if (residuenum > 5) {
                    // With 1 to 7 days left, a remaining count above 5 suppresses the day reminder
                    // and verification proceeds directly.
                    verifyDevice(context);
                } else {
                    RenewTipsDialog.Builder builder = new RenewTipsDialog.Builder((Activity) context);

                    RenewTipsDialog dialog = builder.create();

                    StringBuilder remainingTimes = new StringBuilder();
                    // Same layout as the count reminder but with the day count between texts 01
                    // and 03; with 36 hours left it shows 2.
                    remainingTimes.append(context.getResources().getText(R.string.renew_tips_remaining_text_01)).append(" ");
                    remainingTimes.append(restDays).append(" ");
                    remainingTimes.append(context.getResources().getText(R.string.renew_tips_remaining_text_03));

                    builder.contentText.setText(remainingTimes);

                    builder.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            verifyDevice(context);
                        }
                    });

                    builder.renewalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(context,
                                    DjmRenewActivity.class);
                            //弹出重新开通页面
                            context.startActivity(it);
                            dialog.dismiss();

                            ((Activity) context).finish();

                        }
                    });
                    dialog.show();
                    LoadingDialog.dismissLoading();

                }
            } else {
                // More than seven days left needs no reminder.
                verifyDevice(context);
            }
        } else {
            //不是租定设备，直接查询验证步骤
            LogUtil.infoDetail("用户信息 ========== ", "不是租定设备:查询验证步骤");
            verifyDevice(context);
        }
    }

    //查询验证步骤
    private void verifyDevice(Context context) {
        // Shows its own loading message, closed on either network callback before the body is
        // examined.
        LoadingDialog.showLoadingWithMessage((Activity) context, "正在验证");
        // Sends the device_id preference as deviceCode with 20-second read, write and connect
        // timeouts; a network error only closes the loading dialog, with no toast and no callback.
        OkHttpUtils.get().url("http://api.example/record/queryVerifyByDeviceCode")
                .addParams("deviceCode", PrefsHelper.getString2("device_id"))
                .build()
                .readTimeOut(20000L)
                .writeTimeOut(20000L)
                .connTimeOut(20000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        LoadingDialog.dismissLoading();
                        LogUtil.infoDetail("用户信息 ----------", "查询验证步骤:" + response);
                        try {
                            Gson gson = new Gson();
                            DeviceCodeVerifyResult queryVerifyAccountMsg = gson.fromJson(response, DeviceCodeVerifyResult.class);
                            LogUtil.infoDetail("test", "queryVerifyByDeviceCodeMsg-------------------" + queryVerifyAccountMsg.toString());

                            // Success with data saves the three validation strings and then calls
                            // the listener; success with null data ends without a callback, and a
                            // failure shows a toast and finishes the activity.
                            if (queryVerifyAccountMsg.isSuccess()) {
                                if (queryVerifyAccountMsg.getData() != null) {
                                    String employeevalidation = queryVerifyAccountMsg.getData().getEmployeevalidation();
                                    String consumablevalidation = queryVerifyAccountMsg.getData().getConsumablevalidation();
                                    String ordervalidation = queryVerifyAccountMsg.getData().getOrdervalidation();
                                    PrefsHelper.putString("employeevalidation", employeevalidation);
                                    PrefsHelper.putString("consumablevalidation", consumablevalidation);
                                    PrefsHelper.putString("ordervalidation", ordervalidation);

                                    listener.onVerified(context);
                                }
                            } else {
                                ToastUtils.showToast(context, "服务器异常");
                                ((Activity) context).finish();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //查询设备的有效期
    public void fetchValidTime(Context context) {
        // Public, so it can run without startVerify, but then no network check is made and no
        // loading dialog is shown before the request.
        LogUtil.infoDetail("test", "-----deviceCode----" + PrefsHelper.getString2("device_id"));
        OkHttpUtils.get().url("http://api.example/Facility/getDeviceValidtime")
                .addParams("deviceCode", PrefsHelper.getString2("device_id"))
                .build()
                .readTimeOut(20000L)
                .writeTimeOut(20000L)
                .connTimeOut(20000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.infoDetail("test", "onError。。。。。。");
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        LogUtil.info(" getDeviceValidtime -------------------" + "查询是否是租定设备----------------------" + " " + response);
                        try {
                            Gson gson = new Gson();
                            DeviceValidtimeData2 deviceValidtimeData = gson.fromJson(response, DeviceValidtimeData2.class);
                            // A failure response shows a toast, finishes the activity and closes
                            // the loading dialog; a parse error, or any exception thrown further
                            // down in checkRenewStatus, is printed and also closes it.
                            if (deviceValidtimeData.isSuccess()) {
                                if (deviceValidtimeData.getData() != null) {

                                    // All six fields are saved as strings before checkRenewStatus
                                    // runs, because that method reads its inputs from PrefsHelper
                                    // rather than from this response.
                                    PrefsHelper.putString("renew_tiems", deviceValidtimeData.getData().getValid());
                                    PrefsHelper.putString("is_renew", deviceValidtimeData.getData().getSalestauts());
                                    PrefsHelper.putString("renew_count", deviceValidtimeData.getData().getResiduenum());
                                    PrefsHelper.putString("device_shop_name", deviceValidtimeData.getData().getShopname());
                                    PrefsHelper.putString("pay_time", deviceValidtimeData.getData().getPaytime());
                                    PrefsHelper.putString("system_time", deviceValidtimeData.getData().getSystemtime());

                                    checkRenewStatus(context);
                                }
                            } else {
                                ToastUtils.showToast(context, "服务器异常");

                                ((Activity) context).finish();
                                LoadingDialog.dismissLoading();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            LoadingDialog.dismissLoading();
                        }
                    }
                });
    }

    public void startVerify(Context context) {
        // Without a network only the toast is shown: no loading dialog, no request, no callback.
        if (!NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
            ToastUtils.showToast(context,
                    context.getString(R.string.No_network_connection_please_check));
            return;
        }
        // This loading dialog stays up until a branch of fetchValidTime or checkRenewStatus
        // dismisses it.
        LoadingDialog.showLoadingWithMessage((Activity) context, "正在验证");
        fetchValidTime(context);
    }

    /**
     * Replaces the single listener on the shared instance; call it before startVerify so a
     * successful verification has somewhere to report.
     */
    public void setListener(OnVerifiedListener listener) {
        this.listener = listener;
    }
}
