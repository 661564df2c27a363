package tools;

/**
 * 视频路径判断：http(s) 链接为网络视频，其余为本地缓存文件
 */
public class CacheHelper {

    public static boolean isNetworkPath(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }
}
