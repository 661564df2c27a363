/*
 * Runs the renewal screen for the device id stored in preferences. Confirming renewal requests a
 * payment link, keeps the returned order number in orderNumber, sets payResult and opens the link
 * in an external viewer. When the user comes back, onRestart sees payResult, redraws the period
 * fields from preferences and checks the order's payment status. A paid order triggers
 * fetchDeviceValidity, which writes the server's validity fields into preferences and then calls
 * refreshRenewInfo to redraw them. The standard and record rows open the two sibling screens.
 */
package com.dj.djmshare.ui.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DateFormatUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.setting.bean.DeviceBuyQRData;
import com.dj.djmshare.ui.setting.bean.DeviceValidtimeData;
import com.dj.djmshare.ui.setting.bean.PayStatusData;
import com.dj.djmshare.ui.setting.bean.RenewPayTipsDialog;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 续费
 *
 */
public class DjmRenewActivity extends BaseDjmActivity {
    // 退出续费
    private TextView tvExitOrder;
    // 续费标准
    private RelativeLayout rlStandard;
    // 续费记录
    private RelativeLayout rlRecord;
    // 剩余时间
    private TextView tvRemainingPeriod;
    // 有效期至
    private TextView tvValidity;
    // 确认续费
    private RelativeLayout rlConfirmRenewal;

