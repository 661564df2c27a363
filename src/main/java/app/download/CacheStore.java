/*
 * Every accessor fetches the preferences afresh from the application, so it works from any caller
 * without setup. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.ui.video.bean.DJmVideoItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 视频缓存记录：每个视频的缓存标识与下载位置（键为 URL 编码后的链接加后缀），以及本地缓存视频列表，
 * 都保存在私有文件 "djm_video_cache" 中。
 */
public class CacheStore {

    private static SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences("djm_video_cache", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        // Missing keys read as false here and as 0 in getLong, which DownloadTask takes as not
        // downloaded and starting from the beginning.
        return preferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        return preferences().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    /**
     * 本地缓存视频列表，从未保存过时为 null
     */
    public static ArrayList<DJmVideoItem> getVideoItems() {
        String json = preferences().getString("videoItems", null);
        // The TypeToken keeps the element type, so Gson builds DJmVideoItem objects instead of
        // generic maps.
        return json == null ? null : new Gson().<ArrayList<DJmVideoItem>>fromJson(json, new TypeToken<ArrayList<DJmVideoItem>>() {
        }.getType());
    }

    public static void saveVideoItems(ArrayList<DJmVideoItem> items) {
        preferences().edit().putString("videoItems", new Gson().toJson(items)).apply();
    }
}
