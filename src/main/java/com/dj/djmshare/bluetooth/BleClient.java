/*
 * Finds, connects to and talks to one BLE device for an Activity. startScan checks hardware and
 * permissions, registers a Bluetooth on/off receiver and starts a timed LE scan. The first result
 * whose name matches bluetoothName or secondBluetoothName, and the MAC filter if one is set, stops
 * the scan and binds BleService. onServiceConnected then hands the listener and UUIDs to the
 * service and connects to the stored address. Writes go to the bound service, either directly or
 * through a single sender thread that spaces frames 80 ms apart. init, the names and the UUIDs
 * must be set before scanning, and close releases the receiver, service and handler.
 */
package com.dj.djmshare.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;

import app.ble.PermissionTipDialog;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BleClient {
    /**
     * Request code passed to startActivityForResult when checkScanStatus asks the user to turn
     * Bluetooth on.
     */
    public static int BLE_ACTIVITY_REQUEST_CODE = 0X999; //蓝牙开启Activity请求code
    public static String NONSUPPORT_BLE = "不支持ble"; // 提示消息
    public static String NONSUPPORT_BLUETOOTH = "不支持蓝牙"; //提示消息
    public static String SYSTEM_VERSION_IS_TOO_LOW = "不支持ble";//提示消息
    /**
     * Default service and characteristic UUIDs applied by the no-argument initUUID().
     */
    public static final String SERVICE_UUID_STRING = "0000ffe0-0000-1000-8000-00805f9b34fb";//服务UUID
    public static final String CHARACTERISTIC_UUID_STRING = "0000ffe1-0000-1000-8000-00805f9b34fb";//特征UUID
    public static final int BLUETOOTH_REQUEST_CODE = 0x777;
    public static final int LOCATION_REQUEST_CODE = 0x888;
    /**
     * 10000 ms, the delay of the timeout message posted by startScan().
     */
    public static final long DEFAULT_SCAN_TIMEOUT = 1000 * 10;// 默认搜索10秒

    /**
     * A device matches if its name equals this or secondBluetoothName, ignoring case; if this is
     * null, the scan callback never connects.
     */
    private String bluetoothName = null; //蓝牙名称
    private String secondBluetoothName = null; //第二个蓝牙名称
    private OnBleListener bleListener;//蓝牙通信listener
    private String mDriveAddress = null;//地址
    private String mDriveName = null;
    /**
     * Guards startBluetoothBroadCast so the receiver is registered at most once.
     */
    private boolean isStartBroadCast = false;//是否启动蓝牙广播
    private Activity activity;//Activity
    private BluetoothAdapter bluetoothAdapter;//蓝牙适配器
    private BleService mBleService;//ble通信服务
    private UUID serviceUUID;//服务UUID
    private UUID characteristicUUID;//特征UUID
    private BluetoothReceiver bluetoothReceiver = null;//蓝牙broadcast receiver
    private boolean isScanning;//是否正在扫描
    private boolean isConnecting;//是否正在连接
    /**
     * When false, a name match goes only to scanResultListener and the caller must connect with
     * connectBleDevice.
     */
    private boolean autoConnect = true;
    private OnScanResultListener scanResultListener;//扫描结果的listener
    private OnBleRSSIListener rssiListener;//返回信号强度的listener
    /**
     * Compared with the device MAC after colons are removed and letters uppercased, so it must be
     * given in that form.
     */
    private String filterDeviceId;
    /** send() 的发送线程：按调用顺序逐条写入，空闲 1 秒后线程自行结束，无需在 close 中关闭 */
    private final ExecutorService sendExecutor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Handles the scan-timeout message (what = 0) posted by startScan; connecting,
     * connectBleDevice, close and Bluetooth turning off remove it first.
     */
    private Handler bluetoothHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The flags are cleared even when the adapter is off, so a later startScan is not
            // refused as busy.
            isScanning = false;
            isConnecting = false;
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                if (bleListener != null) {
                    bleListener.onScanOvertime();
                }
                if (leScanCallback != null) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        }
    };

    /**
     * 蓝牙设备搜索的回调
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // "0" stands in for a null, empty or unreadable name, so the equalsIgnoreCase checks
            // below never run on null; if getName throws, the value stays "0".
            String btName = "0";
            try {
                btName = bluetoothDevice.getName();
                LogUtil.infoDetail("TAG", "========== bluetoothDevice.getName() = " + btName);
                if (TextUtils.isEmpty(btName)) {
                    btName = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            /**  加入扫描listener */
            if (scanResultListener != null) {//过滤设备名
                // equalsIgnoreCase(null) is false, so a name that was never set cannot match.
                if (btName.equalsIgnoreCase(bluetoothName) || btName.equalsIgnoreCase(secondBluetoothName)) {
                    scanResultListener.onScanResult(bluetoothDevice);
                    if (autoConnect == false) {
                        //自定义处理
                        return;
                    }
                    //如果autoConnect = true,后续流程继续执行,向下走
                }
            }
            // Results still delivered after the timeout, a match or close are ignored here, once
            // any listener has seen them.
            if (isScanning == false) { //当搜索状态等于false
                return;
            }
            if (bluetoothName == null) {// 没有设置要搜索的蓝牙蓝牙名称
                return;
            }
            boolean macEquls = false;
            /** 定制的蓝牙使用
             * 1、判断是否是定制蓝牙，如果不是直接返回
             * 2、就是id匹配或者名称匹配 */
            if (bluetoothDevice.getAddress() != null) {
                // For example "12:34:ab:cd:ef:01" becomes "1234ABCDEF01" before it is compared
                // with filterDeviceId.
                String mac = bluetoothDevice.getAddress().replace(":", "").toUpperCase();
                if (filterDeviceId != null && filterDeviceId.equals(mac)) {
                    macEquls = true;
                }
            }
            // With a filter set, a matching name is not enough: the MAC must match as well.
            if (!macEquls && filterDeviceId != null) {
                //addDeviceId不为null，那么要匹配必须等于macEquls==true
                return;
            }
            // Only the first match connects, because isScanning is cleared here and the check
            // above rejects later results.
            if (btName.equalsIgnoreCase(bluetoothName) || btName.equalsIgnoreCase(secondBluetoothName)) {
                isScanning = false;
                bluetoothHandler.removeMessages(0);
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
                try {
                    mDriveAddress = bluetoothDevice.getAddress();
                    mDriveName = btName;
                    // Binding leads to onServiceConnected, which connects to the mDriveAddress
                    // stored just above.
                    Intent gattServiceIntent = new Intent(activity, BleService.class);
                    activity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 绑定ble通信服务，绑定后开始连接设备
     */
    public ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            //创建服务
            mBleService = ((BleService.LocalBinder) service).getService();
            // serviceUUID and characteristicUUID are passed as they are, so initUUID or the
            // setters must run before the service binds.
            mBleService.initialize(activity, bleListener, mServiceConnection, serviceUUID, characteristicUUID);
            // Applies a listener that setOnRssiListener stored before the service existed.
            if (rssiListener != null) {
                mBleService.initRssiListener(rssiListener);
            }
            mBleService.setConnecting(true);
            mBleService.setConnected(false);
            isScanning = false;
            isConnecting = false;
            // Uses the address set by the scan callback or by connectBleDevice before bindService.
            mBleService.connect(mDriveAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isScanning = false;
            isConnecting = false;
        }
    };

    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // EXTRA_STATE falls back to 0, which matches neither case, so such intents are
            // ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:// 手机蓝牙开启
                        isScanning = false;
                        isConnecting = false;
                        // Also restarts the scan after checkScanStatus has asked the user to
                        // enable Bluetooth and they agreed.
                        startScan();
                        break;
                    case BluetoothAdapter.STATE_OFF:// 手机蓝牙关闭
                        isScanning = false;
                        isConnecting = false;
                        if (bluetoothHandler != null) {
                            // Cancels the pending timeout so onScanOvertime is not reported while
                            // Bluetooth is off.
                            bluetoothHandler.removeMessages(0);
                        }
                        break;
                }
            }
        }
    }

    /** 设置使用的Activity */
    public void init(Activity activity) {
        // Needed before any scan, bind or permission check, since they all use this Activity;
        // close sets it back to null.
        this.activity = activity;
    }

    /** 设置要搜索的蓝牙name*/
    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    /** 设置second要搜索的蓝牙name*/
    public void setSecondBluetoothName(String bluetoothName) {
        this.secondBluetoothName = bluetoothName;
    }

    /** 设置ble连接回调*/
    public void setOnBleListener(OnBleListener listener) {
        this.bleListener = listener;
    }

    /** 设置扫描回调*/
    public void setOnScanResultListener(OnScanResultListener scanResultListener, boolean autoConnect) {
        this.autoConnect = autoConnect;
        this.scanResultListener = scanResultListener;
    }

    /** 获取ble设备Mac地址 */
    public String getDeviceAddress() {
        // Returns an empty string rather than null before any device has been chosen.
        if (mDriveAddress != null) {
            return mDriveAddress;
        } else {
            return "";
        }
    }
    /** 获取ble设备名称*/
    public String getDeviceName() {
        return mDriveName;
    }

    /** 设置发送的serviceID uuid，16进制字符串形式*/
    public void setServiceUUID(String uuid) {
        // UUID.fromString throws IllegalArgumentException on a malformed string.
        this.serviceUUID = UUID.fromString(uuid);
    }
    /** 设置发送的serviceID uuid*/
    public void setServiceUUID(UUID uuid) {
        this.serviceUUID = uuid;
    }

    /** 设置发送的characteristic uuid，16进制字符串形式*/
    public void setCharacteristicUUID(String uuid) {
        this.characteristicUUID = UUID.fromString(uuid);
    }
    /** 设置发送的characteristic uuid*/
    public void setCharacteristicUUID(UUID uuid) {
        this.characteristicUUID = uuid;
    }

    /** 设置发送的serviceID uuid和characteristic uuid*/
    public void initUUID(UUID paramUUID, UUID qUUid) {
        this.serviceUUID = paramUUID;
        this.characteristicUUID = qUUid;
    }

    /** 设置发送的serviceID uuid和characteristic uuid，16进制字符串形式*/
    public void initUUID(String paramUUIDStr, String qUUidStr) {
        this.serviceUUID = UUID.fromString(paramUUIDStr);
        this.characteristicUUID = UUID.fromString(qUUidStr);
    }

    /**
     * 使用默认的uuid
     */
    public void initUUID() {
        this.serviceUUID = UUID.fromString(SERVICE_UUID_STRING);
        this.characteristicUUID = UUID.fromString(CHARACTERISTIC_UUID_STRING);
    }

    /** 设置信号强度的回调，listener*/
    public void setOnRssiListener(OnBleRSSIListener listener, long rssiTimes) {
        // Goes straight to the service once it is bound; otherwise it is kept for
        // onServiceConnected.
        if (mBleService != null) {
            mBleService.initRssiListener(listener);
        } else {
            rssiListener = listener;
        }
    }

    /** 设置信号强度的回调，listener*/
    public void setOnRssiListener(OnBleRSSIListener listener) {
        if (mBleService != null) {
            mBleService.initRssiListener(listener);
        } else {
            rssiListener = listener;
        }
    }

    /** 设置要搜索的过滤deviceid，主要是定制蓝牙使用*/
    public void setFilterDeviceId(String deviceId) {
        this.filterDeviceId = deviceId;
    }

    /** 是否正在搜索ble */
    public boolean isScanning() {
        return this.isScanning;
    }

    /** 是否正在连接ble */
    public boolean isConnecting() {
        // Once the service is bound, its state is used instead of the local flag.
        if (mBleService != null) {
            return mBleService.isConnecting();
        } else {
            return isConnecting;
        }
    }

    /** 是否连接上的ble */
    public boolean isConnected() {
        if (mBleService != null) {
            return mBleService.isConnected();
        }
        return false;
    }

    /** 启动ble扫描，使用搜索默认10s*/
    public void startScan() {
        // Order matters: the receiver is registered before checkScanStatus, so if that call asks
        // the user to enable Bluetooth, the STATE_ON broadcast can restart this scan.
        if (!checkBluetooth()) {
            return;
        }
        startBluetoothBroadCast();
        if (!checkScanStatus()) {
            return;
        }
        isScanning = true;
        // The timeout is posted before scanning starts; after 10000 ms the handler stops the scan
        // and reports onScanOvertime.
        bluetoothHandler.sendEmptyMessageDelayed(0, DEFAULT_SCAN_TIMEOUT);
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    /** 启动ble扫描，使用传入的时间参数*/
    public void startScan(long duration) {
        if (!checkBluetooth()) {
            return;
        }
        startBluetoothBroadCast();
        if (!checkScanStatus()) {
            return;
        }
        isScanning = true;
        // Same flow as startScan(), with the timeout taken from duration in milliseconds.
        bluetoothHandler.sendEmptyMessageDelayed(0, duration);
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    /** 启动蓝牙广播，监听蓝牙设备变化*/
    public void startBluetoothBroadCast() {
        if (activity == null) {
            return;
        }
        if (!isStartBroadCast) {
            try {
                // The flag is set before registering, so a registration that throws is not tried
                // again.
                isStartBroadCast = true;
                bluetoothReceiver = new BluetoothReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                activity.registerReceiver(bluetoothReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 关闭ble设备连接，在activity的ondestroy中使用*/
    public void close() {
        try {
            isScanning = false;
            isConnecting = false;
            // Runs first, because refreshCache needs mBleService, which is cleared further down.
            refreshCache();
            if (activity != null && isStartBroadCast) {
                if (bluetoothReceiver != null) {
                    activity.unregisterReceiver(bluetoothReceiver);
                }
            }
            if (mBleService != null) {
                // The service is closed before unbinding so the connection ends through the
                // service.
                mBleService.close();
                if (activity != null) {
                    if (mServiceConnection != null) {
                        activity.unbindService(mServiceConnection);
                    }
                }
                mBleService = null;
            }
            if (bluetoothHandler != null) {
                // Removes any pending timeout so onScanOvertime does not fire after close.
                bluetoothHandler.removeMessages(0);
            }
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                bluetoothAdapter = null;
            }
            // After this the client needs init again before it can scan or bind.
            activity = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes client (when there is one) on executor, behind the writes already queued there, so
     * the stop frames a screen sends as it closes reach the device before the link goes.
     */
    public static void closeOn(Executor executor, final BleClient client) {
        // A null client is skipped; otherwise close runs on the executor after any tasks already
        // queued there.
        if (client != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    client.close();
                }
            });
        }
    }

    /** 把数据发送给ble设备，字符形式*/
    public void writeData(String data) {
        if (mBleService != null) {
            mBleService.writeData(data);
        }
    }

    /** 把数据发送给ble设备，字节形式*/
    public void writeData(byte[] data) {
        if (mBleService != null) {
            mBleService.writeData(data);
        }
    }

    /** 把数据发送给ble设备，字节形式*/
    public void writeData(ArrayList<byte[]> data) {
        // An empty list sends nothing, and a null element throws before anything is written.
        if (mBleService != null && data.size() > 0) {
            int totalLength = 0;
            for (int i = 0; i < data.size(); i++) {
                totalLength += data.get(i).length;
            }
            // Joins all chunks into one write, for example chunks of 2 and 3 bytes give one 5-byte
            // array.
            byte[] sendData = new byte[totalLength];
            int offset = 0;
            for (int i = 0; i < data.size(); i++) {
                System.arraycopy(data.get(i), 0, sendData, offset, data.get(i).length);
                offset += data.get(i).length;
            }
            mBleService.writeData(sendData);
        }
    }

    /** 把数据按20字节分包发送给ble设备 */
    public void writeValue(byte[] data) {
        // Always data.length / 20 + 1 packets of 20 bytes; for 45 bytes that is 3 packets holding
        // 20, 20 and 5 data bytes, the last padded with 15 zero bytes.
        byte[][] buffers = new byte[(data.length / 20) + 1][20];
        for (int i = 0; i < buffers.length; i++) {
            for (int j = 0; j < 20; j++) {
                int index = i * 20 + j;
                if (index >= data.length) {
                    break;
                }
                buffers[i][j] = data[index];
            }
        }
        for (int z = 0; z < buffers.length; z++) {
            // Each packet is written directly, without the 80 ms spacing that send uses.
            writeData(buffers[z]);
        }
    }

    /** 刷新本地的ble设备的Mac缓存*/
    public void refreshCache() {
        if (mBleService != null) {
            mBleService.refreshDeviceCache();
        }
    }

    /** 关闭当前连接的蓝牙设备*/
    public void disconnect() {
        if (mBleService != null) {
            LogUtil.info("断开蓝牙连接");
            mBleService.disconnect();
        }
    }

    /** 连接选中的ble设备: the scan stops and the device at address is connected as a scan match is */
    public void connectBleDevice(String address) {
        // The scan is stopped and the timeout cancelled, so the scan callback cannot start a
        // second connection.
        isScanning = false;
        bluetoothHandler.removeMessages(0);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            // The name is looked up only if checkBluetooth has already obtained the adapter;
            // otherwise mDriveName keeps its old value.
            mDriveName = bluetoothAdapter.getRemoteDevice(address).getName();
        }
        mDriveAddress = address;
        if (mBleService != null) {
            mBleService.setConnecting(true);
            mBleService.connect(address);
        } else {
            // With no service yet, onServiceConnected connects to mDriveAddress after binding;
            // activity must not be null here.
            activity.bindService(new Intent(activity, BleService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /** 开启本地的蓝牙*/
    public void enable() {
        // Goes through checkBluetooth, so it may show a toast or a permission dialog and then do
        // nothing.
        if (!checkBluetooth()) {
            return;
        }
        bluetoothAdapter.enable();
    }

    /** 关闭本地的蓝牙*/
    public void disable() {
        if (!checkBluetooth()) {
            return;
        }
        bluetoothAdapter.disable();
    }

    /** 蓝牙设备是否可用*/
    public boolean isEnable() {
        if (checkBluetooth()) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /** 检查蓝牙状态*/
    private boolean checkBluetooth() {
        try {
            // A null activity throws here; the exception is caught and the checks continue.
            PackageManager pm = activity.getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtils.showToast(activity, NONSUPPORT_BLE);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bluetoothAdapter == null) {
            // The adapter is fetched lazily and kept until close clears it.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter == null) {
            ToastUtils.showToast(activity, NONSUPPORT_BLUETOOTH);
            return false;
        }
        // A false result means a permission dialog is showing; the caller has to try again after
        // the user answers.
        return requestLocationPermissions(activity);
    }

    /** 检查蓝牙扫描状态*/
    private boolean checkScanStatus() {
        // Asks the user to enable Bluetooth and stops here; the receiver restarts the scan on
        // STATE_ON.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (activity != null) {
                activity.startActivityForResult(enableBtIntent, BLE_ACTIVITY_REQUEST_CODE);
            }
            return false;
        }
        // Refuses a new scan while this client is scanning or connecting.
        if (isScanning || isConnecting) {
            return false;
        }
        // Also refuses while the bound service is connected or still connecting.
        if (mBleService != null && (mBleService.isConnected() || mBleService.isConnecting())) {
            return false;
        }
        return true;
    }

    /**
     * 请求定位权限
     *
     */
    public boolean requestLocationPermissions(final Activity mActivity) {
        try {
            // API level 31 (Android 12) replaced location-based scan permission with
            // BLUETOOTH_SCAN, so each branch checks and requests a different set.
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {//蓝牙扫描
                    // 动态申请
                    PermissionTipDialog.PermissionTipDialogBuilder builder = new PermissionTipDialog.PermissionTipDialogBuilder(mActivity);
                    PermissionTipDialog dialog = builder.create();
                    builder.titleView.setText(BaseApplication.getInstance().getString(R.string.djm_permission_tips_title02));
                    builder.contentView.setText(BaseApplication.getInstance().getString(R.string.djm_permission_tips_text02));
                    builder.connectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The result reaches the Activity's onRequestPermissionsResult with
                            // BLUETOOTH_REQUEST_CODE.
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, BLUETOOTH_REQUEST_CODE);//获取扫描权限和定位权限
                        }
                    });
                    dialog.show();
                    // Returns at once, without waiting for the dialog or the permission answer.
                    return false;
                }
            } else {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {//定位
                    // 动态申请
                    PermissionTipDialog.PermissionTipDialogBuilder builder = new PermissionTipDialog.PermissionTipDialogBuilder(mActivity);
                    PermissionTipDialog dialog = builder.create();
                    builder.titleView.setText(BaseApplication.getInstance().getString(R.string.djm_permission_tips_title02));
                    builder.contentView.setText(BaseApplication.getInstance().getString(R.string.djm_permission_tips_text02));
                    builder.connectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The result reaches the Activity's onRequestPermissionsResult with
                            // LOCATION_REQUEST_CODE.
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);//获取定位权限
                        }
                    });
                    dialog.show();
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception in either check also returns true, so scanning goes ahead.
        return true;
    }

    /** 在发送线程中按调用顺序发送16进制字符串数据，空格会被去掉 */
    public void send(final String data) {
        try {
            sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // For example "A5 01 02" becomes "A501020" less its spaces, i.e. "A50102",
                    // before HexUtils.hexToBytes converts it.
                    String hexString = data.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hexString);
                    byte[] sendData = HexUtils.hexToBytes(hexString);
                    writeSerialData(sendData);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the queue with send(String), so string and byte sends go out in call order; the array
     * is read only when the task runs, so later changes by the caller are sent.
     */
    public void send(final byte[] sendData) {
        try {
            sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    writeSerialData(sendData);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized together with the 80 ms sleep spaces the writes; send() runs them one at a time
     * on its sender thread, so they go out in call order.
     */
    private synchronized void writeSerialData(byte[] sendData) {
        try {
            // The sleep comes before every write, including the first; an interrupted sleep is
            // logged and the write still happens.
            Thread.sleep(80);
        } catch (Exception e) {
            e.printStackTrace();
        }
        writeData(sendData);
    }

    /**
     * onScanOvertime is called from bluetoothHandler; the listener is also given to BleService in
     * onServiceConnected for the other callbacks.
     */
    public interface OnBleListener {
        public void onScanOvertime();// 查找超时

        public void onResponse(byte[] response);//返回的数据，byte数组

        public void onConnected();//已经连接

        public void onDisconnect();// 断开连接
    }

    /**
     * Passed to BleService, either straight away or once it binds.
     */
    public interface OnBleRSSIListener {
        public void onRSSI(int rssi);//信号强度
    }

    /**
     * Called for every scan result whose name matches, so the same device can be reported more
     * than once.
     */
    public interface OnScanResultListener {
        public void onScanResult(BluetoothDevice scanResult);//搜索的结果
    }
}
