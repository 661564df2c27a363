/*
 * Sends an employee, order and consumable check for this device to a remote verification endpoint
 * and records the outcome. One shared instance holds two input fields, three mode flags and the
 * values last sent. verify reads and validates those, posts them as JSON, and on a successful
 * reply sets DeviceConfig.verificationPassed, saves order and consumable details through
 * PrefsHelper and then notifies the registered DismissListener. verify and both setters
 * dereference the EditText fields, so those fields must hold views by then. The listener should be
 * registered before a reply can arrive.
 */
package app.util;

import android.content.Context;
import android.widget.EditText;

import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.app.bean.MachineLogin;
import com.dj.djmshare.app.bean.MobileVerificationConsumableResult;
import com.dj.djmshare.app.bean.MobileVerificationDetailResult;
import com.dj.djmshare.app.bean.MobileVerificationResult;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.core.DeviceConfig;
import okhttp3.Call;
import okhttp3.MediaType;

public class PhoneVerifier {

    /**
     * Called once after a successful verification has saved its data; it stays null until
     * setOnDissmissListener is called.
     */
    private DismissListener dismissListener;
    private static PhoneVerifier instance;

    private PhoneVerifier() {
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static PhoneVerifier getInstance() {
        if (instance == null) {
            synchronized (PhoneVerifier.class) {
                if (instance == null) {
                    instance = new PhoneVerifier();
                }
            }
        }

        return instance;
    }

    private EditText orderNoEdit;
    private EditText consumableNoEdit;

    /**
     * A mode of "0" turns the matching check off, and verify then sends "-1" in its place. Any
     * other value, null included, means the value is read, and for order and consumable it must be
     * non-empty. The three value fields keep what was last sent.
     */
    String employeeNumber, verification, consumableNumber, employeeMode, orderMode, consumableMode;

    public void setOrderNumber(String orderNumber){
        // Fills the order field, so the next verify sends this number unless orderMode is "0".
        orderNoEdit.setText(orderNumber);
    }

    public void setConsumableNumber(String consumableNumberString){
        consumableNoEdit.setText(consumableNumberString);
    }

    public void verify(final Context context) {
        LogUtil.infoDetail("test", "---------verity---verity-");
        final String deviceid = PrefsHelper.getString2("device_id");
        // A null or empty device id makes verify return without any message or request.
        if (deviceid != null) {
            if (!"".equals(deviceid)) {
                LogUtil.infoDetail("test", "deviceid---------------------" + deviceid);
                if ("0".equalsIgnoreCase(employeeMode)) {
                    employeeNumber = "-1";
                } else {
                    // The employee number comes from the stored operator id rather than from a
                    // field, and it is not checked for emptiness.
                    employeeNumber = PrefsHelper.getString2("opid");
                }
                if ("0".equalsIgnoreCase(orderMode)) {
                    verification = "-1";
                } else {
                    verification = orderNoEdit.getText().toString();
                    // An empty order number stops here with a toast before any request, so the
                    // consumable check below is never reached.
                    if ("".equals(verification)) {
                        ToastUtils.showToast(context, "订单号不能为空");
                        LogUtil.infoDetail("test", "-----------订单号不能为空----------");
                        return;
                    }
                }
                if ("0".equalsIgnoreCase(consumableMode)) {
                    consumableNumber = "-1";
                } else {
                    consumableNumber = consumableNoEdit.getText().toString();
                    if ("".equals(consumableNumber)) {
                        ToastUtils.showToast(context, "耗材号不能为空");
                        LogUtil.infoDetail("test", "-----------耗材号不能为空----------");
                        return;
                    }
                }

                String url = "https://api.device.example/Facility/newPhoneVerification";
                LogUtil.infoDetail("test", "---------url-----" + url);
                LogUtil.infoDetail("test", "---------employeeNumber-----" + employeeNumber);
                LogUtil.infoDetail("test", "---------verification-----" + verification);
                LogUtil.infoDetail("test", "---------consumableNumber-----" + consumableNumber);
                LogUtil.infoDetail("test", "---------deviceid-----" + deviceid);
                LogUtil.infoDetail("test", "---------language-----" + "0" + "");
                //以json方式提交数据到接口上
                String djmShareBtnString = BaseApplication.isDjmShare()?"1":"0";
                // Posts the JSON body with 20-second read, write and connect timeouts. The result
                // arrives later through the callback, so verify itself returns before any reply.
                OkHttpUtils
                        .postString()
                        .url(url)
                        .mediaType(MediaType.parse("application/json;charset=utf-8"))
                        .content(new Gson().toJson(new MachineLogin(employeeNumber, verification, consumableNumber, deviceid, "0",djmShareBtnString)))
                        .build()
                        .readTimeOut(20 * 1000)
                        .writeTimeOut(20 * 1000)
                        .connTimeOut(20 * 1000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // Network failures are only logged: no toast appears and the
                                // listener is not called.
                                LogUtil.infoDetail("test", "onError------------------" + e);
                                if ("java.net.SocketException".equals(e.toString())) {
                                }
                            }

                            @Override
                            public void onResponse(String response, int i) {
                                LogUtil.infoDetail("test", "verify---result------------------" + response);
                                try {
                                    // Any exception while parsing or handling the reply, such as a
                                    // body of a different JSON shape or a missing data object, is
                                    // caught at the end and only printed. In that case neither the
                                    // toast nor the listener runs.
                                    MobileVerificationResult loginData = new Gson().fromJson(response, MobileVerificationResult.class);
                                    if (loginData.isSuccess()) {
                                        //employeeMap: 员工信息
                                        //orderMap:  订单信息
                                        //consumableMap: 耗材信息
                                        DeviceConfig.verificationPassed = true;

                                        //员工信息
                                        loginData.getData().getEmployeeMap();

                                        //订单信息
                                        if (loginData.getData().getOrderMap() != null) {
                                            LogUtil.infoDetail("用户信息", "客户id:" + loginData.getData().getOrderMap().getClientid());

                                            // Remaining time and order number are stored as
                                            // strings for later reads through PrefsHelper.
                                            PrefsHelper.putString("remaining_time", loginData.getData().getOrderMap().getRemaintime());//订单剩余时间
                                            PrefsHelper.putString("verification", loginData.getData().getOrderMap().getVerification()); //订单号

                                        } else {
                                            try {
                                                // Without order data, the remaining time is fetched
                                                // through DeviceConfig instead. A failure there is
                                                // printed and stops neither the consumable step nor
                                                // the listener.
                                                DeviceConfig.loadRemainingTime(context.getApplicationContext());//订单信息为空，查询时间
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }


                                        //耗材信息
                                        if (loginData.getData().getConsumableMap() != null) {
                                            PrefsHelper.putString("consumable_number", loginData.getData().getConsumableMap().getConsumablenumber()); //耗材号
                                            try {
                                                // The same response text is parsed again into two
                                                // other result classes, each exposing one more
                                                // consumable field. Each parse has its own try, so
                                                // one failing leaves the other and the listener
                                                // unaffected.
                                                MobileVerificationConsumableResult loginData1 = new Gson().fromJson(response, MobileVerificationConsumableResult.class);
                                                if (loginData1.getData().getConsumableMap() != null) {
                                                    PrefsHelper.putString("consumable_number_code", loginData1.getData().getConsumableMap().getConsumabletypeNum());//耗材号编码
                                                }
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }

                                            try {
                                                MobileVerificationDetailResult loginData2 = new Gson().fromJson(response, MobileVerificationDetailResult.class);
                                                if (loginData2.getData().getConsumableMap() != null) {
                                                    PrefsHelper.putString("consumable_number_handle", loginData2.getData().getConsumableMap().getConHandleTypeCode());//耗材号处理状态码
                                                }
                                            } catch (Exception exception) {
                                                // A failed handle-code parse stores an empty string,
                                                // so a code from an earlier verification is not left
                                                // behind.
                                                PrefsHelper.putString("consumable_number_handle", "");
                                                exception.printStackTrace();
                                            }
                                        }

                                        // Runs only on success, after all preference writes have
                                        // been issued.
                                        if (dismissListener != null){
                                            dismissListener.onDismiss();
                                        }

                                    } else {
                                        // On a rejected verification the server's messages text is
                                        // shown and verificationPassed is left unchanged.
                                        ToastUtils.showToast(context, loginData.getMessages());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        }
    }

    public void setOnDissmissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
