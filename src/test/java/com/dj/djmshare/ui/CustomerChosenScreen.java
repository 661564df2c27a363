/*
 * Opens a device main activity with server and device as it is after login and the customer
 * choice. It reports the frames the screen writes as one sorted, space-joined hex string, so a
 * test compares a whole step against frames(...). The constructor consumes the startup writes, so
 * a test's first writes() holds only what its own actions caused; seen marks that position.
 * refusedStart, reply and tickToTheEnd drive the renewal refusal, device reports and a full 60 s
 * order, each idling the main looper so posted work runs.
 */
package com.dj.djmshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A device screen opened by its intent with the server and device stand-ins, connected. */
public final class CustomerChosenScreen {
    /**
     * Installed by field initialisers, before the constructor builds the activity.
     */
    public final StandInServer server = StandIns.install();
    public final DeviceStandIn device = new DeviceStandIn(null).install();
    public final ActivityController<? extends Activity> controller;
    public final Activity activity;
    /**
     * How many of device.writes() have already been returned by writes(); the next call starts
     * there.
     */
    private int seen;

    /** Opens screen as after login and the customer choice (the prefs those screens leave). */
    public CustomerChosenScreen(Class<? extends Activity> screen, String deviceCode) {
        // Both dialogs are reached through static members, so ones left by an earlier test are
        // closed first.
        ExitTipDialog.dismissCurrent();
        TimeoutDialog.dismissTimeoutDialog();
        PrefsHelper.putString("device_code", deviceCode);
        for (String key : new String[]{"client_id", "client_name", "verification", "shopid", "consumable_number"}) {
            // Each value is the key plus "-1"; for example, shopid holds "shopid-1".
            PrefsHelper.putString(key, key + "-1");
        }
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // Neither the advertise count nor the connection is asserted here.
        device.advertise();
        ShadowLooper.idleMainLooper();
        // Discards the startup frames by moving seen past them.
        writes();
    }

    /** The five bottom tabs switch the pager (therapy, records, videos, test, settings), then back. */
    public void tabsSwitch() {
        ViewPager pager = activity.findViewById(R.id.djm_main_viewpager);
        int[] tabs = {R.id.djm_rb_record, R.id.djm_rb_video, R.id.djm_rb_test, R.id.djm_rb_set, R.id.djm_rb_phy};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) activity.findViewById(tabs[i])).setChecked(true);
            ShadowLooper.idleMainLooper();
            // Expected pages run 1, 2, 3, 4, then 0 when the therapy tab is checked last.
            assertEquals((i + 1) % 5, pager.getCurrentItem());
        }
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Start with no time left: the renewal check (RenewManager, whose valid-time answer the server
     * stand-in refuses) shows its prompt; returns what was written meanwhile.
     */
    public String refusedStart(int button) {
        click(button);
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Lets a test assert what the screen wrote, if anything, before the prompt appeared.
        return writes();
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device reports frame (hex, spaces allowed). */
    public void reply(String frame) {
        device.send(HexUtils.hexToBytes(frame.replace(" ", "")));
        ShadowLooper.idleMainLooper();
    }

    /** Hex frames, sorted (each write runs on its own thread, so their order is not fixed). */
    public static String frames(String... frames) {
        // Sorts the given array in place, so a caller passing its own array sees it reordered; a
        // varargs call gets a fresh array.
        java.util.Arrays.sort(frames);
        // For example, frames("B1", "A2") returns "A2 B1".
        return String.join(" ", frames);
    }

    /** What the app wrote since the last call, as frames(); waits for its writer threads. */
    public String writes() {
        int count = -1;
        // Waits until no new write arrives during a 300 ms sleep; starting at -1 forces at least
        // one round.
        while (count != device.writes().size()) {
            count = device.writes().size();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
        java.util.List<String> out = new java.util.ArrayList<>();
        // Frames from seen up to the settled count; later writes wait for the next call.
        for (byte[] write : device.writes().subList(seen, count)) {
            out.add(HexUtils.bytesToHex(write).replace(" ", ""));
        }
        seen = count;
        return frames(out.toArray(new String[0]));
    }

    /**
     * 60 ticks of the screen's one-second timer use up a 60 s order (its own timer thread ticks
     * too, but only in real time): the run ends with the "completed" toast and its record, closed,
     * reaches the server; returns that record.
     */
    public JsonObject tickToTheEnd(Handler timer) throws InterruptedException {
        // Sends exactly 60 messages with what set to 1110.
        for (int i = 0; i < 60; i++) {
            timer.sendEmptyMessage(1110);
        }
        // Lets the writes at the end of the run finish and moves seen past them.
        writes();
        assertEquals(activity.getString(R.string.the_physical_therapy_has_been_completed), ShadowToast.getTextOfLatestToast());
        JsonObject saved = null;
        // Polls up to 500 times, every 10 ms, until the record for the stored device_id exists and
        // has endtag "1".
        for (int i = 0; i < 500 && (saved == null || !saved.has("endtag") || !"1".equals(saved.get("endtag").getAsString())); i++) {
            Thread.sleep(10);
            saved = server.find("records", "deviceid", PrefsHelper.getString2("device_id"));
        }
        StandIns.settle();
        // If no record turned up, saved is still null here and this line throws.
        assertEquals("1", saved.get("endtag").getAsString());
        return saved;
    }
}
