/*
 * Holds one GATT connection for BleClient. initialize must run before connect, because service
 * discovery looks up the UUIDs it stored. GATT callbacks arrive on a binder thread, so every
 * listener call and every change to characteristic, connected and connecting is posted to
 * mainHandler. A connection counts as up only after the characteristic is found and notification
 * is enabled. Only then does onConnected fire and RSSI polling start.
 */
package com.dj.djmshare.bluetooth;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.util.LogUtil;

import java.util.UUID;

/**
 * ble通信服务: BleClient 扫描到设备后绑定本服务, 由它连接 GATT、发现服务、打开 ffe1 的通知、
 * 写数据、读信号强度, 并在主线程回调 BleClient 的 OnBleListener。
 * 连接断开时服务自行解绑, 下次扫描到设备时 BleClient 重新绑定并连接。
 */
public class BleService extends Service {
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it asks the peripheral to send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long RSSI_PERIOD = 1000;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only to unbind serviceConnection after a disconnect.
     */
    private Activity activity;
    private BleClient.OnBleListener bleListener;
    private BleClient.OnBleRSSIListener rssiListener;
    private ServiceConnection serviceConnection;
    private UUID serviceUUID;
    private UUID characteristicUUID;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * volatile because the GATT binder thread, the main thread and outside callers read and write
     * these flags without a lock.
     */
    private volatile boolean connecting;
    private volatile boolean connected;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void initialize(Activity activity, BleClient.OnBleListener listener, ServiceConnection serviceConnection,
                           UUID serviceUUID, UUID characteristicUUID) {
        this.activity = activity;
        this.bleListener = listener;
        this.serviceConnection = serviceConnection;
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
    }

    /**
     * Pending reads are removed before posting, so only one polling loop runs; when not yet
     * connected, polling starts from service discovery instead.
     */
    public void initRssiListener(BleClient.OnBleRSSIListener listener) {
        this.rssiListener = listener;
        mainHandler.removeCallbacks(readRssi);
        if (connected) {
            mainHandler.post(readRssi);
        }
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    /** 连接地址为 address 的设备 */
    public void connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter or an address nothing is opened and no callback follows, so
        // connecting is cleared here.
        if (adapter == null || address == null) {
            connecting = false;
            return;
        }
        // The previous client is closed so its callbacks stop and only one GATT is held.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        LogUtil.info("连接蓝牙 " + address);
        bluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
    }

    public void writeData(String data) {
        writeData(data.getBytes());
    }

    public void writeData(byte[] data) {
        // Read once into a local so that a close on another thread cannot null it between the
        // check and the write.
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null || characteristic == null) {
            return;
        }
        // Locked so that the value one caller sets is the one written, and not overwritten by a
        // concurrent write first.
        synchronized (this) {
            characteristic.setValue(data);
            gatt.writeCharacteristic(characteristic);
        }
    }

    /** 清除系统缓存的设备服务(隐藏接口 BluetoothGatt.refresh) */
    public void refreshDeviceCache() {
        try {
            if (bluetoothGatt != null) {
                // Found by reflection; if the method is missing or fails, the exception is printed
                // and nothing else happens.
                bluetoothGatt.getClass().getMethod("refresh").invoke(bluetoothGatt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // Only requests the disconnect; the clean-up and onDisconnect follow from the
            // callback's STATE_DISCONNECTED branch.
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        // After this, writeData returns early because characteristic is null, and a second call
        // only repeats the resets.
        mainHandler.removeCallbacks(readRssi);
        connected = false;
        connecting = false;
        characteristic = null;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    private final Runnable readRssi = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while all three conditions hold, so polling ends by itself after
            // close or when there is no listener; each result comes back in onReadRemoteRssi.
            if (connected && bluetoothGatt != null && rssiListener != null) {
                bluetoothGatt.readRemoteRssi();
                mainHandler.postDelayed(this, RSSI_PERIOD);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Posted to the main thread so that close, the unbind and onDisconnect run there
                // in that order.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        // 解绑后, 下次扫描到设备时 BleClient 的 bindService 会再回调 onServiceConnected
                        try {
                            if (activity != null && serviceConnection != null) {
                                activity.unbindService(serviceConnection);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bleListener != null) {
                            bleListener.onDisconnect();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(serviceUUID);
            final BluetoothGattCharacteristic found = service == null ? null : service.getCharacteristic(characteristicUUID);
            // A missing service or characteristic ends in a disconnect, which leads to the
            // disconnect branch and onDisconnect.
            if (found == null) {
                LogUtil.info("未找到蓝牙服务或特征");
                gatt.disconnect();
                return;
            }
            // This only enables delivery on the phone; the descriptor write below is what tells
            // the device to notify.
            gatt.setCharacteristicNotification(found, true);
            BluetoothGattDescriptor descriptor = found.getDescriptor(CLIENT_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // characteristic is set only here, so writes are dropped until discovery has
                    // finished.
                    characteristic = found;
                    connecting = false;
                    connected = true;
                    if (bleListener != null) {
                        bleListener.onConnected();
                    }
                    // Removed first so that a repeated discovery does not start a second polling
                    // loop.
                    mainHandler.removeCallbacks(readRssi);
                    mainHandler.post(readRssi);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic changed) {
            final byte[] value = changed.getValue();
            if (value == null) {
                return;
            }
            // Copied because the characteristic's value array can change with the next
            // notification before the posted runnable runs.
            final byte[] response = value.clone();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bleListener != null) {
                        bleListener.onResponse(response);
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
            // Failed reads are dropped, and the next poll one period later tries again.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rssiListener != null) {
                            rssiListener.onRSSI(rssi);
                        }
                    }
                });
            }
        }
    };
}
