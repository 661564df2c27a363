/*
 * Tests UpdateMcuUtil's firmware update over BLE, with the test playing the receiving side of
 * YModem by hand. setUp connects a BleClient to the advertised device and routes the device's
 * answers into the updater. startUpdate asks for the update, confirms the dialog, and waits for
 * MAJOR.bin to appear in the external files dir. answer then sends one control byte as the device
 * and returns whatever the updater wrote back. The tests walk a whole transfer, a refused block,
 * and an empty reply to the version check.
 */
package com.dj.djmshare.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dj.djmshare.R;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.ShellHandler;
import com.dj.djmshare.standin.StandIns;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class UpdateMcuUtilTest {
    /**
     * ACK, NAK and C are what a YModem receiver sends: accept, refuse, and a request for a CRC
     * transfer. EOT is what the sender ends a file with.
     */
    private static final byte ACK = 0x06, NAK = 0x15, C = 0x43, EOT = 0x04;
    private DeviceStandIn device;
    private BleClient client;
    private Activity activity;

    @Before
    public void setUp() {
        StandIns.install();
        device = new DeviceStandIn(null).install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new BleClient();
        client.init(activity);
        client.initUUID();
        client.setBluetoothName("X07");
        // as the device screens do while the device is upgrading: its answers go to the updater
        client.setOnBleListener(new BleClient.OnBleListener() {
            public void onScanOvertime() { }
            public void onResponse(byte[] response) { UpdateMcuUtil.getInstance().onDataReceivedFromBLE(response); }
            public void onConnected() { }
            public void onDisconnect() { }
        });
        // Scanning starts before the device advertises, and idling the main looper lets the scan
        // and connection callbacks run before any test begins.
        client.startScan();
        device.advertise();
        ShadowLooper.idleMainLooper();
    }

    private byte[] answer(byte... bytes) {
        byte[] before = device.lastWrite();
        device.send(bytes);
        ShadowLooper.idleMainLooper();
        // The comparison is by reference, not content. A resent block with the same bytes still
        // counts as a reply, which aBlockTheDeviceRefusesIsSentAgain needs. null means the updater
        // wrote nothing.
        return device.lastWrite() == before ? null : device.lastWrite();
    }

    private void startUpdate() throws Exception {
        UpdateMcuUtil.getInstance().request(activity, "X07", "1.0", client, "MAJOR.bin", true);
        StandIns.settle();
        UpdateMcuDialog.getInstance(activity).findViewById(R.id.tv_ok).performClick();
        // Polls up to 200 times at 10 ms each, about 2 s, because the file is written while the
        // test thread sleeps. If the file never appears, the loop simply ends.
        for (int i = 0; i < 200 && !activity.getExternalFilesDir(null).toPath().resolve("MAJOR.bin").toFile().exists(); i++) {
            Thread.sleep(10);
        }
        StandIns.settle();
    }

    @Test
    public void theFirmwareGoesToTheDeviceOverYModem() throws Exception {
        startUpdate();
        byte[] firmware = ShellHandler.firmware("X07").getBytes(StandardCharsets.UTF_8);
        byte[] header = answer(C);
        // Block 0 is laid out as SOH (0x01), sequence 0, its complement at index 2, then the data:
        // the name, NUL, the decimal size, NUL. A 1500-byte firmware would read MAJOR.bin\01500\0.
        assertEquals(0x01, header[0]);
        assertEquals(0, header[1]);
        assertTrue(new String(header, 3, 30, StandardCharsets.US_ASCII).startsWith("MAJOR.bin\0" + firmware.length + "\0"));
        // After block 0 is ACKed, the sender waits for another C before sending data, so nothing
        // is written.
        assertNull(answer(ACK));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        byte[] block = answer(C);
        // STX (0x02) marks a 1024-byte block. The loop stops at the first reply that isn't one.
        for (int seq = 1; block[0] == 0x02; seq++) {
            assertEquals(seq, block[1]);
            sent.write(block, 3, 1024);
            block = answer(ACK);
        }
        // The last block is padded, so only firmware.length bytes are compared. A 1500-byte
        // firmware comes in two blocks, 2048 bytes, of which the first 1500 count.
        assertArrayEquals(firmware, Arrays.copyOf(sent.toByteArray(), firmware.length));
        // To end the batch: a NAK makes the sender repeat EOT, the ACK gets no reply, and the next
        // C gets an empty block with sequence 0.
        assertEquals(EOT, block[0]);
        assertEquals(EOT, answer(NAK)[0]);
        assertNull(answer(ACK));
        assertEquals(0, answer(C)[1]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBlockTheDeviceRefusesIsSentAgain() throws Exception {
        startUpdate();
        answer(C);
        answer(ACK);
        byte[] first = answer(C);
        // A NAK brings back block 1 byte for byte, and the ACK after it moves on to block 2.
        assertArrayEquals(first, answer(NAK));
        assertEquals(2, answer(ACK)[1]);
    }

    /** The update check is answered with an empty body: nothing is offered and the app goes on. */
    @Test
    public void anEmptyReplyToTheUpdateCheckOffersNothing() {
        // Every OkHttpUtils call now gets a 200 reply with an empty JSON body, without any server
        // involved.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "")).build()).build());
        UpdateMcuUtil.getInstance().checkHandleVersion(activity, "X07", client, "MAJOR.bin", true);
        StandIns.settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
