/*
 * Fetches the list of videos for a device from a fixed HTTP endpoint and hands the parsed list, or
 * null, to the listener given at construction. fetchDeviceVideos logs its inputs and sends a GET
 * with the device code, the language and the shop id. The anonymous StringCallback then decodes
 * the JSON body into DjmVideoBean with Gson. A transport error, an unsuccessful reply, a missing
 * data field and malformed JSON all end in null for the listener.
 */
package app.video;

import videolistener.VideoListCallback;
import app.util.LogUtil;

import com.dj.djmshare.ui.video.bean.DjmVideoBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 视频列表请求类：负责获取设备视频列表
 */
public class VideoListRequest {
    /**
     * Receives every outcome of fetchDeviceVideos; it is used without a null check, so it must be
     * non-null.
     */
    private VideoListCallback callback;

    public VideoListRequest(VideoListCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests the video list for a device and reports the result through callback on every
     * response that arrives; a transport error logs and reports null through it.
     */
    public void fetchDeviceVideos(String deviceCode, int language, String shopId) {
        LogUtil.infoDetail("视频请求", "-shopid--------------" + shopId);
        LogUtil.infoDetail("视频请求", "-language--------------" + language);
        LogUtil.infoDetail("视频请求", "-deviceCode--------------" + deviceCode);
        // A language of 0 is sent as 1, so 0 never reaches the server; any other value, such as 2,
        // is sent as given.
        if (language == 0) {
            language = 1;
        }
        OkHttpUtils.get()
                .url("http://video.example/Facility/getDeviceVideoByDeviceType")
                .addParams("deviceCode", deviceCode)
                .addParams("language", language + "")
                .addParams("shopid", shopId)
                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.infoDetail("视频请求", "onError...");
                        callback.onVideoListResult(null);
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        LogUtil.infoDetail("视频请求", "onResponse..." + response);
                        try {
                            // Gson yields null for an empty body, and the null check below covers
                            // that case.
                            DjmVideoBean resultBean = new Gson().fromJson(response, DjmVideoBean.class);
                            // Success alone is not enough; a null data field is also reported as
                            // null.
                            if (resultBean != null && resultBean.isSuccess()) {
                                if (resultBean.getData() != null) {
                                    callback.onVideoListResult(resultBean.getData());
                                } else {
                                    callback.onVideoListResult(null);
                                }
                            } else {
                                callback.onVideoListResult(null);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            callback.onVideoListResult(null);
                        }
                    }
                });
    }
}
