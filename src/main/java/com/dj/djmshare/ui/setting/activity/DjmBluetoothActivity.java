/*
 * Lists nearby Bluetooth LE devices and connects to the one the user taps, using a BleClient
 * borrowed from a physiotherapy fragment chosen by the saved device_code. initListeners picks the
 * client, binds the devices list to a DeviceListAdapter, and starts a timer that posts message 17
 * to the main-thread handler. On message 17 the handler clears the list, starts a 5-second scan if
 * none is running and spins the scanning icon. onResume shows the current connection and registers
 * a scan listener that adds each newly seen device to the same list. The handler also blanks or
 * fills the connection labels on other messages. onDestroy stops the timer and drops the static
 * instance.
 */
package com.dj.djmshare.ui.setting.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.dzzjy.fragment.DjmDzzjyWorkFragment;
import com.dj.djmshare.ui.jbs.fragment.DjmJbsPhyFragment;
import com.dj.djmshare.ui.smy.fragment.DjmSmyPhyFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.adapter.DeviceListAdapter;

//蓝牙设备界面
public class DjmBluetoothActivity extends BaseDjmActivity {

    /**
     * Static handle assigned in initListeners and cleared in onDestroy, so other classes can post
     * to this activity's handler only while it exists.
     */
    public static DjmBluetoothActivity instance;
    /**
     * Not created here; initListeners takes it from a fragment, chosen by device_code, so
     * connection state is shared with that fragment.
     */
    BleClient bleClient;
    DeviceListAdapter deviceAdapter;
    private TextView exitButton;
    private TextView otherDeviceView;
    private TextView currentNameView;
    private TextView currentStatusView;
    private ListView deviceListView;

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_bluetooth;
    }

    @Override
    public void initViews() {
        super.initViews();
        exitButton = (TextView) findViewById(R.id.djm_bluetooth_tv_exit_order);
        currentNameView = (TextView) findViewById(R.id.djm_bluetooth_tv_current_connect_name);
        currentStatusView = (TextView) findViewById(R.id.djm_bluetooth_tv_current_connect_status);
        otherDeviceView = (TextView) findViewById(R.id.djm_bluetooth_tv_other_device);
        deviceListView = (ListView) findViewById(R.id.djm_bluetooth_ll_device_list);

        scanningIcon = (ImageView) findViewById(R.id.djm_bluetooth_iv_other_device_scanning);
    }

    private ScheduledExecutorService scanExecutor;
    /**
     * Backing list shared by the adapter and the scan listener; it is cleared before every scan
     * and after a connection succeeds.
     */
    List<BluetoothDevice> devices = new ArrayList<>();

    /**
     * First tick after 1 s, then every 8 s. With a 5000 ms scan, each scan ends about 3 s before
     * the next tick. The task only posts message 17, because it runs on a pool thread and the
     * views must be changed on the main thread.
     */
    private void startScanTimer() {
        scanExecutor = Executors.newScheduledThreadPool(10);
        scanExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                handler.sendEmptyMessage(17);
            }
        }, 1, 8, TimeUnit.SECONDS);
    }

    private static Animation rotateAnimation;
    private ImageView scanningIcon;

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // Shutting the executor down cancels further periodic ticks, so no message 17 is
            // posted after the activity is destroyed.
            instance = null;
            bleClient = null;
            if (scanExecutor != null) {
                scanExecutor.shutdown();
                scanExecutor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onResume() {
        super.onResume();

        try {
            // When connected, the name label reads name_address, for example a device named A at
            // address 00:11 gives "A_00:11"; otherwise both labels are set to a single space.
            if (bleClient.isConnected()) {
                currentStatusView.setText(R.string.connected);
                currentNameView.setText(bleClient.getDeviceName() + "_" + bleClient.getDeviceAddress());
            } else {
                currentStatusView.setText(" ");
                currentNameView.setText(" ");
            }
            // The listener is re-registered on every resume. contains() relies on BluetoothDevice
            // equality, which compares addresses, so repeat reports of one device add a single
            // row.
            bleClient.setOnScanResultListener(new BleClient.OnScanResultListener() {
                @Override
                public void onScanResult(BluetoothDevice device) {
                    LogUtil.info("==============================================     " + device.getName() + "           " + device.getAddress());
                    if (!devices.contains(device)) {
                        devices.add(device);
                    }
                    // The adapter is notified even when the device was already listed, which only
                    // redraws the same rows.
                    deviceAdapter.notifyDataSetChanged();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initListeners() {
        super.initListeners();
        instance = this;
        // The stored device_code selects which fragment supplies the BleClient: K1 and Y1 use
        // DjmSmyPhyFragment.current, K4 uses DjmJbsPhyFragment.instance and K6 uses the static
        // client of DjmDzzjyWorkFragment. Every other listed code, and any code not listed,
        // assigns nothing here.
        if ("K1".equals(PrefsHelper.getString2("device_code"))) {
            bleClient = DjmSmyPhyFragment.current.bleClient;
        } else if ("K2".equals(PrefsHelper.getString2("device_code"))
                || "K3".equals(PrefsHelper.getString2("device_code"))) {

        } else if ("K4".equals(PrefsHelper.getString2("device_code"))) {
            bleClient = DjmJbsPhyFragment.instance.bleClient;
        } else if ("K6".equals(PrefsHelper.getString2("device_code"))) {
            bleClient = DjmDzzjyWorkFragment.bleClient;
        } else if ("K8".equals(PrefsHelper.getString2("device_code"))
                || "K9".equals(PrefsHelper.getString2("device_code"))
                || "K9-B".equals(PrefsHelper.getString2("device_code"))
                || "Dr-02-B".equals(PrefsHelper.getString2("device_code"))
                || "K11".equals(PrefsHelper.getString2("device_code"))
                || "K13".equals(PrefsHelper.getString2("device_code"))
                || "T1".equals(PrefsHelper.getString2("device_code"))
                || "K16".equals(PrefsHelper.getString2("device_code"))
                || "Z1".equals(PrefsHelper.getString2("device_code"))
                || "M2".equals(PrefsHelper.getString2("device_code"))
                || "K21".equals(PrefsHelper.getString2("device_code"))
                || "S520".equals(PrefsHelper.getString2("device_code"))
                || "S520_B".equals(PrefsHelper.getString2("device_code"))
                || "K23".equals(PrefsHelper.getString2("device_code"))
                || "DHA02-1".equals(PrefsHelper.getString2("device_code"))
                || "K16-U".equals(PrefsHelper.getString2("device_code"))
                || "DKM1".equals(PrefsHelper.getString2("device_code"))
                || "D1".equals(PrefsHelper.getString2("device_code"))
                || "D1-A".equals(PrefsHelper.getString2("device_code"))
                || "K66".equals(PrefsHelper.getString2("device_code"))
                || "W2".equals(PrefsHelper.getString2("device_code"))
                || "W5".equals(PrefsHelper.getString2("device_code"))
                || "K2-1".equals(PrefsHelper.getString2("device_code"))
                || "DKM3".equals(PrefsHelper.getString2("device_code"))
                || "L5".equals(PrefsHelper.getString2("device_code"))
                || "DME5-3-003-A".equals(PrefsHelper.getString2("device_code"))
                || "DHL01-2".equals(PrefsHelper.getString2("device_code"))
                || "DHL01-3".equals(PrefsHelper.getString2("device_code"))
                || "DHL03-1".equals(PrefsHelper.getString2("device_code"))
                || "DWF08-1".equals(PrefsHelper.getString2("device_code"))
                || "HME1-1".equals(PrefsHelper.getString2("device_code"))
                || "MR-Q1A".equals(PrefsHelper.getString2("device_code"))
                || "K3+".equals(PrefsHelper.getString2("device_code"))
                || "K1-Pro".equals(PrefsHelper.getString2("device_code"))
                || "X01".equals(PrefsHelper.getString2("device_code"))
                || "X02".equals(PrefsHelper.getString2("device_code"))
                || "X02-M8".equals(PrefsHelper.getString2("device_code"))
                || "X03".equals(PrefsHelper.getString2("device_code"))
                || "X03-B".equals(PrefsHelper.getString2("device_code"))
                || "K3Pro".equals(PrefsHelper.getString2("device_code"))
                || "K3Pro-B".equals(PrefsHelper.getString2("device_code"))
                || "X04".equals(PrefsHelper.getString2("device_code"))
                || "X04old".equals(PrefsHelper.getString2("device_code"))
                || "X05".equals(PrefsHelper.getString2("device_code"))
                || "X06".equals(PrefsHelper.getString2("device_code"))
                || "X07".equals(PrefsHelper.getString2("device_code"))
                || "X08".equals(PrefsHelper.getString2("device_code"))
                || "X11".equals(PrefsHelper.getString2("device_code"))
                || "S521".equals(PrefsHelper.getString2("device_code"))
                || "D2".equals(PrefsHelper.getString2("device_code"))
                || "D4".equals(PrefsHelper.getString2("device_code"))
                || "T09".equals(PrefsHelper.getString2("device_code"))
                || "MR5-1B".equals(PrefsHelper.getString2("device_code"))
                || "F1".equals(PrefsHelper.getString2("device_code"))
                || "MS-01".equals(PrefsHelper.getString2("device_code"))
                || "H1".equals(PrefsHelper.getString2("device_code"))
                || "H4".equals(PrefsHelper.getString2("device_code"))
                || "H5".equals(PrefsHelper.getString2("device_code"))
                || "H6".equals(PrefsHelper.getString2("device_code"))
                || "H11".equals(PrefsHelper.getString2("device_code"))
                || "H14".equals(PrefsHelper.getString2("device_code"))
                || "A1".equals(PrefsHelper.getString2("device_code"))
                || "A2".equals(PrefsHelper.getString2("device_code"))
                || "DHG03-1".equals(PrefsHelper.getString2("device_code"))
                || "DHG04-1".equals(PrefsHelper.getString2("device_code"))) {

        } else if ("Y1".equals(PrefsHelper.getString2("device_code"))) {
            bleClient = DjmSmyPhyFragment.current.bleClient;
        } else if ("Y2".equals(PrefsHelper.getString2("device_code"))
                || "Y3".equals(PrefsHelper.getString2("device_code"))
                || "Y4".equals(PrefsHelper.getString2("device_code"))) {

        } else if ("Y5".equals(PrefsHelper.getString2("device_code"))) {

        }
        // The adapter holds the same list instance, so changes to devices followed by
        // notifyDataSetChanged redraw the ListView.
        deviceAdapter = new DeviceListAdapter(this, devices);
        deviceListView.setAdapter(deviceAdapter);
        startScanTimer();
        // Rotates about the icon's centre at one turn per 1000 ms. A repeat count of 5 gives 6
        // turns in all, about 6 s, which roughly covers one 5 s scan.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(5);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            if (what == 17) {
                try {
                    LogUtil.info("==============================================    扫描 ");
                    // A scan that is still running is left alone, so a tick that arrives during a
                    // scan neither clears the list nor restarts scanning.
                    if (bleClient.isScanning()) {

                    } else {

                        // The list is cleared before the scan starts, so each round shows only
                        // devices found in that round.
                        devices.clear();
                        deviceAdapter.notifyDataSetChanged();
                        bleClient.startScan(5000L);
                        scanningIcon.startAnimation(rotateAnimation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (what == 393220) {
                // Blanks both connection labels with a single space, the same empty state onResume
                // shows when not connected.
                currentStatusView.setText(" ");
                currentNameView.setText(" ");
            } else if (what == 393221) {
            } else if (what == 393222) {
                //连接成功
                currentStatusView.setText(R.string.connected);
                // After the labels are filled, the list of scanned devices is cleared so the
                // connected device no longer appears as a choice.
                currentNameView.setText(bleClient.getDeviceName() + "_" + bleClient.getDeviceAddress());
                devices.clear();
                deviceAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void initData() {
        super.initData();
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen; onDestroy then stops the scan timer.
                finish();
            }
        });
        // Any existing connection is dropped before connecting to the tapped device, so only one
        // link is held.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                try {
                    LogUtil.infoDetail("tag", "position         " + position);
                    // The tapped position indexes devices directly, which works because the
                    // adapter displays that same list in its order.
                    LogUtil.infoDetail("tag", "getAddress       " + devices.get(position).getAddress());
                    if (bleClient.isConnected())
                        bleClient.disconnect();
                    // Connects by address rather than by the BluetoothDevice object; the handler's
                    // connected-state branch then refreshes the labels.
                    bleClient.connectBleDevice(devices.get(position).getAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
