// Stand-in for the beauty-therapy device at the far end of Bluetooth LE, over Robolectric's
// Bluetooth shadows: it shows up in scans, accepts the GATT connection (service ffe0 holding
// characteristic ffe1), keeps every write and sends the notifications it is handed. It emulates
// no device's protocol.
package com.dj.djmshare.standin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.util.HexUtils;

import com.dj.djmshare.bluetooth.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Use: {@code device = new DeviceStandIn(null).install();} start the screen, let it scan, then
 * {@code device.advertise()} and idle the main looper; {@code device.send(bytes)} for what the
 * device reports, {@code device.writes()} for what the app sent.
 */
public final class DeviceStandIn {
    /** The UUIDs of BleClient.initUUID(). */
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String name;
    private final String address;
    private final List<byte[]> writes = new CopyOnWriteArrayList<>();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    /** name null: it answers to whatever name the scanning screen asks for. */
    public DeviceStandIn(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public DeviceStandIn(String name) {
        this(name, "D0:4A:00:00:00:01");
    }

    /**
     * A phone with Bluetooth LE on and the app's Bluetooth permissions granted, this device in
     * range, and the app's BleService bindable (Robolectric binds no service by itself).
     */
    public DeviceStandIn install() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        Shadows.shadowOf(device).setGattConnectionInterceptor(this::accept);
        BleService service = Robolectric.setupService(BleService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
        return this;
    }

    /** Shows up in every scan running now; returns how many scans heard it. */
    public int advertise() {
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            String shown = name != null ? name : askedName(scan);
            Shadows.shadowOf(device).setName(shown);
            byte[] text = shown == null ? new byte[0] : shown.getBytes(StandardCharsets.UTF_8);
            byte[] record = new byte[text.length + 2];
            record[0] = (byte) (text.length + 1);
            record[1] = 0x09; // complete local name
            System.arraycopy(text, 0, record, 2, text.length);
            scan.onLeScan(device, -60, record);
        }
        return scans.size();
    }

    /** The device reports value: a notification on ffe1. */
    public void send(byte[] value) {
        characteristic.setValue(value);
        Shadows.shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
    }

    /** Every value the app wrote to the device, oldest first. */
    public List<byte[]> writes() {
        return new ArrayList<>(writes);
    }

    /**
     * Waits up to ten seconds for the app to write hex (upper case, no spaces) after its first
     * skip writes. The screens write from their own threads, each after a pause.
     */
    public boolean sent(int skip, String hex) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (byte[] w : writes.subList(Math.min(skip, writes.size()), writes.size())) {
                if (HexUtils.bytesToHex(w).replace(" ", "").equals(hex)) {
                    return true;
                }
            }
        }
        return false;
    }

    public byte[] lastWrite() {
        return writes.isEmpty() ? null : writes.get(writes.size() - 1);
    }

    public boolean connected() {
        return gatt != null && Shadows.shadowOf(gatt).isConnected();
    }

    /** The device goes away (out of range, switched off). */
    public void drop() {
        Shadows.shadowOf(gatt).notifyDisconnection(address);
    }

    /** The name BleClient scans for (its bluetoothName), when the callback is BleClient's. */
    private static String askedName(Object scan) {
        try {
            Field outer = scan.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            Object client = outer.get(scan);
            Field asked = client.getClass().getDeclaredField("bluetoothName");
            asked.setAccessible(true);
            return (String) asked.get(client);
        } catch (ReflectiveOperationException notBleClient) {
            return null;
        }
    }

    /** The app connects: serve ffe0/ffe1 and report "connected" as the radio would, a moment later. */
    private void accept(BluetoothGatt connecting) {
        ShadowBluetoothGatt shadow = Shadows.shadowOf(connecting);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(serial);
        shadow.setRssi(-60);
        shadow.setGattCallback(new Recorder(shadow.getGattCallback()));
        gatt = connecting;
        characteristic = serial;
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    /** Passes every callback on to the app's, keeping each characteristic write. */
    private final class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            writes.add(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int tx, int rx, int status) {
            app.onPhyUpdate(g, tx, rx, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int tx, int rx, int status) {
            app.onPhyRead(g, tx, rx, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            app.onServiceChanged(g);
        }
    }
}