    // 续费订单号
    private String orderNumber = "";
    // 是否已离开本界面去支付
    private boolean payResult = false;

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_renew;
    }

    @Override
    protected void onDestroy() {
        // checkPayStatus treats a null order number like an empty one and returns at once, so
        // clearing it here stops any later status check.
        orderNumber = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // payResult is true only after a payment link was opened, so returning from other screens
        // does not poll. It is cleared first, so a second restart without a new link does nothing.
        if (payResult) {
            payResult = false;
            // Shows the cached values at once. If checkPayStatus later finds the order paid,
            // fetchDeviceValidity redraws them again with fresh data.
            refreshRenewInfo();
            checkPayStatus();
        }
    }

    @Override
    protected void onResume() {
        // Nothing is loaded here. In this class the period fields are filled only from onRestart
        // or after a validity fetch.
        super.onResume();
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        // Status bar styling is applied after the base class has set up the window.
        StatusBarHelper.apply(this);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void initData() {
        // The listeners below dereference the view fields, so those fields must already be
        // assigned by initViews.
        super.initData();
        // 退出续费
        tvExitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing payResult before leaving keeps a pending flag from starting a payment
                // check on some later restart.
                payResult = false;
                finish();
            }
        });
        // 续费标准
        rlStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset so that coming back from the standard screen does not run a payment check.
                payResult = false;
                Intent intent = new Intent(DjmRenewActivity.this, DjmRenewStandardActivity.class);
                startActivity(intent);
            }
        });
        // 续费记录
        rlRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset so that coming back from the record screen does not run a payment check.
                payResult = false;
                Intent intent = new Intent(DjmRenewActivity.this, DjmRenewRecordActivity.class);
                startActivity(intent);
            }
        });
        // 确认续费
        rlConfirmRenewal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored device id, no request is made and only a toast is shown.
                if (TextUtils.isEmpty(PrefsHelper.getString2("device_id"))) {
                    ToastUtils.showToast(DjmRenewActivity.this, getString(R.string.The_instrument_is_not_connected));
                } else {
                    requestRenewLink();
                }
                // The button is disabled for 3000 ms in both branches, so taps within three
                // seconds cannot start duplicate link requests.
                rlConfirmRenewal.setClickable(false);
                // A Handler created without arguments uses the current thread's looper, which is
                // the main thread inside onClick.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        rlConfirmRenewal.setClickable(true);
                    }
                }, 3000);
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        tvExitOrder = findViewById(R.id.djm_renew_tv_exit_order);
        rlStandard = findViewById(R.id.djm_renew_rl_standard);
        rlRecord = findViewById(R.id.djm_renew_rl_record);
        tvRemainingPeriod = findViewById(R.id.djm_renew_tv_remaining_period);
        tvValidity = findViewById(R.id.djm_renew_tv_validity);
        rlConfirmRenewal = findViewById(R.id.djm_renew_rl_confirm_renewal);
    }

    /**
     * 请求续费链接
     */
    private void requestRenewLink() {
        // Sends a GET request with the device id and 20 s connect, read and write timeouts. The
        // callbacks report back on the UI flow used by the toasts and startActivity below.
        OkHttpUtils.get().url("http://service.example/Facility/newGetDeviceBuyQR").addParams("deviceid", PrefsHelper.getString2("device_id")).build().readTimeOut(20000).writeTimeOut(20000).connTimeOut(20000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception exception, int i) {
                LogUtil.infoDetail("TAG", "getDeviceBuyQR-----onError------" + exception);
                // Timeouts are detected by a substring of the exception's string form. Every other
                // failure shows the generic server toast.
                if (exception.toString().contains("TimeoutException")) {
                    ToastUtils.showToast(DjmRenewActivity.this, getString(R.string.connection_timed_out));
                } else {
                    ToastUtils.showToast(DjmRenewActivity.this, getString(R.string.server_exception));
                }
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtil.infoDetail("TAG", "getDeviceBuyQR-----onResponse------" + s);
                try {
                    com.google.gson.Gson gson = new Gson();
                    DeviceBuyQRData qrData = gson.fromJson(s, DeviceBuyQRData.class);
                    // A successful reply with null data does nothing: there is no toast, and
                    // payResult and orderNumber stay unchanged.
                    if (qrData.isSuccess()) {
                        if (qrData.getData() != null) {
                            String payUrl = qrData.getData().getURL();
                            // The order number is kept for checkPayStatus, which runs after the
                            // user returns from paying.
                            orderNumber = qrData.getData().getOrdernumber();
                            // Set before launching the viewer so that onRestart knows to check
                            // payment when the user returns.
                            payResult = true;
                            Uri uri = Uri.parse(payUrl);
                            // ACTION_VIEW hands the URL to whatever app handles it. If none does,
                            // startActivity throws, the catch below swallows the exception, and
                            // payResult is already true.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToast(DjmRenewActivity.this, getString(R.string.Failed_to_get_renewal_link));
                    }
                } catch (Exception e) {
                    // Malformed JSON, or a null qrData from an empty body, ends here without any
                    // message to the user.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取设备有效期
     */
    private void fetchDeviceValidity() {
        LogUtil.infoDetail("TAG", "cupID-------    " + PrefsHelper.getString2("device_id"));
        // Asks for the validity record of the stored device id, using the same 20 s timeouts.
        OkHttpUtils.get().url("http://service.example/Facility/getDeviceValidtime").addParams("deviceCode", PrefsHelper.getString2("device_id")).build().readTimeOut(20000).writeTimeOut(20000).connTimeOut(20000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception exception, int i) {
                LogUtil.infoDetail("TAG", "getDeviceValidtime-----onError------" + exception);
                if (exception.toString().contains("TimeoutException")) {
                    ToastUtils.showToast(DjmRenewActivity.this, getString(R.string.connection_timed_out));
                } else {
                    ToastUtils.showToast(DjmRenewActivity.this, getString(R.string.server_exception));
                }
                // On failure the screen is still redrawn from whatever values preferences already
                // hold.
                refreshRenewInfo();
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtil.infoDetail("TAG", "getDeviceValidtime-----onResponse------" + s);
                try {
                    com.google.gson.Gson gson = new Gson();
                    DeviceValidtimeData validtimeData = gson.fromJson(s, DeviceValidtimeData.class);
                    if (validtimeData.isSuccess()) {
                        if (validtimeData.getData() != null) {
                            // All six values are stored as strings. refreshRenewInfo reads
                            // renew_tiems, system_time, renew_count and pay_time; is_renew and
                            // device_shop_name are not read in this class.
                            PrefsHelper.putString("renew_tiems", validtimeData.getData().getValid());
                            PrefsHelper.putString("is_renew", validtimeData.getData().getSalestauts());
                            PrefsHelper.putString("renew_count", validtimeData.getData().getResiduenum());
                            PrefsHelper.putString("device_shop_name", validtimeData.getData().getShopname());
                            PrefsHelper.putString("pay_time", validtimeData.getData().getPaytime());
                            PrefsHelper.putString("system_time", validtimeData.getData().getSystemtime());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the screen always reflects preferences
                // after a fetch.
                refreshRenewInfo();
            }
        });
    }

    /**
     * 检查支付状态
     */
    private void checkPayStatus() {
        // Nothing to check when no link was obtained, or after onDestroy cleared the order.
        if (TextUtils.isEmpty(orderNumber)) {
            return;
        }
        LogUtil.infoDetail("TAG", "getPayStatus-----orderNumber------" + orderNumber);
        // Queries the status of the single order kept from the last link request.
        OkHttpUtils.get().url("http://service.example/Facility/getPayStatus").addParams("orderNumber", orderNumber).build().readTimeOut(20000).writeTimeOut(20000).connTimeOut(20000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception exception, int i) {
                LogUtil.infoDetail("TAG", "getPayStatus-----onError------" + exception);
                if (exception.toString().contains("TimeoutException")) {
                    ToastUtils.showToast(DjmRenewActivity.this, getString(R.string.connection_timed_out));
                } else {
                    ToastUtils.showToast(DjmRenewActivity.this, getString(R.string.server_exception));
                }
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtil.infoDetail("TAG", "getPayStatus-----onResponse------" + s);
                try {
                    com.google.gson.Gson gson = new Gson();
                    PayStatusData payStatusData = gson.fromJson(s, PayStatusData.class);
                    if (payStatusData.isSuccess()) {
                        // Only the value "1" (compared ignoring case) counts as paid. Any other
                        // value, such as an unpaid order, produces no message.
                        if ("1".equalsIgnoreCase(payStatusData.getData())) {
                            // The fetch is asynchronous, so the dialog appears before the new
                            // validity data arrives and redraws the fields.
                            fetchDeviceValidity();
                            new RenewPayTipsDialog.Builder(DjmRenewActivity.this).create().show();
                        }
                    } else {
                        ToastUtils.showToast(DjmRenewActivity.this, getString(R.string.Failed_to_get_renewal_result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新续费信息
     */
    private void refreshRenewInfo() {
        // 有效期至
        String renewTimes = PrefsHelper.getString2("renew_tiems");
        // 系统时间
        String systemTimes = PrefsHelper.getString2("system_time");
        // 续费次数
        String renewCount = PrefsHelper.getString2("renew_count");
        // 支付时间
        String payTime = PrefsHelper.getString2("pay_time");
        // A value missing from preferences stays 0, which the checks below treat as unknown.
        long longRenewTimes = 0;
        long longSystime = 0;
        int countSecond = 0;
        long longPaytime = 0;
        if (!TextUtils.isEmpty(renewTimes)) {
            longRenewTimes = Long.parseLong(renewTimes);
        }
        if (!TextUtils.isEmpty(systemTimes)) {
            longSystime = Long.parseLong(systemTimes);
        }
        if (!TextUtils.isEmpty(renewCount)) {
            countSecond = Integer.parseInt(renewCount);
        }
        if (!TextUtils.isEmpty(payTime)) {
            longPaytime = Long.parseLong(payTime);
        }
        // Expiry minus the server's saved system time, in milliseconds, divided by 86400000 ms per
        // day. Integer division truncates. For example, 1,000,000,000 − 800,000,000 = 200,000,000
        // gives 2 days.
        long remainingTime = (longRenewTimes - longSystime) / 86400000;
        String remainingTimeString = "";
        // Zero or negative values show no day text. This includes anything under one full day, or
        // expiry at or before the saved system time.
        if (remainingTime <= 0) {
            remainingTimeString = "";
        } else {
            remainingTimeString = String.valueOf(remainingTime) + " " + getResources().getString(R.string.renew_unit_day);
        }
        String validityCountString = "";
        // A remaining-use count is shown only when it is positive.
        if (countSecond > 0) {
            validityCountString = String.valueOf(countSecond) + " " + getString(R.string.count);
        } else {
            validityCountString = "";
        }
        // 剩余时间
        if (TextUtils.isEmpty(remainingTimeString) && TextUtils.isEmpty(validityCountString)) {
            // Neither days nor uses available, so the "not obtained" text is shown.
            tvRemainingPeriod.setText(R.string.Did_not_get);
        } else {
            // The two parts are joined by a space. When one part is empty, the text keeps a
            // leading or trailing space.
            tvRemainingPeriod.setText(remainingTimeString + " " + validityCountString);
        }
        // 有效期至
        if (longPaytime <= 0 || longRenewTimes <= 0) {
            // Pay time only gates the display. Both it and the expiry must be positive, or the
            // "not obtained" text is shown.
            tvValidity.setText(R.string.Did_not_get);
        } else {
            // Only the expiry timestamp is formatted for display.
            String validity = DateFormatUtils.formatDate(longRenewTimes);
            tvValidity.setText(validity);
        }
    }

}
