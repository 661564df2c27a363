/*
 * Fetches a page of test history records with a GET request and reports every outcome through one
 * RecordListener callback. The message argument carries the server's message in some cases and a
 * negative code string in others. The third argument in every call is whether
 * request.getPagesize() is positive.
 */
package testnetwork;

import app.util.LogUtil;

import com.dj.djmshare.ui.test.bean.TestRecordBean;
import com.dj.djmshare.ui.test.bean.TestRecordRequestBean;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import ui.test.callback.RecordListener;

/**
 * 请求历史记录的类
 */
public class RecordRequester{

    private RecordListener listener;

    public RecordRequester(RecordListener listener){
        this.listener = listener;
    }

    /**
     * 请求测试历史记录数据
     *
     * @param request 请求的信息
     */
    public void requestRecords(final TestRecordRequestBean request) {

        // Sends opid, the device id under the parameter name code, keyword and pagesize as query
        // parameters, with 20-second timeouts.
        OkHttpUtils.get()
                .url("http://api.example/Facility/getExamrecord")
                .addParams("opid", request.getOpid())
                .addParams("code", request.getDeviceid())
                .addParams("keyword", request.getKeyword())
                .addParams("pagesize",""+request.getPagesize())
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("requestTestRecords", "onError" + e.getLocalizedMessage() + "---" + e.getMessage());
                        // -2 marks a network or HTTP failure, and no list is passed.
                        listener.onRecordsLoaded(null, "-2",request.getPagesize()>0);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("requestTestRecords", "onResponse" + response);
                        Gson gson = new Gson();
                        TestRecordBean bean;
                        try {
                            bean = gson.fromJson(response, TestRecordBean.class);
                            if (bean.getData() != null) {
                                // Fourteen or more rows pass the server message through. Fewer
                                // rows replace it with -3 for an empty list or -4 otherwise; for
                                // example, 9 rows yields -4.
                                if (bean.getData().size()>=14) {
                                    listener.onRecordsLoaded(bean.getData(), bean.getMessages(),request.getPagesize()>0);
                                }else{
                                    if(bean.getData().size()<=0){
                                        listener.onRecordsLoaded(bean.getData(), "-3" ,request.getPagesize()>0);
                                    }else{
                                        listener.onRecordsLoaded(bean.getData(), "-4" ,request.getPagesize()>0);
                                    }
                                }
                            } else {
                                // This call is reached only when the parsed response has no data list.
                                listener.onRecordsLoaded(null, bean.getMessages(),request.getPagesize()>0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // -1 covers unparseable JSON and an empty body, which Gson parses to
                            // null so that getData throws.
                            listener.onRecordsLoaded(null, "-1",request.getPagesize()>0);
                        }
                    }
                });

    }
}
