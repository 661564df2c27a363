/*
 * Sends customer create, customer update and photo upload requests to a backend and reports each
 * outcome to the CustomerView passed to the constructor. Each method builds its request, starts it
 * through OkHttpUtils or HttpRequests with a StringCallback, and returns before any response
 * arrives. When the response comes, GsonUtil parses the JSON into a response bean. A parsed
 * success goes to a result method with the bean's data, a parsed server-side failure goes to a
 * message method, and transport or parse failures go to the result method with a negative status
 * code.
 */
package app.customer;

import android.text.TextUtils;

import app.customer2.CustomerView;
import app.net.HttpRequests;
import app.util.GsonUtil;
import app.util.LogUtil;

import com.dj.djmshare.ui.choose.bean.NewCuntomerRequest;
import com.dj.djmshare.ui.choose.bean.NewCuntomerResponse;
import com.dj.djmshare.ui.choose.bean.UploadUserImageResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Callback status codes are -1 success, -2 SocketTimeoutException, -3 any other request error, -4
 * response parsed to null, and -5 exception while parsing or handling the response.
 */
public class CustomerPresenter {

    /**
     * Receives every outcome from all three requests. Each handler checks it for null first, so a
     * presenter built with null still sends its requests but reports nothing back.
     */
    private CustomerView callback;

    public CustomerPresenter(CustomerView callback) {
        this.callback = callback;
    }
    
