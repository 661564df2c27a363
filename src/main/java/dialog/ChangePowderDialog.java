/*
 * Shows a single static change-powder dialog and checks the entered password against a remote
 * verification service. show() inflates the layout, stores the dialog, input view and listener in
 * static fields, and wires the buttons; the verify button calls verifyPowder(), whose network
 * callback reads the shared listener. Because all state is static, only one dialog can be tracked
 * at a time: a second show() overwrites the first reference. dismiss() cancels the dialog and
 * clears the dialog and listener, so callbacks that arrive afterwards reach no listener.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ble.LoadingDialog;
import app.model.program.BaseResponse;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Holds no instance state; every field is static and is rebuilt by each show() call.
 */
public class ChangePowderDialog {

    private static Dialog dialog;
    private static EditText powderInput;
    private static RelativeLayout cancelLayout;
    private static View tipLine;
    private static ChangePowderListener listener;

    /**
     * Clears the listener together with the dialog, so a verification response that arrives after
     * cancellation is dropped silently.
     */
    public static void dismiss() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
            listener = null;
        }
    }

    /**
     * When isExpired is true, the expired tip text is used and the cancel layout and its line are
     * hidden. The caller must supply an Activity, because its string resources and finishing state
     * are both read here.
     */
    public static void show(final Activity activity, boolean isExpired, ChangePowderListener changePowderListener) {

        // This assignment replaces any listener left by an earlier show() that was never
        // dismissed.
        listener = changePowderListener;
        dialog = new Dialog(activity, R.style.MyNoBakgroundDialog);
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_s520_change_powder, null, false);
        TextView tipTv = (TextView) v.findViewById(R.id.tv_tips);
        tipTv.setText(activity.getString(isExpired ? R.string.expire_tips : R.string.to_expire_tips));
        powderInput = (EditText) v.findViewById(R.id.et_change_powder);
        cancelLayout = (RelativeLayout) v.findViewById(R.id.s520_total_time_tips_cancel);
        tipLine = v.findViewById(R.id.s520_total_time_tips_line);
        powderInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button btnCancel = (Button) v.findViewById(R.id.btn_change_powder_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before dismiss() nulls it; reversing the two steps would
                // lose the onCancel call.
                if (listener != null)
                    listener.onCancel();
                dismiss();
            }
        });
        Button btnVerify = (Button) v.findViewById(R.id.btn_change_powder_verify);
        if (isExpired) {
            cancelLayout.setVisibility(View.GONE);
            tipLine.setVisibility(View.GONE);
        }
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw text is passed on unchecked; verifyPowder() handles the empty case.
                if (powderInput != null)
                    verifyPowder(activity, powderInput.getText().toString());

            }
        });
        dialog.setContentView(v);
        // The dialog is shown only while the activity is not finishing. Otherwise the reference is
        // dropped, so a later dismiss() has nothing to cancel.
        if (!activity.isFinishing()) {
            dialog.show();
        } else
            dialog = null;
    }

    /**
     * 查询是否要换粉
     */
    private static void verifyPowder(final Activity activity, String powderStr) {
        // The loading indicator stays up until one of the two callbacks dismisses it.
        LoadingDialog.showLoadingWithMessage(activity, "正在验证");
        // The device id is read from the "device_id" preference key and sent with the password.
        final String deviceId = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = " + deviceId);
        // All three timeouts are 8000 ms, so a stalled request ends in onError instead of leaving
        // the loader open.
        OkHttpUtils
                .post()
                .url("https://api.example/Facility/ChangePowderVerification")
                .addParams("deviceid", deviceId)
                .addParams("password", TextUtils.isEmpty(powderStr) ? " " : powderStr)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        LoadingDialog.dismissLoading();

                        LogUtil.infoDetail("changePowder", "getDeviceValidtime--------onError============" + e.getMessage());
                        // Timeouts are detected by substring. For example, a
                        // SocketTimeoutException's toString() contains "TimeoutException" and
                        // shows the timeout toast, while any other failure shows the
                        // server-exception toast.
                        if (e.toString().contains("TimeoutException")) {
                            ToastUtils.showToast(activity, activity.getString(R.string.connection_timed_out));
                        } else
                            ToastUtils.showToast(activity, activity.getString(R.string.server_exception));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadingDialog.dismissLoading();
                        LogUtil.infoDetail("changePowder", "verify--------onResponse" + response + "=== " + deviceId);
                        try {
                            Gson gson = new Gson();
                            BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                            // On success only the listener is notified; this method does not
                            // dismiss the dialog, so the listener decides whether to close it.
                            if (baseResponse.isSuccess()) {
                                if (listener != null)
                                    listener.onVerified();
                            } else {
                                ToastUtils.showToast(activity, activity.getString(R.string.validation_failure));
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(activity, activity.getString(R.string.server_exception));
                        }
                    }
                });
    }

    /**
     * Callbacks for the two ways the dialog can finish: a passed verification or the cancel
     * button.
     */
    public interface ChangePowderListener {
        void onVerified();

        void onCancel();
    }

}
