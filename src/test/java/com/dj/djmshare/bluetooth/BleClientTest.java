/*
 * Tests BleClient against DeviceStandIn on Robolectric. setUp wires a listener that records
 * callbacks as names and received frames as byte arrays. Each test then drives scan, connect,
 * write, receive or drop, and idles the main looper so posted callbacks run. Comparing
 * events.toString() checks both which callbacks fired and in what order.
 */
package com.dj.djmshare.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dj.djmshare.standin.DeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleClientTest {
    /**
     * Callback names in arrival order, compared as one string such as "[connected, disconnected]".
     */
    private final List<String> events = new ArrayList<>();
    private final List<byte[]> received = new ArrayList<>();
    private DeviceStandIn device;
    private BleClient client;

    @Before
    public void setUp() {
        // The device is installed before the client is created, so it is in place when the client
        // initialises.
        device = new DeviceStandIn(null).install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new BleClient();
        client.init(activity);
        client.initUUID();
        client.setBluetoothName("X07");
        client.setOnBleListener(new BleClient.OnBleListener() {
            public void onScanOvertime() { events.add("overtime"); }
            public void onResponse(byte[] response) { received.add(response); }
            public void onConnected() { events.add("connected"); }
            public void onDisconnect() { events.add("disconnected"); }
        });
    }

    /**
     * startScan must come before advertise, and advertise must return 1. The idle then delivers
     * the connect callback.
     */
    private void connect() {
        client.startScan();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectsWritesAndHearsTheDevice() {
        connect();
        assertTrue(client.isConnected());
        assertEquals("[connected]", events.toString());
        byte[] command = {0x55, (byte) 0xAA, 0x06, 0x00};
        client.writeData(command);
        assertArrayEquals(command, device.lastWrite());
        // Bytes the device sends reach onResponse only after the looper runs, hence the idle
        // before received is read.
        device.send(new byte[]{0x55, (byte) 0xAA, 0x01});
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 0x01}, received.get(0));
    }

    @Test
    public void aLostDeviceIsReportedAndFoundAgainByTheNextScan() {
        connect();
        device.drop();
        ShadowLooper.idleMainLooper();
        assertEquals("[connected, disconnected]", events.toString());
        // A fresh scan after the drop must find and connect the device again, and writes then
        // reach it again.
        connect();
        assertEquals("[connected, disconnected, connected]", events.toString());
        client.writeData(new byte[]{1});
        assertArrayEquals(new byte[]{1}, device.lastWrite());
    }

    @Test
    public void aScanThatFindsNothingTimesOut() {
        client.startScan();
        // Nothing is advertised, and the looper is idled one millisecond past
        // DEFAULT_SCAN_TIMEOUT, so the timeout fires once.
        ShadowLooper.idleMainLooper(BleClient.DEFAULT_SCAN_TIMEOUT + 1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("[overtime]", events.toString());
        assertTrue(!client.isScanning());
    }
}