    /**
     * customerRequest must be non-null, because its getters are called without a guard. The name
     * is sent exactly as returned, even if null. An empty or null gender, phone or image is sent
     * as "", and an empty or null birthday as "0". For example, a birthday of "" makes
     * TextUtils.isEmpty return true, so the "birthday" parameter becomes "0". The result arrives
     * later through onCustomerDetail or onMessage.
     */
    public void addCustomer(final String opid, final NewCuntomerRequest customerRequest){
        // The logged values repeat the same empty-value substitutions that the parameters use
        // below, so the log matches what is sent.
        LogUtil.info("========== Add");

        LogUtil.info("========== opid = " + opid);
        LogUtil.info("========== name = " + customerRequest.getClientname());
        LogUtil.info("========== gender = " + (TextUtils.isEmpty(customerRequest.getGender()) ? "" : customerRequest.getGender()));
        LogUtil.info("========== phone = " + (TextUtils.isEmpty(customerRequest.getPhone()) ? "" : customerRequest.getPhone()));
        LogUtil.info("========== headerimg = " + (TextUtils.isEmpty(customerRequest.getClientImg()) ? "" : customerRequest.getClientImg()));
        LogUtil.info("========== birthday = " + (TextUtils.isEmpty(customerRequest.getBirthday()) ? "0" : customerRequest.getBirthday()));

        // The map keys are the form field names sent in the POST body, so renaming a key changes
        // what the server receives.
        Map<String, String> params = new HashMap<>();
        params.put("opid", opid);
        params.put("name", customerRequest.getClientname());
        params.put("gender", TextUtils.isEmpty(customerRequest.getGender()) ? "" : customerRequest.getGender());
        params.put("phone", TextUtils.isEmpty(customerRequest.getPhone()) ? "" : customerRequest.getPhone());
        params.put("headerimg", TextUtils.isEmpty(customerRequest.getClientImg()) ? "" : customerRequest.getClientImg());
        params.put("birthday", TextUtils.isEmpty(customerRequest.getBirthday()) ? "0" : customerRequest.getBirthday());


        // Read, connect and write timeouts are each 20000 ms (20 s). A timeout that reaches
        // onError as a SocketTimeoutException is reported as -2.
        OkHttpUtils.post()
                .url("https://backend.example/Facility/addCustomer")
                .params(params)
                .build()
                .readTimeOut(20000L)
                .connTimeOut(20000L)
                .writeTimeOut(20000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callback != null) {
                            // Only SocketTimeoutException instances map to -2; every other exception
                            // maps to -3.
                            if (e instanceof SocketTimeoutException) {
                                callback.onCustomerDetail(false, -2, null);
                            } else  {
                                callback.onCustomerDetail(false, -3, null);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.info("========== add" + "      -- onResponse:" + response);

                        // The try block covers the view calls as well as the parsing. An exception
                        // thrown inside onCustomerDetail or onMessage is therefore caught too and
                        // reported as a second onCustomerDetail call with -5.
                        if (callback != null) {
                            try {
                                NewCuntomerResponse customerResponse = GsonUtil.fromJson(response, NewCuntomerResponse.class);
                                // A null here means GsonUtil produced no object from the body, for
                                // example an empty response, and is reported as -4 rather than as
                                // a parse exception.
                                if (customerResponse != null) {
                                    if (customerResponse.isSuccess()) {
                                        callback.onCustomerDetail(true, -1, customerResponse.getData());
                                    } else {
                                        // A response that parses but is not a success goes only to
                                        // onMessage with the server's messages, so on this path
                                        // onCustomerDetail is not called and no status code is
                                        // sent.
                                        callback.onMessage(customerResponse.getMessages());
                                    }
                                } else {
                                    callback.onCustomerDetail(false, -4, null);
                                }
                            } catch (Exception e) {
                                callback.onCustomerDetail(false, -5, null);
                            }
                        }
                    }
                });
    }

    /**
     * Follows the same parameter rules and status codes as addCustomer, and also sends customerId
     * unchanged. Outcomes go to onCustomerResult and onUpdateMessage instead of onCustomerDetail
     * and onMessage, so the view can tell an update result from a create result by which method
     * fires.
     */
    public void updateCustomer(final String opid, final String customerId, final NewCuntomerRequest customerRequest){
        LogUtil.info("========== update");

        LogUtil.info("========== opid = " + opid);
        LogUtil.info("========== customerId = " + customerId);
        LogUtil.info("========== name = " + customerRequest.getClientname());
        LogUtil.info("========== gender = " + (TextUtils.isEmpty(customerRequest.getGender()) ? "" : customerRequest.getGender()));
        LogUtil.info("========== phone = " + (TextUtils.isEmpty(customerRequest.getPhone()) ? "" : customerRequest.getPhone()));
        LogUtil.info("========== headerimg = " + (TextUtils.isEmpty(customerRequest.getClientImg()) ? "" : customerRequest.getClientImg()));
        LogUtil.info("========== birthday = " + (TextUtils.isEmpty(customerRequest.getBirthday()) ? "0" : customerRequest.getBirthday()));


        Map<String, String> params = new HashMap<>();
        params.put("opid", opid);
        // customerId is put in without an empty check, so a null or empty id is sent as it is.
        params.put("customerId", customerId);
        params.put("name", customerRequest.getClientname());
        params.put("gender", TextUtils.isEmpty(customerRequest.getGender()) ? "" : customerRequest.getGender());
        params.put("phone", TextUtils.isEmpty(customerRequest.getPhone()) ? "" : customerRequest.getPhone());
        params.put("headerimg", TextUtils.isEmpty(customerRequest.getClientImg()) ? "" : customerRequest.getClientImg());
        params.put("birthday", TextUtils.isEmpty(customerRequest.getBirthday()) ? "0" : customerRequest.getBirthday());


        OkHttpUtils.post()
                .url("https://backend.example/Facility/addCustomer")
                .params(params)
                .build()
                .readTimeOut(20000L)
                .connTimeOut(20000L)
                .writeTimeOut(20000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callback != null) {
                            if (e instanceof SocketTimeoutException) {
                                callback.onCustomerResult(false, -2, null);
                            } else  {
                                callback.onCustomerResult(false, -3, null);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.info("========== update" + "      -- onResponse:" + response);

                        if (callback != null) {
                            try {
                                NewCuntomerResponse customerResponse = GsonUtil.fromJson(response, NewCuntomerResponse.class);
                                if (customerResponse != null) {
                                    if (customerResponse.isSuccess()) {
                                        callback.onCustomerResult(true, -1, customerResponse.getData());
                                        // This log line runs only after onCustomerResult has
                                        // returned without throwing. If the view throws, the catch
                                        // block reports -5 and this line is skipped.
                                        LogUtil.infoDetail("修改啊", "onResponse:" + response);
                                    } else {
                                        callback.onUpdateMessage(customerResponse.getMessages());
                                    }
                                } else {
                                    callback.onCustomerResult(false, -4, null);
                                }
                            } catch (Exception e) {
                                callback.onCustomerResult(false, -5, null);
                            }
                        }
                    }
                });
    }
    /**
     * 上传客户头像.
     *
     * @param photo 头像文件
     */
    public void uploadPhoto(final File photo) {

        // The file is handed to HttpRequests.uploadFile unchanged, and this method adds no
        // timeouts of its own. Outcomes go to onStatusUpdate and onWarning.
        HttpRequests.uploadFile("https://backend.example/Facility/uploadPoto", photo, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    if (e instanceof SocketTimeoutException) {
                        callback.onStatusUpdate(false, -2, null);
                    } else  {
                        callback.onStatusUpdate(false, -3, null);
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.infoDetail("onResponse", "onResponse:" + response);

                if (callback != null) {
                    try {
                        UploadUserImageResponse provinceLocationResponse = GsonUtil.fromJson(response, UploadUserImageResponse.class);
                        if (provinceLocationResponse != null) {
                            // Unlike the customer requests, success also needs non-null data. A
                            // successful response whose data is null goes to onWarning with
                            // whatever messages it carries, not to onStatusUpdate.
                            if (provinceLocationResponse.isSuccess() && provinceLocationResponse.getData() != null) {
                                callback.onStatusUpdate(true, -1, provinceLocationResponse.getData());
                            } else {
                                callback.onWarning(provinceLocationResponse.getMessages());
                            }
                        } else {
                            callback.onStatusUpdate(false, -4, null);
                        }
                    } catch (Exception e) {
                        // As in the other handlers, this also catches exceptions thrown by
                        // onStatusUpdate or onWarning, which then leads to a second report with
                        // -5.
                        callback.onStatusUpdate(false, -5, null);
                    }
                }
            }
        });
    }
}
