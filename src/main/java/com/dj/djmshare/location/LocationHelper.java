/*
 * Looks up one location and hands latitude, longitude and an address line to a listener. Setting
 * the listener starts the lookup. After a permission and service check, a cached fix from an
 * enabled provider is used first; otherwise one update is requested from the network or GPS
 * provider; otherwise zeros are reported. deliver geocodes on a new thread and calls back on the
 * UI thread.
 */
package com.dj.djmshare.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * 定位: 设置监听后取一次位置(系统最近的位置, 没有则请求一次更新), 回调经纬度与地址;
 * 没有权限或没有可用定位时回调 0, 0 和空地址。
 */
public class LocationHelper {

    public interface LocationListener {
        void onLocation(double latitude, double longitude, String address);
    }

    private final Activity activity;
    private LocationListener listener;

    public LocationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call replaces the listener and starts a new lookup. With a null listener the lookup
     * still runs, but nothing is reported.
     */
    public void setOnLocationListener(LocationListener listener) {
        this.listener = listener;
        start();
    }

    private void start() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either fine or coarse permission is enough. None is requested here, so without one the
        // listener gets 0, 0 and an empty address.
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (manager == null || !granted) {
            deliver(null);
            return;
        }
        // The first enabled provider with a cached fix wins, whatever the fix's age.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(last);
                return;
            }
        }
        // Network is tried before GPS, and only the first enabled one gets a request. If no fix
        // ever arrives, the listener is never called.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestSingleUpdate(provider, new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        deliver(location);
                    }
                }, Looper.getMainLooper());
                return;
            }
        }
        deliver(null);
    }

    private void deliver(Location location) {
        if (listener == null) {
            return;
        }
        if (location == null) {
            listener.onLocation(0, 0, "");
            return;
        }
        // 地址查询要走网络, 放到后台线程, 回调仍在主线程
        new Thread(() -> {
            String address = "";
            try {
                // Asks for at most one result. Any geocoder failure leaves the address empty, but
                // the coordinates are still reported.
                List<Address> found = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                    address = found.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String place = address;
            activity.runOnUiThread(() -> listener.onLocation(location.getLatitude(), location.getLongitude(), place));
        }).start();
    }
}
