/*
 * Builds a connected device screen for tests. Field initialisers install the server and device.
 * The constructor then resets the click debounce, stores the device code, starts the activity with
 * MAC as its "deviceId" extra and lets the device advertise. Tests use run() for timers, sent() to
 * wait for written frames, reply() for device reports and drop() for link loss. frame() and
 * reply() both complete a body with PacketUtil.buildPacket, so expected and written frames have
 * the same form.
 */
package com.dj.djmshare.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.util.HexUtils;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A device screen under test: the server and device stand-ins, the screen opened with the device address and connected. */
public class AddressedScreenBench<A extends Activity> {
    public static final String MAC = "D04A00000001";
    /**
     * Field initialisers run before the constructor body, so both are installed before the
     * activity is built.
     */
    public final StandInServer server = StandIns.install();
    public final DeviceStandIn device = new DeviceStandIn(null).install();
    public final A screen;
    /** Drives the screen's lifecycle, e.g. controller.pause().stop().destroy() as on leaving it. */
    public final ActivityController<A> controller;

    public AddressedScreenBench(Class<A> type, String deviceCode) {
        try { // a fresh app: no click of an earlier test counts as a double tap
            // setLong(null, 0) works only because lastClickTime is static; reflection is needed
            // because the field is not accessible.
            java.lang.reflect.Field last = app.util.ClickDebounce.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the bench at once, instead of leaving the debounce state
            // unknown.
            throw new IllegalStateException(e);
        }
        PrefsHelper.putString("device_code", deviceCode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("deviceId", MAC);
        controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller.get();
        device.advertise();
        ShadowLooper.idleMainLooper();
        // Setup fails here if the advertised device did not connect.
        assertTrue(device.connected());
    }

    /** Lets the screen's timers run for ms. */
    public void run(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Whether the screen wrote each frame (bodies as for reply), waiting up to 5 s for its writer
     * threads (80 ms a frame).
     */
    public boolean sent(String... bodies) {
        List<String> frames = new ArrayList<>();
        for (String body : bodies) {
            frames.add(frame(body));
        }
        // 250 rounds with a 20 ms sleep give the 5 s bound. Each round re-reads all writes, so
        // order and duplicates do not matter; only that every expected frame is present.
        for (int i = 0; i < 250; i++) {
            List<String> written = new ArrayList<>();
            for (byte[] w : device.writes()) {
                written.add(HexUtils.bytesToHex(w).replace(" ", ""));
            }
            if (written.containsAll(frames)) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Idling after the sleep runs anything the writer threads posted to the main looper.
            ShadowLooper.idleMainLooper();
        }
        // Returns false rather than failing, so the caller's assert decides.
        return false;
    }

    /** The device reports body (hex from the length byte up to the CRC, which is added). */
    public void reply(String body) {
        device.send(HexUtils.hexToBytes(PacketUtil.buildPacket(body)));
        ShadowLooper.idleMainLooper();
    }

    /** The device goes away; returns the dialog the screen shows for it. */
    public android.app.Dialog drop() {
        device.drop();
        ShadowLooper.idleMainLooper();
        // If the drop showed no dialog, this is whatever dialog was shown last before it, or null.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    public static String frame(String body) {
        return PacketUtil.buildPacket(body);
    }
}
