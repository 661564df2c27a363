/*
 * Answers whether the device has an available active network, using ConnectivityManager.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 封装了有关网络的参数
 */
public class NetworkUtil {

    /**
     * 判断网络是否可用
     *
     * @param context Context
     * @return 是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false; otherwise the result is the active network's isAvailable
        // flag, read through a second getActiveNetworkInfo call.
        if (manager.getActiveNetworkInfo() != null) {
            return manager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }
}
