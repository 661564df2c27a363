/*
 * Obtains a location fix and reports it, together with device identity from PrefsHelper, to a
 * bind-device HTTP endpoint. startLocation creates one LocationHelper held in a static field and
 * registers a listener; each fix goes to uploadLocation, which fills defaults for missing values
 * and sends a GET request. The static helper doubles as a guard: while it is non-null, further
 * startLocation calls do nothing, and it is cleared only when no device id is stored or the server
 * reports success.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.app.bean.BindData;
import com.dj.djmshare.location.LocationHelper;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Describe: 定位上报工具类
 */
public class LocationReporter {
    private static LocationHelper locationHelper;
    private static LocationCallback callback;

    public interface LocationCallback {

    }

    /**
     * The context must be an Activity because of the cast; any other type throws
     * ClassCastException, which the catch below only prints, leaving no helper created.
     */
    public static void startLocation(Context context) {
        LogUtil.infoDetail("TAG", "myLocation=======================");
        try {
            if (locationHelper == null) {
                locationHelper = new LocationHelper((Activity) context);
                locationHelper.setOnLocationListener(new LocationHelper.LocationListener() {
                    @Override
                    public void onLocation(double lati,
                                           double longi,
                                           String address) {
                        // A coordinate of exactly zero on either axis counts as a failed fix, and
                        // the upload is then sent with empty strings that uploadLocation replaces
                        // with its defaults.
                        if (lati != 0 && longi != 0) {
                            String longitude = String.valueOf(longi);
                            String latitude = String.valueOf(lati);


                            LogUtil.infoDetail("test", "longi --------- " + longitude);
                            LogUtil.infoDetail("test", "lati ------------- " + latitude);

                            uploadLocation(address, longitude, latitude, BaseApplication.getInstance().getApplicationContext());

                            LogUtil.infoDetail("test", "address ------ " + address);


                        } else {
                            uploadLocation("", "", "", BaseApplication.getInstance().getApplicationContext());
                            LogUtil.infoDetail("test", "longi-----------------------------失败-");

                        }


                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setCallback(LocationCallback callback) {
        LocationReporter.callback = callback;
    }

    /**
     * 内部上传方法，缺少定位信息时使用默认值
     */
    private static void uploadLocation(String address,
                                       String longitude,
                                       String latitude,
                                       Context mContext) {

        // TextUtils.isEmpty treats null as empty too, so a null or empty value is replaced by a
        // fixed default and the request always carries all three parameters.
        if (TextUtils.isEmpty(longitude)) {
            longitude = "6.5145713";
        }

        if (TextUtils.isEmpty(latitude)) {
            latitude = "51.27093";
        }

        if (TextUtils.isEmpty(address)) {
            address = "Sample Street 1, 00000 Sampletown";
        }

        LogUtil.infoDetail("TAG", "---------uuid-----" + PrefsHelper.getString2("device_id"));
        LogUtil.infoDetail("TAG", "---------longitude-----" + longitude);
        LogUtil.infoDetail("TAG", "---------latitude-----" + latitude);
        LogUtil.infoDetail("TAG", "---------code-----" + PrefsHelper.getString2("device_code"));
        LogUtil.infoDetail("TAG", "---------address-----" + address);
        LogUtil.infoDetail("TAG", "---------hardwareVersion-----" + PrefsHelper.getString2("software_version"));
        LogUtil.infoDetail("TAG", "---------androidVersion-----" + DeviceInfoUtil.getAndroidVersion(mContext));

        // With no stored device id no request is made; clearing the helper lets the next
        // startLocation build a fresh one and try again.
        if (TextUtils.isEmpty(PrefsHelper.getString2("device_id"))) {
            locationHelper = null;
            return;
        }

        String newBindDeviceUrl = "http://api.example/Power/newBindDevice";
        // Read, write and connect timeouts are all 20 seconds; a network error only writes a log
        // line and leaves the helper set, so later startLocation calls are ignored.
        OkHttpUtils.get()
                .url(newBindDeviceUrl)
                .addParams("uuid", PrefsHelper.getString2("device_id"))
                .addParams("longitude", longitude)
                .addParams("latitude", latitude)
                .addParams("code", PrefsHelper.getString2("device_code"))
                .addParams("address", address)
                .addParams("hardwareVersion", PrefsHelper.getString2("software_version"))
                .addParams("androidVersion", DeviceInfoUtil.getAndroidVersion(mContext))
                .build()
                .readTimeOut(20000L)
                .writeTimeOut(20000L)
                .connTimeOut(20000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.infoDetail("test", "----updateLocation----------onError------------------location");

                    }

                    @Override
                    public void onResponse(String response, int i) {
                        LogUtil.infoDetail("TAG", "----updateLocation-----onResponse-----" + response);

                        try {
                            Gson gson = new Gson();
                            BindData mBindData = gson.fromJson(response, BindData.class);
                            // Only a parsed response whose isSuccess is true clears the helper; a
                            // failure response keeps it, and a parse exception is only printed.
                            if (mBindData != null && mBindData.isSuccess()) {
                                LogUtil.infoDetail("TAG", "----mLocationClient.stop();-----");
                                locationHelper = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
