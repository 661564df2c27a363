/*
 * Wraps the OkHttpUtils builder for three kinds of request: a GET with query parameters, a POST
 * with a JSON body, and a multipart POST carrying one file. Each sets the same 20-second read,
 * write and connect timeouts and passes the result to the caller's StringCallback.
 */
package app.net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 网络请求工具类（GET、POST）
 */
public class HttpRequests {
    /**
     * 发起 GET 请求
     */
    public static void doGet(String url, Map<String, String> params, StringCallback callback) {
        OkHttpUtils.get()
                .url(url)
                .params(params)
                .build()
                .readTimeOut(20000L)
                .writeTimeOut(20000L)
                .connTimeOut(20000L)
                .execute(callback);
    }

    /**
     * 发起 POST 请求（JSON格式）
     */
    public static void postJson(String url, String json, StringCallback callback) {
        // The body is sent as given, so json must already be serialized; the content type is fixed
        // to JSON in UTF-8.
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content(json)
                .build()
                .readTimeOut(20000L)
                .writeTimeOut(20000L)
                .connTimeOut(20000L)
                .execute(callback);
    }

    /**
     * POST 上传图片
     *
     * @param url      地址
     * @param headerImg 文件
     * @param callback StringCallback 返回接口
     */
    public static void uploadFile(String url, File headerImg , StringCallback callback) {
        // The file always goes under form field "headerImg" with the file name "headerImg.png",
        // whatever its real name or format.
        OkHttpUtils
                .post()
                .url(url)
                .addFile("headerImg", "headerImg.png", headerImg)
                .build()
                .readTimeOut(20000L)
                .writeTimeOut(20000L)
                .connTimeOut(20000L)
                .execute(callback);
    }
}
