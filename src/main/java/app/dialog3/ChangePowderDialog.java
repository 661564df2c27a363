/*
 * Shows a dialog that asks for a password before the powder can be changed, checks it with a
 * server and reports the outcome to a listener. show builds the view and keeps the dialog, the
 * listener and some views in static fields, so only the latest ones are held. The verify button
 * passes the typed text to verifyPowder, which posts it together with the stored device id. A
 * successful reply calls onConfirm, while a failure only shows a toast. dismiss clears both the
 * dialog and the listener.
 */
package app.dialog3;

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
import app.model.VerifyResult;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ChangePowderDialog {

    /**
     * Null whenever no dialog is held. dismiss checks it before cancelling.
     */
    private static Dialog dialog;
    private static ChangePowderListener listener;

    private static EditText powderInput;
    private static RelativeLayout cancelLayout;
    private static View dividerLine;

    /**
     * Cancels the held dialog and clears the listener, so a server reply that arrives later no
     * longer reaches it. When no dialog is held it does nothing, and the listener is left in place
     * as well.
     */
    public static void dismiss() {
        if (null != dialog) {
            dialog.cancel();
            dialog = null;
            listener = null;
        }
    }
    /**
     * expire selects the tip text. When it is true, the cancel row and its divider line are also
     * hidden.
     */
    public static void show(Activity activity, boolean expire, ChangePowderListener listener) {
        ChangePowderDialog.listener = listener;
        dialog = new Dialog(activity, R.style.MyNoBakgroundDialog);

        View mview = LayoutInflater.from(activity).inflate(
                R.layout.dialog_s520_change_powder,
                null, false);

        TextView textTips = mview.findViewById(R.id.tv_tips);
        textTips.setText(activity.getString(expire ? R.string.expire_tips : R.string.to_expire_tips));

        powderInput = mview.findViewById(R.id.et_change_powder);
        cancelLayout = mview.findViewById(R.id.s520_total_time_tips_cancel);
        dividerLine = mview.findViewById(R.id.s520_total_time_tips_line);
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

        //cancel
        Button btn_cancel = mview.findViewById(R.id.btn_change_powder_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChangePowderDialog.listener != null) {
                    // The listener is notified before dismiss because dismiss sets it to null.
                    ChangePowderDialog.listener.onCancel();
                }
                dismiss();
            }
        });

        //verify
        Button btn_verify = mview.findViewById(R.id.btn_change_powder_verify);
        if (expire) {
            cancelLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (powderInput != null) {
                    verifyPowder(activity, powderInput.getText().toString());
                }
            }
        });

        dialog.setContentView(mview);
        // A finishing activity cannot show a dialog, so the reference is dropped instead. The
        // listener stays stored in that case.
        if (!activity.isFinishing()) {
            dialog.show();
        } else {
            dialog = null;
        }
    }

    public interface ChangePowderListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Shows a loading indicator, then posts the device id saved in preferences and the typed
     * password. Read, write and connect timeouts are each 8 seconds, and both callbacks dismiss
     * the indicator first.
     */
    private static void verifyPowder(Activity activity, String password) {
        LoadingDialog.showLoadingWithMessage(activity, "");
        String deviceid = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = "+deviceid);
        // An empty password is sent as a single space rather than as an empty value.
        OkHttpUtils.post()
                .url("http://api.powder.example/Facility/ChangePowderVerification")
                .addParams("deviceid", deviceid)
                .addParams("password", TextUtils.isEmpty(password) ? " " : password)
                .build()
                .readTimeOut(8000L)
                .writeTimeOut(8000L)
                .connTimeOut(8000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingDialog.dismissLoading();
                        LogUtil.infoDetail("changePowder", "getDeviceValidtime--------onError============"+e.getMessage());
                        // A timeout is recognised only by the exception's text containing
                        // TimeoutException. Any other error gets the generic server message.
                        if (e.toString().contains("TimeoutException")){
                            ToastUtils.showToast(activity, activity.getString(R.string.connection_timed_out));
                        }else {
                            ToastUtils.showToast(activity, activity.getString(R.string.server_exception));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadingDialog.dismissLoading();
                        LogUtil.infoDetail("changePowder", "verify--------onResponse" + response+"=== "+deviceid);
                        try {
                              VerifyResult iot_device_result = new Gson().fromJson(response, VerifyResult.class);
                            if (iot_device_result.isSuccess()) {
                                // listener here is the static field, so a dismiss that happens
                                // before the reply arrives suppresses onConfirm. This code does
                                // not close the dialog on success.
                                if (listener != null){
                                    listener.onConfirm();
                                }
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
}
