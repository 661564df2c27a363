/*
 * Runs as an Android service that, while it exists, listens for connectivity-change broadcasts and
 * reacts to the active network type. On Wi-Fi it clears the static mobile flag, resumes downloads
 * through DownloadManager and broadcasts "wifi.available". On mobile data it sets the flag, stops
 * downloads and broadcasts "mobile.available". With no active network it clears the flag, stops
 * downloads and broadcasts "network.unavailable". The receiver is registered in onCreate and
 * unregistered by whichever of onUnbind or onDestroy runs first.
 */
package com.dj.djmshare.ui.video.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import app.util.LogUtil;

import app.download.DownloadManager;

public class DjmNetWorkService extends Service {
    /**
     * Static, so other classes can read it through getMobileAvailable without a service instance;
     * it becomes true only when a connected mobile network is reported, and for other connected
     * types it keeps its previous value.
     */
    private static boolean mobileAvailable;  // 判断移动设备是否可用
    /**
     * Set in onCreate and reset to null once unregistered, so the second of onUnbind and onDestroy
     * skips the unregister call.
     */
    private static NetworkChangeReceiver receiver; // 广播接收者的实例变量

    public static boolean getMobileAvailable() {
        return mobileAvailable;
    }

    public static void setMobileAvailable(boolean mobileAvailable) {
        DjmNetWorkService.mobileAvailable = mobileAvailable;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.infoDetail(DjmNetWorkService.class.getSimpleName(), "onBind: ");
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.infoDetail(DjmNetWorkService.class.getSimpleName(), "onCreate: ");
        receiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // The same action string is checked again in onReceive before any work is done.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");  //监听网络改变
        registerReceiver(receiver, filter);      //注册监听广播
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // 在服务销毁的时候销毁广播接收器
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        LogUtil.infoDetail(DjmNetWorkService.class.getSimpleName(), "onUnbind: ");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.infoDetail(DjmNetWorkService.class.getSimpleName(), "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public boolean onUnbind(Intent intent) {
        // 在服务解绑的时候销毁广播接收器
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        LogUtil.infoDetail(DjmNetWorkService.class.getSimpleName(), "onUnbind: ");
        return super.onUnbind(intent);
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Calling equalsIgnoreCase on the constant makes a null action simply fail the test
            // instead of throwing.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(intent.getAction())) {
                ConnectivityManager conn = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // 获取连接管理，判断网络状态
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();  // 判断当前设备的网络是否可用
                // A null active network means there is no connection at all; a present but
                // unconnected network, or a connected type other than Wi-Fi or mobile, falls
                // through with no flag change, download change or broadcast.
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            LogUtil.infoDetail(DjmNetWorkService.class.getSimpleName(), "wifi可用");
                            setMobileAvailable(false);

                            DownloadManager.startDownloads(); // wifi可用 加载下载

                            // Other components can listen for these three action names to learn
                            // the new network state.
                            Intent intent1 = new Intent("wifi.available");
                            sendBroadcast(intent1);
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            setMobileAvailable(true);
                            LogUtil.infoDetail(DjmNetWorkService.class.getSimpleName(), "移动网络可用");

                            DownloadManager.stopDownloads();  // wifi不可用 关闭下载

                            Intent intent2 = new Intent("mobile.available");
                            sendBroadcast(intent2);
                        }



                    }
                } else {
                    setMobileAvailable(false);
                    LogUtil.infoDetail(DjmNetWorkService.class.getSimpleName(), "当前没有网络连接，请确保你已经打开网络 ");

                    DownloadManager.stopDownloads(); // wifi不可用 关闭下载


                    Intent intent3 = new Intent("network.unavailable");
                    sendBroadcast(intent3);
                }
            }
        }
    }

}
