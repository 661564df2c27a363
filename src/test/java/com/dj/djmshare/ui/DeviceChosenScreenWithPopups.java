/*
 * Drives a device main activity started as the device chooser starts it, with server and device.
 * Every step goes through idle(), which advances the main looper, sleeps 120 ms of real time for
 * the screen's writer threads, then idles again to run what they posted. got() waits for a frame,
 * given either in full or as a data field that PacketUtil.buildPacket completes. reply() sends
 * framed data back, and popup(), view() and text() read the last popup window and the activity's
 * views for assertions.
 */
package com.dj.djmshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.util.HexUtils;
import app.util.PacketUtil;
import app.util.PrefsHelper;

/**
 * A device main activity against the server and device stand-ins, started as the device chooser starts
 * it; each step gives the screen's writer threads time, and popup() reads the popup window shown last.
 */
public final class DeviceChosenScreenWithPopups<T extends Activity> {
    public final StandInServer server = StandIns.install();
    /**
     * Both installed by field initialisers, before the constructor starts the activity.
     */
    public final DeviceStandIn device = new DeviceStandIn(null).install();
    public final T activity;

    /** As the device list (DeviceChoiceActivity) does: settings reset, the picked device's code stored. */
    public DeviceChosenScreenWithPopups(Class<T> type, String deviceCode) {
        // Settings are reset so nothing from an earlier test reaches the screen, and the device
        // code is stored before the activity is built so the screen can read it at creation.
        DeviceConfig.resetSettings(RuntimeEnvironment.getApplication());
        PrefsHelper.putString("device_code", deviceCode);
        activity = Robolectric.buildActivity(type).setup().get();
        idle(0);
    }

    /** Lets the device be found and connected. */
    public DeviceChosenScreenWithPopups<T> connect() {
        // Any positive count passes, unlike the exactly-one checks in the other helpers.
        assertTrue(device.advertise() > 0);
        idle(0);
        assertTrue(device.connected());
        return this;
    }

    /** Runs the main looper ms ahead, giving the screens' writer threads time to write. */
    public static void idle(long ms) {
        // The looper moves ms ahead first, so timers due within that span fire before the sleep.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        try {
            // This sleep is real time, not looper time, because the writer threads run outside the
            // looper.
            Thread.sleep(120);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs whatever the writer threads posted while the test slept.
        ShadowLooper.idleMainLooper();
    }

    /** The frames the device got, as upper-case hex without spaces. */
    public List<String> frames() {
        List<String> out = new ArrayList<>();
        for (byte[] write : device.writes()) {
            out.add(HexUtils.bytesToHex(write).replace(" ", ""));
        }
        return out;
    }

    /** True once the device got frame (a full frame, or a data field that PacketUtil completes). */
    public boolean got(String frame) {
        String want = frame.replace(" ", "");
        // A frame that already starts with 55AA is used as it is; anything else is taken as a data
        // field and framed.
        if (!want.startsWith("55AA")) {
            want = PacketUtil.buildPacket(want);
        }
        // Up to 40 checks, each followed by idle(50), so a round costs 120 ms of real sleep plus
        // 50 ms of looper time.
        for (int i = 0; i < 40; i++) {
            if (frames().contains(want)) {
                return true;
            }
            idle(50);
        }
        return false;
    }

    /** The device reports a data field (framed with length byte and CRC as the devices do). */
    public void reply(String data) {
        device.send(HexUtils.hexToBytes(PacketUtil.buildPacket(data)));
        idle(0);
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** A view of the popup window shown last. */
    public static View popup(int id) {
        // Reads the application's latest popup window, so it needs no activity and can be static.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Start without time left goes to the renewal check, which the stand-in server refuses. */
    public void startIsRefused(int startId) {
        click(startId);
        // Settles the server calls the click caused, then idles so the refusal dialog is shown.
        StandIns.settle();
        idle(0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt must carry the expired-permission text, not merely be showing.
        assertEquals(activity.getString(R.string.permission_has_expired_please_renew_after_use),
                ((TextView) prompt.findViewById(R.id.djm_dialog_renew_tips_tv_content)).getText().toString());
    }

    /** The device goes away: the screen offers to reconnect. */
    public void dropShowsReconnect() {
        device.drop();
        idle(0);
        // The instance is null until a timeout dialog has been created, so that is checked first.
        assertTrue(TimeoutDialog.instance != null && TimeoutDialog.instance.isShowing());
    }
}
